/*
 * Resolves a fixed file in the app's private files directory and writes string data to it as
 * UTF-8.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg.Ads.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdFileStorage {
    private static String getFilesDirPath(Context context){
        return context.getFilesDir().getPath();
    }

    public static File getHomeAdFile(Context context){
        return new File(getFilesDirPath(context),"HomeAdData");
    }

    /**
     * FileOutputStream truncates any existing file, so each call replaces the whole content;
     * errors are only printed, so callers get no signal that the write failed.
     */
    public static void  writeToFile(File file,String data){
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        }
    }
}
