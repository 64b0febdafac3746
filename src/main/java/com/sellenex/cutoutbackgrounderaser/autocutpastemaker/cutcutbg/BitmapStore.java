package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Hands pictures from one screen to the next.
 */
public class BitmapStore {
    // The cut-out handed from the eraser to the editor.
    public static Bitmap originalBitmap;
    // The saved picture handed from the editor to the share screen.
    public static Bitmap resultBitmap;

    public BitmapStore(Context context) {
    }
}
