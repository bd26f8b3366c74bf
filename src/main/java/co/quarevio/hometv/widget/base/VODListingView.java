/*
 * Shows one VOD listing as a horizontal strip of items, with a header for the listing name and for
 * the alternative currently shown. setListing binds a listing to the shared adapter and to the
 * header, and wires a drop-down list for switching alternatives. Picking an alternative updates
 * the adapter, the header text and the listing object together. saveData records the scroll
 * position on the listing so the next setListing call restores it. A touch listener on the
 * drop-down stops enclosing ListViews from taking its scroll gestures.
 */
package co.quarevio.hometv.widget.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.HRTHomeActivity;
import co.quarevio.hometv.adapter.VODListingAdapter;
import co.quarevio.hometv.vod.VODListing;
import co.quarevio.hometv.vod.iVODListing;

import org.lucasr.twowayview.TwoWayView;

public class VODListingView extends FrameLayout implements iVODListing{
	
	/**
	 * Horizontal strip of listing items, fed by listingAdapter. Its first visible position is what
	 * saveData stores.
	 */
	TwoWayView listView;
	/**
	 * Adapter supplied by the caller. setListing and the alternative picker both push state into
	 * it, so it always reflects the alternative shown in the header.
	 */
	VODListingAdapter listingAdapter;
	VODListing listing;
	
	//Header
	TextView name,alternative;
	
	//Alternatives
	View bottomArrow;
	/**
	 * Drop-down of alternative names. It starts hidden after each setListing, opens when the
	 * header alternative is tapped, and closes again after a pick.
	 */
	ListView alternativesList;
	

	public VODListingView(Context context,VODListingAdapter listing) {
		super(context);
		listingAdapter = listing;
		
		init();
	}

	private void init(){
		// Inflating into this view makes it the parent, so the findViewById calls below search the
		// inflated layout.
		LayoutInflater.from(getContext()).inflate(R.layout.vod_listing, this);
		
		listView = (TwoWayView) findViewById(R.id.twoWayView);
		name = (TextView)findViewById(R.id.listingName);
		alternative = (TextView)findViewById(R.id.alternativeName);
		alternativesList =(ListView)findViewById(R.id.alternativesList);
		bottomArrow = findViewById(R.id.vod_bottom_arrow);
		
		listView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
		listView.setAdapter(listingAdapter);

		// Inside the home activity the layout's own header is hidden, when the layout has one.
		if(getContext() instanceof HRTHomeActivity && findViewById(R.id.vod_header) != null)
			findViewById(R.id.vod_header).setVisibility(View.GONE);

		makeMyScrollSmart();
	}

	@Override
	public void setListing(final VODListing listing,OnClickListener listener){
		this.listing = listing;
		listingAdapter.setListing(listing);
		listingAdapter.setAlternative(listing.getShowingAlternative());
		listingAdapter.addOnItemClickListener(listener);
		// Restores the position saved earlier by saveData into this listing.
		listView.setSelection(listing.getSelection());
		name.setText(listing.getName());
		alternative.setText(listing.getShowingAlternative());
		
		if(listing.getAlternatives().size() == 1){
			alternative.setVisibility(View.GONE);
			alternativesList.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.GONE);
		}else{
			alternative.setVisibility(View.VISIBLE);
			alternativesList.setVisibility(View.GONE);
			bottomArrow.setVisibility(View.VISIBLE);
		}
		
		// The drop-down shows getAlternativesNames, but a pick is resolved by index into
		// getAlternatives. Both lists must be in the same order, or the wrong alternative is
		// applied.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, listing.getAlternativesNames());
		alternativesList.setAdapter(adapter);
		
		alternative.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alternativesList.setVisibility(View.VISIBLE);
			}
		});
		
		alternativesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//Set list to varijant
				String altName =  listing.getAlternatives().get(position).getName();
				listingAdapter.setAlternative(altName);
				alternative.setText(altName);
				alternativesList.setVisibility(View.GONE);
				
				// Stored on the listing so that a later setListing opens on this same alternative.
				listing.setShowingAlternative(altName);
			}

		});
		
		
	}
	
	@Override
	public void saveData(){
		// Before any setListing there is no listing to save into, so nothing is recorded.
		if(listing != null)
			listing.setSelection(listView.getFirstVisiblePosition());
	}
	
	/**
	 * On touch-down, ancestor ListViews are told not to intercept, so drags scroll this inner
	 * list. Up or cancel releases them. Returning false lets the list still handle the event
	 * itself.
	 */
	private void makeMyScrollSmart(){
		alternativesList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					requestDisallowParentInterceptTouchEvent(v,true);
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
					requestDisallowParentInterceptTouchEvent(v,false);
				return false;
			}
		});
	}
	
	/**
	 * Walks every ancestor up to the first non-View parent, and flags only those that are
	 * ListViews. A ListView nested several levels up is still reached.
	 */
	private void requestDisallowParentInterceptTouchEvent(View v,Boolean disallowIntercept){
		while(v.getParent() != null && v.getParent() instanceof View){
			if(v.getParent() instanceof ListView){
				v.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
			}
			v=(View)v.getParent();
		}
		
	}
}
