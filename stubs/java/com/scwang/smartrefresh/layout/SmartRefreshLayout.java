// Stand-in for SmartRefreshLayout 1.0.x: wraps one content view; a pull down at its top refreshes, a pull up (or scrolling to its end with auto load-more) at its bottom loads more.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private final int barHeight;
    private final int touchSlop;
    private View content;
    private TextView header;
    private TextView footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean footerTranslationContent = true;
    private boolean disableWhenRefresh;
    private boolean disableWhenLoading;
    private boolean autoLoadmore = true;
    // Auto load-more waits until the content has been seen with more to scroll, so an end that stays put loads once.
    private boolean autoArmed;
    private int state = IDLE;
    // 1 while pulling down, -1 while pulling up, 0 otherwise.
    private int dragging;
    private float downY;
    private float offset;
    private ValueAnimator animator;

    // Checked before every frame, so any scroll of the content (touch, fling or code) is seen.
    private final ViewTreeObserver.OnPreDrawListener scrollWatch = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            autoLoad();
            return true;
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // Plain text bars serve as header and footer here, unlike the library, which uses its
        // default animated header and footer or ones given in XML or code.
        header = bar(Gravity.TOP, "下拉刷新");
        footer = bar(Gravity.BOTTOM, "上拉加载更多");
        setOffset(0);
    }

    private TextView bar(int gravity, String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setTextColor(Color.DKGRAY);
        bar.setBackgroundColor(0xFFEEEEEE);
        bar.setText(text);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, gravity));
        return bar;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooterTranslationContent(boolean enabled) {
        footerTranslationContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        disableWhenRefresh = disable;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        disableWhenLoading = disable;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadmore(boolean enabled) {
        autoLoadmore = enabled;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            moveTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == LOADING) {
                    state = IDLE;
                    moveTo(0);
                }
            }
        }, delayed);
        return this;
    }

    private void startRefresh() {
        state = REFRESHING;
        header.setText("正在刷新...");
        moveTo(barHeight);
        refreshListener.onRefresh(this);
    }

    private void startLoadmore() {
        state = LOADING;
        autoArmed = false;
        footer.setText("正在加载...");
        moveTo(-barHeight);
        loadmoreListener.onLoadmore(this);
    }

    /** The view whose scroll position decides top and bottom: the first list or scroll view in the content. */
    private View scrollTarget() {
        View found = scrollable(content);
        return found != null ? found : content;
    }

    private static View scrollable(View v) {
        if (v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = scrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean canStart(int direction) {
        if (state != IDLE || content == null) {
            return false;
        }
        if (direction > 0) {
            return refreshListener != null && !scrollTarget().canScrollVertically(-1);
        }
        return loadmoreListener != null && !scrollTarget().canScrollVertically(1);
    }

    private void autoLoad() {
        if (!autoLoadmore || content == null || state != IDLE || dragging != 0 || loadmoreListener == null) {
            return;
        }
        View target = scrollTarget();
        if (target.canScrollVertically(1)) {
            autoArmed = true;
        } else if (autoArmed && target.canScrollVertically(-1)) {
            startLoadmore();
        }
    }

    private boolean blocked() {
        return state == REFRESHING && disableWhenRefresh || state == LOADING && disableWhenLoading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return blocked() || track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!blocked()) {
            track(ev);
        }
        return true;
    }

    /** Follows a gesture; returns true while it is a pull that this layout handles. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0 && Math.abs(dy) > touchSlop && canStart(dy > 0 ? 1 : -1)) {
                    dragging = dy > 0 ? 1 : -1;
                }
                if (dragging != 0) {
                    drag(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging != 0) {
                    drag(dy);
                    release();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    dragging = 0;
                    moveTo(0);
                }
                break;
        }
        return dragging != 0;
    }

    private void drag(float dy) {
        if (animator != null) {
            animator.cancel();
        }
        // The pull stops at twice the bar height, unlike the library's default, which allows 2.5
        // times the header height.
        setOffset(dragging * Math.min(Math.max(dy * dragging, 0) / 2, barHeight * 2));
        boolean past = Math.abs(offset) >= barHeight;
        header.setText(past ? "释放立即刷新" : "下拉刷新");
        footer.setText(past ? "释放立即加载" : "上拉加载更多");
    }

    private void release() {
        if (dragging > 0 && offset >= barHeight) {
            startRefresh();
        } else if (dragging < 0 && offset <= -barHeight) {
            startLoadmore();
        } else {
            moveTo(0);
        }
        dragging = 0;
    }

    private void moveTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Positive offsets show the header above the content, negative ones the footer below it. */
    private void setOffset(float value) {
        offset = value;
        header.setTranslationY(Math.max(value, 0) - barHeight);
        footer.setTranslationY(barHeight + Math.min(value, 0));
        if (content != null) {
            content.setTranslationY(value < 0 && !footerTranslationContent ? 0 : value);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(scrollWatch);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(scrollWatch);
        super.onDetachedFromWindow();
    }
}
