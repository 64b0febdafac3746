/*
 * Covers three smaller screens under Robolectric. TextActivity takes text settings in as intent
 * extras and hands them back as its result. ShareActivity shares the newest saved picture, and
 * MyWork lists saved pictures. Pictures are written into the save folder on shared storage with
 * modification times in the future, recorded in written, and removed after each test.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    /**
     * The folder that the share and list screens are expected to read saved pictures from.
     */
    File folder = new File("/sdcard/Erase and Compose");
    /**
     * Every file a test creates, so the cleanup removes exactly those.
     */
    List<File> written = new ArrayList<>();

    @After
    public void removeWritten() {
        for (File file : written) {
            file.delete();
        }
        // Only when empty.
        folder.delete();
        // The parent goes too when empty, so no folder that mkdirs created for a test is left
        // behind.
        folder.getParentFile().delete();
    }

    // A future time keeps them newest whatever else is there.
    File writeJpeg(String name, long inFuture) throws Exception {
        // mkdirs also creates any missing parent folder.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 x 30 bitmap saved as JPEG at quality 90.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // For example, 60000 and 120000 ms ahead make the second file newer than the first.
        file.setLastModified(System.currentTimeMillis() + inFuture);
        written.add(file);
        return file;
    }

    // EditImage's extras; bgDrawable is an int for a new text, a String for an edited one.
    TextActivity openText(String text, Intent intent) {
        // Position, size, font, colours, alphas, shadow and rotation are fixed; each caller adds
        // its own text and bgDrawable.
        intent.setClass(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("X", 240).putExtra("Y", 300).putExtra("wi", 600).putExtra("he", 600)
                .putExtra("text", text).putExtra("fontName", "").putExtra("tColor", Color.WHITE)
                .putExtra("tAlpha", 100).putExtra("shadowColor", Color.BLACK).putExtra("shadowProg", 5)
                .putExtra("bgColor", Color.RED).putExtra("bgAlpha", 255).putExtra("rotation", 30f);
        return Robolectric.buildActivity(TextActivity.class, intent).setup().get();
    }

    @Test
    public void textIsAddedThroughTheRoundTrip() {
        TextActivity activity = openText("", new Intent().putExtra("bgDrawable", 0));
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
        ((SeekBar) activity.findViewById(R.id.seek_text_alpha)).setProgress(40);
        // The preview follows the text and the alpha bar: progress 40 gives alpha 102, that is 40
        // / 100 of 255.
        TextView preview = activity.findViewById(R.id.text_preview);
        assertEquals("Hello", preview.getText().toString());
        assertEquals(102, Color.alpha(preview.getCurrentTextColor()));
        activity.findViewById(R.id.btn_done).performClick();

        // Done returns RESULT_OK with every setting. bgDrawable comes back as the String "0", and
        // unchanged values such as X, shadowProg and rotation pass through.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("Hello", result.getString("text"));
        assertEquals(40, result.getInt("tAlpha"));
        assertEquals("0", result.getString("bgDrawable"));
        assertEquals(240, result.getInt("X"));
        assertEquals(5, result.getInt("shadowProg"));
        assertEquals(30f, result.getFloat("rotation"), 0f);
    }

    @Test
    public void textIsEditedOrCancelled() {
        // An edited text arrives with bgDrawable as a String and gets the same String back.
        TextActivity activity = openText("Hi", new Intent().putExtra("bgDrawable", "2"));
        assertEquals("Hi", ((TextView) activity.findViewById(R.id.text_preview)).getText().toString());
        ((SeekBar) activity.findViewById(R.id.seek_shadow)).setProgress(12);
        activity.findViewById(R.id.btn_done).performClick();
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals("Hi", result.getString("text"));
        assertEquals(12, result.getInt("shadowProg"));
        assertEquals("2", result.getString("bgDrawable"));

        TextActivity cancelled = openText("Hi", new Intent().putExtra("bgDrawable", "2"));
        // Back finishes the screen with RESULT_CANCELED.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void theSavedPictureIsShared() throws Exception {
        writeJpeg("screens_old.jpg", 60000);
        File saved = writeJpeg("screens_new.jpg", 120000);
        // ShareActivity gets the result bitmap through the static BitmapStore and shows that same
        // instance.
        BitmapStore.resultBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ShareActivity activity = Robolectric.setupActivity(ShareActivity.class);
        ImageView image = activity.findViewById(R.id.share_image);
        assertSame(BitmapStore.resultBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // Sharing is expected to send the newest JPEG in the folder as a file URI stream.
        activity.findViewById(R.id.btn_share).performClick();

        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myWorkListsSavedPicturesNewestFirstAndOpensOne() throws Exception {
        File older = writeJpeg("screens_old.jpg", 60000);
        File newer = writeJpeg("screens_new.jpg", 120000);
        // as the platform has it for apps targeting 24 and later, before any editing
        StrictMode.enableDeathOnFileUriExposure();
        MyWork activity = Robolectric.setupActivity(MyWork.class);
        ListView list = activity.findViewById(R.id.work_list);
        // Every file in the folder, not only these two, is expected in the list, newest first.
        assertEquals(folder.listFiles().length, list.getAdapter().getCount());
        assertEquals(newer, list.getAdapter().getItem(0));
        assertEquals(older, list.getAdapter().getItem(1));
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.work_thumb)).getDrawable());

        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(newer), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void myWorkWithNothingSavedShowsTheLine() {
        // With no saved files, the empty line shows and the list has no items.
        MyWork activity = Robolectric.setupActivity(MyWork.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_text).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.work_list)).getAdapter().getCount());
    }
}
