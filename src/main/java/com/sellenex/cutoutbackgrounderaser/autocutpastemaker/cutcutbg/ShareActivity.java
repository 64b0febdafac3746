package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

// Shows the picture EditImage just saved and shares its file.
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapStore.resultBitmap);
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The newest saved file is the one EditImage wrote before opening this screen.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpeg");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(MyWork.getSavedFiles(ShareActivity.this)[0]));
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
    }
}
