// Stand-in for the image-cropper library: the crop screen, built in code.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Bitmap bitmap = null;
        Exception error = null;
        try {
            InputStream in = getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            error = e;
        }
        if (bitmap == null) {
            // A source that cannot be decoded ends the screen at once from onCreate; the library
            // loads the image in the background and reports the error later.
            finish(204, null, error != null ? error : new IOException("Not a picture: " + source));
            return;
        }
        cropImageView = new CropImageView(this);
        cropImageView.bitmap = bitmap;
        cropImageView.guidelines = getIntent().getBooleanExtra(CropImage.GUIDELINES, false);
        cropImageView.multiTouch = getIntent().getBooleanExtra(CropImage.MULTI_TOUCH, false);

        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Writes PNG at quality 100, where the library by default writes JPEG at
                    // quality 90.
                    File file = File.createTempFile("cropped", ".png", getCacheDir());
                    OutputStream out = new FileOutputStream(file);
                    cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    finish(RESULT_OK, Uri.fromFile(file), null);
                } catch (IOException e) {
                    finish(204, null, e);
                }
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(-1, 0, 1));
        layout.addView(cropButton);
        setContentView(layout);
    }

    private void finish(int resultCode, Uri uri, Exception error) {
        // The result travels as the data URI plus an error extra, where the library wraps it in a
        // parcelable result extra.
        setResult(resultCode, new Intent().setData(uri).putExtra(CropImage.ERROR, error));
        finish();
    }
}
