package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * A loupe in a top corner, showing the picture twice as large around the spot being touched.
 */
public class ShaderView extends View {
    private Bitmap bitmap;
    private float x, y;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public ShaderView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.RED);
    }

    // bitmap null hides the loupe; x, y are in the bitmap's pixels.
    public void update(Bitmap bitmap, float x, float y) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float r = getWidth() / 6f;
        // The loupe keeps to the side away from the finger.
        float cx = x < bitmap.getWidth() / 2f ? getWidth() - r - 10 : r + 10, cy = r + 10;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix.setScale(2, 2);
        matrix.postTranslate(cx - 2 * x, cy - 2 * y);
        shader.setLocalMatrix(matrix);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, r, paint);
        canvas.drawCircle(cx, cy, r, framePaint);
        canvas.drawCircle(cx, cy, 4, framePaint);
    }
}
