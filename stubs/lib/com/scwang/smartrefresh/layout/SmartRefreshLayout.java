// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served in that API):
// a layout around one scrolling content view. Pulling the content down past its top refreshes,
// pulling it up past its end loads more; the header and footer (from the default creators) move
// with the content and are told of every state.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG_RATE = 2.5f;
    private static final int ANIMATION_MS = 250;

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    /**
     * The kernel handed to headers and footers is empty in this stub, so calling back into the
     * layout through it does nothing here. The library's RefreshKernel lets a header or footer
     * move the content and change the layout's state.
     */
    private final RefreshKernel kernel = new RefreshKernel() {
    };
    private final int touchSlop;
    private final int defaultHeight;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private boolean initialized;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private OnRefreshLoadMoreListener listener;

    private RefreshState state = RefreshState.None;
    /** How far the content is moved: positive pulled down (refresh), negative pulled up (load). */
    private int spinner;
    private ValueAnimator animator;

    private float downX;
    private float downY;
    private float lastDragY;
    private boolean dragging;
    private boolean pullDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        if (footer != null) {
            footer.getView().setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh: the header stays for as long as it asks, then closes. */
    public void finishRefresh() {
        if (state == RefreshState.Refreshing) {
            finish(header, RefreshState.RefreshFinish);
        }
    }

    /** Ends a load-more: the footer stays for as long as it asks, then closes. */
    public void finishLoadMore() {
        if (state == RefreshState.Loading) {
            finish(footer, RefreshState.LoadFinish);
        }
    }

    private void finish(RefreshInternal view, RefreshState finishState) {
        setState(finishState);
        int delay = view == null ? 0 : view.onFinish(this, true);
        postDelayed(() -> {
            if (state == finishState) {
                animateSpinner(0, RefreshState.None);
            }
        }, Math.max(delay, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Child 0 is always taken as the content here, so a header or footer view declared as
            // a child in XML would be treated as the content. The library recognizes RefreshHeader
            // and RefreshFooter children and uses them as the header and footer.
            content = getChildAt(0);
        }
        // If no default creator is set, this stub gives the layout no header, and the footer check
        // below does the same. The library falls back to its own built-in default header and
        // footer instead.
        if (header == null && headerCreator != null) {
            header = headerCreator.createRefreshHeader(getContext(), this);
            addView(header.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null && footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this);
            addView(footer.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            footer.getView().setVisibility(enableLoadMore ? VISIBLE : GONE);
        }
    }

    private int headerHeight() {
        int h = header == null ? 0 : header.getView().getMeasuredHeight();
        return h > 0 ? h : defaultHeight;
    }

    private int footerHeight() {
        int h = footer == null ? 0 : footer.getView().getMeasuredHeight();
        return h > 0 ? h : defaultHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == content) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                maxWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                maxHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            } else {
                int childWidth = MeasureSpec.makeMeasureSpec(
                        Math.max(width - getPaddingLeft() - getPaddingRight(), 0), MeasureSpec.EXACTLY);
                child.measure(childWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(
                resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (!initialized && height > 0) {
            initialized = true;
            if (header != null) {
                header.onInitialized(kernel, headerHeight(), (int) (headerHeight() * MAX_DRAG_RATE));
            }
            if (footer != null) {
                footer.onInitialized(kernel, footerHeight(), (int) (footerHeight() * MAX_DRAG_RATE));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            content.layout(cl, ct, cl + content.getMeasuredWidth(), ct + content.getMeasuredHeight());
        }
        if (header != null) {
            View v = header.getView();
            v.layout(left, top - v.getMeasuredHeight(), left + v.getMeasuredWidth(), top);
        }
        if (footer != null) {
            View v = footer.getView();
            int bottom = getMeasuredHeight() - getPaddingBottom();
            v.layout(left, bottom, left + v.getMeasuredWidth(), bottom + v.getMeasuredHeight());
        }
        applySpinner();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---- dragging ----

    private boolean idle() {
        return state == RefreshState.None && (animator == null || !animator.isRunning());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (!dragging && idle() && content != null
                        && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    pullDown = dy > 0;
                    if (pullDown && enableRefresh && !canScroll(content, -1, ev.getX(), ev.getY())) {
                        dragging = true;
                    } else if (!pullDown && enableLoadMore && !canScroll(content, 1, ev.getX(), ev.getY())) {
                        dragging = true;
                    }
                    lastDragY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !onInterceptTouchEvent(ev)) {
                    return true;
                }
                int offset = (int) ((ev.getY() - lastDragY) * DRAG_RATE);
                if (pullDown) {
                    offset = Math.max(0, Math.min(offset, (int) (headerHeight() * MAX_DRAG_RATE)));
                    moveSpinner(offset, true);
                    setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    offset = Math.min(0, Math.max(offset, -(int) (footerHeight() * MAX_DRAG_RATE)));
                    moveSpinner(offset, true);
                    setState(-offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release(ev.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            default:
                return true;
        }
    }

    private void release(boolean up) {
        if (up && state == RefreshState.ReleaseToRefresh) {
            if (header != null) {
                header.onReleased(this, headerHeight(), (int) (headerHeight() * MAX_DRAG_RATE));
            }
            animateSpinner(headerHeight(), RefreshState.Refreshing);
        } else if (up && state == RefreshState.ReleaseToLoad) {
            if (footer != null) {
                footer.onReleased(this, footerHeight(), (int) (footerHeight() * MAX_DRAG_RATE));
            }
            animateSpinner(-footerHeight(), RefreshState.Loading);
        } else {
            animateSpinner(0, RefreshState.None);
        }
    }

    /** Whether view, or a view of it under (x, y) in this layout's coordinates, can scroll that way. */
    private boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int[] here = new int[2];
            int[] child = new int[2];
            getLocationInWindow(here);
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View c = group.getChildAt(i);
                if (c.getVisibility() != VISIBLE) {
                    continue;
                }
                c.getLocationInWindow(child);
                float cx = x + here[0] - child[0];
                float cy = y + here[1] - child[1];
                if (cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()
                        && canScroll(c, direction, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- moving and states ----

    private void animateSpinner(int target, RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!canceled) {
                    reach(endState);
                }
            }
        });
        animator.start();
    }

    private void reach(RefreshState endState) {
        setState(endState);
        if (endState == RefreshState.Refreshing) {
            if (header != null) {
                header.onStartAnimator(this, headerHeight(), (int) (headerHeight() * MAX_DRAG_RATE));
            }
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (endState == RefreshState.Loading) {
            if (footer != null) {
                footer.onStartAnimator(this, footerHeight(), (int) (footerHeight() * MAX_DRAG_RATE));
            }
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        applySpinner();
        if (offset >= 0 && header != null) {
            int h = headerHeight();
            header.onMoving(isDragging, offset / (float) h, offset, h, (int) (h * MAX_DRAG_RATE));
        }
        if (offset <= 0 && footer != null) {
            int h = footerHeight();
            footer.onMoving(isDragging, -offset / (float) h, -offset, h, (int) (h * MAX_DRAG_RATE));
        }
    }

    private void applySpinner() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(spinner);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }
}
