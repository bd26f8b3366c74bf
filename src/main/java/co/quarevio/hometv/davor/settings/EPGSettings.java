/*
 * Runs a two-pane EPG settings screen whose left pane offers filter and reminder entries, while
 * the right pane starts one screen width off to the right. onCreate builds the click listeners,
 * and onCreateView inflates the layout once and attaches them. Opening an entry slides both panes
 * left by the screen width and inflates the matching content into holder; the back link slides
 * them back and empties holder. The shared animating flag makes taps during a 250 ms slide do
 * nothing. Filter changes and reminder deletions go to the back end through the REST client and
 * update the shared EPGData collections.
 */
package co.quarevio.hometv.davor.settings;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.client.ScreenInfo;
import co.quarevio.hometv.davor.FiltersMenuSettings;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.Filter;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.model.ProgrammeItem;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.response.XMLResponseHandler;
import co.quarevio.hometv.rest.xml.MessageResponse;
import co.quarevio.hometv.rest.xml.Reminder;
import co.quarevio.hometv.utilities.L;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.SelectorMenu;

import org.lucasr.twowayview.TwoWayView;

/**
 * This fragment appears in the settings menu and provides the EPG settings:
 * active reminders and EPG filters, which can be activated or deactivated
 */

public class EPGSettings extends Fragment {

    // Screen width
    private int width;

    /**
     * Shows the reminder count in parentheses, for example "(3)"; it is set when the view is built
     * and again whenever the reminders adapter reports a change.
     */
    private TextView reminderNumber;
    /**
     * True while a slide animation runs; set by showRight and showLeft and cleared in
     * onAnimationEnd, so clicks in that window are ignored.
     */
    private boolean animating = false;

    // Fullscreen fragment
    private ViewGroup rootView;
    private LayoutInflater insideInflater;

    // Animated objects

    private LinearLayout left;
    private LinearLayout right;
    private View filter;
    private View reminder;
    private View backLink;
    private TextView back;
    private TextView selectAll;
    /**
     * These listeners are created in onCreate, before any view exists, and use the view fields
     * only when clicked, which can happen only after onCreateView has assigned those fields and
     * attached the listeners.
     */
    private View.OnClickListener filterClick;
    private View.OnClickListener reminderClick;
    private View.OnClickListener recordClick;
    private View.OnClickListener backClick;

    // Objects in animated object
    private LinearLayout holder;
    /**
     * The right pane's layout params, given a negative right margin of one screen width in
     * onCreateView.
     */
    private RelativeLayout.LayoutParams paramsMargin;
    private LinearLayout.LayoutParams childParams;
    private RelativeLayout whole;

    // Context
    private Context ctx;

    // Menu
    private FiltersMenuSettings menu;

    /**
     * Runs before onCreateView in the fragment lifecycle, so width is already known when
     * onCreateView uses it to hide the right pane.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get screen info
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        ScreenInfo info = new ScreenInfo(display);

        // Used both as the hiding margin and as the slide distance, so the right pane lands
        // exactly where the left pane was.
        width = info.getWidth();
        ctx = getActivity();

        // -- Filter selected --- //
        filterClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores the tap while a slide is in progress, so content is not inflated twice
                // into holder.
                if (animating == false) {

                    // Animate right part to left
                    showRight();

                    // Change title and select all label
                    back.setText(L10N.getTarget("settings_epg/lbl_filters", "Filteri"));
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Označi sve"));

                    // Inflate filters menu
                    View child = LayoutInflater.from(ctx).inflate(R.layout.filters, null);
                    // holder is emptied by the back listener, so each opening adds one fresh
                    // filters layout.
                    holder.addView(child);

                    // Get reference to filers menu
                    menu = (FiltersMenuSettings) holder.findViewById(R.id.epg_setting_filters_menu);

                    // Attach select all
                    menu.setToggleSelector(selectAll);

                    // Looks up the same view again, this time as a FiltersMenu, to fill it and
                    // listen for selections.
                    setupEPGFilters();

                }
            }
        };

        // -- Reminder selected --- //
        reminderClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (animating == false) {

                    // Animate right part to left
                    showRight();

                    // Change title and select all label
                    back.setText(L10N.getTarget("settings_epg/lbl_active_reminders", "Aktivni reminderi"));
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Ugasi sve"));

                    // First find reminders table and setup table move and adapter
                    // Inflate reminders table
                    final View child = LayoutInflater.from(ctx).inflate(R.layout.epg_reminders, null);
                    holder.addView(child);

                    // Searched inside holder, which at this point contains only the reminders
                    // layout just added.
                    final TwoWayView remindersTable = (TwoWayView) holder.findViewById(R.id.epg_settings_reminders_table);
                    // Disable over-scroll effect
                    remindersTable.setOverScrollMode(TwoWayView.OVER_SCROLL_NEVER);

                    // Get table background
                    final View remindersBg = child.findViewById(R.id.reminders_table_bg);
                    final View remindersMsg = child.findViewById(R.id.epg_settings_reminders_msg);

                    // Set adapter
                    remindersTable.setAdapter(new EPGRemindersAdapter(ctx, EPGData.reminderMap,
                            R.layout.epg_item_details_reminder, remindersBg, remindersMsg));

                    // Keeps the left-pane count in step with EPGData.reminderMap each time the
                    // adapter signals a data change.
                    remindersTable.getAdapter().registerDataSetObserver(new DataSetObserver() {
                        @Override
                        public void onChanged() {

                            // Update reminder count when reminders change
                            reminderNumber.setText("(" + EPGData.reminderMap.size() + ")");

                            super.onChanged();
                        }
                    });

                    try {
                        // Show message when there are no reminders
                        remindersMsg.setVisibility(EPGData.reminderMap.size() > 0 ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        // When view is not attached any more
                    }

                    // Remove all reminders
                    selectAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Close current reminders
                            backLink.performClick();

                            for (final Reminder r : EPGData.reminderMap.toArray()) {
                                // Remove reminder from back end

                                SpectarRestClient.Reminder.delete(r.id, AppData.sessionId, AppData.accessToken, new XMLResponseHandler<MessageResponse>(MessageResponse.class) {
                                    public static final String TAG = "ResponseHandler";

                                    @Override
                                    public void onFailure(Throwable e, String response) {
                                        Log.e(TAG, "Error removing reminder: " + e.toString());
                                    }

                                    @Override
                                    public void onSuccessWithData(MessageResponse response) {
                                        // Only a response message of exactly "ok" removes the
                                        // reminder locally; any other message leaves it in the
                                        // map.
                                        if (response.message.equals("ok")) {
                                            //Remove reminder from proggramme
                                            ProgrammeItem p = r.programme;
                                            // The map is keyed by the programme id as a Long, so
                                            // that key is used rather than the reminder id.
                                            EPGData.reminderMap.remove(Long.valueOf(r.programmeId));

                                            // Clear reminder state of the programme
                                            if (p != null ) {
                                                p.hasReminder = false;
                                                p.reminder = null;
                                            }

                                            ((EPGRemindersAdapter) remindersTable.getAdapter()).update();
                                        }
                                    }

                                    @Override
                                    public void onSuccessWithError(String errorMessage,
                                                                   int errorCode) {
                                        Log.e(TAG, "Error removing reminder: " + errorMessage);
                                    }
                                });
                            }
                        }
                    });
                }
            }

        };

        // --- Back link Clicked --- //
        backClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if (animating == false) {

                    // Animate left part back to right
                    showLeft();

                    // Remove contetn from right menu
                    holder.removeAllViews();

                }
            }
        };

    }

    /**
     * Fills the filters menu from FiltersHelper, sets the select-all label from the current state,
     * and installs a listener that updates filters, the label, the back end and the channel
     * programmes on each selection.
     */
    private void setupEPGFilters() {

        // Refresh data
        final FiltersMenu filtersMenu = (FiltersMenu) holder.findViewById(R.id.epg_setting_filters_menu);
        filtersMenu.addFilterOptions(FiltersHelper.getFiltersMenuOptions());

        // Set select all label depending on whether all filters are active
        if (FiltersHelper.isAllActive()) {
            selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Ugasi sve"));
        } else {
            selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Označi sve"));
        }

        // Set listener
        filtersMenu.setSelectionListener(new SelectorMenu.SelectionListener() {

            @Override
            public void onSelected(View selector) {

                // We could deselect all or select all, depending on status
                if ((int) selector.getTag(R.id.genre_id) == -1) {
                    L.d("Kliknuo: SVE!!!");
                    // Works as a toggle: if not all are active, all are activated; otherwise all
                    // are deactivated and every selector is visually cleared.
                    if (!FiltersHelper.isAllActive()) {
                        FiltersHelper.setAllActive();
                    } else {
                        FiltersHelper.setAllInActive();
                        filtersMenu.deselectAllSelectors();
                    }
                } else {

                    Filter filter = FiltersHelper.getFilterById((Integer) selector.getTag(R.id.genre_id));
                    L.d("Kliknuo: " + filter.getName());
                    // The filter's active state follows the selector's current selected state.
                    if (selector.isSelected()) {
                        filter.setActive();
                    } else {
                        filter.setInactive();
                    }
                }

                // Recomputed after each change so the label matches the new state, for example
                // switching to turn-off-all once the last inactive filter is enabled.
                if (FiltersHelper.isAllActive()) {
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_remove_reminders", "Ugasi sve"));
                } else {
                    selectAll.setText(L10N.getTarget("settings_epg/lbl_filters_select_all", "Označi sve"));
                }

                // Send filters table to the back end
                SpectarRestClient.User.updateFilters(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), null);

                // Filter programme on each channel by current filter
                FiltersHelper.filterOutProgrammes(EPGData.channelMap, Utilities.getTodaysDay());

            }
        });

    }


    // Create view for this fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a container there is nowhere to attach the layout, so no view is created.
        if (container == null) {
            // Currently in a layout without a container, so no
            // reason to create our view
            return null;
        }

        // The view is built and wired only once and reused on later calls until onDestroyView
        // clears rootView.
        if (rootView == null) {

            // Initialise it
            rootView = (ViewGroup) inflater.inflate(R.layout.epg_layout, container, false);

            if (rootView == null)
                return rootView;

            // Get references to view elements
            // Whole screen
            whole = (RelativeLayout) rootView.findViewById(R.id.whole);
            left = (LinearLayout) rootView.findViewById(R.id.leftPart);
            right = (LinearLayout) rootView.findViewById(R.id.rightPart);
            holder = (LinearLayout) rootView.findViewById(R.id.holder);
            filter = rootView.findViewById(R.id.filter);
            reminder = rootView.findViewById(R.id.reminder);
            reminderNumber = (TextView) rootView.findViewById(R.id.reminderNumber);
            backLink = rootView.findViewById(R.id.back);
            back = (TextView) rootView.findViewById(R.id.backText);
            selectAll = (TextView) rootView.findViewById(R.id.selectAll);

            // First move right top level to be hidden - right screen
            paramsMargin = (RelativeLayout.LayoutParams) right.getLayoutParams();
            // Pushes the right pane one screen width to the right; with a width of 1920, a slide
            // of -1920 later moves the left pane off-screen and brings the right pane into view.
            paramsMargin.setMargins(0, 0, -width, 0);
            right.setLayoutParams(paramsMargin);

            filter.setOnClickListener(filterClick);
            reminder.setOnClickListener(reminderClick);
            backLink.setOnClickListener(backClick);

            // Default to no reminder entries
            int remindersCount = 0;

            // reminderMap may be null here, in which case the count stays 0.
            if(EPGData.reminderMap  !=null)
                remindersCount = EPGData.reminderMap.size();

            reminderNumber.setText("(" + remindersCount + ")");

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Forces onCreateView to inflate and wire a new view next time instead of reusing views
        // from the destroyed hierarchy.
        rootView = null;

        super.onDestroyView();
    }

    // Show right
    private void showRight() {

        // Also guards here, so a second call during a slide does not start a competing animation.
        if (!animating) {
            animating = true;
            AnimatorSet animate = new AnimatorSet();
            // Both panes move by the same distance at the same time, so they travel as one strip.
            animate.playTogether(
                    ObjectAnimator.ofFloat(left, "TranslationX", 0, -width),
                    ObjectAnimator.ofFloat(right, "TranslationX", 0, -width)
            );
            animate.setDuration(250);
            animate.setInterpolator(new AccelerateDecelerateInterpolator());
            animate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Clearing the flag only when the animation ends keeps clicks blocked for the
                    // whole 250 ms.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animate.start();
        }
    }

    // Show left - back
    private void showLeft() {
        if (!animating) {
            animating = true;
            AnimatorSet animate = new AnimatorSet();
            // Reverses showRight, moving both panes from -width back to 0 so the left pane is
            // visible again.
            animate.playTogether(
                    ObjectAnimator.ofFloat(left, "TranslationX", -width, 0),
                    ObjectAnimator.ofFloat(right, "TranslationX", -width, 0)
            );
            animate.setDuration(250);
            animate.setInterpolator(new AccelerateDecelerateInterpolator());
            animate.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animate.start();
        }
    }

}
