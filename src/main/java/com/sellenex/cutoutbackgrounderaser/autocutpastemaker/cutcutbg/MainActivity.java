/*
 * Serves as the home screen: it wires buttons for picking an image, opening saved work, sharing
 * and rating, and fills promo and ad slots from the shared AdsCache. onStart fetches the home ad
 * data with Retrofit, parses it with Gson into AdsCache.adsResponse and writes the raw text to a
 * file, reading that file back when the request fails or the network is off. onResume and a
 * Handler-driven runnable rotate circle ads through two slots, one indexed by the local promoIndex
 * and one by the shared static AdsConfig.circleAdIndex. Picking an image leads through an optional
 * storage permission request and the crop screen, and the cropped image's URI is then handed to
 * EraserActivity.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdManager;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdsConfig;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AppController;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.network.NetworkReceiver;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.ApiClient;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.ApiInterface;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.AdsResponse;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.VersionResponse;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdFileStorage;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdOpener;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdsCache;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.views.CircleImageView;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.dialog.ExitDialog;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the promo layout and the circle ad image share the single
 * onClick switch below, while the other buttons use their own anonymous listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    AdManager adManager;
    /**
     * Set first thing in onCreate so anonymous listeners and callbacks can pass the activity
     * without qualifying this.
     */
    private MainActivity activity;
    private RelativeLayout nativeAdContainer;
    /**
     * Built by buildUpdateDialog and dismissed by either of its button handlers; null until an
     * update prompt has been built.
     */
    private AlertDialog updateDialog;
    /**
     * Holds a picked image while the storage permission request is outstanding, so
     * onRequestPermissionsResult can start cropping it; stays null when no permission was needed.
     */
    private Uri pendingImageUri;

    RelativeLayout promoAdLayout;

    ImageView promoAdImage;
    ImageView startButton;
    ImageView myWorkButton;
    ImageView rateButton;
    ImageView shareButton;
    RelativeLayout promoLayout;
    private TextView promoButtonText;
    private CircleImageView promoButtonImage;
    private RelativeLayout adContainer;
    private ImageView adImage;
    /**
     * Position in the circle ad list shown in the promo button. rotateRunnable advances it every
     * 4000 ms, and a promo tap uses it to choose the link. It starts at 0, so onCreate shows the
     * first ad.
     */
    private int promoIndex = 0;
    /**
     * Created while the activity is constructed on the main thread, so rotateRunnable runs there
     * and may change views.
     */
    private final Handler handler = new Handler();
    /**
     * True while a rotateRunnable chain is scheduled; onResume checks it so it does not start a
     * second chain, and onPause clears it.
     */
    private boolean rotating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // showSplash is a static flag cleared before the splash is shown, so a later onCreate in
        // the same process skips the splash unless the flag is set again.
        if (AdsConfig.showSplash) {
            AdsConfig.showSplash = false;
            AdsConfig.showStartAppSplash(activity, savedInstanceState);
        }

        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AppController.loadInterstitialAd();
        adManager = new AdManager(this);

        promoAdLayout=findViewById(R.id.rl_ads);
        startButton = findViewById(R.id.iv_start);
        myWorkButton = findViewById(R.id.iv_mywork);
        rateButton = findViewById(R.id.iv_rate);
        shareButton = findViewById(R.id.share);
        nativeAdContainer = findViewById(R.id.adView);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's result comes back to onActivityResult under the literal request
                // code 200 that is checked there.
                CropImage.startPickImageActivity(activity);
            }
        });

        myWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, MyWork.class));
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "\nLet me recommend you this application\n\n";
                // The package id is written out literally here rather than read from
                // getPackageName().
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + "com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // createChooser makes the system show an app picker every time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(sharingIntent, "choose one"));
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg"));
                startActivity(i);
            }
        });

        promoLayout = findViewById(R.id.llPromo);
        promoLayout.setOnClickListener(this);
        promoButtonText = findViewById(R.id.promo_button_text);
        promoButtonImage = findViewById(R.id.promo_button_image);
        promoAdImage = findViewById(R.id.imgPromoAd);

        // AdsCache.adsResponse is static, so this check only finds data left by an earlier fetch;
        // onStart, which runs after onCreate, refreshes it. A null list and an empty list both
        // lead to the else branch.
        if (AdsCache.adsResponse != null &&
                AdsCache.adsResponse.getCircleAds() != null && AdsCache.adsResponse.getCircleAds().size() != 0) {

            // The ad's icon field is a path appended to a fixed server base address.
            String url = "http://ads-server.example/" + AdsCache.adsResponse.getCircleAds().get(promoIndex).getIcon();
            Glide.with(getApplicationContext())
                    .load(url)
                    .into(promoButtonImage);

            String name = AdsCache.adsResponse.getCircleAds().get(promoIndex).getName();
            promoButtonText.setText(name);

        } else {
            // promoAdLayout becomes INVISIBLE rather than GONE, so it keeps its space while the
            // other two views collapse; rotateRunnable makes all three visible again once data
            // exists.
            promoLayout.setVisibility(View.GONE);
            promoAdLayout.setVisibility(View.INVISIBLE);
            promoAdImage.setVisibility(View.GONE);
        }

        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_img_animation);
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_img_animation);

        adContainer = findViewById(R.id.llAdView);
        adImage = findViewById(R.id.imgAd);
        // Taps on the ad image go to the imgAd case of onClick, which opens the ad at
        // AdsConfig.circleAdIndex.
        adImage.setOnClickListener(this);

        // The two animations restart each other to make the ad pulse endlessly
        adContainer.startAnimation(zoomInAnimation);
        // Setting the listeners right after startAnimation still catches the first end, because
        // the animation ends on a later frame, after onCreate returns.
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adContainer.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        try {
            // When offline, the native ad container is removed from the layout instead of being
            // left empty.
            if (NetworkReceiver.isNetworkAvailable()) {
                // The pair (true, false) selects the native ad as the first stage; each stage's
                // failure listener moves on to the next one.
                loadAdWithFallback(true, false);
            } else {
                nativeAdContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Each resume moves the circle ad slot one step on through showNextAd, so returning
            // from another screen shows a different ad.
            if (NetworkReceiver.isNetworkAvailable() && AdsCache.adsResponse != null
                    && AdsCache.adsResponse.getCircleAds().size() > 0) {
                showNextAd();
            } else {
                adContainer.setVisibility(View.GONE);
            }

            // The rotating check stops a repeated resume from stacking another 4000 ms chain while
            // one is already scheduled.
            if (AdsCache.adsResponse != null && !rotating &&
                    AdsCache.adsResponse.getCircleAds() != null && AdsCache.adsResponse.getCircleAds().size() != 0) {
                handler.removeCallbacks(rotateRunnable);
                // removeCallbacksAndMessages(null) clears every pending post on this handler, not
                // only rotateRunnable, before the new chain starts.
                handler.removeCallbacksAndMessages(null);
                rotating = true;
                // The first promo change comes 4000 ms after resume; until then the button keeps
                // the item it already shows.
                handler.postDelayed(rotateRunnable, 4000);
            }
        } catch (Exception ignored) {

        }

        // versionChecked is set only once a dialog is actually shown, so the prompt is built on
        // each resume until then and not again while the flag stays true.
        if (AdsConfig.updateAvailable && !VersionResponse.versionChecked) {
            buildUpdateDialog();
        }
    }

    /**
     * Stops the promo rotation while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AdsCache.adsResponse != null &&
                AdsCache.adsResponse.getCircleAds() != null && AdsCache.adsResponse.getCircleAds().size() != 0) {
            handler.removeCallbacks(rotateRunnable);
            handler.removeCallbacksAndMessages(null);
            // Clearing the flag lets the next onResume start a fresh chain.
            rotating = false;
        }
    }

    /**
     * Handle image pick and crop results.
     *
     * <p>After an image is picked, the storage permission is requested if needed before
     * cropping starts. Once the image is cropped, it is passed on to the eraser screen.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // Resolves the URI of the picked image from the returned intent.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                pendingImageUri = imageUri;
                // Request code 0 is not checked in onRequestPermissionsResult, which relies on
                // pendingImageUri instead.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                cropImage(imageUri);
            }
        }

        // 203 is the result of the crop screen started by cropImage; getActivityResult reads the
        // result from the returned intent's extras.
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, EraserActivity.class);
                // The URI goes as an extra under the key "imageUri", which EraserActivity has to
                // read by that same key.
                intent.putExtra("imageUri", result.getUri());
                startActivity(intent);
            } else if (resultCode == 204) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cropping goes ahead only if a URI is pending and the first result is a grant; an empty
        // grantResults array, which Android sends when the request is interrupted, counts as a
        // refusal here.
        if (pendingImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropImage(pendingImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void cropImage(Uri imageUri) {
        // Guidelines ON draws the crop grid, and multi-touch lets the user resize the crop window
        // with two fingers.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to this screen, so the ad data is fetched again each time.
        if (NetworkReceiver.isNetworkAvailable()) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // getPackageName() identifies this app to the ad server. enqueue runs the call off the
            // main thread, and Retrofit on Android delivers the callbacks on the main thread, so
            // the view changes inside them are allowed.
            apiInterface.getHomeAdsData(getPackageName()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() != null) {
                            // string() consumes the body once; the same text is parsed and then
                            // saved, so the file holds the last response that parsed to a non-null
                            // object.
                            String data = response.body().string();
                            AdsCache.adsResponse = new Gson().fromJson(data, AdsResponse.class);

                            if (AdsCache.adsResponse != null) {
                                cacheAds();

                                // Moves the circle ad slot on as soon as fresh data arrives, or
                                // hides it when the new list is empty.
                                if (AdsCache.adsResponse.getCircleAds().size() > 0)
                                    showNextAd();
                                else
                                    adContainer.setVisibility(View.GONE);
                                AdFileStorage.writeToFile(AdFileStorage.getHomeAdFile(activity), data);
                            } else {
                                // A body that Gson parses to null falls back to the saved copy.
                                loadAdsFromFile();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while reading or parsing the body, such as malformed JSON,
                        // also falls back to the saved copy.
                        loadAdsFromFile();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {
                    }
                    // A failed request, such as a timeout, uses the last saved response.
                    loadAdsFromFile();
                }
            });
        } else {
            adContainer.setVisibility(View.GONE);
            // Offline, the circle ad slot is hidden but AdsCache is still filled from the file, so
            // the promo rotation and the exit dialog check can use it.
            loadAdsFromFile();
        }
    }

    /**
     * Reads the saved home ad file line by line, adding a newline after each line, and parses the
     * text into AdsCache.adsResponse. A missing file leaves AdsCache as it was. Unlike the network
     * path in onStart, it does not update the circle ad views; onResume and the rotation show the
     * loaded data later.
     */
    private void loadAdsFromFile() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(AdFileStorage.getHomeAdFile(activity)));
            StringBuilder stringBuilder = new StringBuilder();

            String line = null;
            try {
                line = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            while (line != null) {
                stringBuilder.append(line).append("\n");
                try {
                    line = bufferedReader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AdsCache.adsResponse = new Gson().fromJson(stringBuilder.toString(), AdsResponse.class);

            if (AdsCache.adsResponse != null) {
                cacheAds();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // close runs in finally, so the reader is released after both success and
            // FileNotFoundException; the reader stays null if the file could not be opened.
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Copies appDetails into AdsCache only when the list is non-empty, so a response with a
     * missing or empty list keeps the previous details. onBackPressed checks for non-null
     * appDetails before showing the exit dialog.
     */
    private void cacheAds() {
        if (AdsCache.adsResponse.getAppDetails() != null && AdsCache.adsResponse.getAppDetails().size() != 0) {
            AdsCache.appDetails = AdsCache.adsResponse.getAppDetails();
        }
    }

    /**
     * Advances the shared AdsConfig.circleAdIndex before reading it, so each call shows the
     * next circle ad and wraps to 0 when the counter reaches the list size or, after a promo tap
     * raised it too, goes past it. With 3 ads and the counter at 2, it becomes 3 and index 0 is
     * shown.
     */
    private void showNextAd() {
        AdsConfig.circleAdIndex++;

        if (AdsConfig.circleAdIndex >= AdsCache.adsResponse.getCircleAds().size()) {
            AdsConfig.circleAdIndex = 0;
        }

        // Made visible again because onStart or onResume may have hidden the slot when there was
        // no data or network.
        adContainer.setVisibility(View.VISIBLE);
        String adUrl = "http://ads-server.example/" + AdsCache.adsResponse.getCircleAds().get(AdsConfig.circleAdIndex).getIcon();
        // Glide.with(activity) ties this load to the activity's lifecycle, while the promo loads
        // use the application context.
        Glide.with(activity)
                .load(adUrl)
                .into(adImage);
    }

    /**
     * Every 4000 ms while rotating is true, moves promoIndex to the next circle ad, wrapping at
     * the list size, and shows that ad's icon and name in the promo button. With 3 ads and
     * promoIndex 2, the index becomes 3, equals the size, and resets to 0.
     */
    private final Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {

            // When rotating is false the runnable returns without reposting, which ends the chain.
            if (rotating) {
                promoIndex++;

                // With no list the index is reset, so a list that appears later starts from its
                // first item.
                if (AdsCache.adsResponse.getCircleAds() == null || AdsCache.adsResponse.getCircleAds().size() == 0) {
                    promoIndex = 0;
                } else if (promoIndex == AdsCache.adsResponse.getCircleAds().size()) {
                    promoIndex = 0;
                }
                if (AdsCache.adsResponse.getCircleAds() != null && AdsCache.adsResponse.getCircleAds().size() != 0) {
                    try {
                        // All three views are shown again on each tick, undoing the hiding done in
                        // onCreate when data was missing at startup.
                        promoLayout.setVisibility(View.VISIBLE);
                        promoAdImage.setVisibility(View.VISIBLE);
                        promoAdLayout.setVisibility(View.VISIBLE);
                        final String url = "http://ads-server.example/" + AdsCache.adsResponse.getCircleAds().get(promoIndex).getIcon();

                        Glide.with(getApplicationContext())
                                .load(url)
                                .into(promoButtonImage);

                        String name = AdsCache.adsResponse.getCircleAds().get(promoIndex).getName();
                        promoButtonText.setText(name);

                    } catch (OutOfMemoryError e) {
                        // Catching errors here, including OutOfMemoryError, keeps a failure in
                        // this block from skipping the repost below.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // INVISIBLE keeps the layout's space, as in onCreate.
                    promoAdLayout.setVisibility(View.INVISIBLE);
                }
                // The repost goes through handler, so onPause cancels it and a resume starts
                // the only chain.
                handler.postDelayed(this, 4000);
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Only the promo layout and the circle ad image register this listener, both in onCreate.
        switch (v.getId()) {
            case R.id.llPromo:
                // Offline, a tap does nothing and shows no toast; the connection toast appears
                // only when online with no circle ads loaded.
                if (NetworkReceiver.isNetworkAvailable()) {
                    if (AdsCache.adsResponse != null &&
                            AdsCache.adsResponse.getCircleAds() != null && AdsCache.adsResponse.getCircleAds().size() != 0) {
                        AdsConfig.circleAdIndex++;
                        // Opens the link of the item now in the promo button, chosen by
                        // promoIndex. The shared counter is raised first, so the circle ad slot
                        // skips ahead at its next showNextAd.
                        AdOpener.open(this, AdsCache.adsResponse.getCircleAds().get(promoIndex).getLink());
                    } else {
                        Toast.makeText(this, getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.imgAd:
                try {
                    // Opens the ad at the current counter and then moves the counter on; with 3
                    // ads and the counter at 2, it becomes 3 and resets to 0. The image is not
                    // reloaded here and changes at the next showNextAd. An exception, such as one
                    // caused by no data having been loaded, is printed and the tap is ignored.
                    AdOpener.open(activity, AdsCache.adsResponse.getCircleAds().get(AdsConfig.circleAdIndex).getLink());
                    AdsConfig.circleAdIndex++;
                    if (AdsConfig.circleAdIndex == AdsCache.adsResponse.getCircleAds().size()) {
                        AdsConfig.circleAdIndex = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // Tries the native ad first, then the AdMob ad, then the native banner ad
    private void loadAdWithFallback(boolean useNative, boolean useAdMob) {
        // The flags pick one stage: (true, any) is the native ad, (false, true) the medium
        // rectangle, and (false, false) the native banner. Each stage's failure callback calls
        // back with the next pair, and the banner stage has no further fallback.
        try {
            if (useNative) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.WHITE);
                // A white fill with a 2 px stroke frames the native ad; the later stages set the
                // background back to null.
                gradientDrawable.setStroke(2, 0xFF4267B2);
                nativeAdContainer.setBackground(gradientDrawable);
                AdsConfig.loadNativeAd(MainActivity.this, nativeAdContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAdWithFallback(false, true);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else if (useAdMob) {
                nativeAdContainer.setBackground(null);
                // The returned view is added to the container right away, before it has loaded; if
                // loading fails, its listener moves on to the banner stage.
                nativeAdContainer.addView(AdsConfig.loadAdMobMediumRectangle(MainActivity.this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadAdWithFallback(false, false);
                    }
                }));
            } else {
                nativeAdContainer.setBackground(null);
                // Errors in this last stage are ignored, so the container may stay empty.
                AdsConfig.loadNativeBannerAd(MainActivity.this, nativeAdContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    private void buildUpdateDialog() {
        // The dialog is kept in updateDialog so both button handlers can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Version " + AdsConfig.latestVersion + " Available");
        builder.setMessage(getResources().getString(R.string.getUpdateData));
        builder.setPositiveButton("Update", (dialog, which) -> onUpdateClicked(dialog, which));
        builder.setNegativeButton("No Thanks", (dialog, which) -> onLaterClicked(dialog, which));

        try {
            updateDialog = builder.create();
            // runOnUiThread runs the show at once when already on the main thread, as it is from
            // onResume, and posts it otherwise.
            runOnUiThread(() -> showPendingDialog());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onUpdateClicked(DialogInterface dialog, int which) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        // Passes this app's package name to AdOpener, the same helper that the ad taps give their
        // links to.
        AdOpener.open(activity, getPackageName());
    }

    private void onLaterClicked(DialogInterface dialog, int which) {
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
    }

    private void showPendingDialog() {
        if (updateDialog != null) {
            updateDialog.show();
            // Marked as checked only after show() returns, so if creating the dialog threw, the
            // prompt is offered again on the next resume.
            VersionResponse.versionChecked = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The exit dialog needs both a network and the app details stored by cacheAds; otherwise
        // back press closes the activity in the usual way.
        if (NetworkReceiver.isNetworkAvailable() && AdsCache.appDetails != null) {
            new ExitDialog(this).showDialog();
        } else {
            super.onBackPressed();
        }
    }
}
