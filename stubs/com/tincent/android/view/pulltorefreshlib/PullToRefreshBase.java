// Stand-in for the app framework's com.tincent.android.view.pulltorefreshlib.PullToRefreshBase: refresh by pulling a list past its start or end.
package com.tincent.android.view.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pulling the view past its start (or end) shows the loading layout there with the pull label,
 * then the release label once far enough; letting go there shows the refreshing label and calls
 * the listener, until onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    public enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface ILoadingLayout {
        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    protected final LoadingLayout mHeaderLayout;
    protected final LoadingLayout mFooterLayout;
    protected final T mRefreshableView;
    private final int touchSlop;
    private final int releaseDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private LoadingLayout pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderLayout = new LoadingLayout(context, "\u2193", "\u2191");
        mFooterLayout = new LoadingLayout(context, "\u2191", "\u2193");
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    /** The view that scrolls; it shows mHeaderLayout and mFooterLayout at its ends. */
    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<LoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(mHeaderLayout);
        }
        if (includeEnd) {
            layouts.add(mFooterLayout);
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.pullLabel = label;
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.refreshingLabel = label;
                }
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.releaseLabel = label;
                }
            }
        };
    }

    public void onRefreshComplete() {
        refreshing = false;
        mHeaderLayout.show("", 0);
        mFooterLayout.show("", 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = null;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == null && !refreshing) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                pulling = mHeaderLayout;
            } else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                pulling = mFooterLayout;
            }
        }
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null) {
            return super.onTouchEvent(event);
        }
        int distance = (int) Math.abs(event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulling.show(distance >= releaseDistance ? pulling.releaseLabel : pulling.pullLabel, distance);
                break;
            case MotionEvent.ACTION_UP:
                if (distance >= releaseDistance) {
                    refreshing = true;
                    pulling.show(pulling.refreshingLabel, releaseDistance);
                    if (listener != null && pulling == mHeaderLayout) {
                        listener.onPullDownToRefresh(this);
                    } else if (listener != null) {
                        listener.onPullUpToRefresh(this);
                    }
                } else {
                    pulling.show("", 0);
                }
                pulling = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling.show("", 0);
                pulling = null;
                break;
        }
        return true;
    }

    /** The label shown at one end while pulling and refreshing; its height follows the pull. */
    protected static class LoadingLayout extends TextView {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel = "\u2026";

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
            super(context);
            this.pullLabel = pullLabel;
            this.releaseLabel = releaseLabel;
            setGravity(Gravity.CENTER);
        }

        void show(CharSequence label, int height) {
            setText(label);
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = height;
                requestLayout();
            }
        }
    }
}
