/*
 * Keeps the pull state in the layout height of a header row that starts at 0 and in a few flags.
 * onTouchEvent turns vertical drags into header height or into an upward pull distance. On release
 * it starts a refresh or a load-more, or collapses the header. setHeaderHeight is the one place
 * that resizes the header, and it picks the status text from the refreshing flag and the trigger
 * height, so that flag must be set before it is called. The refreshing and loading flags stay set
 * until the owner calls stopRefresh or stopLoadMore: while either is set, no new load-more starts,
 * and while refreshing, the header ignores drags.
 */
package com.yf.qinkeshi.view.pulldownrefreshlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;

/**
 * List view with a pull-down header and an optional load-more footer.
 * <p>
 * At the top of the list, dragging down opens the header ("Pull down to refresh", then "Release
 * to refresh" past the trigger height, with the last refresh time under it). Let go past the
 * trigger, the header stays open showing "Refreshing" and the listener's onRefresh is called;
 * stopRefresh closes it. With pull-load enabled a footer row ends the list: tapping it, or
 * dragging up at the end of the list, calls onLoadMore; stopLoadMore resets it.
 * <p>
 * The header counts as row 0, so item positions given to listeners start at 1; the adapter from
 * getAdapter() accounts for that.
 */
public class PullDownRefreshListView extends ListView {

    public interface PullRefreshListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by half the finger movement: a 100 px drag adds 50 px, so reaching the
     * trigger takes about twice its height in drag.
     */
    private static final float DRAG_RATIO = 0.5f;

    private PullRefreshListViewListener listener;
    private final LinearLayout headerContainer;
    private final TextView headerStatus;
    private final TextView headerTime;
    private final TextView footerView;
    /**
     * Header height in px (60 dp) at which a release starts a refresh; half of it is also the
     * upward pull that triggers load-more.
     */
    private final int triggerHeight;

    private boolean refreshing;
    private boolean loading;
    private boolean pullLoadEnable;
    /**
     * Tracks whether footerView is attached, so setPullLoadEnable never adds it twice or removes
     * it when absent.
     */
    private boolean footerAdded;
    /**
     * Raw Y of the previous touch event; -1 means no gesture is in progress, and the first MOVE
     * then measures from itself.
     */
    private float lastY = -1;
    /**
     * Upward finger travel in px gathered while the list is at its end; reset on each DOWN and on
     * release.
     */
    private float pullUpDistance;
    /**
     * Set once per gesture when the header first takes the drag, so ListView gets the cancel event
     * only once.
     */
    private boolean headerPulled;

    public PullDownRefreshListView(Context context) {
        this(context, null);
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        triggerHeight = dp(60);

        headerContainer = new LinearLayout(context);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setGravity(Gravity.CENTER);
        headerStatus = new TextView(context);
        headerStatus.setGravity(Gravity.CENTER);
        headerStatus.setTextColor(Color.DKGRAY);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(GONE);
        headerContainer.addView(headerStatus);
        headerContainer.addView(headerTime);
        // Height 0 hides the header while it still occupies row 0; the header is later resized by
        // changing this height.
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Passing false keeps the header from being selected or clicked.
        addHeaderView(headerContainer, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.DKGRAY);
        footerView.setPadding(0, dp(12), 0, dp(12));
        // A tap goes through startLoadMore, which drops it while loading, while refreshing, or
        // with pull-load disabled.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The text is set now, although the footer is attached only by setPullLoadEnable(true).
        resetFooterText();
    }

    /**
     * Converts dp to px at the display density, truncating: at density 2.0, dp(60) is 120.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setRefreshListViewListener(PullRefreshListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling also stops pulls and taps from loading, since onTouchEvent and startLoadMore both
     * check pullLoadEnable.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        // Null or empty hides the time line, leaving only the status text.
        headerTime.setVisibility(time == null || time.isEmpty() ? GONE : VISIBLE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The flag is cleared before resizing so that setHeaderHeight's text falls back to the pull
     * prompt instead of Refreshing.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        resetFooterText();
    }

    private void resetFooterText() {
        footerView.setText("Load more");
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        // Negative heights are clamped to 0, so an upward drag can collapse the header but never
        // make it negative.
        params.height = Math.max(0, height);
        headerContainer.setLayoutParams(params);
        // Refreshing is checked first because startRefresh holds the header at exactly the trigger
        // height, which would otherwise read Release to refresh.
        if (refreshing) {
            headerStatus.setText("Refreshing");
        } else if (height >= triggerHeight) {
            headerStatus.setText("Release to refresh");
        } else {
            headerStatus.setText("Pull down to refresh");
        }
    }

    private int headerHeight() {
        return headerContainer.getLayoutParams().height;
    }

    private void startRefresh() {
        refreshing = true;
        // refreshing is set first so that the header, held open at the trigger height, reads
        // Refreshing.
        setHeaderHeight(triggerHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Only one load runs at a time, and none during a refresh; a tap or pull in those states
        // is dropped, not queued.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footerView.setText(getContext().getString(R.string.loading));
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean atTop() {
        // At the top means row 0 (the header) is the first visible row and its top is not above
        // the top padding; an empty list counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        // True once the last adapter position is visible, counting the header and footer rows;
        // false when there is no adapter.
        return getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUpDistance = 0;
                headerPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no prior DOWN (lastY is -1) starts from its own Y, giving a dy of 0.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header takes the drag when the list is at the top and the finger moves down,
                // or while the header is still open, so an upward drag shrinks the header before
                // the list scrolls.
                if (!refreshing && atTop() && (dy > 0 || headerHeight() > 0)) {
                    // Example: a 40 px header and a 30 px move down give 40 + 15 = 55 px, still
                    // short of a 60 px trigger at density 1.
                    setHeaderHeight(headerHeight() + (int) (dy * DRAG_RATIO));
                    // Keeps row 0 pinned at the top while the header grows.
                    setSelection(0);
                    if (!headerPulled) {
                        headerPulled = true;
                        // ListView gets one ACTION_CANCEL so it drops its own scroll and press
                        // tracking; the moves the header handles after that are kept from it by
                        // the return below.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                // dy is negative when the finger moves up, so subtracting it adds the distance
                // moved.
                if (pullLoadEnable && atBottom() && dy < 0) {
                    pullUpDistance -= dy;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A CANCEL, or an UP short of the trigger, closes the header; only an UP at or
                // past the trigger starts a refresh.
                if (!refreshing && headerHeight() > 0) {
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerHeight() >= triggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Example with a 60 px trigger: an upward pull of more than 30 px at the end of
                // the list loads more on release.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullUpDistance > triggerHeight / 2f) {
                    startLoadMore();
                }
                pullUpDistance = 0;
                break;
            default:
                break;
        }
        // UP and CANCEL also reach ListView, so its own handling of the gesture ends normally.
        return super.onTouchEvent(ev);
    }
}
