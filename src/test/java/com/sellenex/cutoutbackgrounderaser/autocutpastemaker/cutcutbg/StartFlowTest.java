/*
 * Drives the app's start flow under Robolectric on a 360x640dp xhdpi screen. Tapping start opens
 * the picker (request 200), and a picked file under external storage makes the home screen ask for
 * READ_EXTERNAL_STORAGE. A denial shows a toast and starts nothing; a grant starts the cropper
 * (request 203), whose result opens EraserActivity with the cropped file's URI. Activities never
 * return results by themselves here, so each result is handed back through
 * ShadowActivity.receiveResult. The other tests cover the cropper's error code 204, the one-time
 * splash flag and full-screen window, and four API calls caught by a local HTTP server acting as
 * proxy.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.google.gson.JsonObject;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdsConfig;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.ApiClient;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.ApiInterface;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartFlowTest {

    /**
     * Builds the cropper through setup and, unless onCreate already finished it (an unreadable
     * source does, with 204), clicks child 1 of its root layout, the Crop button added after the
     * image view; afterwards the activity holds the result code and intent read back through
     * shadowOf.
     */
    static Activity crop(Intent request) {
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        if (!cropper.isFinishing()) {
            ViewGroup layout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
            layout.getChildAt(1).performClick();
        }
        return cropper;
    }

    @Test
    public void startButtonPicksAsksPermissionCropsAndOpensTheEraser() throws Exception {
        MainActivity home = HomeScreenTest.home().get();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.iv_start).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // 200 is the picker request code used by the cropper's startPickImageActivity.
        assertEquals(200, pick.requestCode);

        // a picture on external storage, left half red, right half blue
        Bitmap picture = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        // With stride 50 this fills the 50x50 block at (0,0), the left half of the 100x50 picture,
        // with red; the right half keeps the blue from eraseColor.
        picture.setPixels(red(50 * 50), 0, 50, 0, 0, 50, 50);
        // The file must lie under external storage so that the permission check treats it as
        // needing READ_EXTERNAL_STORAGE.
        File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Empties the started-activity queue so the assertNull below sees only what the denial
        // handling starts.
        shadow.clearNextStartedActivities();

        // The same request is answered twice, first with a denial, which must toast this exact
        // text and start nothing, then with a grant.
        home.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        home.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult cropRequest = shadow.getNextStartedActivityForResult();
        assertEquals(203, cropRequest.requestCode);
        Activity cropper = crop(cropRequest.intent);
        // The cropper's own result code and intent go back to home as if the system had returned
        // them.
        shadow.receiveResult(cropRequest.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EraserActivity.class.getName(), eraser.getComponent().getClassName());
        Uri cropped = eraser.getParcelableExtra("imageUri");
        Bitmap part = BitmapFactory.decodeStream(new FileInputStream(cropped.getPath()));
        // the crop window starts a tenth in from each side
        assertEquals(80, part.getWidth());
        assertEquals(40, part.getHeight());
        // The crop covers source pixels (10,5) to (89,44), so its pixel (0,0) lies in the red half
        // and (79,39) in the blue half.
        assertEquals(Color.RED, part.getPixel(0, 0));
        assertEquals(Color.BLUE, part.getPixel(79, 39));
        file.delete();
    }

    /**
     * Returns count pixels, all Color.RED, in the layout setPixels expects.
     */
    static int[] red(int count) {
        int[] pixels = new int[count];
        Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    @Test
    public void failedCropShowsItsToast() {
        MainActivity home = HomeScreenTest.home().get();
        // The cache file is never created, so the cropper cannot open it and finishes from
        // onCreate with 204 and the exception in its error extra.
        Intent request = new Intent(home, CropImageActivity.class).setData(Uri.fromFile(new File(home.getCacheDir(), "missing.png")));
        Activity cropper = crop(request);
        assertEquals(204, shadowOf(cropper).getResultCode());
        // Home must itself start the request with code 203 so that receiveResult routes the 204
        // result to it; the started intent is then popped so the last assertNull looks only at
        // what the failure handling starts.
        home.startActivityForResult(request, 203);
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(request, 204, shadowOf(cropper).getResultIntent());
        // Only the prefix is fixed; the rest of the toast comes from the exception.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: "));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeStartsFullscreenWithTheSplashOnceAndMyWorkOpens() {
        // showSplash is static and outlives this test; setting it true first shows that creating
        // the home screen resets it to false.
        AdsConfig.showSplash = true;
        MainActivity home = HomeScreenTest.home().get();
        assertFalse(AdsConfig.showSplash);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        home.findViewById(R.id.iv_mywork).performClick();
        assertEquals(MyWork.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apiCallsReachTheServerThroughApiClient() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port; the handler records method, path and body of
        // each request and answers 200 with the two-byte body {}.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        // With the HTTP proxy pointed at this server, every plain-http request, whatever its host,
        // arrives here, which is why only the path is recorded.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            JsonObject json = new JsonObject();
            json.addProperty("pkg", "a.b");
            // Only this call's body is read; the other three are executed just to be recorded.
            assertEquals("{}", api.getHomeAdsData("a.b").execute().body().string());
            api.getStoreAdsData().execute();
            api.getVersionDataFromServer("http://ads-server.example/version.php").execute();
            api.getUrlData("http://ads-server.example/post.php", json).execute();
        } finally {
            server.stop(0);
            System.clearProperty("http.proxyHost");
        }
        // The order matches the calls, since each execute() waits for its response and the handler
        // records the request before replying; the first call sends pkgname=a.b as a form body and
        // the last sends the JsonObject as JSON.
        assertEquals("POST /appServices/getQuckcodeAds.php pkgname=a.b", seen.get(0));
        assertEquals("GET /appServices/getAppsHub.php ", seen.get(1));
        assertEquals("GET /version.php ", seen.get(2));
        assertEquals("POST /post.php {\"pkg\":\"a.b\"}", seen.get(3));
    }
}
