/*
 * Plain holder of one text sticker's state; TextStickerView.setTextInfo applies every field except
 * bgDrawable to the view, and getTextInfo writes the view's current x, y and rotation back before
 * returning the same object.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

/**
 * A text sticker's text, look, place, size and rotation, as handed to and from TextActivity.
 */
public class TextInfo {

    private float posX;
    private float posY;
    /**
     * Width and height set the view's layout size in pixels, and the width caps the largest text
     * size through wordFitSize.
     */
    private int width;
    private int height;
    private String text;
    /**
     * Passed to Typeface.create as a family name in normal style.
     */
    private String fontName;
    /**
     * Only the red, green and blue bits count when shown; textAlpha replaces the alpha, so 50
     * percent gives alpha 127.
     */
    private int textColor;
    /**
     * Percent.
     */
    private int textAlpha;
    private int shadowColor;
    /**
     * Used as the shadow's blur radius with no offset; 0 removes the shadow.
     */
    private int shadowProg;
    /**
     * Its own alpha is scaled by bgAlpha: alpha 128 with bgAlpha 128 shows as 64.
     */
    private int bgColor;
    /**
     * Not read by setTextInfo or style; it is carried along with the other values.
     */
    private String bgDrawable;
    /**
     * 0 to 255, scales the background colour's own alpha.
     */
    private int bgAlpha;
    private float rotation;

    public float getPosX() { return posX; }

    public void setPosX(float posX) { this.posX = posX; }

    public float getPosY() { return posY; }

    public void setPosY(float posY) { this.posY = posY; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public String getFontName() { return fontName; }

    public void setFontName(String fontName) { this.fontName = fontName; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    public int getTextAlpha() { return textAlpha; }

    public void setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; }

    public int getShadowColor() { return shadowColor; }

    public void setShadowColor(int shadowColor) { this.shadowColor = shadowColor; }

    public int getShadowProg() { return shadowProg; }

    public void setShadowProg(int shadowProg) { this.shadowProg = shadowProg; }

    public int getBgColor() { return bgColor; }

    public void setBgColor(int bgColor) { this.bgColor = bgColor; }

    public String getBgDrawable() { return bgDrawable; }

    public void setBgDrawable(String bgDrawable) { this.bgDrawable = bgDrawable; }

    public int getBgAlpha() { return bgAlpha; }

    public void setBgAlpha(int bgAlpha) { this.bgAlpha = bgAlpha; }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }
}
