/*
 * Gson mapping for the ads payload: two top-level JSON arrays become lists of AppDetail and
 * CircleAd entries, read through getters. Each field's serialized name gives its JSON key, and the
 * initialised defaults keep entry fields non-null when a key is missing.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsResponse {

    /**
     * The JSON key differs from the field name, so renaming the field is harmless but changing the
     * annotation breaks parsing; the list stays null if the key is absent.
     */
    @SerializedName("adsDetails")
    private ArrayList<AppDetail> appDetails;

    @SerializedName("advDetail_Circle_Ads")
    private ArrayList<CircleAd> circleAds;

    public ArrayList<AppDetail> getAppDetails() {
        return appDetails;
    }

    public ArrayList<CircleAd> getCircleAds() {
        return circleAds;
    }


    /**
     * Gson builds entries through the implicit no-arg constructor, so a missing key keeps the
     * empty-string or numeric default instead of null.
     */
    public static final class AppDetail {

        @SerializedName("no")
        private int number = 0;

        @SerializedName("id")
        private int appId = 1;

        @SerializedName("app_name")
        private String appName = "";

        @SerializedName("app_package")
        private String appPackage = "";

        @SerializedName("app_icon")
        private String appIcon = "";

        @SerializedName("gdc_name")
        private String gdcName = "";

        @SerializedName("banner")
        private String banner = "";

        @SerializedName("description")
        private String description = "";

        @SerializedName("rating")
        private String rating = "";

        @SerializedName("download")
        private String download = "";

        public String getAppName() {
            return appName;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public String getBanner() {
            return banner;
        }

        public String getDescription() {
            return description;
        }

        public String getRating() {
            return rating;
        }

        public String getDownload() {
            return download;
        }



    }
    /**
     * Same default rule as AppDetail: missing name, link, banner or icon keys leave empty strings.
     */
    public static class CircleAd{

        @SerializedName("name")
        private String name = "";

        @SerializedName("link")
        private String link = "";

        @SerializedName("banner")
        private String banner = "";

        @SerializedName("icon")
        private String icon = "";

        private int enabled = 1;


        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        public String getIcon() {
            return icon;
        }
    }
}
