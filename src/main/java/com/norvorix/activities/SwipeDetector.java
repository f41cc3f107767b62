package com.norvorix.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Remembers whether the last touch was a horizontal swipe and its direction. It never consumes the
 * event, so the view still gets its click, which then asks swipeDetected().
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {LR, RL}

    private static final int MIN_DISTANCE = 100;
    private float downX, downY;
    private Action action;

    public boolean swipeDetected() {
        return action != null;
    }

    public Action getAction() {
        return action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                action = null;
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = event.getX() - downX;
                if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaX) > Math.abs(event.getY() - downY))
                    action = deltaX > 0 ? Action.LR : Action.RL;
                break;
        }
        return false;
    }
}
