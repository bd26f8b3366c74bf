/*
 * Vertical LinearLayout with three horizontal rows, stacked as writers, then directors, then
 * actors. init builds the rows and their localized labels once. populate clears every row, then
 * refills only the rows whose list has names. Each refilled row gets its label followed by one
 * text view holding the names joined by newlines. A null or empty list leaves its row with no
 * children.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.model.ProgrammeItem;

import java.util.ArrayList;

public class Credits extends LinearLayout 
{
	public LinearLayout actors;
	public LinearLayout writers;	
	public LinearLayout directors;
	
	protected TextView info;
	
	/**
	 * Fixed width from credits_type_width, used for each label so the names in all three rows
	 * start at the same horizontal offset.
	 */
	protected ViewGroup.LayoutParams paramsTV;	
	
	protected TextView actorsLbl;
	protected TextView writersLbl;
	protected TextView directorsLbl;	
	
	protected Context mContext;
			
	public Credits(Context context) 
	{
		super(context);
		init(context);
	}

	public Credits(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context);
	}

	public Credits(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		mContext = context;
		
		setOrientation(LinearLayout.VERTICAL);
		
		// Row params: width wraps the row's content and height fills this layout.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		paramsTV = new ViewGroup.LayoutParams((int) context.getResources().getDimension(R.dimen.credits_type_width), LayoutParams.MATCH_PARENT);
		
		actors = new LinearLayout(mContext);
		actors.setOrientation(LinearLayout.HORIZONTAL);
		directors = new LinearLayout(mContext);
		directors.setOrientation(LinearLayout.HORIZONTAL);
		writers = new LinearLayout(mContext);
		writers.setOrientation(LinearLayout.HORIZONTAL);
		
		actorsLbl = new TextView(mContext);
		actorsLbl.setText(L10N.getTarget("video/lbl_actors", "Glumci"));
		Log.d("MyDebug:", "actorsLbl:" + actorsLbl.getText());
		directorsLbl = new TextView(mContext);
		directorsLbl.setText(L10N.getTarget("video/lbl_director", "Redatelj"));
		Log.d("MyDebug:", "directorsLbl:" + directorsLbl.getText());	
		writersLbl = new TextView(mContext);
		writersLbl.setText(L10N.getTarget("video/lbl_writer", "Scenarist"));		
		
		// Adding programme information containers.
		addView(writers, params);
		// Directors and actors are added after writers, which fixes the on-screen order top to
		// bottom.
		addView(directors, params);
		addView(actors, params);		
	}
	
	public void populate(ProgrammeItem programme)
	{
		if(this != null)
		{
			removeView(info);
			// Clearing all rows first means a repeated populate call never keeps names from the
			// previous programme.
			reset(true);
					
			int count = 0;
			
			// Actors may be missing, so check for null or empty
			if(programme.actors == null || programme.actors.size() == 0)
			{
				actors.removeAllViews();
				count++;
			}
			else
				populateItems(actors, programme.actors, actorsLbl);				
			
			// Directors may be missing, so check for null or empty
			if(programme.directors == null || programme.directors.size() == 0)
			{
				directors.removeAllViews();
				count++;
			}
			else
				populateItems(directors, programme.directors, directorsLbl);		
			
			// Writers may be missing, so check for null or empty
			if(programme.writers == null || programme.writers.size() == 0)
			{
				writers.removeAllViews();
				count++;
			}
			else
				populateItems(writers, programme.writers, writersLbl);
		}
	}

	protected void populateItems(LinearLayout layout, ArrayList<String> list, TextView tv)
	{
		// The same label TextView is reused on every call, and a view can have only one parent.
		// Clearing the row detaches the label before it is added again; otherwise addView would
		// throw IllegalStateException.
		layout.removeAllViews();
		layout.addView(tv, paramsTV);
		
		TextView creditsList = new TextView(mContext);
		String credits = "";
		int i = 0;
		
		for(String listItem : list)
		{
			// The counter keeps a newline off the first name. For example, ["A", "B", "C"] becomes
			// "A\nB\nC", one name per line.
			if (i == 0)
				 credits += listItem;
			else
				credits += "\n" + listItem;
			i++;
		}
		
		creditsList.setText(credits);
		creditsList.setTextColor(mContext.getResources().getColor(R.color.epg_upcomming_programmes_selected));
		layout.addView(creditsList);
	}
	
	public void reset(boolean performReset)
	{
		// Passing false leaves all rows untouched.
		if(performReset)
		{
			actors.removeAllViews();
			directors.removeAllViews();
			writers.removeAllViews();			
		}
	}
}
