/*
 * Changes a mutable copy of the picture with touches in one of four modes. The modes are a round
 * brush that clears, a brush that paints the original back, a fill of similar colours from where
 * the finger lifts, and a lasso that clears inside or outside its shape. Each change first pushes
 * a full copy onto the undo list, and undo and redo swap whole bitmaps between the two lists.
 * While a finger is down, the loupe gets the picture and point, and a guide circle is drawn.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The picture being erased, sized to its bitmap. Touches are in bitmap pixels; the brush radius
 * and the offset are divided by the container's zoom so they keep their size on screen.
 */
public class EditView extends View {
    /**
     * Called after every change to either list, with whether each list is non-empty and its size.
     */
    public interface UndoRedoListener {
        void onUndoChanged(boolean canUndo, int count);

        void onRedoChanged(boolean canRedo, int count);
    }

    // Each undo step keeps a whole copy; the oldest go beyond this many.
    private static final int MAX_STEPS = 30;
    /**
     * The working copy drawn on screen. canvas wraps it and must be rebuilt whenever another
     * bitmap is swapped in, or drawing would go to the old one.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private final ArrayList<Bitmap> undoList = new ArrayList<>(), redoList = new ArrayList<>();
    private UndoRedoListener undoRedoListener;
    private ShaderView shaderView;
    /**
     * Mode 1 clears with the brush, 4 paints back, 2 fills from the lift point and 3 draws a
     * lasso; any other value only moves the loupe. threshold is the largest per-channel difference
     * the fill accepts.
     */
    private int mode, radius = 32, offset, threshold = 30;
    /**
     * down spans a down event to the next up or cancel. lastWasAuto stays true only while the
     * latest change is a fill, so applyThreshold can redo it.
     */
    private boolean touchEnabled, lassoInside = true, down, lastWasAuto;
    private float zoomScale = 1, lastX, lastY, autoX, autoY;
    private Path lassoPath;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG), clearPaint = new Paint(),
            linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EditView(Context context) {
        super(context);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap source) {
        // A mutable ARGB_8888 copy, so the Canvas can draw on it and cleared pixels can turn
        // transparent.
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setZoomScale(float scale) {
        zoomScale = scale;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setLassoInside(boolean inside) {
        lassoInside = inside;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public Bitmap getFinalBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || bitmap == null) return false;
        // The offset moves the working point above the finger: with offset 100 and zoom 2, y is 50
        // bitmap pixels up, which is 100 on screen.
        float x = event.getX(), y = event.getY() - offset / zoomScale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                if (mode == 1 || mode == 4) {
                    // Saved on down, once per stroke, so a whole drag undoes as one step.
                    saveStep();
                    stroke(x, y, x, y);
                } else if (mode == 3) {
                    lassoPath = new Path();
                    lassoPath.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1 || mode == 4) stroke(lastX, lastY, x, y);
                else if (mode == 3) lassoPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                down = false;
                lassoPath = null;
                break;
            case MotionEvent.ACTION_UP:
                down = false;
                if (mode == 2) {
                    autoX = x;
                    autoY = y;
                    autoErase(false);
                } else if (mode == 3) {
                    lassoPath.close();
                    // a lasso that encloses no area (a tap) changes nothing
                    RectF area = new RectF();
                    lassoPath.computeBounds(area, true);
                    Rect clip = new Rect();
                    area.roundOut(clip);
                    // setPath returns false when the clipped region is empty, so then no step is
                    // saved and nothing is cleared.
                    if (new Region().setPath(lassoPath, new Region(clip))) {
                        saveStep();
                        // Inverse winding covers everything outside the shape, so clearing with it
                        // keeps only what was drawn around.
                        lassoPath.setFillType(lassoInside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
                        canvas.drawPath(lassoPath, clearPaint);
                    }
                    lassoPath = null;
                }
                break;
        }
        // Kept after every event so the next move strokes on from this point and onDraw places the
        // guide circle here.
        lastX = x;
        lastY = y;
        if (shaderView != null) shaderView.update(down ? bitmap : null, x, y);
        invalidate();
        return true;
    }

    private void stroke(float x0, float y0, float x1, float y1) {
        // The width is the brush diameter in bitmap pixels: radius 32 at zoom 2 gives 32, which is
        // 64 on screen.
        brushPaint.setStrokeWidth(2 * radius / zoomScale);
        // restore paints the original back through the shader EraserActivity makes of it
        brushPaint.setShader(mode == 4 ? EraserActivity.maskShader : null);
        // SRC writes the shader's pixels, alpha included, over what is there; CLEAR makes the
        // stroke transparent.
        brushPaint.setXfermode(new PorterDuffXfermode(mode == 4 ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
        canvas.drawLine(x0, y0, x1, y1, brushPaint);
    }

    /**
     * Clears the pixels connected to the auto point whose colour lies within the threshold of
     * its colour. Again redoes the last auto step from the picture it started on.
     */
    private void autoErase(boolean again) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), sx = (int) autoX, sy = (int) autoY;
        if (sx < 0 || sy < 0 || sx >= w || sy >= h) return;
        // A first fill skips an already transparent seed and saves a step; a rerun reuses the step
        // that first fill saved.
        if (!again) {
            if (Color.alpha(bitmap.getPixel(sx, sy)) == 0) return;
            saveStep();
        }
        // seen lets each pixel be pushed at most once, so a stack of w times h entries is enough.
        int[] px = new int[w * h], stack = new int[w * h];
        // Filling from the last undo copy, which is the picture before this fill, lets a rerun
        // with a new threshold replace the earlier result rather than add to it.
        undoList.get(undoList.size() - 1).getPixels(px, 0, w, 0, 0, w, h);
        boolean[] seen = new boolean[w * h];
        int c = px[sy * w + sx], n = 0;
        stack[n++] = sy * w + sx;
        seen[sy * w + sx] = true;
        while (n > 0) {
            int p = stack[--n], x = p % w;
            px[p] = 0;
            // Left and right are skipped at the row edges so the fill does not wrap onto the next
            // row; up and down are dropped by the range check.
            for (int q : new int[]{x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w}) {
                if (q >= 0 && q < w * h && !seen[q] && near(px[q], c)) {
                    seen[q] = true;
                    stack[n++] = q;
                }
            }
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        lastWasAuto = true;
        invalidate();
    }

    private boolean near(int a, int c) {
        // Compares RGB only: with threshold 30 and seed (200, 100, 50), (220, 90, 70) is cleared
        // but (240, 100, 50) is not. Transparent pixels always stop the fill.
        return Color.alpha(a) != 0 && Math.abs(Color.red(a) - Color.red(c)) <= threshold
                && Math.abs(Color.green(a) - Color.green(c)) <= threshold
                && Math.abs(Color.blue(a) - Color.blue(c)) <= threshold;
    }

    public void applyThreshold() {
        if (lastWasAuto) autoErase(true);
    }

    // Keeps the picture as it is before a change as an undo step.
    private void saveStep() {
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        // Beyond 30 steps the oldest copy is recycled, and any new change drops the redo list.
        if (undoList.size() > MAX_STEPS) undoList.remove(0).recycle();
        for (Bitmap b : redoList) b.recycle();
        redoList.clear();
        lastWasAuto = false;
        notifyUndoRedo();
    }

    public void undo() {
        step(undoList, redoList);
    }

    public void redo() {
        step(redoList, undoList);
    }

    private void step(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) return;
        // The current picture moves to the other list, so a redo right after an undo brings it
        // back.
        to.add(bitmap);
        bitmap = from.remove(from.size() - 1);
        canvas = new Canvas(bitmap);
        lastWasAuto = false;
        notifyUndoRedo();
        invalidate();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener == null) return;
        undoRedoListener.onUndoChanged(!undoList.isEmpty(), undoList.size());
        undoRedoListener.onRedoChanged(!redoList.isEmpty(), redoList.size());
    }

    @Override
    protected void onDraw(Canvas c) {
        if (bitmap == null) return;
        c.drawBitmap(bitmap, 0, 0, null);
        if (down) {
            // Divided by the zoom so the guide keeps 2 pixels wide on screen. The circle matches
            // the brush in the two brush modes and is a small marker otherwise.
            linePaint.setStrokeWidth(2 / zoomScale);
            if (lassoPath != null) c.drawPath(lassoPath, linePaint);
            c.drawCircle(lastX, lastY, (mode == 1 || mode == 4 ? radius : 5) / zoomScale, linePaint);
        }
    }
}
