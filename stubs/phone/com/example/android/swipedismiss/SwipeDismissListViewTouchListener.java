// Stand-in for the swipe-to-dismiss sample library SwipeDismissListViewTouchListener (no served
// package): a ListView row swiped sideways past a third of its width, or flung, is reported as dismissed.
package com.example.android.swipedismiss;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /** Callbacks: which rows may be dismissed, and which were. */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private boolean paused;
    private float downX;
    private float downY;
    private int downPosition = ListView.INVALID_POSITION;
    private View downView;
    private VelocityTracker velocityTracker;
    private boolean swiping;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    /** A scroll listener that pauses swiping while the list scrolls. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
                    downPosition = position;
                    downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // the list stops handling this gesture (no click, no press state)
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    if (downView != null) {
                        downView.setTranslationX(deltaX);
                        downView.setAlpha(Math.max(0.2f,
                                1f - Math.abs(deltaX) / Math.max(1, listView.getWidth())));
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                boolean handled = swiping;
                float deltaX = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = velocityTracker.getYVelocity();
                boolean dismiss = false;
                if (swiping) {
                    // The stub counts a drag longer than a third of the list width as a dismiss;
                    // the sample library needs more than half the width.
                    if (Math.abs(deltaX) > listView.getWidth() / 3f) {
                        dismiss = true;
                    } else if (Math.abs(velocityX) >= minFlingVelocity
                            && Math.abs(velocityX) <= maxFlingVelocity
                            && Math.abs(velocityY) < Math.abs(velocityX)
                            && (velocityX < 0) == (deltaX < 0)) {
                        dismiss = true;
                    }
                }
                int position = downPosition;
                // The stub puts the row back at once, with no animation, whereas the library
                // animates it back or slides it out.
                reset();
                if (dismiss) {
                    // The stub calls onDismiss right away, with no slide-out and no height
                    // collapse; the library calls it only after those animations finish.
                    callbacks.onDismiss(listView, new int[]{position});
                }
                return handled;
            }
            case MotionEvent.ACTION_CANCEL: {
                reset();
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void reset() {
        if (downView != null) {
            downView.setTranslationX(0);
            downView.setAlpha(1);
        }
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        downX = 0;
        downY = 0;
        swiping = false;
    }
}
