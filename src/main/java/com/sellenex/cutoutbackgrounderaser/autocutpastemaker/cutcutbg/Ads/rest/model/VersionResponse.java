package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model;

import com.google.gson.a.c_2;

import java.util.ArrayList;

public class VersionResponse {
    /**
     * This static flag is shared by all instances and is not filled from JSON.
     */
    public static boolean versionChecked;
    @c_2(a = "version")
    private ArrayList<VersionInfo> versions;

    public ArrayList<VersionInfo> getVersions() {
        return versions;
    }

    public static class VersionInfo {

        public int getVersionCode() {
            return versionCode;
        }

        /**
         * This is 0 when the version_code key is missing.
         */
        @c_2(a = "version_code")
        private int versionCode;
    }
}
