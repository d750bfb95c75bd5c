package com.example.android.listviewdragginganimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

/**
 * ListView whose rows can be reordered by dragging their reorder handle. Pressing a handle (see
 * getDragClickListener) picks up that row; the list then takes the rest of the gesture, swaps the
 * picked-up item with each row the finger moves over, and on release tells the OwningDay so the
 * day gets saved. The swaps are made in the list given to setItems, which is the day's own list.
 */
public class DynamicListView extends ListView {

    private List<?> items;
    private OwningDay owningDay;
    private ScrollListener scrollListener;

    // Drag state. dragPosition is where the picked-up item is in items right now.
    private boolean dragging = false;
    private int dragPosition = INVALID_POSITION;
    private int dragPointerId;
    private float touchY;
    // Distance from the top of the picked-up row to the finger, so the snapshot doesn't jump.
    private float grabOffset;
    private int dragHeight;
    private boolean moved = false;
    private Bitmap snapshot;
    private int snapshotLeft;

    private final View.OnTouchListener dragClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View handle, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return startDrag(handle, event);
            }
            // After the DOWN the list takes the gesture over, so the handle only gets a CANCEL.
            return true;
        }
    };

    public DynamicListView(Context context) {
        super(context);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScrollCalled();
                }
            }
        });
    }

    /** The listener the adapters set as the OnTouchListener of each row's reorder handle. */
    public View.OnTouchListener getDragClickListener() {
        return dragClickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOwningDay(OwningDay owningDay) {
        this.owningDay = owningDay;
    }

    /** The list the adapter shows; drags reorder it in place. */
    public void setItems(List<?> items) {
        this.items = items;
    }

    private boolean startDrag(View handle, MotionEvent event) {
        int position = getPositionForView(handle);
        if (dragging || items == null || position == INVALID_POSITION || position >= items.size()) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());

        // The event is in the handle's coordinates; move it into the list's.
        Rect bounds = new Rect(0, 0, 0, 0);
        offsetDescendantRectToMyCoords(handle, bounds);
        touchY = bounds.top + event.getY();
        grabOffset = touchY - row.getTop();
        dragHeight = row.getHeight();
        dragPointerId = event.getPointerId(0);
        dragPosition = position;
        moved = false;
        dragging = true;

        snapshot = null;
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            snapshot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(snapshot));
            snapshotLeft = row.getLeft();
        }

        // Keeps the pager from taking a sideways move as a page swipe while dragging.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragging) {
            // Taking the gesture away from the handle's row. An intercepted event doesn't reach
            // onTouchEvent, so it is handled here; later ones come to onTouchEvent.
            handleDrag(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging) {
            handleDrag(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(dragPointerId);
                if (index >= 0) {
                    touchY = ev.getY(index);
                    swapTowards((int) touchY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(ev);
                break;
        }
    }

    /**
     * Swaps the dragged item with the row above or below while the finger is over that row. A
     * swap waits until the finger would still be on the dragged item once it has moved, so rows
     * of different heights don't swap back and forth.
     */
    private void swapTowards(int y) {
        boolean swapped = false;
        while (true) {
            int first = getFirstVisiblePosition();
            View above = getChildAt(dragPosition - 1 - first);
            View below = getChildAt(dragPosition + 1 - first);
            if (above != null && y < above.getBottom() && y < above.getTop() + dragHeight) {
                Collections.swap(items, dragPosition, dragPosition - 1);
                dragPosition--;
            } else if (below != null && dragPosition + 1 < items.size()
                    && y >= below.getTop() && y >= below.getBottom() - dragHeight) {
                Collections.swap(items, dragPosition, dragPosition + 1);
                dragPosition++;
            } else {
                break;
            }
            swapped = true;
        }
        if (swapped) {
            moved = true;
            if (getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private void endDrag(MotionEvent ev) {
        boolean anythingMoved = moved;
        dragging = false;
        dragPosition = INVALID_POSITION;
        moved = false;
        snapshot = null;

        // ListView saw only the DOWN of this gesture; a CANCEL puts its own touch state back to
        // rest.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onInterceptTouchEvent(cancel);
        cancel.recycle();

        invalidate();
        if (anythingMoved && owningDay != null) {
            owningDay.workoutsSwapped();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dragged row is left as a gap; its snapshot is drawn under the finger instead.
        if (dragging && getFirstVisiblePosition() + indexOfChild(child) == dragPosition) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && snapshot != null) {
            canvas.drawBitmap(snapshot, snapshotLeft, touchY - grabOffset, null);
        }
    }
}
