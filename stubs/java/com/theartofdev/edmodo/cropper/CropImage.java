// Stand-in for the image-cropper library: only what this app calls.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

public final class CropImage {

    static final String GUIDELINES = "guidelines";
    static final String MULTI_TOUCH = "multiTouch";
    static final String ERROR = "error";

    public static void startPickImageActivity(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 200);
    }

    /**
     * The library falls back to its camera-capture URI when data is null or comes from the camera;
     * this stub only reads data.getData().
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data.getData();
    }

    /**
     * The library decides by trying to open the URI; this stub decides from the path or authority
     * alone.
     */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        boolean external = "file".equals(uri.getScheme())
                ? uri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath())
                : "media".equals(uri.getAuthority()) || "com.android.externalstorage.documents".equals(uri.getAuthority());
        return external && context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data);
    }

    public static final class ActivityBuilder {

        private final Intent intent = new Intent();

        ActivityBuilder(Uri uri) {
            intent.setData(uri);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(GUIDELINES, guidelines == CropImageView.Guidelines.ON);
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            intent.putExtra(MULTI_TOUCH, multiTouchEnabled);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), 203);
        }
    }

    public static final class ActivityResult {

        private final Intent data;

        ActivityResult(Intent data) {
            this.data = data;
        }

        public Uri getUri() {
            return data.getData();
        }

        public Exception getError() {
            return (Exception) data.getSerializableExtra(ERROR);
        }
    }
}
