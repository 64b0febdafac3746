/*
 * Lets the user erase the background of an image passed in the intent's "imageUri" extra, then
 * hands the result to EditImage. onCreate binds the views and measures the screen, then posts
 * InitialImageLoader; it starts importImage, which decodes on a worker thread behind a progress
 * dialog whose dismissal runs setupEditor or finishes the activity. Tool buttons switch EditView's
 * mode and the visible seek-bar panel, while undo and redo run on the UI thread behind a short
 * dialog. Results and backdrops are shared with other screens through public static fields. A
 * banner ad is attached in onStart and removed in onStop.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.adsconfig.AdManager;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.network.NetworkReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;

/**
 * Registered as click listener for every icon and for the inside/outside labels in bindViews; all
 * clicks are routed through onClick.
 */
public class EraserActivity extends AppCompatActivity implements View.OnClickListener{
	private RelativeLayout adContainer;
	/**
	 * Holds the decoded, resized import. setupEditor recycles it once both views have been built
	 * from it, and onDestroy recycles it again if the field is still set.
	 */
	private Bitmap sourceBitmap = null;
	private ImageView previewImage;
	private EditView editView;
	private ShaderView shaderView;
	Uri sourceUri;
	LinearLayout topLayout,autoPanel,erasePanel,lassoPanel,bottomLayout,autoButton,eraseButton,lassoButton,
			restoreButton,zoomButton;
	TextView redoLabel,undoLabel,titleLabel,insideLabel,outsideLabel;
	AppCompatSeekBar autoOffsetBar,thresholdBar,eraseOffsetBar,sizeBar,lassoOffsetBar;
	RelativeLayout mainParent,canvasContainer;
	/**
	 * Screen width, and screen height less 120dp; the import is decoded and resized to fit within
	 * these bounds.
	 */
	private int viewWidth,viewHeight;
	/**
	 * Written by the import worker thread and read by the progress dialog's dismiss listener on
	 * the UI thread.
	 */
	private boolean importFailed=false;
	ImageView redoIcon,undoIcon,backgroundIcon,doneIcon,backgroundImage,autoIcon,eraseIcon,restoreIcon,
			lassoIcon,zoomIcon;
	/**
	 * Static so other activities can read them. backgroundBitmap is a full-size decode of the
	 * current backdrop drawable; finalBitmap is EditView's result, set when done is tapped.
	 */
	public static Bitmap backgroundBitmap,finalBitmap;
	/**
	 * Runs 1 to 6 and picks which backdrop cycleBackground shows next; onCreate resets it to 1 to
	 * match the default backdrop.
	 */
	public static int backgroundIndex=1;
	/**
	 * Set by makeMaskPreview from a copy of the import scaled to the view bounds, tiled with
	 * REPEAT on both axes.
	 */
	public static BitmapShader maskShader;
	private EraserActivity self;
	public static Uri currentUri;
	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_eraser);
		self=this;
		adContainer = findViewById(R.id.adView);
		// Both views are created in code rather than taken from the layout; setupEditor places
		// them in canvasContainer. Until then previewImage has no drawable, which makes onClick
		// show only a warning.
		editView = new EditView(this);
		previewImage = new ImageView(this);
		resultHolder = new BitmapStore(this);
		bindViews();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		viewWidth = displaymetrics.widthPixels ;
		// For example, on a 1920-pixel-tall screen at 3 pixels per dp, 120dp is 360 pixels, so
		// viewHeight is 1560.
		viewHeight = height - ImageUtils.dpToPx(this, 120);
		backgroundIndex=1;
		// Runs on the UI thread one second later; views and the intent are read only then.
		canvasContainer.postDelayed(new InitialImageLoader(), 1000);
	}
	@Override
	public void onStart() {
		super.onStart();
		try {
			// onStop removes all banner views, so each start adds a fresh banner rather than
			// stacking them.
			if (NetworkReceiver.isNetworkAvailable()) {
				loadAd(true, false, false);
			} else {
				adContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}
	@Override
	protected void onStop() {
		super.onStop();
		try {
			adContainer.removeAllViews();
		}catch (Exception e){}

	}

	/**
	 * Walks a fallback chain of ad networks. (true,false,false) loads AdMob; its failure calls
	 * (false,true,false), which loads a Facebook medium rectangle; that failure calls
	 * (false,false,true), a Facebook native banner; its failure calls (false,false,false), which
	 * adds a StartApp banner. Any exception thrown while building a banner hides the container.
	 */
	private void loadAd(final boolean admob, final boolean fb, final boolean fbNativeBanner) {
		try {
			if (admob) {
				adContainer.addView(AdManager.loadAdMobBanner(self, new AdListener() {
					@Override
					public void onAdFailedToLoad(int i) {
						loadAd(false, true, false);

					}
				}));
			} else {
				if (fb) {
					adContainer.addView(AdManager.loadFacebookMediumRectangle(self, new com.facebook.ads.AdListener() {
						@Override
						public void onError(Ad ad, AdError adError) {
							loadAd(false, false, true);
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
					}));
				} else {
					if (fbNativeBanner) {
						AdManager.loadNativeBannerAd(self, adContainer, new NativeAdListener() {
							@Override
							public void onError(Ad ad, AdError error) {
								loadAd(false, false, false);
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

							@Override
							public void onMediaDownloaded(Ad ad) {

							}
						});
					} else {
						adContainer.addView(AdManager.createStartAppBanner(self));
					}
				}
			}
		}
		catch (Exception e){
			adContainer.setVisibility(View.GONE);
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();

	}
	/**
	 * Sets all five tool buttons back to the unselected drawable; each tool case in onClick then
	 * marks its own button with crop_buttons1.
	 */
	public void resetToolButtons(){
		autoButton.setBackgroundResource(R.drawable.crop_buttons);
		eraseButton.setBackgroundResource(R.drawable.crop_buttons);
		restoreButton.setBackgroundResource(R.drawable.crop_buttons);
		lassoButton.setBackgroundResource(R.drawable.crop_buttons);
		zoomButton.setBackgroundResource(R.drawable.crop_buttons);
	}
	private void bindViews(){
		topLayout = findViewById(R.id.ll_top);
		autoPanel = findViewById(R.id.ll_auto);
		erasePanel = findViewById(R.id.ll_erase);
		lassoPanel = findViewById(R.id.ll_lasso);
		bottomLayout = findViewById(R.id.ll_bottom);
		autoButton = findViewById(R.id.ll_a);
		eraseButton = findViewById(R.id.ll_m);
		lassoButton = findViewById(R.id.ll_e);
		restoreButton = findViewById(R.id.ll_r);
		zoomButton = findViewById(R.id.ll_z);
		mainParent = findViewById(R.id.main_rel_parent);
		canvasContainer = findViewById(R.id.main_rel);
		redoIcon = findViewById(R.id.iv_redo);
		undoIcon = findViewById(R.id.iv_undo);
		backgroundIcon = findViewById(R.id.iv_background);
		doneIcon = findViewById(R.id.iv_done);
		backgroundImage = findViewById(R.id.tbg_img);
		autoIcon = findViewById(R.id.iv_auto);
		eraseIcon = findViewById(R.id.iv_eraser);
		restoreIcon = findViewById(R.id.iv_restore);
		lassoIcon = findViewById(R.id.iv_lasso);
		zoomIcon = findViewById(R.id.iv_zoom);
		redoLabel = findViewById(R.id.tv_redo);
		undoLabel = findViewById(R.id.tv_undo);
		titleLabel = findViewById(R.id.tv_name);
		insideLabel = findViewById(R.id.tv_inside);
		outsideLabel = findViewById(R.id.tv_outside);
		autoOffsetBar = findViewById(R.id.sb_auto_offset);
		thresholdBar = findViewById(R.id.sb_threshold);
		eraseOffsetBar = findViewById(R.id.sb_erase_offset);
		sizeBar = findViewById(R.id.sb_size);
		lassoOffsetBar = findViewById(R.id.sb_lasso_offset);
		redoIcon.setOnClickListener(this);
		undoIcon.setOnClickListener(this);
		backgroundIcon.setOnClickListener(this);
		doneIcon.setOnClickListener(this);
		autoIcon.setOnClickListener(this);
		eraseIcon.setOnClickListener(this);
		restoreIcon.setOnClickListener(this);
		lassoIcon.setOnClickListener(this);
		zoomIcon.setOnClickListener(this);
		// One listener serves all three offset bars, so whichever bar moves sets the same single
		// EditView offset.
		OffsetSeekListener offsetSeekListener = new OffsetSeekListener();
		autoOffsetBar.setOnSeekBarChangeListener(offsetSeekListener);
		eraseOffsetBar.setOnSeekBarChangeListener(offsetSeekListener);
		lassoOffsetBar.setOnSeekBarChangeListener(offsetSeekListener);
		sizeBar.setOnSeekBarChangeListener(new RadiusSeekListener());
		thresholdBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
		insideLabel.setOnClickListener(this);
		outsideLabel.setOnClickListener(this);
	}





	@Override
	public void onClick(View v) {
		// The preview gets its picture once the import is done; until then the tools only warn.
		if (previewImage.getDrawable() == null){
			Toast.makeText(this, getResources().getString(R.string.import_img_warning), Toast.LENGTH_SHORT).show();
		}else {
			// Each tool case shows its panel, highlights its button, lets updateToolPanels hide
			// the other panels, and sets an EditView mode. The drawing tools re-enable EditView
			// touches and remove the zoom listener; zoom does the reverse.
			switch (v.getId()) {
				case R.id.iv_done:
					// The result is passed on through static fields, both here and in
					// BitmapStore, rather than through the intent. onDestroy recycles
					// finalBitmap, so the editor must not rely on it after this activity is
					// destroyed.
					finalBitmap = editView.getFinalBitmap();
					BitmapStore.originalBitmap = finalBitmap;
					openEditor();
					break;
				case R.id.iv_undo:
					// The dialog cannot be cancelled. The worker posts the undo to the UI thread,
					// sleeps 500 ms, then dismisses the dialog, so it stays up for about half a
					// second.
					final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.undoing) + "...", true);
					progressDialog.setCancelable(false);
					Thread thread = new Thread(new Runnable() {
						class UndoRunnable implements Runnable {
							@Override
							public void run() {
								editView.undo();
							}
						}

						@Override
						public void run() {
							try {
								EraserActivity.this.runOnUiThread(new UndoRunnable());
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
						}

					});
					thread.start();
					break;
				case R.id.iv_redo:
					final ProgressDialog progressDialog1 = ProgressDialog.show(this, "", getString(R.string.redoing) + "...", true);
					progressDialog1.setCancelable(false);
					Thread thread1 = new Thread(new Runnable() {
						class RedoRunnable implements Runnable {
							@Override
							public void run() {
								editView.redo();
							}
						}

						@Override
						public void run() {
							try {
								EraserActivity.this.runOnUiThread(new RedoRunnable());
								Thread.sleep(500);
							} catch (Exception e) {
								e.printStackTrace();
							}
							progressDialog1.dismiss();
						}

					});
					thread1.start();
					break;
				case R.id.iv_background:
					cycleBackground();
					break;
				case R.id.iv_auto:
					// This panel is shown here; updateToolPanels only hides the others and does
					// not show it.
					autoPanel.setVisibility(View.VISIBLE);
					resetToolButtons();
					autoButton.setBackgroundResource(R.drawable.crop_buttons1);
					updateToolPanels(R.id.iv_auto);
					editView.setTouchEnabled(true);
					canvasContainer.setOnTouchListener(null);
					editView.setMode(2);
					editView.invalidate();
					break;
				case R.id.iv_eraser:
					erasePanel.setVisibility(View.VISIBLE);
					resetToolButtons();
					eraseButton.setBackgroundResource(R.drawable.crop_buttons1);
					updateToolPanels(R.id.iv_eraser);
					editView.setTouchEnabled(true);
					canvasContainer.setOnTouchListener(null);
					editView.setMode(1);
					editView.invalidate();
					break;
				case R.id.iv_restore:
					// Restore shares the erase panel and its size bar. updateToolPanels also shows
					// the tinted preview for this tool only.
					erasePanel.setVisibility(View.VISIBLE);
					resetToolButtons();
					restoreButton.setBackgroundResource(R.drawable.crop_buttons1);
					updateToolPanels(R.id.iv_restore);
					editView.setTouchEnabled(true);
					canvasContainer.setOnTouchListener(null);
					editView.setMode(4);
					editView.invalidate();
					break;
				case R.id.iv_lasso:
					lassoPanel.setVisibility(View.VISIBLE);
					resetToolButtons();
					lassoButton.setBackgroundResource(R.drawable.crop_buttons1);
					updateToolPanels(R.id.iv_lasso);
					editView.setTouchEnabled(true);
					canvasContainer.setOnTouchListener(null);
					editView.setMode(3);
					editView.invalidate();
					break;
				case R.id.iv_zoom:
					editView.setTouchEnabled(false);
					resetToolButtons();
					zoomButton.setBackgroundResource(R.drawable.crop_buttons1);
					// A new listener is made on each zoom selection, so its gesture fields start
					// from zero.
					canvasContainer.setOnTouchListener(new ZoomTouchListener());
					updateToolPanels(R.id.iv_zoom);
					editView.setMode(0);
					editView.invalidate();
					break;
				case R.id.tv_inside:
					// The tapped label is set visible and the lasso side is passed as true for
					// inside, false for outside.
					insideLabel.setVisibility(View.VISIBLE);
					editView.setLassoInside(true);
					break;
				case R.id.tv_outside:
					outsideLabel.setVisibility(View.VISIBLE);
					editView.setLassoInside(false);
					break;
			}
		}
	}

	/**
	 * When offline the editor opens directly and the interstitial counter is left unchanged.
	 */
	private void openEditor(){
		if (NetworkReceiver.isNetworkAvailable()) {
			// interstitialCounter is a shared counter cycling through 0, 1, 2. The interstitial is
			// attempted only when it equals 2, that is, on every third "done" while online. Both
			// the close path and the failure path still open the editor.
			if (AdManager.interstitialCounter != 2) {
				startActivity(new Intent(EraserActivity.this, EditImage.class));
			} else {
				AdManager.showInterstitialAd(new AdListener() {
					@Override
					public void onAdClosed() {
						startActivity(new Intent(EraserActivity.this, EditImage.class));
					}

					@Override
					public void onAdFailedToLoad(int i) {
						startActivity(new Intent(EraserActivity.this, EditImage.class));
					}
				});
			}
			// The counter moves only after the check. Starting from 0: the first done opens
			// directly (counter 1), the second opens directly (counter 2), and the third tries the
			// interstitial (counter 3, reset to 0).
			AdManager.interstitialCounter++;
			if (AdManager.interstitialCounter > 2) {
				AdManager.interstitialCounter = 0;
			}
		}
		else{
			startActivity(new Intent(EraserActivity.this, EditImage.class));
		}
	}

	/**
	 * Stores the uri in the static currentUri and clears importFailed before the worker starts, so
	 * a failure from an earlier import does not carry over.
	 */
	private void importImage(Uri uri){
		currentUri = uri;
		importFailed = false;
		final ProgressDialog progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.importing_image),true);
		progressDialog.setCancelable(false);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// The decode is bounded by the larger view side; for example, with view bounds
					// 1080 by 1560 the bound is 1560.
					sourceBitmap=ImageUtils.getBitmapFromUri(currentUri,EraserActivity.this,viewWidth>viewHeight?viewWidth:viewHeight);
					Log.i("texting",sourceBitmap.getWidth()+" "+viewWidth+" Resizing Image "+(sourceBitmap.getWidth()>viewWidth||sourceBitmap.getHeight()>viewHeight)+" "+sourceBitmap.getHeight()+" "+viewHeight);
					// Resizes when either side exceeds the view bounds, or when both sides are
					// smaller. With bounds 1080 by 1560: 2000 by 1000 is resized (too wide), 800
					// by 1200 is resized (both smaller), and 900 by 1560 is kept because its
					// height equals the bound.
					if (sourceBitmap.getWidth()>viewWidth||sourceBitmap.getHeight()>viewHeight||(sourceBitmap.getWidth()<viewWidth&&sourceBitmap.getHeight()<viewHeight)) {
						sourceBitmap=ImageUtils.resizeBitmap(sourceBitmap,viewWidth,viewHeight);
					}
					// A null from decoding has already thrown at the log line above and gone to
					// the catch, so this check only catches a null returned by resizeBitmap.
					if(sourceBitmap==null) importFailed = true;
					// Keeps the dialog on screen for at least one second after a successful
					// decode.
					Thread.sleep(1000);
				}catch (OutOfMemoryError error){
					error.printStackTrace();
					importFailed = true;
					progressDialog.dismiss();
				} catch (Exception e){
					e.printStackTrace();
					importFailed = true;
					progressDialog.dismiss();
				}
				progressDialog.dismiss();

			}
		});
		thread.start();
		// The decision is made on dismissal, which runs on the UI thread. A failure shows a toast
		// and closes the activity; success builds the editor there, so setupEditor always runs on
		// the UI thread.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (importFailed){
					Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
					finish();
				}else {
					setupEditor();
				}
			}
		});

	}
	private void setupEditor(){
		editView.setImageBitmap(sourceBitmap);
		// makeMaskPreview also replaces the static maskShader as a side effect.
		previewImage.setImageBitmap(makeMaskPreview(sourceBitmap));
		editView.setTouchEnabled(false);
		editView.setMode(0);
		editView.invalidate();
		// These presets go through the listeners: 225 gives offset 75 (225 minus 150) and 30 gives
		// radius 32. The threshold bar acts only when a drag stops, so setting 20 here changes no
		// threshold.
		eraseOffsetBar.setProgress(225);
		sizeBar.setProgress(30);
		thresholdBar.setProgress(20);
		RelativeLayout.LayoutParams layoutParam;
		// The same params are set back at the end of the method, which asks mainParent to lay out
		// again with the new ShaderView.
		layoutParam = (RelativeLayout.LayoutParams)mainParent.getLayoutParams();
		shaderView  = new ShaderView(this);
		shaderView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainParent.addView(shaderView);
		editView.setShaderView(shaderView);
		// Clears the container and resets any zoom left on it. previewImage is added before
		// editView, so editView draws above it.
		canvasContainer.removeAllViews();
		canvasContainer.setScaleX(1.0f);
		canvasContainer.setScaleY(1.0f);
		canvasContainer.addView(previewImage);
		canvasContainer.addView(editView);
		mainParent.setLayoutParams(layoutParam);
		editView.invalidate();
		previewImage.setVisibility(View.GONE);
		// Each callback picks the active or greyed icon from the flag; updateUndoRedoButton posts
		// the change to the UI thread, so the callbacks may come from any thread.
		editView.setUndoRedoListener(new EditView.UndoRedoListener() {
			@Override
			public void onRedoChanged(boolean canRedo, int count) {
				if (canRedo)
					updateUndoRedoButton(redoLabel,count,redoIcon,R.drawable.ic_redo,canRedo);
				else updateUndoRedoButton(redoLabel,count,redoIcon,R.drawable.ic_redo_1,canRedo);
			}

			@Override
			public void onUndoChanged(boolean canUndo, int count) {
				if (canUndo)updateUndoRedoButton(undoLabel,count,undoIcon,R.drawable.ic_undo,canUndo);
				else updateUndoRedoButton(undoLabel,count,undoIcon,R.drawable.ic_undo_1,canUndo);

			}
		});
		// This relies on EditView not drawing from this exact instance later; makeMaskPreview has
		// already copied its pixels into new bitmaps.
		sourceBitmap.recycle();
	}


	/**
	 * Applies live on every change, including programmatic ones. Radius is progress plus 2, so
	 * progress 0 still gives radius 2.
	 */
	class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (editView != null) {
				editView.setRadius(progress + 2);
				editView.invalidate();
			}
		}
	}
	/**
	 * Applies only when the user lifts the finger, as progress plus 10; for example, progress 20
	 * gives threshold 30.
	 */
	class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (editView != null) {
				int value = seekBar.getProgress() + 10;
				editView.setThreshold(value);
				editView.applyThreshold();
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	}
	/**
	 * Builds two bitmaps from the import. The first is a plain copy, scaled to the view bounds and
	 * wrapped in the repeating maskShader. The second keeps the original size, with green at alpha
	 * 80 out of 255 painted over the whole canvas, transparent areas included; it is returned as
	 * the preview image.
	 */
	public Bitmap makeMaskPreview(Bitmap bitmap) {
		Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(copy);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
		copy = ImageUtils.resizeBitmap(copy, viewWidth, viewHeight);
		maskShader = new BitmapShader(copy, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		canvas = new Canvas(copy);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAlpha(80);
		canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
		canvas.drawPaint(paint);
		return copy;
	}
	/**
	 * Posts to the UI thread so it can be called from any thread; the count is shown as plain text
	 * beside the icon.
	 */
	public void updateUndoRedoButton(final TextView textView, final int count, final ImageView icon, final int imageRes, final boolean isEnabled){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				icon.setBackgroundResource(imageRes);
				icon.setEnabled(isEnabled);
				textView.setText(String.valueOf(count));
			}
		});
	}
	@Override
	protected void onDestroy() {
		if(sourceBitmap!=null){
			sourceBitmap.recycle();
			sourceBitmap=null;

		}
		if(finalBitmap!=null){
			finalBitmap.recycle();
			finalBitmap=null;
		}
		super.onDestroy();
	}
	BitmapStore resultHolder;

	/**
	 * Each step shows one backdrop scaled to the view and sets the button to the drawable the next
	 * tap will show; for example, index 1 shows tbg1, sets the icon to tbg2 and moves to 2, while
	 * index 6 shows tbg and wraps to 1. backgroundBitmap gets an unscaled decode of the same
	 * drawable. Any index outside 1 to 6 changes nothing.
	 */
	private void cycleBackground() {
		if (backgroundIndex == 1) {
			backgroundIndex = 2;
			// Clears the old bitmap from the view before the next one is decoded.
			backgroundImage.setImageBitmap(null);
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg1, viewWidth, viewHeight));
			backgroundIcon.setBackgroundResource(R.drawable.tbg2);
			backgroundBitmap = ImageUtils.decodeResource(this, R.drawable.tbg1);
		}
		else if (backgroundIndex == 2) {
			backgroundIndex = 3;
			backgroundImage.setImageBitmap(null);
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg2, viewWidth, viewHeight));
			backgroundIcon.setBackgroundResource(R.drawable.tbg3);
			backgroundBitmap = ImageUtils.decodeResource(this, R.drawable.tbg2);
		}
		else if (backgroundIndex == 3) {
			backgroundIndex = 4;
			backgroundImage.setImageBitmap(null);
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg3, viewWidth, viewHeight));
			backgroundIcon.setBackgroundResource(R.drawable.tbg4);
			backgroundBitmap = ImageUtils.decodeResource(this, R.drawable.tbg3);

		}
		else if (backgroundIndex == 4) {
			backgroundIndex = 5;
			backgroundImage.setImageBitmap(null);
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg4, viewWidth, viewHeight));
			backgroundIcon.setBackgroundResource(R.drawable.tbg5);
			backgroundBitmap = ImageUtils.decodeResource(this, R.drawable.tbg4);
		}
		else if (backgroundIndex == 5) {
			backgroundIndex = 6;
			backgroundImage.setImageBitmap(null);
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg5, viewWidth, viewHeight));
			backgroundIcon.setBackgroundResource(R.drawable.tbg);
			backgroundBitmap = ImageUtils.decodeResource(this, R.drawable.tbg5);

		}
		else if (backgroundIndex==6) {
			backgroundIndex=1;
			backgroundImage.setImageBitmap(null);
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(this, R.drawable.tbg, viewWidth, viewHeight));
			backgroundIcon.setBackgroundResource(R.drawable.tbg1);
			backgroundBitmap = ImageUtils.decodeResource(this, R.drawable.tbg);

		}
	}

	/**
	 * Each offset bar is set to EditView's offset plus 150, the inverse of OffsetSeekListener; for
	 * example, offset -20 gives progress 130. Setting it fires the listener only when the progress
	 * actually changes.
	 */
	public void updateToolPanels(int selectedButton) {
		if (selectedButton == R.id.iv_eraser) {
			eraseOffsetBar.setProgress(editView.getOffset() + 150);
			sizeBar.setVisibility(View.VISIBLE);
			lassoPanel.setVisibility(View.GONE);
			autoPanel.setVisibility(View.GONE);
			titleLabel.setText(getResources().getString(R.string.eraser));
		}
		if (selectedButton == R.id.iv_auto) {
			autoOffsetBar.setProgress(editView.getOffset() + 150);
			erasePanel.setVisibility(View.GONE);
			thresholdBar.setVisibility(View.VISIBLE);
			lassoPanel.setVisibility(View.GONE);
			titleLabel.setText(getResources().getString(R.string.auto));

		}
		if (selectedButton == R.id.iv_lasso) {
			lassoOffsetBar.setProgress(editView.getOffset() + 150);
			autoPanel.setVisibility(View.GONE);
			erasePanel.setVisibility(View.GONE);
			lassoPanel.setVisibility(View.VISIBLE);
			titleLabel.setText(getResources().getString(R.string.lasso));

		}
		if (selectedButton == R.id.iv_restore) {
			eraseOffsetBar.setProgress(editView.getOffset() + 150);
			sizeBar.setVisibility(View.VISIBLE);
			autoPanel.setVisibility(View.GONE);
			lassoPanel.setVisibility(View.GONE);
			titleLabel.setText(getResources().getString(R.string.restore));
		}
		if (selectedButton == R.id.iv_zoom) {
			lassoPanel.setVisibility(View.GONE);
			autoPanel.setVisibility(View.GONE);
			erasePanel.setVisibility(View.GONE);
			titleLabel.setText(getResources().getString(R.string.zoom));
		}
		// The tinted preview under EditView is visible only while restoring.
		if (selectedButton == R.id.iv_restore) {
			previewImage.setVisibility(View.VISIBLE);
		} else {
			previewImage.setVisibility(View.GONE);
		}
		// Every tool except zoom passes the container's current scale to EditView; for example,
		// after zooming to 2.0, choosing the eraser passes 2.0.
		if (selectedButton != R.id.iv_zoom) {
			editView.setZoomScale(canvasContainer.getScaleX());
		}
	}


	/**
	 * Maps progress to an offset by subtracting 150: progress 0 gives -150, and 225 gives 75.
	 */
	class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (editView != null) {
				int progressVal = progress - 150;
				editView.setOffset(progressVal);
				editView.invalidate();
			}
		}
	}

	/**
	 * Two fingers scale the canvas container, one finger moves it. Touch points arrive in the
	 * container's own (scaled) coordinates, so distances are multiplied by its scale.
	 */
	class ZoomTouchListener implements View.OnTouchListener {
		/**
		 * downX and downY are the finger's point in the container's own coordinates; startDist and
		 * startScale are captured when a second finger goes down.
		 */
		float downX, downY, startDist, startScale;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					downY = event.getY();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					startScale = v.getScaleX();
					// The finger spacing is converted from the container's scaled coordinates to
					// screen units by multiplying by the scale at that moment.
					startDist = spacing(event) * startScale;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// The finger left down goes on moving the container from where it is.
					int index = event.getActionIndex() == 0 ? 1 : 0;
					downX = event.getX(index);
					downY = event.getY(index);
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() > 1) {
						// Scale is startScale times the current on-screen spacing over the start
						// spacing. From scale 1 with fingers 200 apart, startDist is 200; at 300
						// apart the scale becomes 1.5. At scale 1.5, a local spacing of 210 (315
						// on screen) gives 1 × 210 × 1.5 / 200 = 1.575.
						float scale = startScale * spacing(event) * v.getScaleX() / startDist;
						v.setScaleX(scale);
						v.setScaleY(scale);
					} else {
						// The container moves with the finger, so the touch point in its own
						// coordinates returns to downX each step; downX therefore stays fixed, and
						// the local delta times the scale gives screen pixels.
						v.setTranslationX(v.getTranslationX() + (event.getX() - downX) * v.getScaleX());
						v.setTranslationY(v.getTranslationY() + (event.getY() - downY) * v.getScaleY());
					}
					break;
			}
			// Consumes every event so that the move and pointer events of the gesture keep
			// arriving.
			return true;
		}

		/**
		 * Measures only pointers 0 and 1; any further fingers are ignored.
		 */
		private float spacing(MotionEvent event) {
			return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/**
	 * Sets the default tbg backdrop, which matches backgroundIndex 1 (whose next tap shows tbg1),
	 * then reads the uri extra and starts the import.
	 */
	class InitialImageLoader implements Runnable{
		@Override
		public void run() {
			backgroundImage.setImageBitmap(ImageUtils.decodeScaledResource(EraserActivity.this, R.drawable.tbg, viewWidth, viewHeight));
			backgroundBitmap = ImageUtils.decodeResource(EraserActivity.this, R.drawable.tbg);
			sourceUri  = getIntent().getParcelableExtra("imageUri");
			importImage(sourceUri);
		}
	}

}
