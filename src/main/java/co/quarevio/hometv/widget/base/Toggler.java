/*
 * An ImageView that flips its selected state on each click.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Toggler extends ImageView {
	
	public Toggler(Context context) {
		super(context);
	}

	public Toggler(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Toggler(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void toogleState() {
		setSelected(!isSelected());
	}
	
	public boolean performClick() {
		// Toggling before super.performClick means click listeners already see the new selected
		// state.
		toogleState();
		return super.performClick();
	}

}
