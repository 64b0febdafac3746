/*
 * Turns an ad's link into a view intent and starts it.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdOpener {

    /**
     * Opens a web link in the browser, or a package name on its store page.
     */
    public static void open(Context context, String link) {
        Intent intent;
        // Covers both http and https links.
        if (link.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
            // When no installed app handles the market scheme, the same intent is pointed at the
            // store's web page instead.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + link));
            }
        }
        context.startActivity(intent);
    }
}
