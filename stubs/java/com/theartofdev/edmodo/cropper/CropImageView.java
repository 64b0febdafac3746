// Stand-in for the image-cropper library: the picture with a crop window moved and resized by
// its corners, or by a two-finger pinch.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    /**
     * The library also has ON_TOUCH, which shows the lines only during a touch.
     */
    public enum Guidelines { OFF, ON }

    Bitmap bitmap;
    boolean guidelines;
    boolean multiTouch;
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final RectF startWindow = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 24 * getResources().getDisplayMetrics().density;
    // 0..3: the corner being dragged, 4: the whole window, 5: pinch
    private int grab = -1;
    private float lastX, lastY, startSpacing;

    public CropImageView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // bitmap must be set before the view gets a size; the library's view also works with no
        // image.
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float bw = bitmap.getWidth() * scale, bh = bitmap.getHeight() * scale;
        imageRect.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        window.set(imageRect);
        window.inset(bw / 10, bh / 10);
    }

    private float cornerX(int i) {
        return i % 2 == 0 ? window.left : window.right;
    }

    private float cornerY(int i) {
        return i < 2 ? window.top : window.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, imageRect, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, paint);
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, paint);
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, paint);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(cornerX(i), cornerY(i), radius / 4, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(window, paint);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private static float spacing(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY(), min = 2 * radius;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grab = window.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - cornerX(i), y - cornerY(i)) < radius) grab = i;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (multiTouch) {
                    grab = 5;
                    startSpacing = spacing(e);
                    startWindow.set(window);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (grab == 5 && e.getPointerCount() > 1) {
                    float s = Math.max(spacing(e) / startSpacing, min / Math.min(startWindow.width(), startWindow.height()));
                    window.set(startWindow);
                    window.inset(startWindow.width() * (1 - s) / 2, startWindow.height() * (1 - s) / 2);
                    window.intersect(imageRect);
                } else if (grab == 4) {
                    window.offset(clamp(x - lastX, imageRect.left - window.left, imageRect.right - window.right),
                            clamp(y - lastY, imageRect.top - window.top, imageRect.bottom - window.bottom));
                } else if (grab >= 0 && grab < 4) {
                    if (grab % 2 == 0) window.left = clamp(x, imageRect.left, window.right - min);
                    else window.right = clamp(x, window.left + min, imageRect.right);
                    if (grab < 2) window.top = clamp(y, imageRect.top, window.bottom - min);
                    else window.bottom = clamp(y, window.top + min, imageRect.bottom);
                }
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** The window's part of the picture, in picture pixels. */
    Bitmap getCroppedImage() {
        float s = bitmap.getWidth() / imageRect.width();
        int left = (int) ((window.left - imageRect.left) * s), top = (int) ((window.top - imageRect.top) * s);
        int right = Math.min(bitmap.getWidth(), Math.round((window.right - imageRect.left) * s));
        int bottom = Math.min(bitmap.getHeight(), Math.round((window.bottom - imageRect.top) * s));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
