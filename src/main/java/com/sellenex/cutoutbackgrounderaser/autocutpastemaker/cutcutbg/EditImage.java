/*
 * Composes the final picture: a background image or colour in canvasLayout, a cut-out image shown
 * above it in erasedImageView, and picture and text stickers inside stickerContainer. onCreate
 * wires the views and adapters, then posts LayoutRunnable, which loads a random background and
 * attaches the cut-out once layout has run. Touch callbacks from TouchGestureListener and
 * StickerView pass through onTouchCallback, onTouchDown and onTouchUpCallback. They set the shared
 * selectedView and flippableView fields, which decide what the flip button and the seek bars act
 * on. saveImage renders canvasLayout to a JPEG and hands the bitmap to BitmapStore before the
 * share screen opens, and onActivityResult takes back camera, gallery and text-editor results.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdManager;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.network.NetworkReceiver;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EditImage extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        TouchGestureListener.Callback, StickerView.Listener {

    /**
     * Static, so it outlives this activity instance; onDestroy recycles it and sets it back to
     * null.
     */
    public static Bitmap sourceBitmap;
    private RecyclerView backgroundRecycler;
    private FilterImageview erasedImageView;
    /**
     * Last view reported by onTouchDown, and the only view whose alpha stopSeekBar changes;
     * ResetTouchListener and onTouchCallback clear it.
     */
    private View selectedView;
    private GestureDetector gestureDetector;
    /**
     * Tallest a loaded bitmap may be: the screen height minus 107 dp and then another 50 dp,
     * worked out once in onCreate.
     */
    private int canvasHeight;
    private ImageView imageView;
    /**
     * FilterImageview most recently taken over in onTouchCallback. The flip button and the
     * contrast, brightness and saturation bars act on it, and it is null after a tap on the
     * background image.
     */
    private View flippableView;
    private Bitmap previousBitmap;
    private LinearLayout logoLayout;
    private SeekBar opacitySeekBar;
    private RelativeLayout canvasLayout;
    private RelativeLayout mainLayout;
    private RelativeLayout resContainer;
    private SeekBar saturationSeekBar;
    private LinearLayout seekbarLayout;
    private StickerListAdapter stickerAdapter;
    private RecyclerView stickerRecycler;
    private LinearLayout stickerSeekbarLayout;
    private SeekBar stopSeekBar;
    private RelativeLayout stickerContainer;
    /**
     * Widest a loaded bitmap may be: the screen width minus 2 dp.
     */
    private int maxWidth;
    private Animation zoomInAnim;
    private Animation zoomOutAnim;
    private EditImage self;
    private RelativeLayout adContainer;
    Uri cameraUri;
    BitmapStore bitmapStore;
    FrameLayout textOverlayHolder;
    OverlayTextView overlayView;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private Bitmap currentBitmap;
    private SeekBar brightnessSeekBar;
    private ImageView flipButton;
    private ImageButton upDownButton;
    private SeekBar contrastSeekBar;
    private StickerOptionAdapter backgroundAdapter;
    /**
     * Request code shared by new-text and edit-text launches; onActivityResult tells the two apart
     * with editingText.
     */
    int textRequestCode = 234;
    /**
     * 1 while the background list is showing, 2 while the sticker list is; onClick uses it to
     * ignore a second tap on an already open panel.
     */
    private int selectedMode = 0;
    /**
     * Colour preselected when the colour picker opens; onOk stores the last colour chosen.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * Set by a double tap just before the text editor opens, so the result replaces the last child
     * of stickerContainer instead of adding a new text sticker; any text result, OK or not, clears
     * it.
     */
    private boolean editingText = false;
    /**
     * Temporary camera output file; onDestroy deletes it if it exists.
     */
    private File cameraFile = null;
    /**
     * Tiles of the background list in adapter order: index 0 opens the colour picker, 1 the
     * camera, 2 the gallery, and 3 onwards are the drawables b1 to b14.
     */
    private int[] backgroundIds = {R.drawable.color, R.drawable.cam, R.drawable.gal, R.drawable.b1,
            R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6, R.drawable.b7,
            R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12,
            R.drawable.b13, R.drawable.b14
    };
    /**
     * Written by loadImage, the colour picker and the background list.
     */
    private boolean loaded = true;
    private boolean defaultsEnabled = true;

    private final int[] stickerDrawables = new int[]{
            R.drawable.st1, R.drawable.st2, R.drawable.st3, R.drawable.st4, R.drawable.st5,
            R.drawable.st6, R.drawable.st7, R.drawable.st8, R.drawable.st9, R.drawable.st10,
            R.drawable.st11, R.drawable.st12, R.drawable.st13, R.drawable.st14, R.drawable.st15,
            R.drawable.st16, R.drawable.st17, R.drawable.st18, R.drawable.st19, R.drawable.st20,
            R.drawable.st21, R.drawable.st22, R.drawable.st23, R.drawable.st24, R.drawable.st25,
            R.drawable.st26, R.drawable.st27, R.drawable.st28, R.drawable.st29, R.drawable.st30,
            R.drawable.st31, R.drawable.st32, R.drawable.st33, R.drawable.st34, R.drawable.st35,
            R.drawable.st36, R.drawable.st37, R.drawable.st38
    };
    /**
     * Empty until the first save, which sets it to that save's timestamp, so later saves from this
     * screen write to the same file name.
     */
    private String savedName = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_image);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        bitmapStore = new BitmapStore(this);
        overlayView = new OverlayTextView(getApplicationContext());
        textOverlayHolder = findViewById(R.id.frame_txt);
        textOverlayHolder.addView(overlayView);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);
        zoomOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);
        zoomInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_in);
        adContainer = findViewById(R.id.adView);
        self = this;
        stickerSeekbarLayout = findViewById(R.id.sticker_seekbar_layout);
        seekbarLayout = findViewById(R.id.seekbar_layout);
        upDownButton = findViewById(R.id.btn_up_down);
        resContainer = findViewById(R.id.res_container);
        stickerContainer = findViewById(R.id.txt_sticker_rel);
        flipButton = findViewById(R.id.btn_flip);
        logoLayout = findViewById(R.id.logo_ll);
        canvasLayout = findViewById(R.id.rel);
        mainLayout = findViewById(R.id.main_rel);
        imageView = findViewById(R.id.image);
        erasedImageView = findViewById(R.id.erased_image);
        // A tap on the background image clears every selection; ResetTouchListener returns false
        // so the image view still handles the event.
        imageView.setOnTouchListener(new ResetTouchListener());
        seekbarLayout.setOnTouchListener(new ConsumeTouchListener());
        stickerRecycler = findViewById(R.id.sticker_recyclerview);
        stickerRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerAdapter = new StickerListAdapter(this, stickerDrawables);
        stickerRecycler.setAdapter(stickerAdapter);
        // The sticker list calls back with a position that selectSticker turns into a drawable.
        stickerAdapter.setStickerItemListener(new StickerSelectListener());
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Screen metrics are read once here, so the limits do not follow later rotation or
        // resizing.
        maxWidth = width - ImageUtils.dpToPx(this, 2);
        canvasHeight = height - ImageUtils.dpToPx(this, 107);
        canvasHeight = canvasHeight - ImageUtils.dpToPx(this, 50);
        // Deferred so the first background is loaded only after the view tree is laid out; see
        // LayoutRunnable.
        canvasLayout.post(new LayoutRunnable());

        findViewById(R.id.btn_back).setOnClickListener(new BackClickListener());
        // The share screen opens only when saveImage reports that the JPEG was written.
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (saveImage()) {
                    openShareScreen();
                }
            }
        });

        stopSeekBar = findViewById(R.id.stopseek);
        opacitySeekBar = findViewById(R.id.opseek);
        contrastSeekBar = findViewById(R.id.coseek);
        brightnessSeekBar = findViewById(R.id.brseek);
        saturationSeekBar = findViewById(R.id.saseek);
        // Only the sticker alpha bar gets a listener here; the three filter bars and the opacity
        // bar get this activity as listener in onTouchCallback.
        stopSeekBar.setOnSeekBarChangeListener(new StrokeSeekBarListener());

        setupGestureDetector();

        backgroundRecycler = findViewById(R.id.default_faces_recyclerview);
        backgroundRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        backgroundRecycler.setLayoutManager(layoutManager2);
        backgroundAdapter = new StickerOptionAdapter(this, backgroundIds, defaultsEnabled);
        backgroundRecycler.setAdapter(backgroundAdapter);
        backgroundAdapter.setOptionClickListener(new StickerOptionClickListener());
    }

    /**
     * With a network, the share screen opens at once on most calls, but when the shared
     * AdManager.startAppAdCounter equals 2 a StartApp ad is shown first. The share screen then
     * opens when the ad is hidden or fails to show. Without a network the share screen always
     * opens directly.
     */
    private void openShareScreen() {
        if (NetworkReceiver.isNetworkAvailable()) {
            if (AdManager.startAppAdCounter != 2) {
                startActivity(new Intent(this, ShareActivity.class));
            } else {
                AdManager.showStartAppAd(self, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        startActivity(new Intent(EditImage.this, ShareActivity.class));
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        startActivity(new Intent(EditImage.this, ShareActivity.class));
                    }
                });
            }
            // Counts every networked call and wraps to 0 after passing 2. Starting from 0: call
            // one opens directly and leaves 1, call two opens directly and leaves 2, call three
            // shows the ad and leaves 3, which resets to 0. So every third networked save shows
            // the ad.
            AdManager.startAppAdCounter++;
            if (AdManager.startAppAdCounter > 2) {
                AdManager.startAppAdCounter = 0;
            }
        } else {
            startActivity(new Intent(this, ShareActivity.class));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (NetworkReceiver.isNetworkAvailable()) {
                // onStop empties the container, so each start loads a fresh banner, beginning with
                // AdMob.
                loadAd(true, false, false);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Drops the banner views so the next onStart does not stack a second banner on the
            // first.
            adContainer.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * The three flags choose one network per call, and each failure callback calls again with the
     * next choice. The chain runs AdMob banner, then Facebook banner, then Facebook native banner,
     * then a StartApp banner once all flags are false. An exception from any step hides the
     * container instead.
     */
    private void loadAd(final boolean isAdmob, final boolean isFacebook, final boolean isFacebookNative) {
        try {
            if (isAdmob) {
                adContainer.addView(AdManager.loadAdMobBanner(self, new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                        loadAd(false, true, false);
                    }
                }));
            } else if (isFacebook) {
                adContainer.addView(AdManager.loadFacebookBanner(self, new com.facebook.ads.AdListener() {
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    }

                    public void onAdClicked(com.facebook.ads.Ad ad) {
                    }

                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        loadAd(false, false, true);
                    }

                    public void onAdLoaded(com.facebook.ads.Ad ad) {
                    }
                }));
            } else if (isFacebookNative) {
                AdManager.loadNativeBannerAd(self, adContainer, new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {
                        loadAd(false, false, false);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });
            } else {
                adContainer.addView(AdManager.createStartAppBanner(self));
            }
        } catch (Exception e) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Opens with the last chosen background colour; the result arrives in ColorPickerListener.
     */
    private void openColorPicker() {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, backgroundColor, new ColorPickerListener());
        colorPicker.show();
    }

    /**
     * Turns off the selection border of every picture and text sticker, for example so that
     * borders are not drawn into the saved image.
     */
    public void hideStickerBorders() {
        int childCount = stickerContainer.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View view = stickerContainer.getChildAt(index);
            if (view instanceof TextStickerView) {
                ((TextStickerView) view).setBorderVisibility(false);
            }
            // The two checks are separate ifs, so a view matching both types has both borders
            // cleared.
            if (view instanceof StickerView) {
                ((StickerView) view).setBorderVisibility(false);
            }
        }
    }

    /**
     * The up/down button turns to -360 degrees, an absolute target that looks the same as 0, while
     * hideBottomPanel turns it to 180.
     */
    private void showBottomPanel() {
        resContainer.setVisibility(View.VISIBLE);
        resContainer.startAnimation(slideUpAnim);
        upDownButton.startAnimation(slideUpAnim);
        upDownButton.animate().setDuration(500).rotation(-360).start();
    }

    private void hideBottomPanel() {
        // The listener is set on the shared slideDownAnim, which also runs on upDownButton, and
        // its end makes only resContainer GONE.
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resContainer.startAnimation(slideDownAnim);
        upDownButton.startAnimation(slideDownAnim);
        upDownButton.animate().setDuration(500).rotation(180).start();
    }

    /**
     * Does nothing when the filter panel is not visible, so callers can use it freely.
     */
    private void hideSeekbarPanel() {
        if (seekbarLayout.getVisibility() == View.VISIBLE) {
            // Its own slide-down, so the listener that hideBottomPanel sets on the shared
            // slideDownAnim is not replaced and each panel goes GONE when its slide ends.
            Animation seekbarSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);
            seekbarLayout.startAnimation(seekbarSlideDown);
            seekbarSlideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    seekbarLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Adds a 140 dp square picture sticker centred in stickerContainer, at rotation 0, with this
     * activity as its listener. At 3 px per dp in a 1080 px wide container, x is 540 minus 210,
     * which is 330.
     */
    private void addSticker(int drawable) {
        // A new sticker ends any image selection, so the flip button and the filter panel are
        // hidden.
        flipButton.setVisibility(View.GONE);
        seekbarLayout.setVisibility(View.GONE);
        StickerInfo stickerInfo = new StickerInfo();
        stickerInfo.setPosX((stickerContainer.getWidth() / 2) - ImageUtils.dpToPx(this, 70));
        stickerInfo.setPosY((stickerContainer.getHeight() / 2) - ImageUtils.dpToPx(this, 70));
        stickerInfo.setWidth(ImageUtils.dpToPx(this, 140));
        stickerInfo.setHeight(ImageUtils.dpToPx(this, 140));
        stickerInfo.setRotation(0.0f);
        stickerInfo.setResId(drawable);
        stickerInfo.setType("STICKER");
        StickerView stickerView = new StickerView(this);
        stickerView.setComponentInfo(stickerInfo);
        stickerContainer.addView(stickerView);
        stickerView.setListener(this);
    }

    /**
     * Decodes the drawable, scales it to fit within maxWidth by canvasHeight, and resizes the
     * canvas to the bitmap and centres it. A transparent canvas background lets the image stand in
     * for any earlier colour. The loaded argument only decides whether the loaded field is set to
     * true.
     */
    private void loadImage(int resId, boolean loaded) {
        try {
            currentBitmap = BitmapFactory.decodeResource(getResources(), resId);
            currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxWidth, canvasHeight);
            // If resizing returns null, the image and canvas keep their previous state.
            if (currentBitmap != null) {
                imageView.setImageBitmap(currentBitmap);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                // The canvas is sized to the bitmap and centred.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                canvasLayout.setLayoutParams(layoutParams);
                canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                if (loaded) {
                    this.loaded = true;
                } else if (defaultsEnabled) {
                    this.loaded = true;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            loadImage(R.drawable.b1, true);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
            loadImage(R.drawable.b1, true);
        }
    }

    /**
     * Creates an empty temp1.jpg in external storage as the photo target. A failed createNewFile
     * is only logged, and the intent is still launched because cameraFile is never null at this
     * point. onActivityResult reads the photo back through cameraUri under request code 9062.
     */
    public void captureFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = new File(Environment.getExternalStorageDirectory(), "temp1.jpg");
        try {
            cameraFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cameraFile != null) {
            cameraUri = Uri.fromFile(cameraFile);
            // The camera app writes the full-size photo to this Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 9062);
        }
    }

    /**
     * The chooser result comes back under request code 9072 with the picked image Uri in the
     * result intent.
     */
    public void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");//selects all types of images
        intent.setAction(Intent.ACTION_PICK);//open the gallery
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 9072);
    }

    /**
     * Positions 1 to 38 add the stickers st1 to st38 in that order. Any other value, including 0
     * and negatives, adds nothing.
     */
    public void selectSticker(int selectedItem) {
        if (selectedItem == 1) {
            addSticker(R.drawable.st1);
        } else if (selectedItem == 2) {
            addSticker(R.drawable.st2);
        } else if (selectedItem == 3) {
            addSticker(R.drawable.st3);
        } else if (selectedItem == 4) {
            addSticker(R.drawable.st4);
        } else if (selectedItem == 5) {
            addSticker(R.drawable.st5);
        } else if (selectedItem == 6) {
            addSticker(R.drawable.st6);
        } else if (selectedItem == 7) {
            addSticker(R.drawable.st7);
        } else if (selectedItem == 8) {
            addSticker(R.drawable.st8);
        } else if (selectedItem == 9) {
            addSticker(R.drawable.st9);
        } else if (selectedItem == 10) {
            addSticker(R.drawable.st10);
        } else if (selectedItem == 11) {
            addSticker(R.drawable.st11);
        } else if (selectedItem == 12) {
            addSticker(R.drawable.st12);
        } else if (selectedItem == 13) {
            addSticker(R.drawable.st13);
        } else if (selectedItem == 14) {
            addSticker(R.drawable.st14);
        } else if (selectedItem == 15) {
            addSticker(R.drawable.st15);
        } else if (selectedItem == 16) {
            addSticker(R.drawable.st16);
        } else if (selectedItem == 17) {
            addSticker(R.drawable.st17);
        } else if (selectedItem == 18) {
            addSticker(R.drawable.st18);
        } else if (selectedItem == 19) {
            addSticker(R.drawable.st19);
        } else if (selectedItem == 20) {
            addSticker(R.drawable.st20);
        } else if (selectedItem == 21) {
            addSticker(R.drawable.st21);
        } else if (selectedItem == 22) {
            addSticker(R.drawable.st22);
        } else if (selectedItem == 23) {
            addSticker(R.drawable.st23);
        } else if (selectedItem == 24) {
            addSticker(R.drawable.st24);
        } else if (selectedItem == 25) {
            addSticker(R.drawable.st25);
        } else if (selectedItem == 26) {
            addSticker(R.drawable.st26);
        } else if (selectedItem == 27) {
            addSticker(R.drawable.st27);
        } else if (selectedItem == 28) {
            addSticker(R.drawable.st28);
        } else if (selectedItem == 29) {
            addSticker(R.drawable.st29);
        } else if (selectedItem == 30) {
            addSticker(R.drawable.st30);
        } else if (selectedItem == 31) {
            addSticker(R.drawable.st31);
        } else if (selectedItem == 32) {
            addSticker(R.drawable.st32);
        } else if (selectedItem == 33) {
            addSticker(R.drawable.st33);
        } else if (selectedItem == 34) {
            addSticker(R.drawable.st34);
        } else if (selectedItem == 35) {
            addSticker(R.drawable.st35);
        } else if (selectedItem == 36) {
            addSticker(R.drawable.st36);
        } else if (selectedItem == 37) {
            addSticker(R.drawable.st37);
        }else if (selectedItem == 38) {
            addSticker(R.drawable.st38);
        }
    }

    /**
     * Returns true only after the whole JPEG has been written; on any exception a failure toast is
     * shown and false is returned.
     */
    private boolean saveImage() {
        hideStickerBorders();
        // Pattern yyyyMMdd_HHmmss gives a name of eight date digits, an underscore and six time
        // digits, in the device's default time zone.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String originalFileName = "";
        if (savedName.length() <= 0) {
            savedName = timeStamp;
            originalFileName = timeStamp;
        } else {
            originalFileName = savedName;
        }
        File parentFolder = new File("/sdcard/" + getString(R.string.app_name));
        File imageFile = new File(parentFolder, originalFileName + ".jpg");
        // mkdirs runs before the write, so the folder exists when the stream opens; it simply
        // returns false when the folder is already there.
        parentFolder.mkdirs();
        // The canvas is drawn at its current on-screen size, including its background colour,
        // image and child views, and compressed at quality 100 into memory before any file is
        // touched.
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getWidth(), canvasLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvasLayout.draw(canvas);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The stream is opened before createNewFile, so the file already exists at that call;
        // try-with-resources closes the stream on success and on failure.
        try (FileOutputStream fo = new FileOutputStream(imageFile)) {
            imageFile.createNewFile();
            fo.write(bytes.toByteArray());
            Toast.makeText(this, "Save Sucessfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Set only when the file was written. The save button then opens the share screen.
        BitmapStore.resultBitmap = bitmap;
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The button, its layout and its container all act the same; a repeat tap while the
        // background list is already open in mode 1 is ignored.
        if (id == R.id.btn_bg || id == R.id.btn_bg_lay || id == R.id.btn_bg_rel) {
            if (resContainer.getVisibility() == View.VISIBLE && selectedMode == 1) {
                return;
            }
            selectedMode = 1;
            findViewById(R.id.btn_bg_lay).setBackgroundResource(R.drawable.crop_buttons1);
            findViewById(R.id.btn_sticker_lay).setBackgroundResource(R.drawable.crop_buttons);
            stickerRecycler.setVisibility(View.GONE);
            stickerSeekbarLayout.setVisibility(View.GONE);
            hideSeekbarPanel();
            showBottomPanel();
        } else if (id == R.id.btn_flip) {
            if (flippableView != null) {
                // The flip toggles between two absolute values: a view at -180 goes back to 0, and
                // any other rotationY, including 0, becomes -180.
                float flip = flippableView.getRotationY() == -180f ? 0f : -180f;
                flippableView.setRotationY(flip);
                flippableView.invalidate();
            }
        } else if (id == R.id.btn_sticker || id == R.id.btn_sticker_lay || id == R.id.btn_sticker_rel) {
            // Unlike the background branch, this compares against GONE, so an INVISIBLE panel also
            // counts as open.
            if (resContainer.getVisibility() != View.GONE && selectedMode == 2) {
                return;
            }
            selectedMode = 2;
            findViewById(R.id.btn_bg_lay).setBackgroundResource(R.drawable.crop_buttons);
            findViewById(R.id.btn_sticker_lay).setBackgroundResource(R.drawable.crop_buttons1);
            stickerRecycler.setVisibility(View.VISIBLE);
            stickerSeekbarLayout.setVisibility(View.GONE);
            hideSeekbarPanel();
            showBottomPanel();
        } else if (id == R.id.btn_text || id == R.id.btn_text_lay || id == R.id.btn_text_rel) {
            // Opening the text editor ends any image or sticker selection UI.
            flipButton.setVisibility(View.GONE);
            seekbarLayout.setVisibility(View.GONE);
            stickerSeekbarLayout.setVisibility(View.GONE);
            openTextEditor();
        } else if (id == R.id.btn_up_down) {
            // Toggles the bottom panel. When it reopens, the sticker alpha bar and the filter
            // panel are hidden, and the list that was last chosen stays as it was.
            if (resContainer.getVisibility() == View.VISIBLE) {
                hideBottomPanel();
            } else {
                stickerSeekbarLayout.setVisibility(View.GONE);
                showBottomPanel();
                hideSeekbarPanel();
            }
        }
    }

    /**
     * Launches the text editor for a new 200 dp square text centred in stickerContainer, with
     * default style values; the keys match those read back in onActivityResult and written by the
     * double-tap edit.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("X", (stickerContainer.getWidth() / 2) - ImageUtils.dpToPx(this, 100));
        bundle.putInt("Y", (stickerContainer.getHeight() / 2) - ImageUtils.dpToPx(this, 100));
        bundle.putInt("wi", ImageUtils.dpToPx(this, 200));
        bundle.putInt("he", ImageUtils.dpToPx(this, 200));
        bundle.putString("text", "");
        bundle.putString("fontName", "");
        bundle.putInt("tColor", Color.WHITE);
        bundle.putInt("tAlpha", 100);
        bundle.putInt("shadowColor", Color.BLACK);
        bundle.putInt("shadowProg", 5);
        bundle.putInt("bgDrawable", 0);
        bundle.putInt("bgColor", 0);
        bundle.putInt("bgAlpha", 255);
        bundle.putFloat("rotation", 0);
        intent.putExtras(bundle);
        startActivityForResult(intent, textRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9072 is the gallery, 9062 the camera and textRequestCode the text
        // editor.
        if (resultCode == RESULT_OK) {
            if (9072 == requestCode) {
                try {
                    // Gallery images arrive as a content Uri in the result intent. A null bitmap
                    // is turned into an exception so it takes the same error-toast path as a
                    // decode failure.
                    currentBitmap = ImageUtils.getBitmapFromUri(data.getData(), this, mainLayout.getWidth());
                    if (currentBitmap == null) {
                        throw new Exception();
                    }
                    currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxWidth, canvasHeight);
                    imageView.setImageBitmap(currentBitmap);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvasLayout.setLayoutParams(layoutParams);
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
            if (9062 == requestCode) {
                try {
                    // Camera results are read from cameraUri and not from the intent, because a
                    // capture with EXTRA_OUTPUT writes to that Uri.
                    currentBitmap = ImageUtils.getBitmapFromUri(cameraUri, this, mainLayout.getWidth());
                    if (currentBitmap == null) {
                        throw new Exception();
                    }
                    currentBitmap = ImageUtils.resizeBitmap(currentBitmap, maxWidth, canvasHeight);
                    imageView.setImageBitmap(currentBitmap);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    canvasLayout.setLayoutParams(layoutParams);
                    canvasLayout.setBackgroundColor(Color.TRANSPARENT);
                    canvasLayout.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == textRequestCode) {
                Bundle bundle = data.getExtras();
                TextInfo textInfo = new TextInfo();
                // Each getter default applies only when the editor left that key out of the
                // result.
                textInfo.setPosX(bundle.getInt("X", 0));
                textInfo.setPosY(bundle.getInt("Y", 0));
                textInfo.setWidth(bundle.getInt("wi", ImageUtils.dpToPx(this, 200)));
                textInfo.setHeight(bundle.getInt("he", ImageUtils.dpToPx(this, 200)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontName(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProg(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", Color.TRANSPARENT));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation", 0));
                // For an edit, the last child of stickerContainer is replaced. onTouchCallback
                // brings the touched view to the end of the child list, so that child is the view
                // most recently passed to it.
                if (editingText) {
                    TextStickerView textStickerView = (TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
                    textStickerView.setTextInfo(textInfo);
                    editingText = false;
                } else {
                    // A new text sticker gets a TouchGestureListener with rotation and the shared
                    // gestureDetector, so a later double tap on it starts an edit.
                    hideStickerBorders();
                    TextStickerView textSticker = new TextStickerView(this);
                    stickerContainer.addView(textSticker);
                    textSticker.setTextInfo(textInfo);
                    textSticker.setOnTouchListener(new TouchGestureListener().enableRotate(true).setOnTouchCallback(this).setGestureDetector(gestureDetector));
                }
            }
        } else if (requestCode == textRequestCode) {
            editingText = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Each bitmap is recycled and its field nulled, so a second pass cannot recycle it twice.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (previousBitmap != null) {
            previousBitmap.recycle();
            previousBitmap = null;
        }
        if (cameraFile != null && cameraFile.exists()) {
            cameraFile.delete();
        }
        super.onDestroy();
    }

    /**
     * Builds the single detector that every text sticker shares, used to start editing on a double
     * tap.
     */
    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Set before launching so the result replaces the existing sticker. The cast
                // assumes the last child of stickerContainer is a TextStickerView, which is the
                // view most recently brought to front.
                editingText = true;
                TextInfo textInfo = 
                        ((TextStickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1)).getTextInfo();
                Intent intent = new Intent(EditImage.this, TextActivity.class);
                Bundle bundle = new Bundle();
                // The sticker's current values go out under the same keys openTextEditor uses, so
                // TextActivity opens already filled in.
                bundle.putInt("X", (int) textInfo.getPosX());
                bundle.putInt("Y", (int) textInfo.getPosY());
                bundle.putInt("wi", textInfo.getWidth());
                bundle.putInt("he", textInfo.getHeight());
                bundle.putString("text", textInfo.getText());
                bundle.putString("fontName", textInfo.getFontName());
                bundle.putInt("tColor", textInfo.getTextColor());
                bundle.putInt("tAlpha", textInfo.getTextAlpha());
                bundle.putInt("shadowColor", textInfo.getShadowColor());
                bundle.putInt("shadowProg", textInfo.getShadowProg());
                bundle.putString("bgDrawable", textInfo.getBgDrawable());
                bundle.putInt("bgColor", textInfo.getBgColor());
                bundle.putInt("bgAlpha", textInfo.getBgAlpha());
                bundle.putFloat("rotation", textInfo.getRotation());
                intent.putExtras(bundle);
                startActivityForResult(intent, textRequestCode);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true from onDown keeps GestureDetector following the tap sequence so
                // it can report double taps.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }
        });
    }

    /**
     * Only the opacity bar acts live: alpha is 255 minus progress, so progress 0 is fully opaque
     * and progress 100 gives alpha 155. The other bars act on release.
     */
    public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
        int id = seekBar.getId();
        if (id == R.id.opseek) {
            erasedImageView.setImageAlpha(255 - progressValue);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * On release, brightness snaps to 25 when it is from 24 to 26, and contrast or saturation snap
     * to 50 when from 46 to 54; a contrast release at 52 becomes 50. The listener is detached
     * around setProgress so the snap does not call back into this class. Then all three values are
     * pushed to flippableView and it reprocesses.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if (id != R.id.opseek) {
            int p = seekBar.getProgress();
            // snap to the neutral value when released close to it
            if (id == R.id.brseek) {
                if (p > 23 && p < 27) {
                    seekBar.setOnSeekBarChangeListener(null);
                    seekBar.setProgress(25);
                    seekBar.setOnSeekBarChangeListener(this);
                }
            } else if (p > 45 && p < 55) {
                seekBar.setOnSeekBarChangeListener(null);
                seekBar.setProgress(50);
                seekBar.setOnSeekBarChangeListener(this);
            }
            // flippableView is assigned only in the FilterImageview branch of onTouchCallback, so
            // the cast holds whenever it is non-null.
            if (flippableView != null) {
                ((FilterImageview) flippableView).setCoSeekVal(contrastSeekBar.getProgress());
                ((FilterImageview) flippableView).setBrSeekVal(brightnessSeekBar.getProgress());
                ((FilterImageview) flippableView).setSaSeekVal(saturationSeekBar.getProgress());
                ((FilterImageview) flippableView).processImage();
            }
        }
    }

    /**
     * Called when a view is touched. bringToFront moves it to the end of its parent's child list,
     * which the text-edit code depends on. A text sticker shows its border and hides the image
     * controls.
     */
    public void onTouchCallback(View imageView) {
        imageView.bringToFront();
        if (imageView instanceof TextStickerView) {
            ((TextStickerView) imageView).setBorderVisibility(true);
            stickerSeekbarLayout.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            hideSeekbarPanel();
        } else if (imageView instanceof FilterImageview) {
            // The bars are reloaded only for a newly touched image or when the panel is hidden.
            // Their listeners are detached while setProgress runs, so loading the view's values
            // does not reapply filters; the listeners are then reattached.
            if (flippableView != imageView || seekbarLayout.getVisibility() != View.VISIBLE) {
                stickerSeekbarLayout.setVisibility(View.GONE);
                flipButton.setVisibility(View.VISIBLE);
                contrastSeekBar.setOnSeekBarChangeListener(null);
                brightnessSeekBar.setOnSeekBarChangeListener(null);
                saturationSeekBar.setOnSeekBarChangeListener(null);
                contrastSeekBar.setProgress(((FilterImageview) imageView).getCoSeekVal());
                brightnessSeekBar.setProgress(((FilterImageview) imageView).getBrSeekVal());
                saturationSeekBar.setProgress(((FilterImageview) imageView).getSaSeekVal());
                opacitySeekBar.setOnSeekBarChangeListener(this);
                contrastSeekBar.setOnSeekBarChangeListener(this);
                brightnessSeekBar.setOnSeekBarChangeListener(this);
                saturationSeekBar.setOnSeekBarChangeListener(this);
                flipButton.startAnimation(zoomOutAnim);
                flippableView = imageView;
            }
            // The filter panel stays hidden while the image is being touched; onTouchUpCallback
            // shows it again when the touch ends.
            seekbarLayout.setVisibility(View.GONE);
            if (resContainer.getVisibility() == View.VISIBLE) {
                hideBottomPanel();
            }
        }
        selectedView = null;
    }

    /**
     * Once a touch on an image ends, its filter panel slides back in, filled with the values set
     * in onTouchCallback.
     */
    public void onTouchUpCallback(View imageView) {
        if (imageView instanceof FilterImageview) {
            seekbarLayout.setVisibility(View.VISIBLE);
            seekbarLayout.startAnimation(slideUpAnim);
        }
    }

    @Override
    public void onImageUri(View imageView, Uri uri) {
    }

    /**
     * selectedView is updated before stopSeekBar.setProgress runs, so the StrokeSeekBarListener
     * write that setProgress can trigger lands on the newly selected sticker and not the previous
     * one.
     */
    public void onTouchDown(View imageView) {
        if (imageView != selectedView) {
            selectedView = imageView;
            if (selectedView instanceof StickerView) {
                stopSeekBar.setProgress(((StickerView) selectedView).getAlphaProg());
            } else {
                stickerSeekbarLayout.setVisibility(View.GONE);
            }
        }
        // A picture sticker shows its alpha bar and closes the bottom panel on every touch, not
        // only on the first.
        if (selectedView instanceof StickerView) {
            stickerSeekbarLayout.setVisibility(View.VISIBLE);
            hideBottomPanel();
        }
        flipButton.setVisibility(View.GONE);
        hideSeekbarPanel();
    }

    public void onTouchUp(View imageView) {
    }

    @Override
    public void onReset() {
    }

    class ConsumeTouchListener implements View.OnTouchListener {
        ConsumeTouchListener() {
        }

        /**
         * Returning true consumes touches on the panel's own area, so they do not fall through to
         * the canvas views behind it.
         */
        public boolean onTouch(View imageView, MotionEvent event) {
            return true;
        }
    }

    class ResetTouchListener implements View.OnTouchListener {
        ResetTouchListener() {
        }

        /**
         * Clears both selections and hides the sticker and image controls whenever the background
         * image is touched.
         */
        public boolean onTouch(View imageView, MotionEvent event) {
            stickerSeekbarLayout.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            hideSeekbarPanel();
            selectedView = null;
            flippableView = null;
            return false;
        }
    }

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View view) {
            finish();
        }
    }

    class StrokeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        StrokeSeekBarListener() {
        }

        /**
         * Applies the bar's progress as the alpha of the selected picture sticker; it does nothing
         * when the selection is null or a text sticker.
         */
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            if (selectedView != null) {
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).setAlphaProg(progressValue);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class LayoutRunnable implements Runnable {
        LayoutRunnable() {
        }

        /**
         * Posts a second time on mainLayout so the initial load waits one more turn of the UI
         * message queue.
         */
        public void run() {
            mainLayout.post(new CenterImageRunnable());
        }

        class CenterImageRunnable implements Runnable {
            CenterImageRunnable() {
            }

            public void run() {
                // Picks a drawable named b1 to b25 by name: Math.random times 25 plus 1 lies in 1
                // to just under 26, and the int cast gives 1 to 25.
                loadImage(getResources().getIdentifier("b" + String.valueOf((int) (Math.random() * 25.0d + 1.0d)), "drawable", getPackageName()), true);
                erasedImageView.setOrgBit(BitmapStore.originalBitmap);
                // The cut-out image can be moved, rotated and scaled down to a tenth, and it
                // reports touches back to this activity.
                erasedImageView.setOnTouchListener(new TouchGestureListener().enableRotate(true).setMinimumScale(0.1f).setOnTouchCallback(EditImage.this).enableTranslate(true));
                // Performs a click on the background button, which is handled in onClick.
                findViewById(R.id.btn_bg).performClick();
            }
        }
    }

    class StickerOptionClickListener implements StickerOptionAdapter.OptionClickListener {
        StickerOptionClickListener() {
        }

        /**
         * Image tiles at positions 3 to 7 and 8 onwards both end with loaded set to true: the
         * first group directly, the rest through loadImage while defaultsEnabled stays true.
         */
        @Override
        public void onOptionClick(int position, int resId) {
            // Positions follow backgroundIds: 0 is the colour tile, 1 the camera, 2 the gallery.
            // Positions 3 to 7 (b1 to b5) and the rest both load the drawable, but only the former
            // pass true.
            if (position == 0) {
                openColorPicker();
            } else if (position == 1) {
                captureFromCamera();
            } else if (position == 2) {
                pickFromGallery();
            } else if (position > 2 && position < 8) {
                loadImage(resId, true);
                loaded = true;
            } else {
                loadImage(resId, false);
            }
        }
    }

    class StickerSelectListener implements StickerListAdapter.StickerItemListener {
        StickerSelectListener() {
        }

        /**
         * Passes the adapter position through unchanged, so selectSticker's mapping from 1 to 38
         * decides which drawable is added.
         */
        @Override
        public void onStickerSelected(int position, int resId) {
            selectSticker(position);
        }
    }

    class ColorPickerListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
        ColorPickerListener() {
        }

        @Override
        public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
        }

        /**
         * Stores the colour so the next picker opens with it; the canvas is resized to fill its
         * parent.
         */
        @Override
        public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
            canvasLayout.setBackgroundColor(color);
            backgroundColor = color;
            // Clearing the image lets the chosen colour fill the
            // whole canvas area instead of a bitmap-sized box.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            canvasLayout.setLayoutParams(layoutParams);
            imageView.setImageBitmap(null);
            loaded = true;
        }
    }

}
