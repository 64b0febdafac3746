/*
 * Exercises MainActivity, the home screen, under Robolectric against a local HTTP server that
 * serves the ad and version replies. The server answers two paths from the static homeReply and
 * versionReply fields, and the app reaches it through the JVM's http proxy settings. reset clears
 * the static ad and version state before every test, and home() builds the activity after stopping
 * the endless pulse animation. Work finished off the main thread is awaited by polling, and timed
 * UI changes are driven by advancing the main looper's clock. Assertions check visible views, the
 * saved ad file, dialogs and the intents the screen starts.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdsConfig;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.AdsResponse;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.VersionResponse;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdFileStorage;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdsCache;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {

    /**
     * Store page prefix; the tests expect a package name appended to it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Three circle ads named One, Two and Three with distinct links, plus one app detail that the
     * exit dialog lists.
     */
    static final String ADS = "{'advDetail_Circle_Ads':[{'name':'One','link':'http://1.example/'},{'name':'Two','link':'http://2.example/'},"
            + "{'name':'Three','link':'http://3.example/'}],'adsDetails':[{'app_name':'Other','app_package':'com.other'}]}";
    // The ads server's replies (null: 404), reached through the proxy setting
    static volatile String homeReply, versionReply;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 takes any free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply is picked by path suffix; any other path gets null, which is answered as
            // 404.
            String path = exchange.getRequestURI().getPath(), reply = path.endsWith("getQuckcodeAds.php") ? homeReply : path.endsWith("getAppVersion.php") ? versionReply : null;
            // String.valueOf on a null reply gives the text null, so even a 404 has a body whose
            // length matches the header.
            byte[] body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The standard http.proxyHost and http.proxyPort properties send plain-http requests
        // through this server, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @Before
    public void reset() {
        // Static caches and flags outlive each test in the JVM. Each test therefore starts with no
        // ads, no pending update, the first circle ad and the version unchecked. The default
        // version reply lists only version code 1.
        AdsCache.adsResponse = null;
        AdsCache.appDetails = null;
        AdsConfig.updateAvailable = false;
        AdsConfig.circleAdIndex = 0;
        VersionResponse.versionChecked = false;
        homeReply = null;
        versionReply = "{'version':[{'version_code':1}]}";
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, and runs due main-looper tasks each time; if
        // the condition still does not hold, the assertion fails the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    // The circle ad pulses forever and each Robolectric frame moves the clock on: clear the pulse
    static ActivityController<MainActivity> home() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().findViewById(R.id.llAdView).clearAnimation();
        // Start, postCreate, resume and visible then complete the lifecycle in the usual order.
        return controller.start().postCreate(null).resume().visible();
    }

    // Dialog buttons act through a posted message
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(0);
    }

    static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void goOffline() {
        // A null active network makes the app see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    static void cacheAds() {
        // Fills the cache as a successful fetch would, so no server reply is needed.
        AdsCache.adsResponse = new Gson().fromJson(ADS, AdsResponse.class);
        AdsCache.appDetails = AdsCache.adsResponse.getAppDetails();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String promo(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.promo_button_text)).getText().toString();
    }

    static String nextStarted(MainActivity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
        // next started intent.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void homeAdsAreFetchedShownSavedAndReadBackOffline() throws Exception {
        homeReply = ADS;
        MainActivity activity = home().get();
        // After the fetch, the raw reply is saved as-is to the home ad file, and a second home
        // screen puts the first circle ad's name in the promo.
        await(() -> AdsCache.adsResponse != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAdView).getVisibility());
        assertEquals(ADS, read(AdFileStorage.getHomeAdFile(activity)));
        assertEquals("One", promo(home().get()));

        // With caches cleared and no network, the home screen reads the three circle ads back from
        // the saved file but hides the circle ad view.
        reset();
        goOffline();
        activity = home().get();
        assertEquals(3, AdsCache.adsResponse.getCircleAds().size());
        assertEquals(View.GONE, activity.findViewById(R.id.llAdView).getVisibility());
    }

    @Test
    public void malformedReplyKeepsTheSavedFile() throws Exception {
        File file = AdFileStorage.getHomeAdFile(RuntimeEnvironment.getApplication());
        AdFileStorage.writeToFile(file, ADS);
        // With a non-JSON reply, the await still expects adsResponse to be set, and the saved file
        // keeps its earlier content.
        homeReply = "<html>oops</html>";
        home();
        await(() -> AdsCache.adsResponse != null);
        assertEquals(ADS, read(file));
    }

    @Test
    public void circleAdAndPromoRotateAndTapOpensTheShownAd() {
        cacheAds();
        ActivityController<MainActivity> controller = home();
        MainActivity activity = controller.get();
        assertEquals("One", promo(activity));
        // The promo text moves to the next ad every 4 s.
        idle(4);
        assertEquals("Two", promo(activity));
        idle(4);
        assertEquals("Three", promo(activity));

        // Resume showed circle ad 1; a tap opens it
        activity.findViewById(R.id.imgAd).performClick();
        assertEquals("http://2.example/", nextStarted(activity));
        // The next resume wraps to ad 0
        controller.pause().resume();
        activity.findViewById(R.id.imgAd).performClick();
        assertEquals("http://1.example/", nextStarted(activity));

        // A promo tap while the last circle ad is shown, and back: the circle ad wraps to ad 0
        controller.pause().resume();
        activity.findViewById(R.id.llPromo).performClick();
        nextStarted(activity);
        controller.pause().resume();
        activity.findViewById(R.id.imgAd).performClick();
        assertEquals("http://1.example/", nextStarted(activity));

        // After a short pause the promo still changes once in 4 s
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        controller.resume();
        // Whichever promo shows after the 500 ms pause, the next one in the cycle is expected 4 s
        // later.
        int shown = Arrays.asList("One", "Two", "Three").indexOf(promo(activity));
        idle(4);
        assertEquals(Arrays.asList("One", "Two", "Three").get((shown + 1) % 3), promo(activity));
    }

    @Test
    public void adChainFallsFromNativeToAdMobToNativeBanner() {
        RelativeLayout container = home().get().findViewById(R.id.adView);
        // Idling lets each fallback run; the container ends with one view per attempt, in the
        // order NativeAd, AdView, NativeBannerAd.
        idle(0);
        assertEquals(3, container.getChildCount());
        assertEquals(NativeAd.class, container.getChildAt(0).getClass());
        assertEquals(AdView.class, container.getChildAt(1).getClass());
        assertEquals(NativeBannerAd.class, container.getChildAt(2).getClass());
    }

    @Test
    public void updatePromptShowsOnceWhenNewer() throws Exception {
        // The version reply now lists codes 1 and 7. Re-running the application's onCreate makes
        // it check again, and the test waits for updateAvailable.
        versionReply = "{'version':[{'version_code':1},{'version_code':7}]}";
        RuntimeEnvironment.getApplication().onCreate();
        await(() -> AdsConfig.updateAvailable);
        ActivityController<MainActivity> controller = home();
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        // latestVersion is expected to be 7, the highest code in the reply.
        assertEquals(7, AdsConfig.latestVersion);
        // The positive button dismisses the dialog and opens the store page for this package.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals(STORE + controller.get().getPackageName(), nextStarted(controller.get()));
        // A further resume shows no new dialog, because the version has already been checked.
        controller.pause().resume();
        assertEquals(dialog, latest());

        // Clearing versionChecked lets the next resume prompt again; the negative button then
        // dismisses and starts nothing.
        VersionResponse.versionChecked = false;
        controller.pause().resume();
        dialog = latest();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backShowsTheExitDialogOnlineWithAppDetailsElseLeaves() {
        cacheAds();
        MainActivity activity = home().get();
        activity.onBackPressed();
        AlertDialog dialog = latest();
        // The first row is built through the dialog's adapter to read the app name taken from the
        // cached app details.
        View row = dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertEquals("Other", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        dialog.getListView().performItemClick(row, 0, 0);
        assertEquals(STORE + "com.other", nextStarted(activity));
        activity.onBackPressed();
        // A second back shows the dialog again, and its positive button finishes the activity.
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // Without a network, back is expected to finish the activity directly.
        goOffline();
        activity = home().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndRateSendTheirIntents() {
        MainActivity activity = home().get();
        activity.findViewById(R.id.share).performClick();
        // Share wraps a send intent in EXTRA_INTENT, and the text of that intent carries this
        // app's store link.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + activity.getPackageName()));
        activity.findViewById(R.id.iv_rate).performClick();
        assertEquals(STORE + activity.getPackageName(), nextStarted(activity));
    }
}
