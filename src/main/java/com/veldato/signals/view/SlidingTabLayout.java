package com.veldato.signals.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.veldato.signals.BuildConfig;
import com.veldato.signals.R;
import com.veldato.signals.utils.FlavorsFields;

/**
 * To be used with ViewPager to provide a tab indicator component which give
 * constant feedback as to the user's scroll progress.
 *
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment}
 * call {@link #setViewPager(android.support.v4.view.ViewPager)} with your ViewPager.
 *
 * The tabview hierarchy and the tab texts can be customized by using the method
 * {@link #setCustomTabView(int, int)}:
 * <ul>
 *      <li>by passing the appropriate layoutId</li>
 *      <li>by passing a TextView resource id inside that layout</li>
 * </ul>
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Interface definition for a callback to be invoked when tab
     * colors need to be determined for a particular tab position.
     *
     * You can use hard values but it's recommended that you use color resources
     * such as R.color.your_tab_indicator_selected
     */
    public interface TabColorizer {

        /**
         * @return return a hex or color resource defining the tab indicator
         * color for the given tabIndex
         */
        int getIndicatorColor(int tabIndex);

        /**
         * @return return a hex or color resource defining the tab divider color
         * for the given tabIndex
         */
        int getDividerColor(int tabIndex);

    }

    private static final int TITLE_OFFSET_DIPS = 1;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 9;

    /** Holds the title offset for being left-aligned.
     */
    private int mTitleOffset;


    private static final int NUM_ELEMENTS = 2;

    /**
     * Controls whether tapping a tab changes the page; see TabClickListener.
     */
    private boolean myClickable = true;


    /**
     * holds the layout id for tabview and the textview id within the layout
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;

    private final SlidingTabStrip mTabStrip;


    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 1 dip converted to pixels. The cast truncates, so density 3.0 gives 3 px and density 1.5
        // gives 1 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        // With setFillViewport(true) the strip is at least as wide as this view, even when the
        // tabs are narrower.
        addView(mTabStrip, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // Each call sets a single indicator color and a single divider color, which apply to every
        // tab.
        updateTheme();
    }

    public void updateTheme(){
        mTabStrip.setSelectedIndicatorColors(getResources().getColor(R.color.color_white));
        mTabStrip.setDividerColors(getResources().getColor(R.color.upper_background_light));
        mTabStrip.setBackgroundColor(getResources().getColor(R.color.sliding_tab_background));
    }
    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.setDividerColors(colors);
    }

    /**
     * Set the {@link android.support.v4.view.ViewPager.OnPageChangeListener}. When using
     * {@link SlidingTabLayout} you are required to set any {@link android.support.v4.view.ViewPager.OnPageChangeListener}
     * through this method, because the ViewPager's own listener is used by the tabs and
     * forwards its events to the listener set here.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Set the custom layout to be inflated for the tab views.
     *
     * @param layoutResId layout id to be inflated
     * @param textViewId id of the {@link TextView} in the inflated view
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }


    /**
     * Sets the associated view pager. Note that the assumption here is that the pager content
     * (number of tabs and tab titles) does not change after this call has been made.
     */
    public void setViewPager(ViewPager viewPager) {

        // The strip is cleared before the null check, so setViewPager(null) leaves no tabs.
        // Without the clear, a second call would append a second set of tabs.
        mTabStrip.removeAllViews();//Remove all views to redraw.

        mViewPager = viewPager;
        if (viewPager == null){
            return;
        }

        // Set up the ViewPager listener
        viewPager.setOnPageChangeListener(new InternalViewPagerListener());
        // Populate the Tab Strip
        populateTabStrip();
    }

    /**
     * Create a default view to be used for tabs. This is called if a custom tab view is not
     * set via {@link #setCustomTabView(int, int)}.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // 16 dip times density, split into a quarter on top and a quarter on bottom. At density 2
        // the padding is 32 px, so each side gets 8 px.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding/4, 0, padding/4);
        // Every tab is a fixed 90 dip wide. At density 2 five tabs need 900 px, and on a narrower
        // view the strip scrolls horizontally.
        int pixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        textView.setWidth(pixels);

        Drawable d = getResources().
                getDrawable(R.drawable.ic_navbar_signals);
        textView.setCompoundDrawablesWithIntrinsicBounds(null,
                d,
                null, null);

        return textView;
    }

    //This function scales Drawables to any size you want.
    public static Drawable scaleDrawable(Drawable drawable, int width, int height){
        int wi1 = drawable.getIntrinsicWidth();
        int he1 = drawable.getIntrinsicHeight();

        int d1 = Math.abs(wi1-width);
        int d2 = Math.abs(he1-height);
        int diff = d1-d2;
        float scale;
        if (diff > 0) {
            scale = ((float) width / wi1);
        } else {
            scale = ((float) height / he1);
        }
        Rect r = new Rect(0, 0, (int) (wi1*scale), (int) (he1*scale));
        drawable.setBounds(r);
        return drawable;
    }

    /**
     * Builds one tab per adapter page. A custom layout must contain mTabViewTextViewId; otherwise
     * tabTitleView is null and setTextColor throws.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener();

        // Populate the Titles
        for (int i = 0; i < adapter.getCount(); i++) {

            View tabView = null;
            TextView tabTitleView = null;

            if (mTabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
                ColorStateList cl = getResources().getColorStateList(R.color.selector);
                tabTitleView.setTextColor(cl);
            }

            if (tabView == null) {
                    tabView = createDefaultTabView(getContext());

            }

            // A default tab is itself the TextView that shows the title.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
                Drawable d;
                // Every tab starts with its _alpha icon, and scrollToTab later swaps in the full
                // icon for the selected tab. Positions above 4 keep whatever icon they already
                // had.
                switch (i){
                    case 0:
                        d = getResources().
                                getDrawable(R.drawable.ic_navbar_signals_alpha);

                        tabTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                                d,
                                null, null);
                        break;


                    case 1:
                        d = getResources().
                                getDrawable(R.drawable.ic_consumption_alpha);

                        tabTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                                d,
                                null, null);
                        break;


                    case 2:
                        d = getResources().
                                getDrawable(R.drawable.ic_test_alpha);

                        tabTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                                d,
                                null, null);
                        break;

                    case 3:
                        d = getResources().
                                getDrawable(R.drawable.ic_signal_alpha);

                        tabTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                                d,
                                null, null);
                        break;


                    case 4:
                        d = getResources().
                                getDrawable(R.drawable.ic_navbar_menu_alpha);

                        tabTitleView.setCompoundDrawablesWithIntrinsicBounds(null,
                                d,
                                null, null);
                        break;

                    default:

                        break;

                }

                tabTitleView.setTextColor(getResources().
                        getColor(R.color.upper_background_text_light));
            }

            // One listener instance serves all tabs and finds the page by matching the clicked
            // view.
            tabView.setOnClickListener(tabClickListener);

            mTabStrip.addView(tabView);


        }
    }

/**
 * Resets every tab background so that only the tab scrollToTab paints next stands out.
 */
private void refreshTabs(){
    for(int i = 0; i < mTabStrip.getChildCount(); i++) {
        View tabView = mTabStrip.getChildAt(i);
        tabView.setBackgroundColor(getResources()
                .getColor(R.color.theme_dark_action_bar_background));
    }
}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Scrolls to and highlights the pager's current page once attached, including a start
            // page set before the view was on screen.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(final int tabIndex, final int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();


        // Guards against an empty strip or a position the strip has no tab for, such as a pager
        // page beyond the built tabs.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        // Every tab must be a TextView. A custom tab layout whose root is another view type makes
        // this cast throw ClassCastException.
        TextView selectedChild = (TextView)mTabStrip.getChildAt(tabIndex);

        //Refresh tabs background
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // At rest on tab 0 the scroll goes to that tab's left edge. Any other position pulls
            // back by mTitleOffset so part of the previous tab stays in view. At density 2 that is
            // 2 px.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
            refreshTabs();
            //Paint actual tab
            selectedChild.setBackgroundColor(getResources()
                   .getColor(R.color.upper_background_light));
            // APPTYPE is 1 in this build, so only paintSignalsTab runs and paintInretelTab
            // is never reached from here.
            switch(BuildConfig.APPTYPE){
                case FlavorsFields.APPTYPE_SIGNALS:{
                    paintSignalsTab(tabIndex);
                    break;
                }
                case FlavorsFields.APPTYPE_INRETEL:{
                    paintInretelTab(tabIndex);
                    break;
                }
            }
        }
    }

    /**
     * Assumes at least five tabs in this order: signals, consumption, test, signal, menu. The
     * selected index gets its full icon and every other tab its _alpha icon. With fewer than five
     * children getChildAt returns null and the call throws. An index above 4 changes nothing.
     */
    private void paintSignalsTab(int tabIndex){
        switch (tabIndex) {
            case 0:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_signals),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_consumption_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(2);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(3);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(4);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_menu_alpha),
                        null, null);
            break;
            }
            case 1:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_signals_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_consumption),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(2);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(3);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(4);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_menu_alpha),
                        null, null);
                break;
            }
            case 2:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_signals_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_consumption_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(2);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(3);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(4);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_menu_alpha),
                        null, null);
                break;
            }
            case 3:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_signals_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_consumption_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(2);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(3);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(4);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_menu_alpha),
                        null, null);
                break;
            }
            case 4:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_signals_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_consumption_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(2);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(3);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(4);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_menu),
                        null, null);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Handles two- or three-tab layouts. Case 2 reads child 2, so it needs three tabs.
     */
    private void paintInretelTab(int tabIndex){
        switch (tabIndex) {
            case 0:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal_alpha),
                        null, null);
                break;
            }
            case 1:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal),
                        null, null);
                break;
            }
            case 2:{
                TextView selectedChild = (TextView)mTabStrip.getChildAt(0);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_navbar_signals_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(1);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_test_alpha),
                        null, null);
                selectedChild = (TextView)mTabStrip.getChildAt(2);
                selectedChild.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.ic_signal),
                        null, null);
                break;
            }
            default:
                break;
        }
    }

    public void setMyClickable(boolean clickable){myClickable = clickable;}


    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;



    /**
     * Updates the strip first, then forwards each of the three callbacks unchanged to the listener
     * set through setOnPageChangeListener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // positionOffset is the fraction from 0 to 1 of the way toward the next page. Halfway
            // across a 180 px tab it gives 90 px of extra scroll.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;

            scrollToTab(position, extraOffset);


            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }


        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragging or settling, onPageScrolled already moves the strip.
            // Only a selection made while the pager is idle moves it here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // When myClickable is false, taps are ignored entirely, while swiping the pager still
            // changes tabs.
            if (myClickable) {
                for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                    if (v == mTabStrip.getChildAt(i)) {
                        // The child index equals the page index because populateTabStrip adds one
                        // tab per page in order.
                        mViewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        }
    }

}
