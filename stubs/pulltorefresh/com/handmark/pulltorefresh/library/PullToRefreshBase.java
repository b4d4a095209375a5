package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library's base view: wraps a scrolling view; a drag that
 * starts at its start (end) and goes 48dp past it refreshes from the start (end) on release,
 * showing the labels in a start (end) row until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    /**
     * Only these three modes, unlike the library, which also has DISABLED and MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL = 0, REFRESHING = 1, RELEASE = 2;

    protected final T refreshableView;
    /** The start and end rows, and their pull, refreshing and release labels. */
    protected final TextView[] rows;
    /**
     * Labels start empty; the library shows its own default pull, release and refreshing texts.
     */
    private final CharSequence[][] labels = {{"", "", ""}, {"", "", ""}};
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private int refreshing = -1;
    private boolean fromStart, fromEnd;
    private float downY;

    protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
        super(context, attrs);
        this.refreshableView = refreshableView;
        rows = new TextView[]{new TextView(context), new TextView(context)};
        for (TextView row : rows) {
            row.setGravity(Gravity.CENTER);
            row.setVisibility(GONE);
        }
        addView(refreshableView);
    }

    protected abstract boolean isAtStart();

    protected abstract boolean isAtEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                set(PULL, label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                set(REFRESHING, label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                set(RELEASE, label);
            }

            private void set(int kind, CharSequence label) {
                if (includeStart) {
                    labels[0][kind] = label;
                }
                if (includeEnd) {
                    labels[1][kind] = label;
                }
            }
        };
    }

    /**
     * Hides the rows at once, where the library scrolls its header or footer back out of view.
     */
    public void onRefreshComplete() {
        refreshing = -1;
        show(-1, 0);
    }

    /**
     * The wrapped view still gets every touch; the library intercepts a pull, drags the header
     * with it and switches to release at the header's height, not 48dp.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        int side = dy > 0 && fromStart ? 0 : dy < 0 && fromEnd ? 1 : -1;
        boolean past = Math.abs(dy) > 48 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                fromStart = refreshing < 0 && mode != Mode.PULL_FROM_END && isAtStart();
                fromEnd = refreshing < 0 && mode != Mode.PULL_FROM_START && isAtEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing < 0) {
                    show(side, past ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean refresh = side >= 0 && past && event.getActionMasked() == MotionEvent.ACTION_UP;
                fromStart = fromEnd = false;
                if (refresh) {
                    refreshing = side;
                    show(side, REFRESHING);
                    if (listener != null && side == 0) {
                        listener.onPullDownToRefresh(this);
                    } else if (listener != null) {
                        listener.onPullUpToRefresh(this);
                    }
                } else if (refreshing < 0) {
                    show(-1, 0);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** Shows one side's label (side -1 hides both rows). */
    private void show(int side, int kind) {
        for (int i = 0; i < 2; i++) {
            rows[i].setText(labels[i][kind]);
            rows[i].setVisibility(i == side ? VISIBLE : GONE);
        }
    }
}
