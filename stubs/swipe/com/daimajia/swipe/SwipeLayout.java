// Stand-in for the swipe-layout library (not served by any registry): a row whose last child (the
// surface) is dragged sideways to reveal the bottom view added for that edge; no animation.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    public enum Status { Close, Middle, Open }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.LayDown;
    // > 0: the surface is moved right and the Left view shows; < 0: the Right view shows
    private int offset;
    private float downX, downY;
    private int downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        applyOffset();
    }

    public void addDrag(DragEdge dragEdge, View child) {
        dragViews.put(dragEdge, child);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        return Math.abs(offset) >= range(offset > 0 ? DragEdge.Left : DragEdge.Right) ? Status.Open : Status.Middle;
    }

    public void open(DragEdge edge) {
        setOffset(edge == DragEdge.Left ? range(DragEdge.Left) : -range(DragEdge.Right));
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        setOffset(0);
    }

    private int range(DragEdge edge) {
        View v = dragViews.get(edge);
        return v == null ? 0 : v.getWidth();
    }

    private void setOffset(int newOffset) {
        newOffset = Math.max(-range(DragEdge.Right), Math.min(range(DragEdge.Left), newOffset));
        if (newOffset == offset) {
            return;
        }
        Status before = getOpenStatus();
        for (SwipeListener l : new ArrayList<>(swipeListeners)) {
            if (before == Status.Close) {
                l.onStartOpen(this);
            } else if (before == Status.Open) {
                l.onStartClose(this);
            }
        }
        offset = newOffset;
        applyOffset();
        Status after = getOpenStatus();
        for (SwipeListener l : new ArrayList<>(swipeListeners)) {
            l.onUpdate(this, offset, 0);
            if (after == Status.Open) {
                l.onOpen(this);
            } else if (after == Status.Close) {
                l.onClose(this);
            }
        }
    }

    private void applyOffset() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        surface.setTranslationX(offset);
        View left = dragViews.get(DragEdge.Left);
        View right = dragViews.get(DragEdge.Right);
        if (left != null) {
            left.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            left.setTranslationX(showMode == ShowMode.PullOut ? offset - left.getWidth() : 0);
        }
        if (right != null) {
            right.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            right.setTranslationX(showMode == ShowMode.PullOut ? offset + right.getWidth() : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == getSurfaceView()) {
                child.layout(0, 0, width, height);
            } else if (child == dragViews.get(DragEdge.Right)) {
                child.layout(width - child.getMeasuredWidth(), 0, width, height);
            } else {
                child.layout(0, 0, child.getMeasuredWidth(), height);
            }
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                onInterceptTouchEvent(ev);
                if (dragging) {
                    setOffset(downOffset + (int) (ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                        l.onHandRelease(this, 0, 0);
                    }
                    // past half way the row opens, else it falls back closed
                    DragEdge edge = offset > 0 ? DragEdge.Left : DragEdge.Right;
                    if (offset != 0 && Math.abs(offset) * 2 >= range(edge)) {
                        open(edge);
                    } else {
                        close();
                    }
                }
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
