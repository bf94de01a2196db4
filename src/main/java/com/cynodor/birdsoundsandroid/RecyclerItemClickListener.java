/*
 * Turns raw touches on a RecyclerView into item callbacks. onInterceptTouchEvent feeds each event
 * over a cell into a GestureDetector, and when onSingleTapUp reports a tap it calls onItemClick
 * there. onLongPress fires later from the detector's delayed message and reports onItemLongClick
 * for the cell under the press. Returning false from interception leaves scrolling and other
 * handlers untouched.
 */
package com.cynodor.birdsoundsandroid;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a cell into onItemClick and a long press into onItemLongClick, with that cell's
 * adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the finger-up of a tap as handled,
                // which is the signal onInterceptTouchEvent waits for; GestureDetector skips this
                // after a long press, so a long press gives no click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The cell is found again from the press point, since the touched cell is not kept
                // between events.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // Events outside any cell never reach the detector. The position can be
        // RecyclerView.NO_POSITION for a cell that is being removed.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Because it never intercepts, RecyclerView does not call this listener's onTouchEvent, so
        // that method stays empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
