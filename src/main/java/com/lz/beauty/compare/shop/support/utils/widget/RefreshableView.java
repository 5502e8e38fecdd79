/*
 * Pull-to-refresh container whose first child is an inflated header, held above the content by a
 * negative top margin. onInterceptTouchEvent takes over a downward drag only when no content view
 * can scroll up. onTouchEvent then moves the header with the finger and, on a release far enough
 * down, starts refreshing and calls the listener. While refreshing, or with no listener set,
 * touches pass through untouched, so finishRefreshing must be called to allow pulling again.
 */
package com.lz.beauty.compare.shop.support.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torverio.baadi.R;

/**
 * 下拉刷新容器：头部（pull_to_refresh）藏在内容上方，内容到顶后向下拖动时露出，松手超过头部高度即刷新。
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private final View header, arrow, progress;
    private final TextView description;
    private final int headerHeight, touchSlop;
    private PullToRefreshListener listener;
    private float downY;
    private boolean refreshing;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
        arrow = header.findViewById(R.id.arrow);
        progress = header.findViewById(R.id.progress_bar);
        description = (TextView) header.findViewById(R.id.description);
        // Measuring with 0 specs, which are UNSPECIFIED, gives the header's natural height before
        // any layout pass.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        // Index 0 keeps the header ahead of the content children, which the scroll check reads
        // from index 1.
        addView(header, 0);
        finishRefreshing();
    }

    public void setOnRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        // The id argument is ignored.
        setOnRefreshListener(listener);
    }

    public void finishRefreshing() {
        refreshing = false;
        // A top margin of minus the header height hides the header exactly.
        setHeaderTop(-headerHeight);
        description.setText(R.string.pull_to_refresh);
        arrow.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
    }

    private void setHeaderTop(int top) {
        MarginLayoutParams lp = (MarginLayoutParams) header.getLayoutParams();
        lp.topMargin = top;
        header.setLayoutParams(lp);
    }

    private static boolean canScrollUp(View v) {
        // Direction -1 asks whether the view can scroll toward its top; if any descendant can, the
        // pull is blocked.
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (canScrollUp(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (refreshing || listener == null) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getRawY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getRawY() - downY > touchSlop) {
            for (int i = 1; i < getChildCount(); i++) {
                if (canScrollUp(getChildAt(i))) return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshing || listener == null) return false;
        // Half the finger travel, clamped to 0..2×header height. Example with a 60px header: 150px
        // of travel gives 75, a header top of 15 and the release text; 400px is capped at 120.
        int pull = (int) Math.min(Math.max(e.getRawY() - downY, 0) / 2, headerHeight * 2);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setHeaderTop(pull - headerHeight);
                description.setText(pull >= headerHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                break;
            case MotionEvent.ACTION_UP:
                // pull > 0 keeps a zero-height header from refreshing on a bare tap; a short pull
                // falls through to the cancel case, which hides the header again.
                if (pull > 0 && pull >= headerHeight) {
                    refreshing = true;
                    setHeaderTop(0);
                    description.setText(R.string.refreshing);
                    arrow.setVisibility(GONE);
                    progress.setVisibility(VISIBLE);
                    listener.onRefresh();
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                setHeaderTop(-headerHeight);
                break;
        }
        // Every event is consumed while not refreshing and a listener is set.
        return true;
    }
}
