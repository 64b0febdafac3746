package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Text shown as a sticker; EditImage moves and rotates it with a TouchGestureListener.
 */
public class TextStickerView extends TextView {

    private final Paint borderPaint = new Paint();
    private TextInfo textInfo;
    private boolean borderVisible;

    public TextStickerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(ImageUtils.dpToPx(context, 1));
    }

    public void setTextInfo(TextInfo info) {
        textInfo = info;
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
        setTypeface(Typeface.create(info.getFontName(), Typeface.NORMAL));
        style(this, info.getText(), info.getTextColor(), info.getTextAlpha(), info.getShadowColor(),
                info.getShadowProg(), info.getBgColor(), info.getBgAlpha());
        // 8 to 100 sp, as large as the box takes, but never so large that a word is split
        setAutoSizeTextTypeUniformWithConfiguration(8, Math.max(9, wordFitSize(this, info.getWidth(), 100)), 2, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * The largest size in sp, up to maxSp, at which the text's widest word fits the width on one
     * line, so that no word is split across lines; TextActivity's preview keeps to it too.
     */
    static int wordFitSize(TextView view, int width, int maxSp) {
        Paint paint = new Paint(view.getPaint());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSp, view.getResources().getDisplayMetrics()));
        float widest = 0;
        for (String word : view.getText().toString().split("\\s+")) {
            widest = Math.max(widest, paint.measureText(word));
        }
        return widest > width ? (int) (maxSp * width / widest) : maxSp;
    }

    /**
     * Shows the text as a sticker does (TextActivity's preview too): textAlpha is a percentage,
     * bgAlpha 0-255 scales the background colour's own alpha, so a transparent one stays so.
     */
    static void style(TextView view, CharSequence text, int textColor, int textAlpha, int shadowColor,
                      int shadowProg, int bgColor, int bgAlpha) {
        view.setText(text);
        view.setTextColor((textColor & 0xffffff) | (textAlpha * 255 / 100) << 24);
        view.setShadowLayer(shadowProg, 0, 0, shadowColor);
        view.setBackgroundColor((bgColor & 0xffffff) | (Color.alpha(bgColor) * bgAlpha / 255) << 24);
    }

    public TextInfo getTextInfo() {
        textInfo.setPosX(getX());
        textInfo.setPosY(getY());
        textInfo.setRotation(getRotation());
        return textInfo;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }
}
