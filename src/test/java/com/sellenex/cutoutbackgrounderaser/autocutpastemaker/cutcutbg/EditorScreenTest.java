/*
 * Robolectric tests of the EditImage editor on a 360 by 640 dp xhdpi screen. Before each test a
 * 100 by 100 red bitmap is put in BitmapStore and a fresh activity is built and idled; tests then
 * click views and strip tiles, dispatch hand-built single and multi-finger touch events, answer
 * started activities through the shadow, and check visibility, bitmaps, transforms, toasts and
 * saved files. idle runs the main looper one second ahead after actions so posted work has
 * finished before an assertion.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdManager;
import com.startapp.android.publish.ads.banner.Banner;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorScreenTest {

    EditImage activity;
    ShadowActivity shadow;

    @Before
    public void open() {
        // The cut-out is stored before the activity is built; opensWithBackgroundCutOutAndPanel
        // checks that the cut-out view shows this very bitmap.
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.RED);
        BitmapStore.originalBitmap = cutOut;
        activity = Robolectric.buildActivity(EditImage.class).setup().get();
        shadow = shadowOf(activity);
        idle();
    }

    void idle() {
        // Runs main-looper tasks due within the next second, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    SeekBar bar(int id) {
        return view(id);
    }

    int shown(int id) {
        return view(id).getVisibility();
    }

    Bitmap bitmap(int id) {
        return ((BitmapDrawable) this.<ImageView>view(id).getDrawable()).getBitmap();
    }

    void tap(int recycler, int position) {
        ((RecyclerView) view(recycler)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    static void touch(View view, long time, int action, float... xy) {
        // Each pair of numbers is one finger whose pointer id is its index; every event shares
        // down time 0 and precision 1, with no source or flags.
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(obtain(0, time, action, n, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    // Fingers at these points of the view's parent, given in the view's own frame for every
    // pointer, as a host that is itself scaled or rotated gets them (raw ones too, on Android 10)
    static void touchInParent(View view, long time, int action, float... xy) {
        // The inverse of the view's matrix takes the parent points into the view's frame,
        // overwriting xy, so TouchGestureListener.points, which maps them back through the matrix,
        // recovers exactly the parent points given.
        Matrix inverse = new Matrix();
        view.getMatrix().invert(inverse);
        inverse.mapPoints(xy);
        touch(view, time, action, xy);
    }

    /**
     * The pointer-down action with pointer index 1 in its index bits: a second finger going down
     * while the first stays.
     */
    static final int SECOND_DOWN = ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT;

    @Test
    public void opensWithBackgroundCutOutAndPanel() {
        assertEquals(View.VISIBLE, shown(R.id.res_container));
        assertEquals(view(R.id.rel).getWidth(), bitmap(R.id.image).getWidth());
        assertTrue(bitmap(R.id.erased_image).sameAs(BitmapStore.originalBitmap));
    }

    @Test
    public void backgroundByColourAndTile() {
        // Tile 0 opens a colour dialog; accepting it must give a white container and no background
        // picture.
        tap(R.id.default_faces_recyclerview, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) view(R.id.rel).getBackground()).getColor());
        assertEquals(null, bitmap(R.id.image));
        // Tile 4 is a built-in background; its height to width ratio must be within 0.02 of 120 to
        // 90.
        tap(R.id.default_faces_recyclerview, 4);
        assertEquals(120f / 90, (float) bitmap(R.id.image).getHeight() / bitmap(R.id.image).getWidth(), 0.02);
    }

    @Test
    public void backgroundFromCamera() throws Exception {
        // below target 30 the platform asks the media store (absent here) to scan the file
        activity.getApplicationInfo().targetSdkVersion = 30;
        // Tile 1 starts the camera; the test writes a 200 by 100 JPEG to the requested output file
        // in its place and returns -1, RESULT_OK, with no data, so the background must keep the 2
        // to 1 shape.
        tap(R.id.default_faces_recyclerview, 1);
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File file = new File(((Uri) capture.getParcelableExtra("output")).getPath());
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(file));
        shadow.receiveResult(capture, -1, null);
        assertEquals(2, bitmap(R.id.image).getWidth() / bitmap(R.id.image).getHeight());
        file.delete();
    }

    @Test
    public void unreadableGalleryPicture() {
        tap(R.id.default_faces_recyclerview, 2);
        // The gallery result points at a missing file, which must end in the import error toast
        // rather than a crash.
        shadow.receiveResult(shadow.getNextStartedActivity(), -1, new Intent().setData(Uri.fromFile(new File("/nonexistent.png"))));
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerAddedMovedAndFaded() {
        view(R.id.btn_sticker).performClick();
        idle();
        tap(R.id.sticker_recyclerview, 4);
        ViewGroup stickers = view(R.id.txt_sticker_rel);
        View sticker = stickers.getChildAt(0);
        float x = sticker.getX();
        // The finger moves 30 right and 20 down in raw coordinates, which StickerView adds to its
        // x and y.
        touch(sticker, 0, ACTION_DOWN, 150, 150);
        touch(sticker, 10, ACTION_MOVE, 180, 170);
        touch(sticker, 20, ACTION_UP, 180, 170);
        assertEquals(x + 30, sticker.getX(), 0.1);
        assertEquals(View.VISIBLE, shown(R.id.sticker_seekbar_layout));
        bar(R.id.stopseek).setProgress(40);
        assertEquals(0.4f, sticker.getAlpha(), 0.01);
        // pinch to twice the span
        touch(sticker, 30, ACTION_DOWN, 100, 100);
        // Fingers 100 px apart, then 200 px: the span ratio of 2 takes the scale from 1 to 2.
        touch(sticker, 40, SECOND_DOWN, 100, 100, 200, 100);
        touch(sticker, 50, ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(2f, sticker.getScaleX(), 0.01);
        // the top-left handle removes it
        touch(sticker, 60, ACTION_DOWN, 10, 10);
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void textAddedThenEditedByDoubleTap() {
        view(R.id.btn_text).performClick();
        Intent request = shadow.getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), request.getComponent().getClassName());
        shadow.receiveResult(request, -1, new Intent().putExtras(request).putExtra("text", "Second").putExtra("X", 40));
        idle();
        ViewGroup stickers = view(R.id.txt_sticker_rel);
        TextView text = (TextView) stickers.getChildAt(0);
        assertEquals("Second", text.getText().toString());
        // one word is never split across lines
        assertEquals(1, text.getLayout().getLineCount());
        assertEquals(40f, text.getX(), 0.1);
        // Two down-up pairs 100 ms apart make a double tap, which must start TextActivity again
        // with the sticker's current text.
        for (int t = 0; t < 200; t += 100) {
            touch(text, t, ACTION_DOWN, 20, 20);
            touch(text, t + 10, ACTION_UP, 20, 20);
        }
        Intent edit = shadow.getNextStartedActivity();
        assertEquals("Second", edit.getStringExtra("text"));
        // The edited result updates the same view instead of adding a second one.
        shadow.receiveResult(edit, -1, new Intent().putExtras(edit).putExtra("text", "Bye"));
        assertEquals(1, stickers.getChildCount());
        assertEquals("Bye", text.getText().toString());
    }

    @Test
    public void cutOutMovedScaledRotatedFlippedFiltered() {
        FilterImageview cutOut = view(R.id.erased_image);
        // A one-finger move from 10,10 to 30,15 in the parent shifts the translation by 20 and 5.
        touchInParent(cutOut, 0, ACTION_DOWN, 10, 10);
        touchInParent(cutOut, 10, ACTION_MOVE, 30, 15);
        // a span of 200 to 300 turned by 30 degrees in five moves, then held still
        touchInParent(cutOut, 20, SECOND_DOWN, 30, 15, 230, 15);
        // Each move stretches the span by 20 and turns it by 6 degrees; the scale steps 220/200,
        // 240/220 and so on multiply to 300/200 = 1.5 and the turns add to 30. The sixth move
        // repeats the fifth, so nothing changes.
        for (int i = 1; i <= 6; i++) {
            double span = 200 + 20 * Math.min(i, 5), angle = Math.toRadians(6 * Math.min(i, 5));
            touchInParent(cutOut, 20 + 10 * i, ACTION_MOVE, 30, 15, 30 + (float) (span * Math.cos(angle)), 15 + (float) (span * Math.sin(angle)));
        }
        assertEquals(1.5f, cutOut.getScaleX(), 0.01);
        assertEquals(30f, cutOut.getRotation(), 0.1);
        // the finger left drags it by its travel
        touchInParent(cutOut, 90, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 30, 15, 280, 165);
        touchInParent(cutOut, 100, ACTION_MOVE, 50, 5);
        touchInParent(cutOut, 110, ACTION_UP, 50, 5);
        assertEquals(40f, cutOut.getTranslationX(), 0.1);
        assertEquals(-5f, cutOut.getTranslationY(), 0.1);
        assertEquals(View.VISIBLE, shown(R.id.seekbar_layout));
        view(R.id.btn_flip).performClick();
        assertEquals(-180f, cutOut.getRotationY(), 0.1);
        bar(R.id.opseek).setProgress(40);
        assertEquals(215, cutOut.getImageAlpha());
        // Each row is a bar, the progress set, and the progress expected once the touch ends;
        // brightness 26 reads back as 25 and contrast 54 as 50.
        for (int[] move : new int[][]{{R.id.brseek, 26, 25}, {R.id.brseek, 27, 27}, {R.id.coseek, 54, 50}, {R.id.saseek, 45, 45}}) {
            SeekBar bar = view(move[0]);
            bar.setProgress(move[1]);
            activity.onStopTrackingTouch(bar);
            assertEquals(move[2], bar.getProgress());
        }
        // brightness and saturation change the red cut-out
        assertNotEquals(Color.RED, bitmap(R.id.erased_image).getPixel(50, 50));
    }

    @Test
    public void panelDownAndUp() {
        view(R.id.btn_up_down).performClick();
        idle();
        assertEquals(View.GONE, shown(R.id.res_container));
        view(R.id.btn_up_down).performClick();
        assertEquals(View.VISIBLE, shown(R.id.res_container));
    }

    void saveOpensShare() {
        view(R.id.btn_save).performClick();
        idle();
        assertEquals(ShareActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    // Removes the JPEGs saved since, counting them
    static int removeSaved(File folder, List<String> before) {
        // The folder must exist, as its listing is iterated directly; a file counts only if its
        // delete succeeds.
        int written = 0;
        for (File file : folder.listFiles()) {
            if (!before.contains(file.getName())) {
                assertTrue(file.getName().endsWith(".jpg") && file.length() > 0);
                written += file.delete() ? 1 : 0;
            }
        }
        return written;
    }

    @Test
    public void saveWritesJpegAndOpensShareAlsoOffline() {
        File folder = new File("/sdcard/Erase and Compose");
        List<String> before = Arrays.asList(folder.exists() ? folder.list() : new String[0]);
        // Two saves, one with the ad counter at 0 and one at 2; the share screen must open each
        // time and the counter must read 0 afterwards.
        for (int counter : new int[]{0, 2}) {
            AdManager.startAppAdCounter = counter;
            saveOpensShare();
        }
        assertEquals(0, AdManager.startAppAdCounter);
        // one name a second: the two saves may write one file
        assertTrue(removeSaved(folder, before) > 0);
        // offline the ad strip is gone: the tools stay at the bottom, the picture above them
        HomeScreenTest.goOffline();
        // The activity is rebuilt through the @Before method so it starts in the offline state.
        open();
        assertEquals(((View) view(R.id.tools_ll).getParent()).getHeight(), view(R.id.tools_ll).getBottom());
        assertTrue(view(R.id.rel).getHeight() > 0);
        saveOpensShare();
        // Exactly one new file, since the earlier ones were removed; the folder delete then
        // succeeds only if the folder is empty.
        assertEquals(1, removeSaved(folder, before));
        folder.delete();
    }

    @Test
    public void adChainEndsWithStartAppBanner() {
        ViewGroup ads = view(R.id.adView);
        assertTrue(ads.getChildAt(ads.getChildCount() - 1) instanceof Banner);
    }
}
