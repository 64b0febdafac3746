/*
 * Builds and shows an AlertDialog whose rows come from AdsCache.appDetails, each with an icon
 * loaded by Glide and the app name. Choosing a row passes that app's package to AdOpener.open, the
 * positive button finishes the given activity and the negative one only closes the dialog.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.AdsResponse.AppDetail;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdOpener;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils.AdsCache;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.R;

/**
 * The back-press dialog: lists the cached apps, a tap opens one; Exit finishes the activity.
 */
public class ExitDialog {

    private final Activity activity;

    public ExitDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        // The adapter reads the shared AdsCache.appDetails list itself and the click handler
        // indexes that same list, so the list must not change while the dialog is open.
        ArrayAdapter<AppDetail> adapter = new ArrayAdapter<AppDetail>(activity, R.layout.exit_app_item, AdsCache.appDetails) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Recycled rows are reused; a new row is inflated only when none is passed in.
                if (view == null) {
                    view = activity.getLayoutInflater().inflate(R.layout.exit_app_item, parent, false);
                }
                AppDetail app = getItem(position);
                // Each icon is the server's base address followed by the app's icon path.
                Glide.with(activity).load("http://ads-server.example/" + app.getAppIcon())
                        .into((ImageView) view.findViewById(R.id.app_icon));
                ((TextView) view.findViewById(R.id.app_name)).setText(app.getAppName());
                return view;
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Do you want to exit?")
                .setAdapter(adapter, (dialog, which) -> AdOpener.open(activity, AdsCache.appDetails.get(which).getAppPackage()))
                .setPositiveButton("Exit", (dialog, which) -> activity.finish())
                .setNegativeButton("Cancel", null)
                .show();
    }
}
