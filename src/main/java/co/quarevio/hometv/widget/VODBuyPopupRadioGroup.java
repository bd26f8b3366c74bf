/*
 * Fills a ScrollView with purchase options: for each package, a header text and a
 * sideways-scrolling RadioGroup with one button per offer, each tagged with its offer. Every group
 * uses this object as its check listener. On a check it clears all other groups, so one offer at
 * most is checked across packages, then forwards the event to the caller's listener. The list is
 * built in the constructor.
 */
package co.quarevio.hometv.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.utilities.UnitConverter;
import co.quarevio.hometv.vod.VODPurchasePackage;

import java.util.ArrayList;

public class VODBuyPopupRadioGroup implements RadioGroup.OnCheckedChangeListener {

	ScrollView categoryListingLayout;
	
	/**
	 * Every group created is added here, for the cross-group clearing in onCheckedChanged.
	 */
	private ArrayList<RadioGroup> groups = new ArrayList<RadioGroup>();
	
	LinearLayout.LayoutParams params;

	LinearLayout.LayoutParams radioBtnParams;
	RadioGroup.OnCheckedChangeListener changeListener;
	private Context context;
	
	
	
	public VODBuyPopupRadioGroup(BaseActivity context,
			ScrollView categoryListingLayout,
			ArrayList<VODPurchasePackage> offers, RadioGroup.OnCheckedChangeListener listener) {
		this.context = context;
		this.categoryListingLayout = categoryListingLayout;
		changeListener = listener;
		createTheList(offers);
	}

	public void createTheList(ArrayList<VODPurchasePackage> packages) {

		RadioGroup radioGroup = null;
		RadioButton fieldOptionRadioBtn;


		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Ids rise across all packages, so each button's id is unique in the whole list. Example:
		// packages with 2 and 3 offers get ids 1–2 and 3–5.
		int id = 1;

        int padding = (int) context.getResources().getDimension(R.dimen.vod_margin);

		for(VODPurchasePackage pack : packages)
		{
				String fieldHeader = pack.getName();
				// The header's top margin is twice vod_margin.
				layout.addView(getFieldHeaderTextView(fieldHeader, 2*padding));

				radioGroup = new RadioGroup(context);
				radioGroup.setLayoutParams(getLayoutParams());
				radioGroup.setOrientation(RadioGroup.HORIZONTAL);
				radioGroup.setOnCheckedChangeListener(this);
				groups.add(radioGroup);
				// 1dp dividers are added before the first button and after the last.
				View divider = new View(context);
				divider.setLayoutParams(new ViewGroup.LayoutParams(UnitConverter.withContext(context).dp2px(1).intValue(), ViewGroup.LayoutParams.MATCH_PARENT));
				divider.setBackgroundColor(Color.parseColor("#3e3e3e"));
				radioGroup.addView(divider);
				for (int i = 0 ; i < pack.getOffers().size(); i++) {
					VODPurchasePackage.VODPurchaseOffer subOffer = pack.getOffers().get(i);
					String fieldOption = subOffer.getLabel();
					fieldOptionRadioBtn = new RadioButton(context);
					// The offer travels on the tag, so a listener can read it from the checked
					// button.
					fieldOptionRadioBtn.setTag(subOffer);
					fieldOptionRadioBtn.setButtonDrawable(null);
					fieldOptionRadioBtn.setText(fieldOption);
					fieldOptionRadioBtn.setId(id);
					// A transparent button drawable hides the radio circle, leaving buy_btn as the
					// only visual.
					fieldOptionRadioBtn.setButtonDrawable(android.R.color.transparent);
					fieldOptionRadioBtn.setTextColor(context.getResources().getColor(R.color.white));
					fieldOptionRadioBtn.setBackgroundResource(R.drawable.buy_btn);
					id++;

					int radioButtonPadding = padding;

					fieldOptionRadioBtn.setPadding(radioButtonPadding, 0, radioButtonPadding, 0);
					radioGroup.addView(fieldOptionRadioBtn, getRadioBtnLayoutParams((int)context.getResources().getDimension(R.dimen.radio_btn_height)));
				}
				// Vertical padding is half of vod_margin.
				radioGroup.setPadding(0, padding/2, 0, padding/2);
				divider = new View(context);
				divider.setLayoutParams(new ViewGroup.LayoutParams(UnitConverter.withContext(context).dp2px(1).intValue(), ViewGroup.LayoutParams.MATCH_PARENT));
				divider.setBackgroundColor(Color.parseColor("#3e3e3e"));
				radioGroup.addView(divider);
				// Lets a package with many offers scroll sideways.
				HorizontalScrollView holderOfHolder =  new HorizontalScrollView(context);
				holderOfHolder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				holderOfHolder.addView(radioGroup);
				layout.addView(holderOfHolder);
		}
		// Earlier content is removed first, so the scroll view holds only this layout.
		categoryListingLayout.removeAllViews();
		categoryListingLayout.addView(layout);
	}

	public TextView getFieldHeaderTextView(String fieldHeader, int topMargin) {
		TextView fieldHeaderTextView = new TextView(context);
		fieldHeaderTextView.setText(fieldHeader);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headerParams.topMargin = topMargin;
		fieldHeaderTextView.setLayoutParams(headerParams);
		fieldHeaderTextView.setTextSize(16);
		fieldHeaderTextView.setTextColor(context.getResources().getColor(R.color.white));
		return fieldHeaderTextView;
	}

	/**
	 * One LayoutParams instance, created on first use, is shared by every group.
	 */
	public LinearLayout.LayoutParams getLayoutParams() {

		if (params == null) {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	/**
	 * The height is used only on the first call; later calls return the same cached instance
	 * whatever height is passed, and every button shares it.
	 */
	public LinearLayout.LayoutParams getRadioBtnLayoutParams(int height) {

		if (radioBtnParams == null) {
			radioBtnParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
                    height);
		}
		return radioBtnParams;
	}

	/**
	 * The listener is detached before clearCheck, because clearCheck fires onCheckedChanged on the
	 * cleared group; that would re-enter this method and clear the group just checked. It is
	 * attached again afterwards. The event is then forwarded unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (RadioGroup g : groups) {
			if (g != group) {

				g.setOnCheckedChangeListener(null);
				g.clearCheck();
                g.setOnCheckedChangeListener(this);

			}
		}
		if (changeListener != null) {
			changeListener.onCheckedChanged(group, checkedId);
		}
	}
}
