/*
 * Draws one drawable sticker inset inside handle-sized margins and turns touches into moves,
 * resizes, rotations or removal of itself. setComponentInfo places it from a StickerInfo;
 * onTouchEvent picks a mode on the first finger down and applies each move relative to the finger
 * data kept from the previous event. Resizing by the corner handle measures the finger against the
 * sticker's centre on screen, while two-finger gestures use the pointer pair mapped through the
 * view's matrix. The Listener is told of each first touch and each lift.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A sticker picture with a border: a drag moves it, two fingers or the blue handle at the bottom
 * right resize and rotate it, the red handle at the top left removes it.
 */
public class StickerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius of the two corner circles and the inset of the picture on every side, 12 dp converted
     * to pixels.
     */
    private final int handle;
    private Drawable drawable;
    private Listener listener;
    private boolean borderVisible = true;
    private int alphaProg = 100;
    /**
     * 0 drag, 1 corner handle, 2 two fingers, 3 one finger left after two (ignored).
     */
    private int mode;
    private float prevX;
    private float prevY;
    private float prevSpan;
    private float prevAngle;

    public StickerView(Context context) {
        super(context);
        handle = ImageUtils.dpToPx(context, 12);
        paint.setStrokeWidth(ImageUtils.dpToPx(context, 1));
    }

    public void setComponentInfo(StickerInfo info) {
        drawable = getResources().getDrawable(info.getResId());
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    /**
     * Opacity in percent.
     */
    public void setAlphaProg(int progress) {
        alphaProg = progress;
        setAlpha(progress / 100f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture and border sit one handle radius inside each edge so the circles centred on
        // the corners fit in the view; a 200 px wide view with a 24 px handle draws the picture
        // from x 24 to 176.
        int right = getWidth() - handle;
        int bottom = getHeight() - handle;
        drawable.setBounds(handle, handle, right, bottom);
        drawable.draw(canvas);
        if (borderVisible) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawRect(handle, handle, right, bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(handle, handle, handle, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(right, bottom, handle, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen positions drive the drag because the view itself moves under the finger, so
        // view-local positions would shift after each setX.
        float x = event.getRawX();
        float y = event.getRawY();
        // Taken before this event changes anything, so the two-finger span and angle are in the
        // same frame the previous event used.
        float[] points = TouchGestureListener.points(this, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down on the red handle, only while the border shows, removes the view and
                // returns before any finger data is stored.
                if (borderVisible && onHandle(event, handle, handle)) {
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                // A down near the blue handle, again only with the border shown, starts
                // resize-and-rotate; any other first down starts a drag.
                mode = borderVisible && onHandle(event, getWidth() - handle, getHeight() - handle) ? 1 : 0;
                setBorderVisibility(true);
                listener.onTouchDown(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = 2;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Once one of two fingers lifts, the remaining finger no longer changes the
                // sticker until a new first finger down.
                mode = 3;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 0) {
                    setX(getX() + x - prevX);
                    setY(getY() + y - prevY);
                } else if (mode < 3) {
                    float[] measure = measure(event, points);
                    // Scale grows by the ratio of the new span to the previous one and never drops
                    // below 0.2; fingers going from 100 to 200 px apart take scale 1 to 2.
                    float scale = Math.max(0.2f, getScaleX() * measure[0] / prevSpan);
                    setScaleX(scale);
                    setScaleY(scale);
                    setRotation(getRotation() + measure[1] - prevAngle);
                }
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(this);
                break;
        }
        prevX = x;
        prevY = y;
        // The baseline span and angle are refreshed after each event in a scaling mode, so the
        // first move after a down or second finger has a reference and each later move applies
        // only its own increment.
        if (mode == 1 || mode == 2) {
            float[] measure = measure(event, points);
            prevSpan = measure[0];
            prevAngle = measure[1];
        }
        return true;
    }

    private boolean onHandle(MotionEvent event, float cx, float cy) {
        // A touch counts as on a handle within twice its radius of the circle's centre, in
        // view-local coordinates; with a 24 px handle a touch at 10,10 is about 20 px from 24,24
        // and hits the red one.
        return Math.hypot(event.getX() - cx, event.getY() - cy) < handle * 2;
    }

    /**
     * Span and angle of the two fingers (their points from before the sticker changed), or, on
     * screen, of the finger from the sticker's centre.
     */
    private float[] measure(MotionEvent event, float[] points) {
        if (mode == 2) {
            return new float[]{TouchGestureListener.span(points), TouchGestureListener.angle(points)};
        }
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        // Finger position relative to the sticker's centre in the parent: the raw position minus
        // the parent's screen origin, the view's x or y and half its size.
        float dx = event.getRawX() - location[0] - getX() - getWidth() / 2f;
        float dy = event.getRawY() - location[1] - getY() - getHeight() / 2f;
        return new float[]{(float) Math.hypot(dx, dy), (float) Math.toDegrees(Math.atan2(dy, dx))};
    }

    public interface Listener {
        void onTouchDown(View view);

        void onTouchUp(View view);

        void onImageUri(View view, Uri uri);

        void onReset();
    }
}
