/*
 * Builds a settings screen that lets the user pick the app language, a streaming bitrate and three
 * on/off options, and keeps each choice in the shared key-value storage. onCreateView inflates the
 * layout once and reuses it while mainView is set. It fills the language list and the bitrate
 * chooser from the global Data lists, restores stored values, then attaches listeners that write
 * changes back. The bitrate listener also sends the new value to the server when a profile id
 * exists. onDestroyView and onDestroy save the toggles and language again and push all settings to
 * the server in one SpectarRestClient.User.update call.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.utilities.Bitrate;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Language;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.Data;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.SelectorMenu;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class SystemSettings extends Fragment {
    /**
     * Running total in pixels of option widths plus right margins, grown by createOptionView and
     * reset to zero before the chooser is filled; it is static, so every instance of this fragment
     * shares it.
     */
    static int chooserWidth = 0;

    /**
     * Inflated root kept between onCreateView calls so the layout is built only once, until
     * onDestroyView or onDestroy sets it back to null.
     */
    private View mainView = null;

    private ToggleButton data = null;
    private ToggleButton pushNote = null;
    private ToggleButton  forceFullscreen = null;
    private SelectorMenu chooser = null;
    /**
     * Bitrate of the option currently selected in the chooser, or null when the chooser has no
     * options; sent to the server when the view or the fragment is destroyed.
     */
    private Bitrate currentBitrate;

    /**
     * Shared storage taken when the fragment is constructed; the keys used here are app-lang,
     * bitRate, data3g, data3g_readonly, pushNotifications and forceFullscreen.
     */
    private KeyValueStorage storage = App.getStorage();

    /**
     * Returns the language whose code matches the stored app-lang value (default en), or the first
     * entry of Data.languages when no entry matches. Either way it stores that code back, so
     * storage and the result agree. Example: a stored code absent from the list gives the first
     * entry, and app-lang is rewritten to that entry's code. Returns null and leaves storage alone
     * when the list is null or empty.
     */
    public Language getCurrentLanguage() {
        Language currentLanguage = null;
        if (Data.languages != null && Data.languages.size() != 0) {
                String langCode = storage.readString("app-lang", "en");
                currentLanguage = Data.languages.getByCode(langCode);
                if (currentLanguage == null)
                    currentLanguage = Data.languages.get(0);
                storage.storeString("app-lang", currentLanguage.languageCode);
        }
        return currentLanguage;
    }

    private TextView selectMsg;
    private TextView currentLanguage;
    private ImageView currentLanguageFlag;
    private ExpandableFrame langContainer;
    private Language selectedLanguage;
    private View langSelector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later holds the chooser's grandparent, the block that holds the bitrate range labels.
        View v = null;
        if (container == null)
            return  null;
        // Inflate only on the first call; later calls reuse the existing view tree and attach
        // listeners again.
        if(mainView == null) {
            mainView = inflater.inflate(R.layout.system_layout, container, false);
        }

        if (mainView == null)
            return mainView;

        final View langDivider = mainView.findViewById(R.id.lang_divider);
        langSelector = mainView.findViewById(R.id.lang_selector);
        langContainer = (ExpandableFrame) mainView.findViewById(R.id.lang_container);

        // For the HRT app type the whole language section is hidden, but the code below still
        // fills it, so the fields used by its listeners are set.
        if (App.getCurrentType() == App.Type.HRT) {
            langDivider.setVisibility(View.GONE);
            langSelector.setVisibility(View.GONE);
            langContainer.setVisibility(View.GONE);
        }

        selectMsg = (TextView) langSelector.findViewById(R.id.select_label);
        selectedLanguage = getCurrentLanguage();

        // The expandable frame's first child is the list that receives one row per language.
        LinearLayout langList = (LinearLayout) langContainer.getChildAt(0);
        populateLanguageContainer(langList);

        currentLanguage = (TextView) langSelector.findViewById(R.id.selected_lang);
        currentLanguageFlag = (ImageView) langSelector.findViewById(R.id.selected_flag);

        // With no language list the collapsed selector keeps its layout defaults.
        if (selectedLanguage != null) {
            currentLanguage.setText(selectedLanguage.languageCode);
            UrlImageViewHelper.setUrlDrawable(currentLanguageFlag, selectedLanguage.getFlagUrlWithSize(48));
        }

        // When the frame finishes expanding, the outer scroll view jumps to the bottom so the
        // opened list is visible; this relies on mainView being a LinearLayout whose first child
        // is that ScrollView.
        langContainer.setExpandedListener(new ExpandableFrame.ExpandedListener() {
            @Override
            public void onExpanded(ExpandableFrame frame) {
                ScrollView scrollView = (ScrollView)((LinearLayout)mainView).getChildAt(0);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        // The collapsed state shows the chosen code and flag; the expanded state hides them and
        // shows the select prompt instead.
        langContainer.setExpansionListener(new ExpandableFrame.ExpansionListener() {
            @Override
            public void onShrinked(ExpandableFrame frame) {
                currentLanguage.setText(selectedLanguage.languageCode);
                UrlImageViewHelper.setUrlDrawable(currentLanguageFlag, selectedLanguage.getFlagUrlWithSize(48));
                currentLanguage.setVisibility(View.VISIBLE);
                currentLanguageFlag.setVisibility(View.VISIBLE);
                selectMsg.setVisibility(View.GONE);
            }
            @Override
            public void onExpand(ExpandableFrame frame) {
                selectMsg.setVisibility(View.VISIBLE);
                currentLanguageFlag.setVisibility(View.GONE);
                currentLanguage.setVisibility(View.GONE);
            }
        });

        langSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                langContainer.toggle();
            }
        });

        // Reset so the width sum covers only the options added in this pass.
        chooserWidth = 0;
        chooser = (SelectorMenu) mainView.findViewById(R.id.chooser);
        // The chooser's grandparent holds the leftVal and rightVal labels and is hidden when there
        // are no bitrates.
        v = Utilities.getParentAtLevel(chooser, 2);

        /**
         * Populate the bitrate selector
         */
        if (Data.bitrates != null && Data.bitrates.size() != 0) {
            // Each option carries its Bitrate as a tag so a selection can recover it; option order
            // follows Data.bitrates, and an option's index is what gets stored under bitRate.
            for (Bitrate b : Data.bitrates) {
                View o = createOptionView(getActivity(), false);
                o.setTag(R.id.attached_item, b);
                chooser.addView(o);
            }

            ((ViewGroup) chooser.getParent()).getLayoutParams().width = chooserWidth;

            // The labels show the two ends of the range as value followed directly by unit; a
            // first entry with value 500 and unit kbps reads 500kbps.
            TextView leftLabel = (TextView) v.findViewById(R.id.leftVal);
            TextView rightLabel = (TextView) v.findViewById(R.id.rightVal);
            Bitrate first = Data.bitrates.get(0);
            Bitrate last = Data.bitrates.get(Data.bitrates.size() - 1);

            leftLabel.setText(first.value+first.unit);
            rightLabel.setText(last.value+last.unit);

            v.setVisibility(View.VISIBLE);
        }
        else
            v.setVisibility(View.GONE);


        // The stored index picks the option. An index with no child falls back to the first option
        // through getOptionView, and with no options at all both the view and currentBitrate are
        // null.
        View opt = getOptionView(chooser, storage.readInteger("bitRate", 0));
        currentBitrate = opt != null ? (Bitrate) opt.getTag(R.id.attached_item):null;
        // The stored choice is applied before the listener below is attached, so restoring it does
        // not store it again, call the server or show the warning.
        chooser.performSelect(getOptionView(chooser, storage.readInteger("bitRate", 0)));

        final View finalV = v;
        chooser.setSelectionListener(new SelectorMenu.SelectionListener() {
            @Override
            public void onSelected(View newSelection) {
                Bitrate b = (Bitrate)newSelection.getTag(R.id.attached_item);
                // The warning appears only when the choice changes to the last option in the
                // chooser; reselecting the current bitrate shows nothing.
                if (currentBitrate != b) {
                    if(newSelection == chooser.getChildAt(chooser.getChildCount() - 1)) {
                        ((BaseActivity) getActivity()).showError(L10N.getTarget("settings_system/lbl_bitrate", "Bitrate"),
                                L10N.getTarget("settings_user/lbl_highest_bitrate", "Ukoliko imate problema sa reprodukcijom kanala pri ovoj kvaliteti vratite na prethodnu!"));
                    }
                }
                currentBitrate = b;

                // Asks the range block to lay itself out again after the selection changes.
                finalV.requestLayout();

                ViewGroup vg = (ViewGroup)newSelection.getParent();
                // The child index is stored rather than the bitrate value, so it matches the index
                // read back by the next onCreateView.
                int positionForStore = vg.indexOfChild(newSelection);
                storage.storeInteger("bitRate", positionForStore);
                // Only a signed-in profile gets the server update; the profile id is parsed with
                // Long.valueOf, which throws NumberFormatException for non-numeric text.
                if (AppData.profileId != null) {
                    SpectarRestClient.User.updateBitrate(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), b.value, null);
                }
            }
        });


        data = (ToggleButton) mainView.findViewById(R.id.mobiledata);
        pushNote = (ToggleButton) mainView.findViewById(R.id.push);
        forceFullscreen = (ToggleButton) mainView.findViewById(R.id.fullscreen);

        // Each toggle starts from its stored value, off by default.
        data.setChecked(storage.readBoolean("data3g", false));
        pushNote.setChecked(storage.readBoolean("pushNotifications", false));
        forceFullscreen.setChecked(storage.readBoolean("forceFullscreen", false));

        // Fullscreen is saved on every change and mobile data on each click, while push
        // notifications are saved only when the view or the fragment is destroyed.
        forceFullscreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                storage.storeBoolean("forceFullscreen", b);
            }
        });

        // When data3g_readonly is set, the mobile data toggle gets no click handler and is
        // disabled, and its row gets half opacity and a fixed background color.
        if(!storage.readBoolean("data3g_readonly", false)) {
            data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    storage.storeBoolean("data3g", ((ToggleButton) view).isChecked());
                    // Turning mobile data on stores the value first and then shows a cost warning
                    // popup, which closes the popup when dismissed; turning it off shows nothing.
                    if (((ToggleButton) view).isChecked())
                        App.getCurrentActivity().showError(L10N.getTarget("messages/lbl_popup_error_title", "Upozorenje")
                                , L10N.getTarget("messages/lbl_3g_warning", "Gledanje kanala putem mobilne mreže može prouzročiti dodatne troškove."), new BaseActivity.ErrorPopupCallback() {
                            @Override
                            public void onClose() {
                                App.getCurrentActivity().closePopup();
                            }
                        });
                }
            });
        }
        else
        {
            View parent = (View)data.getParent();
            if (parent != null) {
                data.setEnabled(false);
                parent.setAlpha(0.5f);
                parent.setBackgroundColor(Color.parseColor("#8e8e8e"));
            }
        }

        return mainView;
    }

    /**
     * Adds one inflated row per language, each tagged with its Language and sharing one click
     * listener. It then sets the container height to 46dp per row, so four languages give 184dp
     * converted to pixels. Does nothing for a null container or an empty language list.
     */
    private void populateLanguageContainer(LinearLayout container) {
        if (container == null)
            return;

        if (Data.languages == null ||  Data.languages.size() == 0)
            return;

        View.OnClickListener selectionListener  = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a row collapses the frame, which makes onShrinked show the new code and
                // flag. It then switches the localisation and saves the code in both
                // AppData.defaultLanguage and storage.
                selectedLanguage = (Language) view.getTag(R.id.attached_item);
                langContainer.shrink();

                L10N.selectLanguage(selectedLanguage.languageCode);
                AppData.defaultLanguage = selectedLanguage.languageCode;
                storage.storeString("app-lang", AppData.defaultLanguage);

                // The screen caption sits two levels above this fragment's root, so it is looked
                // up through the grandparent and retitled in the newly selected language.
                ViewGroup t = (ViewGroup)mainView.getParent();
                t = (ViewGroup)t.getParent();
                TextView title = (TextView)t.findViewById(R.id.menu_caption);
                if (title != null) {
                    title.setText(L10N.getTarget("settings_user/lbl_user_profile", "Profil korisnika"));
                    title.invalidate();
                }
            }
        };

        for (Language l : Data.languages) {
            LinearLayout langRow = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.language_row, null);
            ImageView langFlag = (ImageView) langRow.findViewById(R.id.lang_flag);
            TextView langCode = (TextView) langRow.findViewById(R.id.lang_code);
            UrlImageViewHelper.setUrlDrawable(langFlag, l.getFlagUrlWithSize(48));
            langCode.setText(l.languageCode);
            langRow.setTag(R.id.attached_item, l);

            container.addView(langRow);
            langRow.setOnClickListener(selectionListener);
        }

        container.getLayoutParams().height = Data.languages.size() * Utilities.getUnitConverter(getActivity()).dp2px(46).intValue();
    }

    /**
     * Makes one option 45dp wide and full height, with a 10dp right margin, and adds both to
     * chooserWidth, so each option adds 55dp in pixels and five options add 275dp. The tag text
     * marks the selected state, and each view gets a generated id.
     */
    private  View createOptionView(Context context, boolean selected) {

        ImageView v = new ImageView(context);
        int w = Utilities.getUnitConverter(context).dp2px(45);
        v.setLayoutParams( new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
        chooserWidth+=w;

        // The plain params are copied into margin params so the right margin can be set while the
        // width stays the same.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        chooserWidth += lp.rightMargin =  Utilities.getUnitConverter(context).dp2px(10);
        v.setLayoutParams(lp);
        v.setTag(selected ? "button selected" : "button");
        v.setId(Utilities.generateViewId());
        v.setBackgroundResource(R.drawable.chooser);

        return v;
    }
    /**
     * Returns the child at position, or the first child when that position has none, since
     * getChildAt gives null for an out-of-range index; returns null only when the chooser is
     * empty.
     */
    private  View getOptionView(SelectorMenu chooser, int position) {

        View v  =  chooser.getChildAt(position);
        if (v == null)
            v = chooser.getChildAt(0);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The toggles and language are saved again when the view is torn down, so the last state
        // is kept even if no listener fired.
        storage.storeBoolean("data3g", data.isChecked());
        storage.storeBoolean("pushNotifications", pushNote.isChecked());
        if (selectedLanguage != null)
            storage.storeString("app-lang", selectedLanguage.languageCode);
        storage.storeBoolean("forceFullscreen", forceFullscreen.isChecked());

        // Clearing the root makes the next onCreateView inflate a fresh layout.
        mainView = null;

        // All four values go to the server in one call, which is skipped when there is no profile
        // or no bitrate.
        if (AppData.profileId != null && currentBitrate != null)
            SpectarRestClient.User.update(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId),
                    data.isChecked(), currentBitrate.value, pushNote.isChecked(), forceFullscreen.isChecked(), null);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the saves with null checks, because onDestroy can run when no view was ever
        // created and the widget fields are still null.
        if (storage != null) {
            if (data!=null)
                storage.storeBoolean("data3g", data.isChecked());
            if (pushNote!=null)
                storage.storeBoolean("pushNotifications", pushNote.isChecked());
            if (selectedLanguage != null)
                storage.storeString("app-lang", selectedLanguage.languageCode);
            if (forceFullscreen!=null)
                storage.storeBoolean("forceFullscreen", forceFullscreen.isChecked());
        }

        mainView = null;

        // The update is sent again only when every value it needs is present.
        if (AppData.profileId != null && data!= null && currentBitrate != null && pushNote != null && forceFullscreen != null)
            SpectarRestClient.User.update(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId),
                    data.isChecked(), currentBitrate.value, pushNote.isChecked(), forceFullscreen.isChecked(), null);

        super.onDestroy();
    }
}
