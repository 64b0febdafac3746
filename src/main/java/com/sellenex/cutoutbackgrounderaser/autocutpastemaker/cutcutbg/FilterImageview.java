/*
 * Keeps the unfiltered picture and, on each processImage call, redraws it through one colour
 * matrix built from the three slider values. The setters only store values, so nothing changes on
 * screen until processImage runs.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cut-out, shown with contrast, brightness and saturation applied to the original.
 */
public class FilterImageview extends ImageView {

    private Bitmap orgBit;
    private int coSeekVal = 50;
    private int brSeekVal = 25;
    private int saSeekVal = 50;

    public FilterImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrgBit(Bitmap bitmap) {
        // Needed before processImage, which always filters from this bitmap so that repeated calls
        // do not compound.
        orgBit = bitmap;
        setImageBitmap(bitmap);
    }

    public int getCoSeekVal() {
        return coSeekVal;
    }

    public void setCoSeekVal(int value) {
        coSeekVal = value;
    }

    public int getBrSeekVal() {
        return brSeekVal;
    }

    public void setBrSeekVal(int value) {
        brSeekVal = value;
    }

    public int getSaSeekVal() {
        return saSeekVal;
    }

    public void setSaSeekVal(int value) {
        saSeekVal = value;
    }

    /**
     * Neutral at 50/25/50: contrast 0 to 2 about mid-grey, brightness -125 to +125, saturation
     * 0 to 2.
     */
    public void processImage() {
        float contrast = coSeekVal / 50f;
        // The 128 term keeps mid-grey fixed, since 128 times contrast plus 128 times (1 minus
        // contrast) is 128. With sliders 75 and 35, contrast is 1.5 and offset is -64 + 50 = -14,
        // so a channel of 100 becomes 136.
        float offset = 128 * (1 - contrast) + (brSeekVal - 25) * 5;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saSeekVal / 50f);
        // postConcat applies this after the saturation step, and the alpha row passes alpha
        // through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap bitmap = Bitmap.createBitmap(orgBit.getWidth(), orgBit.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawBitmap(orgBit, 0, 0, paint);
        setImageBitmap(bitmap);
    }
}
