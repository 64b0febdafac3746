package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model;

import com.google.gson.a.c_2;

import java.util.ArrayList;

/**
 * The annotation strings are the JSON keys. Renaming a field keeps parsing intact, but changing a
 * key string stops that field from being filled.
 */
public class AdsResponse {

    /**
     * This stays null when the key is missing from the response, so the getters may return null.
     */
    @c_2(a = "adsDetails")
    private ArrayList<AppDetail> appDetails;

    @c_2(a = "advDetail_Circle_Ads")
    private ArrayList<CircleAd> circleAds;

    public ArrayList<AppDetail> getAppDetails() {
        return appDetails;
    }

    public ArrayList<CircleAd> getCircleAds() {
        return circleAds;
    }


    /**
     * The initial values remain for any key missing from the JSON. The number and id fields have
     * no getters.
     */
    public static final class AppDetail {

        @c_2(a = "no")
        private int number = 0;

        @c_2(a = "id")
        private int appId = 1;

        @c_2(a = "app_name")
        private String appName = "";

        @c_2(a = "app_package")
        private String appPackage = "";

        @c_2(a = "app_icon")
        private String appIcon = "";

        @c_2(a = "gdc_name")
        private String gdcName = "";

        @c_2(a = "banner")
        private String banner = "";

        @c_2(a = "description")
        private String description = "";

        @c_2(a = "rating")
        private String rating = "";

        @c_2(a = "download")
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
    public static class CircleAd{

        @c_2(a = "name")
        private String name = "";

        @c_2(a = "link")
        private String link = "";

        @c_2(a = "banner")
        private String banner = "";

        @c_2(a = "icon")
        private String icon = "";

        /**
         * This field has no annotation and no getter, so here it only ever holds 1.
         */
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
