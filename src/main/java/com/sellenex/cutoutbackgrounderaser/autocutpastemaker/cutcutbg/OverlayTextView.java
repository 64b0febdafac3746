package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.view.View;

/**
 * The plain view EditImage lays over the editor in frame_txt.
 */
public class OverlayTextView extends View {

    public OverlayTextView(Context context) {
        super(context);
    }
}
