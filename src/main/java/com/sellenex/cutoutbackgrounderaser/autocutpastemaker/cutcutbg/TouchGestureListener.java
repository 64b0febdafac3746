package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * One finger moves the view (unless translation is turned off); two fingers scale it, not below
 * the minimum, and rotate it when rotation is on.
 */
public class TouchGestureListener implements View.OnTouchListener {

    private boolean rotateEnabled;
    private boolean translateEnabled = true;
    private float minimumScale = 0.5f;
    private Callback callback;
    private GestureDetector gestureDetector;
    private float prevX;
    private float prevY;
    private float prevSpan;
    private float prevAngle;

    public TouchGestureListener enableRotate(boolean enable) {
        rotateEnabled = enable;
        return this;
    }

    public TouchGestureListener enableTranslate(boolean enable) {
        translateEnabled = enable;
        return this;
    }

    public TouchGestureListener setMinimumScale(float scale) {
        minimumScale = scale;
        return this;
    }

    public TouchGestureListener setOnTouchCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public TouchGestureListener setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback.onTouchCallback(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevSpan = span(event);
                prevAngle = angle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(event);
                    float angle = angle(event);
                    float scale = Math.max(minimumScale, view.getScaleX() * span / prevSpan);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    if (rotateEnabled) {
                        view.setRotation(view.getRotation() + angle - prevAngle);
                    }
                    prevSpan = span;
                    prevAngle = angle;
                } else if (translateEnabled) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - prevX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - prevY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays carries on from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                prevX = event.getRawX(index);
                prevY = event.getRawY(index);
                return true;
            case MotionEvent.ACTION_UP:
                callback.onTouchUpCallback(view);
                break;
        }
        prevX = event.getRawX();
        prevY = event.getRawY();
        return true;
    }

    // Screen coordinates, so the view's own scale and rotation don't feed back into the gesture.
    static float span(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0));
    }

    static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }

    public interface Callback {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }
}
