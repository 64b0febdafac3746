/*
 * Process-wide static holders for parsed ad data; both start null and stay so until other code
 * assigns them.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils;

import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.AdsResponse;
import com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model.AdsResponse.AppDetail;

import java.util.ArrayList;

public class AdsCache {
    public static AdsResponse adsResponse;
    public static ArrayList<AppDetail> appDetails;
}
