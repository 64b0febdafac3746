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
        float[] points = points(view, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback.onTouchCallback(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevSpan = span(points);
                prevAngle = angle(points);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float span = span(points);
                    float angle = angle(points);
                    float scale = Math.max(minimumScale, view.getScaleX() * span / prevSpan);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    if (rotateEnabled) {
                        view.setRotation(view.getRotation() + angle - prevAngle);
                    }
                    prevSpan = span;
                    prevAngle = angle;
                } else if (translateEnabled) {
                    view.setTranslationX(view.getTranslationX() + points[0] - prevX);
                    view.setTranslationY(view.getTranslationY() + points[1] - prevY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays carries on from where it is
                int index = event.getActionIndex() == 0 ? 1 : 0;
                prevX = points[2 * index];
                prevY = points[2 * index + 1];
                return true;
            case MotionEvent.ACTION_UP:
                callback.onTouchUpCallback(view);
                break;
        }
        prevX = points[0];
        prevY = points[1];
        return true;
    }

    /**
     * The fingers (x, y of each) mapped through the view's matrix, a frame that its own scale,
     * rotation and move don't change; raw positions of a second finger are not in that frame on
     * every host. Taken before the view is changed.
     */
    static float[] points(View view, MotionEvent event) {
        float[] points = new float[2 * event.getPointerCount()];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);
        return points;
    }

    static float span(float[] points) {
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }

    public interface Callback {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }
}
