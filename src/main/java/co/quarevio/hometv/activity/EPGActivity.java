/*
 * Runs the programme guide screen: a scrolling table of channels and their programmes for one
 * selected day, plus a days selector, a genre filters panel with a search field, a reminders panel
 * and a clock that updates once a minute. onCreate builds the views and binds an EPGAdapter to the
 * shared EPGData.channelMap. Each filter change, search or day switch updates FiltersHelper state,
 * runs filterProgrammes, then rebuilds and notifies the adapter. A day whose data is not yet
 * collected runs its EPGDataCollector first and switches when the task finishes. The static
 * searchTerm carries typed text across instances: it is saved in onPause and onDestroy and
 * replayed by setupSearch and onAttachedToWindow.
 */
package co.quarevio.hometv.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import co.quarevio.hometv.AppData;
import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.adapter.EPGAdapter;
import co.quarevio.hometv.adapter.EPGRemindersAdapter;
import co.quarevio.hometv.adapter.StaticsHelper;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.epg.AsyncTaskObserver;
import co.quarevio.hometv.epg.EPGData;
import co.quarevio.hometv.epg.EPGDataCollector;
import co.quarevio.hometv.epg.EPGDataCollectorManager;
import co.quarevio.hometv.epg.EPGService;
import co.quarevio.hometv.epg.Filter;
import co.quarevio.hometv.epg.FiltersHelper;
import co.quarevio.hometv.epg.ReminderMap;
import co.quarevio.hometv.rest.SpectarRestClient;
import co.quarevio.hometv.rest.xml.Channel;
import co.quarevio.hometv.utilities.Day;
import co.quarevio.hometv.utilities.L;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.ChannelColumn;
import co.quarevio.hometv.widget.DaysSelectorMenu;
import co.quarevio.hometv.widget.EPGTable;
import co.quarevio.hometv.widget.FiltersMenu;
import co.quarevio.hometv.widget.base.ExpandableFrame;
import co.quarevio.hometv.widget.base.OverlayLayout;
import co.quarevio.hometv.widget.base.SelectorMenu;
import co.quarevio.hometv.widget.base.TextField;
import co.quarevio.hometv.widget.base.Toggler;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.twowayview.TwoWayView;

/**
 * Implements FrameManager.Observer so the reminders frame, registered as the fixed frame in
 * setupFrames, reports opening and closing to onFixedFrameOpen and onFixedFrameClosed.
 */
public class EPGActivity extends BaseActivity implements FrameManager.Observer {

    /**
     * No-results overlay, found through the table's parent; filterProgrammes shows or hides it.
     */
    private OverlayLayout mSearchOverlay;
    private ExpandableFrame mFiltersMenuContainer; // contains filters grid

    private static final String TAG = "EPG";
    private EPGTable mEPGTable;

    private OverlayLayout mRemindersOverlay;
    private Toggler mRemindersBtn;
    private ExpandableFrame mRemindersFrame;

    private FrameManager mFrameManager;
    private TextView mSelectedViewCurrentDay;

    private Day mToday;
    private Day mCurrentDay;

    private Toggler mFiltersBtn;
    private EditText mSearch;
    /**
     * Global screen rectangles of the search field, its icon and the clear button, measured on the
     * first touch-down while the search field has focus and reused after that.
     */
    private Rect mSearchArea, mSearchIconArea, mClearSearchArea;
    private View mClearSearchTerm;
    private ImageView mSearchIcon;
    /**
     * Static, so the typed search text outlives this activity instance: saved in onPause and
     * onDestroy, put back into the field by setupSearch and replayed by onAttachedToWindow.
     */
    private static String searchTerm = "";
    private boolean doClockThread;
    private TextField mTimeField;
    /**
     * Thread running CountDownRunner; onDestroy interrupts it to stop the clock updates.
     */
    Thread timeThread = null;
    /**
     * Set just before the first days selector setup and cleared two seconds after each setup;
     * while it is true, onStart does not reset the screen to today.
     */
    private boolean collectingDays = false;

    /**
     * Hides the soft keyboard for the window of the focused view, then makes the view
     * non-focusable so it loses focus; setting focusable in touch mode again lets the next touch
     * focus it.
     */
    private void removeFocus(View v) {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        v.setFocusable(false);
        v.setFocusableInTouchMode(true);
    }

    /**
     * Called from the clock thread and posted to the UI thread, since views may only be changed
     * there. Formats the current local time as hours and minutes, e.g. 21:05; any exception is
     * swallowed, so a failed update only skips one tick.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    long time = Utilities.getCurrentLocalTime();
                    String curTime = Utilities.formatTime(time, "HH:mm");
                    mTimeField.setText(curTime);
                } catch (Exception e) {
                }
            }
        });
    }

    // Touching outside the search field, its icon and its clear button drops the search focus
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consumed = false;

        if (getCurrentFocus() == mSearch && ev.getAction() == MotionEvent.ACTION_DOWN) {

            // Measured only once, on the first ACTION_DOWN that arrives while the search field is
            // focused.
            if (mSearchArea == null || mSearchIconArea == null) {
                mSearchArea = new Rect();
                mSearchIconArea = new Rect();
                mClearSearchArea = new Rect();

                mSearch.getGlobalVisibleRect(mSearchArea);
                mSearchIcon.getGlobalVisibleRect(mSearchIconArea);
                mClearSearchTerm.getGlobalVisibleRect(mClearSearchArea);
            }

            // Raw coordinates are screen-based, the same space as getGlobalVisibleRect, so they
            // compare directly with the rectangles.
            int x = Math.round(ev.getRawX());
            int y = Math.round(ev.getRawY());

            if (mSearchArea.contains(x, y) || mSearchIconArea.contains(x, y) || mClearSearchArea.contains(x, y)) {
                consumed = super.dispatchTouchEvent(ev);
            } else {
                // Focus is dropped before dispatching, and the event is still dispatched, so a tap
                // elsewhere both closes the keyboard and reaches the touched view.
                removeFocus(mSearch);
                consumed = super.dispatchTouchEvent(ev);
            }

        } else {
            consumed = super.dispatchTouchEvent(ev);
        }

        return consumed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epg);

        if (App.isVodActive())
            removeVOD();

        TextView gore = (TextView) findViewById(R.id.menu_caption);
        if (gore != null)
            gore.setText(L10N.getTarget("epg/lbl_title", "EPV"));

        Log.d("EPG", "get today days");
        // Both fields start at the same Day; the day switching code and onDestroy later compare
        // mCurrentDay with mToday.
        mCurrentDay = mToday = Utilities.getTodaysDay();
        Log.d("EPG", "GOT today days");
        mOverlay = getLayoutInflater().inflate(R.layout.loader_animation, null);

        mTimeField = (TextField) findViewById(R.id.epg_top_menu_time_field);
        // Starts the clock thread right away; its first doWork call fills the time field at once,
        // and later calls refresh it every minute.
        Runnable r = new CountDownRunner();
        timeThread = new Thread(r);
        timeThread.start();

        // setup back button
        ImageView backBtn = (ImageView) findViewById(R.id.epg_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                performActionBack();
            }
        });

        // setup epg table

        mEPGTable = (EPGTable) findViewById(R.id.epg_channels_table);
        // When a column scrolls off and is recycled, its open programme details are hidden, so a
        // reused column does not show stale details.
        mEPGTable.setRecyclerListener(new TwoWayView.RecyclerListener() {

            public void onMovedToScrapHeap(View view) {
                ChannelColumn column = (ChannelColumn) view;
                EPGAdapter.ViewHolder vh = (EPGAdapter.ViewHolder) column.getTag();
                column.hideProgrammeDetails();
            }
        });

        mEPGTable.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The first adapter is bound to the shared channel map for today, with the today flag set
        // to true.
        mEPGTable.setAdapter(new EPGAdapter(this, EPGData.channelMap, mCurrentDay, mEPGTable, true));

        mSearchOverlay = (OverlayLayout) ((ViewGroup) mEPGTable.getParent()).findViewById(R.id.noresults_overlay);

        mFiltersMenuContainer = (ExpandableFrame) findViewById(R.id.epg_filters_menu_container);
        Log.d("EPG", "start setuping");
        // Order matters: setupButtons must run before setupFrames, which wraps mRemindersBtn in
        // the expansion listener, and setupFrames must run before the reminders table below, which
        // reads mRemindersFrame.
        setupEPGFilters();
        // Set before the days selector is built, so onStart does not reset the day during the
        // first setup.
        collectingDays = true;
        setupDaysSelector();
        setupButtons();
        setupFrames();
        setupSearch();
        Log.d("EPG", "end setuping");

        // setup reminders table
        TwoWayView rTable = (TwoWayView) findViewById(R.id.epg_reminders_table);
        rTable.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // First reminders adapter, with no message view; onFixedFrameOpen replaces it with one
        // that also gets the message view.
        rTable.setAdapter(new EPGRemindersAdapter(this, EPGData.reminderMap, R.layout.epg_item_details_reminder,
                mRemindersFrame.findViewById(R.id.reminders_table_bg), null));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Handler handler = new Handler();
        // After 600 ms, restores the previous session: a saved search term is run again, and if
        // the filters are not all active or a term exists, the filters button is clicked to open
        // the panel. Exceptions are swallowed.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (!FiltersHelper.isAllActive() || (searchTerm != null && !"".equals(searchTerm))) {
                        if (searchTerm != null && !"".equals(searchTerm))
                            onEPGSearch(searchTerm);
                        // performClick goes through the filters button listener from setupButtons,
                        // which toggles the filters container.
                        mFiltersBtn.performClick();
                    }
                } catch (Exception e) {
                }
            }
        }, 600);
    }

    @Override
    public boolean goBack() {

        // Returns true only after it starts an intent for the class of the recorded previous
        // activity, and false when none is recorded.
        boolean changeLayout = false;

        if (App.getPreviousActivity() == null)
            changeLayout = false;
        else {
            startActivity(new Intent(App.getPreviousActivity(), App.getPreviousActivity().getClass()));

            changeLayout = true;
        }
        return changeLayout;
    }

    private void setupSearch() {

        mClearSearchTerm = findViewById(R.id.search_clear);
        mSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mSearch = (EditText) findViewById(R.id.search_text);
        mSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Non-empty text shows the clear button; an empty field, whether erased by typing or
            // by the clear button, runs the search with an empty term so the table is no longer
            // narrowed by text.
            public void afterTextChanged(Editable s) {
                int length = s.length();

                if (length > 0) {
                    mClearSearchTerm.setVisibility(View.VISIBLE);
                } else {
                    onEPGSearch("");
                    Log.d("EPG", "EPG search triggered!");
                }
            }
        });

        // on keyboard "search" action
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action runs the search; returning false lets the
                // default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    boolean handled = onEPGSearch(mSearch.getText().toString());
                    if (handled)
                        removeFocus(v);
                }
                return false;
            }
        });

        mClearSearchTerm.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mSearch.setText("");
            }
        });

        // The search icon is fully opaque while the field is focused and half transparent
        // otherwise; focus also shows the clear button when text exists.
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    mSearchIcon.setAlpha(1.0f);
                    if (mSearch.getText().length() > 0) {
                        mClearSearchTerm.setVisibility(View.VISIBLE);
                    }

                } else {
                    mSearchIcon.setAlpha(0.5f);
                }
            }
        });

        mSearchIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // With focus, the icon acts as submit: it closes the keyboard and searches.
                // Without focus, it fakes a tap at the right edge of the field (x = width - 1, y =
                // 0), an ACTION_DOWN then an ACTION_UP with event times 100 and 200 ms after now,
                // to focus it.
                if (mSearch.hasFocus()) {
                    removeFocus(mSearch);
                    onEPGSearch(mSearch.getText().toString());
                } else {
                    long currTime = SystemClock.uptimeMillis();
                    View v = mSearch;
                    v.dispatchTouchEvent(MotionEvent.obtain(currTime, currTime += 100, MotionEvent.ACTION_DOWN, v.getWidth() - 1, 0.0f, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(currTime, currTime += 100, MotionEvent.ACTION_UP, v.getWidth() - 1, 0.0f, 0));
                }
            }
        });

        try {

            // Restores the term saved by the previous instance; setting the text runs the
            // TextWatcher above, so an empty saved term runs onEPGSearch with an empty term.
            mSearch.setText(searchTerm);
        } catch (Exception e) {
        }
    }

    private void setupEPGFilters() {
        final FiltersMenu filtersMenu = (FiltersMenu) mFiltersMenuContainer.findViewById(R.id.epg_filters_menu);
        filtersMenu.addFilterOptions(FiltersHelper.getFiltersMenuOptions());
        filtersMenu.setSelectionListener(new SelectorMenu.SelectionListener() {

            public void onSelected(View selector) {
                // A genre_id tag of -1 marks the selector for all genres, which toggles every
                // filter at once and selects or deselects every selector to match; any other
                // selector sets its own filter from its selected state.
                if ((Integer) selector.getTag(R.id.genre_id) == -1) {
                    L.d("Kliknuo: SVE!!!");

                    // toggle selection
                    if (FiltersHelper.isAllActive()) {
                        FiltersHelper.setAllInActive();
                        filtersMenu.deselectAllSelectors();
                    } else {
                        FiltersHelper.setAllActive();
                        filtersMenu.selectAllSelectors();
                    }

                } else {
                    Filter f = FiltersHelper.getFilterById((Integer) selector.getTag(R.id.genre_id));
                    L.d("Kliknuo: " + f.getName());

                    if (selector.isSelected())
                        f.setActive();
                    else
                        f.setInactive();
                }

                // Update filters on backend
                SpectarRestClient.User.updateFilters(AppData.sessionId, AppData.accessToken, Long.valueOf(AppData.profileId), new com.loopj.android.http.AsyncHttpResponseHandler()); // answer ignored; loopj needs a handler

                // Apply filters on data
                // Update adapter data
                // Then reload adapter
                filterProgrammes();
                ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(FiltersHelper.searchTerm));
                ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    private void setupDaysSelector() {
        Log.d("daysSelector", "started days selector");
        final DaysSelectorMenu daysSelectorMenu = (DaysSelectorMenu) findViewById(R.id.epg_days_selector);

        // Cleared before being filled again, since onStart may run this method a second time.
        daysSelectorMenu.clean();

        daysSelectorMenu.setCurrent(Utilities.getTodaysDay());

        try {
            // Tracks the first entry's label by default, then prefers an entry whose label reads
            // "today" or "danas" ignoring case; layout errors are swallowed, leaving the default
            // or null.
            mSelectedViewCurrentDay = (TextView) ((ViewGroup) daysSelectorMenu.getChildAt(0)).getChildAt(0);
            for (int i = 0; i < daysSelectorMenu.getChildCount(); i++) {
                if ("today".equals(((TextView) ((ViewGroup) daysSelectorMenu.getChildAt(i)).getChildAt(0)).getText().toString().toLowerCase()) || "danas".equals(((TextView) ((ViewGroup) daysSelectorMenu.getChildAt(i)).getChildAt(0)).getText().toString().toLowerCase())) {
                    mSelectedViewCurrentDay = (TextView) ((ViewGroup) daysSelectorMenu.getChildAt(i)).getChildAt(0);
                }
            }
        } catch (Exception e) {
        }

        // Posted so widths are known after layout. With catch-up active, scrolls the selector by
        // the first entry's width times EPGData.getCatchupDuration(), e.g. 3 days of 120 px each
        // give an offset of 360 px.
        if (App.isCatchupActive()) daysSelectorMenu.post(new Runnable() {
            public void run() {

                int x = 0;
                for (int i = 0; i < EPGData.getCatchupDuration(); i++) {
                    View child = daysSelectorMenu.getChildAt(0);
                    x += child.getWidth();
                }

                ((HorizontalScrollView) daysSelectorMenu.getParent()).scrollTo(x, 0);
            }
        });

        daysSelectorMenu.setSelectionListener(new SelectorMenu.SelectionListener() {

            public void onSelected(View selector) {

                // Each time a day is selected, scroll table back to row zero
                mEPGTable.setSelection(0);

                // A non-empty search keeps the filters panel open and its button selected when the
                // day changes.
                if (!TextUtils.isEmpty(mSearch.getText())) {
                    mFiltersMenuContainer.expand();
                    mFiltersBtn.setSelected(true);
                }

                // In load-only-one mode, the day being left, unless it is today, has its collector
                // reset and its data removed, so it must be collected again if it is picked later.
                if (App.loadOnlyOne() && mCurrentDay != Utilities.getTodaysDay()) {
                    EPGDataCollectorManager.resetDataCollector(mCurrentDay);
                    EPGData.removeDataForDay(mCurrentDay);
                }

                // The new Day comes from the selector's R.id.day tag; the old label gets its
                // selectable colors back and the new selector's first child becomes the tracked
                // label.
                mCurrentDay = (Day) selector.getTag(R.id.day);
                if (mSelectedViewCurrentDay != null)
                    mSelectedViewCurrentDay.setTextColor(getResources().getColorStateList(R.drawable.selectable_text_days_selector));
                mSelectedViewCurrentDay = (TextView) ((ViewGroup) selector).getChildAt(0);

                if (mRemindersFrame.isExpanded())
                    mRemindersFrame.shrink();

                // Switch right away if the day's data is collected, otherwise collect it first
                final EPGDataCollector dataCollector = EPGDataCollectorManager.getDataCollector(mCurrentDay);
                if (dataCollector != null) {

                    if (dataCollector.getStatus() == AsyncTask.Status.FINISHED) {
                        switchDay();
                    } else if (dataCollector.getStatus() != AsyncTask.Status.FINISHED) {
                        // While collecting, the logo overlay is shown; the task receives each
                        // channel's id paired with its EPG channel id, spread into an IDsMap
                        // array.
                        showOverlay(App.getAppLogoDrawable());

                        List<EPGService.IDsMap> epgChannelIds = new ArrayList<EPGService.IDsMap>();
                        for (Channel c : EPGData.channelMap.toArray()) {
                            epgChannelIds.add(new EPGService.IDsMap(c.id, c.epgChannelId));
                        }

                        Utilities.executeTask(dataCollector, Utilities.spreadList(epgChannelIds, EPGService.IDsMap.class));
                        // When the task finishes, the observer switches the table to the new day
                        // and removes the overlay.
                        dataCollector.setTaskObserver(new AsyncTaskObserver() {

                            public void onPostExecute() {
                                switchDay();
                                hideOverlay();
                            }
                        });
                    }
                }
            }
        });

        Handler handler = new Handler();
        // Clears collectingDays two seconds after each setup, after which onStart may reset the
        // screen to today again.
        handler.postDelayed(new Runnable() {
            public void run() {
                collectingDays = false;
            }
        }, 2000);
    }

    private void switchDay() {
        // Filtering runs before the finishing check, so filter state and the no-results overlay
        // update even while the activity is closing.
        filterProgrammes();
        if (!isFinishing()) {

            // onDestroy sets mEPGTable to null; if a collector finishes after that, the table is
            // looked up again with the same recycler listener, and any failure ends the switch.
            if (mEPGTable == null) {
                try {
                    mEPGTable = (EPGTable) findViewById(R.id.epg_channels_table);

                    mEPGTable.setRecyclerListener(new TwoWayView.RecyclerListener() {

                        public void onMovedToScrapHeap(View view) {
                            ChannelColumn column = (ChannelColumn) view;
                            EPGAdapter.ViewHolder vh = (EPGAdapter.ViewHolder) column.getTag();
                            column.hideProgrammeDetails();
                        }
                    });
                } catch (Exception e) {
                    return;
                }
            }

            if (mEPGTable.getAdapter() != null) {
                // The "today" flag compares day ordinals. The search flag is true only for a
                // non-empty FiltersHelper.searchTerm.
                Log.d("MyDebug", "Calling this first (null)");
                ((EPGAdapter) mEPGTable.getAdapter()).resetAdapter(mCurrentDay, mCurrentDay.ordinal() == mToday.ordinal(), TextUtils.isEmpty(FiltersHelper.searchTerm) ? false : true);
                ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
            } else {
                Log.d("MyDebug", "Calling this first");
                // With no adapter yet, a new one is made; its today flag is true only when the
                // day's ordinal equals today's.
                mEPGTable.setAdapter(new EPGAdapter(this, EPGData.channelMap, mCurrentDay, mEPGTable, mCurrentDay.ordinal() == mToday.ordinal() ? true : false));
            }

        }
    }

    /**
     * Registers the reminders frame as the fixed frame with this activity as observer; the
     * expansion listener wraps the reminders button and the manager, so mRemindersBtn must already
     * be set by setupButtons.
     */
    private void setupFrames() {
        mRemindersFrame = (ExpandableFrame) findViewById(R.id.epg_reminders_container);
        mFrameManager = FrameManager.withFixed(mRemindersFrame);
        mFrameManager.setObserver(this);
        mRemindersFrame.setExpansionListener(ExpansionObserver.wrap(mRemindersBtn, mFrameManager));
    }

    private void setupButtons() {
        mFiltersBtn = (Toggler) findViewById(R.id.epg_btn_filters);
        mFiltersBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // With reminders open, the filters button swaps panels: reminders close, filters
                // open if closed, the button is selected and the day label gets its selectable
                // colors back. Otherwise the fixed frame is shrunk and the filters panel toggled.
                if (mRemindersFrame.isExpanded()) {
                    mRemindersFrame.toggle();
                    if (!mFiltersMenuContainer.isExpanded())
                        mFiltersMenuContainer.toggle();
                    mFiltersBtn.setSelected(true);
                    if (mSelectedViewCurrentDay != null)
                        mSelectedViewCurrentDay.setTextColor(getResources().getColorStateList(R.drawable.selectable_text_days_selector));
                } else {
                    mFrameManager.shrinkFixedFrame();
                    mFiltersMenuContainer.toggle();
                }
            }
        });

        mRemindersBtn = (Toggler) findViewById(R.id.epg_btn_reminders);
        mRemindersBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Reminders always close the filters panel first. Opening reminders paints the day
                // label in the plain normal color; closing them restores the selectable colors and
                // reopens filters when search text exists.
                mFiltersMenuContainer.shrink();

                mFiltersBtn.setSelected(false);
                if (mSelectedViewCurrentDay != null) {
                    if (!mRemindersFrame.isExpanded()) {
                        mSelectedViewCurrentDay.setTextColor(getResources().getColor(R.color.epg_days_selector_normal));
                    } else {
                        mSelectedViewCurrentDay.setTextColor(getResources().getColorStateList(R.drawable.selectable_text_days_selector));
                        if (!TextUtils.isEmpty(mSearch.getText())) {
                            mFiltersMenuContainer.expand();
                            mFiltersBtn.setSelected(true);
                        }
                    }
                }
                mRemindersFrame.toggle();

                // Programme details open in the focused channel column are hidden after the
                // toggle.
                if (mEPGTable.getFocusedChannel() != null)
                    mEPGTable.getFocusedChannel().hideProgrammeDetails();
            }
        });
    }

    /**
     * Applies the active filters to the current day's programmes and
     * shows the no-results overlay when nothing is left.
     */
    public void filterProgrammes() {
        // found is the result of filtering the shared channel map for mCurrentDay; false shows the
        // no-results overlay.
        boolean found = FiltersHelper.filterOutProgrammes(EPGData.channelMap, mCurrentDay);
        if (!found) mSearchOverlay.setVisibility(View.VISIBLE);
        else mSearchOverlay.setVisibility(View.GONE);
    }

    /**
     * Stores the term in FiltersHelper.searchTerm, which filterProgrammes and the adapter's search
     * flag read; it returns true on every path, so the keyboard action always drops focus
     * afterwards.
     */
    private boolean onEPGSearch(String term) {

        Log.i(TAG, "Searching EPG data for: " + term);

        // do searching, reload adapter
        FiltersHelper.searchTerm = term;

        filterProgrammes();
        ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(term));
        ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();

        return true;
    }

    @Override
    public boolean onSearchKeyPressed() {

        // The hardware search key toggles the filters panel through the filters button listener.
        mFiltersBtn.performClick();
        return true;
    }

    @Override
    public boolean onMenuKeyPressed() {
        return true; // consume the event
    }

    @Override
    public boolean onBackKeyPressed() {
        if (mSelectedViewCurrentDay != null)
            mSelectedViewCurrentDay.setTextColor(getResources().getColorStateList(R.drawable.selectable_text_days_selector));

        boolean consumed = false;
        // Back first restores the day label colors; it is consumed only when it closes an open
        // reminders frame, otherwise false is returned.
        if (mRemindersFrame.isExpanded()) {
            mRemindersFrame.shrink();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onFixedFrameOpen(ExpandableFrame frame) {
        // Clears the shared active programme, then binds a new reminders adapter with the
        // background and message views; the message shows when the reminder map is null or empty.
        StaticsHelper.activeProgramme = null;

        // populate reminders list upon open
        View mBackgroundLayout = frame.findViewById(R.id.reminders_table_bg);
        View msgView = frame.findViewById(R.id.epg_reminders_msg);

        TwoWayView rTable = (TwoWayView) frame.findViewById(R.id.epg_reminders_table);
        rTable.setAdapter(new EPGRemindersAdapter(this, EPGData.reminderMap, R.layout.epg_item_details_reminder, mBackgroundLayout, msgView));

        if (EPGData.reminderMap != null) {
            msgView.setVisibility((EPGData.reminderMap.size() <= 0) ? View.VISIBLE : View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFixedFrameClosed(ExpandableFrame frame) {
        // deallocate
        TwoWayView rTable = (TwoWayView) frame.findViewById(R.id.epg_reminders_table);
        // Replaces the adapter with one over an empty ReminderMap, so the table holds no reminders
        // while the frame is closed.
        rTable.setAdapter(new EPGRemindersAdapter(this, new ReminderMap(new ArrayList<>()), R.layout.epg_item_details_reminder, frame.findViewById(R.id.reminders_table_bg), null));
    }

    /**
     * Notifies the table without preparing the adapter data again.
     */
    public void refreshEPG() {
        ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged();
    }

    public void refreshEPG(Day day) {
        ((EPGAdapter) mEPGTable.getAdapter()).notifyDataSetChanged(day);
    }

    /**
     * Full refresh: prepares adapter data with the current search flag, reads getCount, applies
     * the filters, then notifies.
     */
    public void refreshEPGBottomsUP() {
        ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(FiltersHelper.searchTerm));
        ((EPGAdapter) mEPGTable.getAdapter()).getCount();
        filterProgrammes();
        refreshEPG();
    }

    /**
     * Same steps as refreshEPGBottomsUP(), ending with the notify for the given day.
     */
    public void refreshEPGBottomsUP(Day day) {
        ((EPGAdapter) mEPGTable.getAdapter()).prepareData(!TextUtils.isEmpty(FiltersHelper.searchTerm));
        ((EPGAdapter) mEPGTable.getAdapter()).getCount();
        filterProgrammes();
        refreshEPG(day);
    }


    @Override
    protected void onPause() {
        try {
            // Saves the typed text into the static searchTerm; any failure, e.g. a missing field,
            // stores an empty term.
            searchTerm = String.valueOf(mSearch.getText());
        } catch (Exception e) {
            searchTerm = "";
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            searchTerm = String.valueOf(mSearch.getText());
        } catch (Exception e) {
            searchTerm = "";
        }
        // Dropping the table reference makes a late switchDay look it up again.
        mEPGTable = null;
        if (timeThread != null)
            timeThread.interrupt();
        // In load-only-one mode, data for a selected day other than today is removed when the
        // screen closes.
        if (mCurrentDay != mToday) {
            if (App.loadOnlyOne())
                EPGData.removeDataForDay(mCurrentDay);
        }
        // Shared static programme and view references are cleared, and the showPrevious flag of
        // every channel is reset; errors while resetting are swallowed.
        StaticsHelper.activeProgramme = null;
        StaticsHelper.usedView = null;
        try {
            for (Channel c : EPGData.channelMap.toArray()) {
                c.showPrevious = false;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Unless the first day setup is still in its two-second window, returning to the screen
        // resets both days to today, rebuilds the selector and refreshes the table for today. On
        // the first start collectingDays is true, so this part is skipped.
        if (!collectingDays) {
            mCurrentDay = mToday = Utilities.getTodaysDay();
            if (mEPGTable != null) {
                setupDaysSelector();
                refreshEPGBottomsUP(mToday);
            }
        }
        super.onStart();
    }

    /**
     * Runs on timeThread: updates the clock, then sleeps one minute. An interrupt during the sleep
     * sets the interrupted flag again, which the loop condition checks to exit; other exceptions
     * are ignored and the loop continues.
     */
    class CountDownRunner implements Runnable {

        public void run() {

            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(60000); // Pause of 1 Minute
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }
}
