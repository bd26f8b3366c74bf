/*
 * Displays a VODListing as a swipeable ViewPager, with a "current / total" slide counter and an
 * alternatives area. setListing binds the listing and click listener, then attaches the adapter,
 * wires the counter and restores the saved page. saveData writes the current page back into the
 * listing so a later setListing can restore it. The inner Adapter reads the listing and listener
 * fields of the outer view, so both are set before the adapter is attached.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.iVODListing;
import co.quarevio.hometv.widget.CirclePageIndicator;

public class VODListingPagerView extends FrameLayout implements iVODListing{
	VODListing listing;
	ViewPager pager;
	CirclePageIndicator indicator;
	TextView name;
	TextView alternative;
	View bottomArrow;
	ListView alternativesList;
	/**
	 * Created on the first setListing and reused by later calls.
	 */
	Adapter adapter;
	private android.view.View.OnClickListener listener;
	private TextView slideNumber;


	public VODListingPagerView(Context context) {
		super(context);
		init();
	}

	public VODListingPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VODListingPagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Attaches the inflated layout directly to this view.
		LayoutInflater.from(getContext()).inflate(R.layout.vod_listing_pager, this);

		slideNumber=(TextView)findViewById(R.id.slideNumber);
		pager=(ViewPager)findViewById(R.id.pager);
		name=(TextView)findViewById(R.id.listingName);
		bottomArrow=findViewById(R.id.vod_bottom_arrow);
		alternative = (TextView)findViewById(R.id.alternativeName);
		alternativesList = (ListView)findViewById(R.id.alternativesList);
		
		// The header is hidden inside HRTHomeActivity, and only when the layout includes one.
		if((getContext() instanceof HRTHomeActivity) && findViewById(R.id.vod_header)!=null){
			findViewById(R.id.vod_header).setVisibility(View.GONE);
		}
	}
	@Override
	public void setListing(VODListing listing,android.view.View.OnClickListener listener) {
		this.listing=listing;
		this.listener=listener;
		name.setText(listing.getName());
		// The alternative title, the list and the arrow are hidden only when there is exactly one
		// alternative; zero or several alternatives show them.
		if(listing.getAlternatives().size() == 1){
			alternative.setVisibility(View.GONE);
			alternativesList.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.GONE);
		}else{
			alternative.setVisibility(View.VISIBLE);
			alternativesList.setVisibility(View.VISIBLE);
			bottomArrow.setVisibility(View.VISIBLE);
		}
		if(adapter==null)adapter=new Adapter();
		adapter.notifyDataSetChanged();
		pager.setAdapter(adapter);
		// The total is captured once here, so the page listener keeps showing it until the next
		// setListing.
		final int count=adapter.getCount();
		slideNumber.setText("1" + " / " + count);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				@Override
				public void onPageSelected(int position) {
					// Positions are zero-based, so selecting position 2 of 5 shows "3 / 5".
					slideNumber.setText((position+1) + " / " + count);
				}
			});
		// A saved selection of 0 needs no jump, since the pager already starts on the first page.
		if(listing.getSelection()!=0){
			pager.setCurrentItem(listing.getSelection());
			slideNumber.setText((listing.getSelection()+1) + " / " + count);
		}
	}

	@Override
	public void saveData() {
		if(listing!=null){
			// Stores the visible page so setListing can return to it.
			listing.setSelection(pager.getCurrentItem());
		}
		
	}

	
	class Adapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count comes from the videos of the alternative currently showing.
			return listing.getVideos(listing.getShowingAlternative()).size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new VODItemPagerView that is bound to the video at that index,
			// added to the container and given the shared click listener.
			VODItemPagerView child=new VODItemPagerView(getContext());

			child.setVODItem(listing.getVideos().get(position));
			container.addView(child);
			child.setOnClickListener(listener);
			return child;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the key that instantiateItem returns.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view when the pager discards that position.
			container.removeView((View) object);
		}
	}
	
}
