/*
 * Gson model whose "version" array lists version codes from the server, plus a static flag shared
 * by the whole process.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VersionResponse {
    /**
     * Static, so the value is process-wide and not part of any parsed response.
     */
    public static boolean versionChecked;
    @SerializedName("version")
    private ArrayList<VersionInfo> versions;

    public ArrayList<VersionInfo> getVersions() {
        return versions;
    }

    public static class VersionInfo {

        public int getVersionCode() {
            return versionCode;
        }

        @SerializedName("version_code")
        private int versionCode;
    }
}
