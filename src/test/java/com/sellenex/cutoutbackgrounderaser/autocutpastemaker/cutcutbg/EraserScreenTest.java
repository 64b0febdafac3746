/*
 * Drives EraserActivity under Robolectric on a 360x640 dp xhdpi screen. Each test writes a small
 * PNG to a temporary folder, launches the screen with that file's URI and waits for the picture to
 * load. It then picks a tool by clicking and feeds synthetic touch events to the EditView. Results
 * are read from the view's final bitmap, with picture coordinates multiplied by s to reach view
 * pixels. The helpers share the activity, edit and s fields that open sets, so open must run
 * before drag, pixel or alpha.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EraserScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    EraserActivity activity;
    EditView edit;
    /**
     * View pixels per picture pixel, set by open from the EditView width over the 200 px picture
     * width; drag and pixel multiply by it.
     */
    float s;

    // A 200x300 picture: white, a blue subject at 50..150 x 60..200, a light grey strip below 240.
    EraserActivity open(boolean readable) throws Exception {
        File file = folder.newFile("p.png");
        FileOutputStream out = new FileOutputStream(file);
        if (readable) {
            Bitmap p = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            p.eraseColor(Color.WHITE);
            Canvas c = new Canvas(p);
            Paint paint = new Paint();
            paint.setColor(0xFFE0E0E0);
            c.drawRect(0, 240, 200, 300, paint);
            paint.setColor(Color.BLUE);
            c.drawRect(50, 60, 150, 200, paint);
            // PNG keeps the exact white, grey and blue values that the pixel assertions compare
            // against.
            p.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else out.write("not a picture".getBytes());
        out.close();
        // The picture reaches the activity only as the imageUri extra holding a file URI.
        activity = Robolectric.buildActivity(EraserActivity.class,
                new Intent().putExtra("imageUri", Uri.fromFile(file))).setup().get();
        // Loading spans the main looper and real time: idling 1100 ms runs posted tasks, the 1.5 s
        // sleep gives work off the main thread time to finish, and the last idle delivers what it
        // posted back.
        idle(1100);
        Thread.sleep(1500);
        idle(100);
        if (readable) {
            // The EditView is the container's second child; the first is the preview image that
            // restore shows.
            edit = (EditView) ((ViewGroup) view(R.id.main_rel)).getChildAt(1);
            s = edit.getWidth() / 200f;
        }
        return activity;
    }

    void idle(int ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        // Idling after the click lets posted UI updates apply before the test asserts.
        idle(100);
    }

    static void send(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0, so only action and position matter; the
        // event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static MotionEvent two(int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        p[0].id = 0;
        p[1].id = 1;
        c[0].x = x0;
        c[1].x = x1;
        c[0].y = c[1].y = y;
        // Both pointers share y and have ids 0 and 1; the remaining arguments are zero meta and
        // button state, unit precision, and zero device, edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // Drags the brush point (the offset above the finger) through the picture points given.
    void drag(float... xy) {
        // The offset is read from the view at each drag, so it follows the current offset setting.
        float off = edit.getOffset();
        // A single pair sends DOWN then UP at one point, which the tests use as a tap; each
        // further pair adds one MOVE.
        send(edit, MotionEvent.ACTION_DOWN, xy[0] * s, xy[1] * s + off);
        for (int i = 2; i < xy.length; i += 2) send(edit, MotionEvent.ACTION_MOVE, xy[i] * s, xy[i + 1] * s + off);
        send(edit, MotionEvent.ACTION_UP, xy[xy.length - 2] * s, xy[xy.length - 1] * s + off);
    }

    int pixel(float x, float y) {
        // The cast truncates view coordinates: with s = 3.5, picture point (100, 130) reads view
        // pixel (350, 455).
        return edit.getFinalBitmap().getPixel((int) (x * s), (int) (y * s));
    }

    int alpha(float x, float y) {
        return Color.alpha(pixel(x, y));
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void importsPictureSizedToViewAndToolsWaitForIt() throws Exception {
        // Started without an imageUri extra, Done shows only the import warning toast.
        activity = Robolectric.buildActivity(EraserActivity.class, new Intent()).setup().get();
        click(R.id.iv_done);
        assertEquals(activity.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
        open(true);
        // The editor is expected to fill the 1280 px screen height less 240 px.
        assertEquals(1280 - 240, edit.getHeight());
        assertEquals(Color.BLUE, pixel(100, 130));
        // The tbg_img background view is expected to hold a drawable once loading ends.
        assertTrue(((ImageView) view(R.id.tbg_img)).getDrawable() != null);
    }

    @Test
    public void unreadablePictureShowsImportErrorAndFinishes() throws Exception {
        open(false);
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoErasesByTapAndReappliesThresholdOnRelease() throws Exception {
        open(true);
        // With the auto tool, a tap on white at (10, 10) clears the white, while the blue subject
        // and the light grey strip stay opaque at the starting threshold.
        click(R.id.iv_auto);
        drag(10, 10);
        assertEquals(0, alpha(10, 10));
        assertEquals(255, alpha(100, 130));
        assertEquals(255, alpha(100, 270));
        View bar = view(R.id.sb_threshold);
        // Touching the threshold bar at its centre moves the progress there. On release the auto
        // erase is expected to run again at the new threshold, now clearing the grey strip but
        // still not the blue.
        send(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        send(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertEquals(0, alpha(100, 270));
        assertEquals(255, alpha(100, 130));
    }

    @Test
    public void eraserClearsUnderOffsetPointWithinSizeThenRestoreBringsItBack() throws Exception {
        open(true);
        click(R.id.iv_eraser);
        ((SeekBar) view(R.id.sb_size)).setProgress(18);
        ((SeekBar) view(R.id.sb_erase_offset)).setProgress(250);
        // With size 18 and offset 250, only the brush point is cleared: 100 view px lower and 25
        // view px to the right stay opaque, so the brush reaches less than 25 view px.
        drag(100, 100);
        assertEquals(0, alpha(100, 100));
        assertEquals(255, alpha(100, 100 + 100 / s));
        assertEquals(255, alpha(100 + 25 / s, 100));
        // Restore shows the container's first child, whose bitmap at the erased point is expected
        // to have a green channel above 50.
        click(R.id.iv_restore);
        View preview = ((ViewGroup) view(R.id.main_rel)).getChildAt(0);
        assertEquals(View.VISIBLE, preview.getVisibility());
        int tint = ((BitmapDrawable) ((ImageView) preview).getDrawable()).getBitmap().getPixel((int) (100 * s), (int) (100 * s));
        assertTrue(Color.green(tint) > 50);
        // Dragging again with restore brings the original blue back at that point.
        drag(100, 100);
        assertEquals(Color.BLUE, pixel(100, 100));
    }

    @Test
    public void lassoClearsInsideThenOutside() throws Exception {
        open(true);
        click(R.id.iv_lasso);
        // a tap encloses nothing: no change, no undo step
        click(R.id.tv_outside);
        drag(120, 150);
        assertEquals(255, alpha(120, 150));
        assertEquals("0", text(R.id.tv_undo));
        click(R.id.tv_inside);
        // Closing the square 60..90 x 70..100 with inside clears within it, while (120, 150)
        // outside stays opaque.
        drag(60, 70, 90, 70, 90, 100, 60, 100);
        assertEquals(0, alpha(75, 85));
        assertEquals(255, alpha(120, 150));
        click(R.id.tv_outside);
        // With outside, everything beyond 100..140 x 120..180 is cleared: (60, 190) goes and (120,
        // 150) stays.
        drag(100, 120, 140, 120, 140, 180, 100, 180);
        assertEquals(255, alpha(120, 150));
        assertEquals(0, alpha(60, 190));
    }

    @Test
    public void zoomScalesWithTwoFingersAndMovesWithOne() throws Exception {
        open(true);
        click(R.id.iv_zoom);
        View container = view(R.id.main_rel), parent = view(R.id.main_rel_parent);
        // Centre of the container in its parent's coordinates, which is where the touches are
        // sent.
        float cx = container.getLeft() + container.getWidth() / 2f, cy = container.getTop() + container.getHeight() / 2f;
        send(parent, MotionEvent.ACTION_DOWN, cx - 50, cy);
        // The second finger lands 100 px from the first, and spreading to 200 px gives a scale of
        // 200 / 100 = 2.
        parent.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 50, cx + 50, cy));
        parent.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, cx - 100, cx + 100, cy));
        assertEquals(2f, container.getScaleX(), 0.01);
        // Cancel ends the pinch, so the next DOWN starts a one-finger move; moving 40 px right
        // gives a translation of 40.
        send(parent, MotionEvent.ACTION_CANCEL, cx, cy);
        send(parent, MotionEvent.ACTION_DOWN, cx, cy);
        send(parent, MotionEvent.ACTION_MOVE, cx + 40, cy);
        assertEquals(40f, container.getTranslationX(), 0.5);
        click(R.id.iv_eraser);
        drag(100, 100);
        // At scale 2 the 75 px offset keeps its screen size: 37.5 px of the view.
        assertEquals(0, alpha(100, 100 + 37.5f / s));
    }

    @Test
    public void undoAndRedoWithCountsAndIcons() throws Exception {
        open(true);
        click(R.id.iv_eraser);
        // One eraser stroke makes one undo step and enables the undo button.
        drag(100, 100);
        assertEquals("1", text(R.id.tv_undo));
        assertTrue(view(R.id.iv_undo).isEnabled());
        click(R.id.iv_undo);
        // Undo and redo take effect only after real time has passed, hence the 700 ms sleep before
        // idling.
        Thread.sleep(700);
        idle(100);
        assertEquals(255, alpha(100, 100));
        assertEquals("0", text(R.id.tv_undo));
        assertEquals("1", text(R.id.tv_redo));
        // Icons are compared by the drawable resource they were created from.
        assertEquals(R.drawable.ic_undo_1, shadowOf(view(R.id.iv_undo).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_redo, shadowOf(view(R.id.iv_redo).getBackground()).getCreatedFromResId());
        click(R.id.iv_redo);
        Thread.sleep(700);
        idle(100);
        assertEquals(0, alpha(100, 100));
        assertEquals("0", text(R.id.tv_redo));
    }

    @Test
    public void backgroundCyclesThroughSix() throws Exception {
        open(true);
        for (int i = 0; i < 6; i++) {
            click(R.id.iv_background);
            // After click i the index is (i + 1) % 6 + 1, so it steps 2, 3, 4, 5, 6 and returns to
            // 1 on the sixth click.
            assertEquals((i + 1) % 6 + 1, EraserActivity.backgroundIndex);
        }
        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.tbg_img)).getDrawable()).getBitmap();
        // The shown background bitmap is expected to match the editor height.
        assertEquals(1280 - 240, shown.getHeight());
    }

    @Test
    public void doneOpensEditorWithCutOutAfterFailedInterstitial() throws Exception {
        open(true);
        click(R.id.iv_auto);
        drag(10, 10);
        // With the interstitial counter at 2, Done is still expected to open EditImage and reset
        // the counter to 0.
        AdManager.interstitialCounter = 2;
        click(R.id.iv_done);
        assertEquals(EditImage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AdManager.interstitialCounter);
        // The cut-out is passed on through the static BitmapStore, where the tapped corner is
        // transparent.
        assertEquals(0, Color.alpha(BitmapStore.originalBitmap.getPixel(0, 0)));
    }

    @Test
    public void adChainEndsInStartAppBanner() throws Exception {
        open(true);
        ViewGroup ad = view(R.id.adView);
        // A Banner is expected as the last child of the ad container.
        assertTrue(ad.getChildAt(ad.getChildCount() - 1) instanceof Banner);
    }
}
