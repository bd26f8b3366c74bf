/*
 * RelativeLayout that resizes itself to match a child Drawer. Drawer calls fitDrawer once, after
 * its first completed open, if this container is its direct parent. The container then copies the
 * drawer's current height or width into its own layout params and requests a new layout.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import co.quarevio.hometv.animation.SlideMovement;

public class DrawerContainer extends RelativeLayout 
{
	public DrawerContainer(Context context) 
	{
		super(context);
	}
	
	public DrawerContainer(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public DrawerContainer(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
	
	public void fitDrawer(Drawer d) 
    {
        // Drawers that are not direct children are ignored, so another container's drawer cannot
        // resize this one.
        if (d.getParent() == this) 
        {
            SlideMovement.Side drawerSide = d.getSide();

            // TOP and BOTTOM drawers set the height, and LEFT and RIGHT set the width. For
            // example, a LEFT drawer 300 px wide makes this container 300 px wide.
            switch (drawerSide) 
            {
                case TOP:
                case BOTTOM : ensureHeight(d.getHeight()); break;
                case LEFT:
                case RIGHT: ensureWidth(d.getWidth()); break;
            }
        }
    }
    
    private void ensureHeight(int drawerHeight)
    {
        // Skips the layout pass when the size already matches. This writes into getLayoutParams(),
        // so the container must already have layout params.
        if (getHeight() != drawerHeight)
        {
            getLayoutParams().height = drawerHeight;
            requestLayout();
        }
    }
    
    private void ensureWidth(int drawerWidth)
    {
        if (getWidth() != drawerWidth)
        {
            getLayoutParams().width = drawerWidth;
            requestLayout();
        }
    }
}
