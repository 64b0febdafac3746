/*
 * Builds its list once in onCreate from getSavedFiles, showing a small thumbnail and the name of
 * each file, and hands a tapped file to an external viewer as a file uri. ShareActivity also reads
 * getSavedFiles and takes its first entry as the newest picture.
 */
package com.sellenex.cutoutbackgrounderaser.autocutpastemaker.cutcutbg;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

// Lists the pictures saved under /sdcard/<app_name>/, newest first.
public class MyWork extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        // Lets the viewer be handed a file:// uri, as EditImage does.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Read once, so the list does not refresh while the screen stays open.
        final File[] files = getSavedFiles(this);
        ListView workList = findViewById(R.id.work_list);
        workList.setEmptyView(findViewById(R.id.empty_text));
        workList.setAdapter(new ArrayAdapter<File>(this, R.layout.item_my_work, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when the list recycles them. The thumbnail is decoded again on
                // each call, at about 200 pixels on its longer side, and a file that cannot be
                // decoded leaves the image empty.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_my_work, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.work_thumb)).setImageBitmap(
                        ImageUtils.getBitmapFromUri(Uri.fromFile(files[position]), MyWork.this, 200));
                ((TextView) convertView.findViewById(R.id.work_name)).setText(files[position].getName());
                return convertView;
            }
        });
        workList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(files[position]), "image/*");
                startActivity(intent);
            }
        });
    }

    // Newest first; empty when nothing was saved yet.
    static File[] getSavedFiles(Context context) {
        // listFiles returns every entry, whatever its type, and null when the folder is missing or
        // cannot be read.
        File[] files = new File("/sdcard/" + context.getString(R.string.app_name)).listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the later time first. Equal times keep their listed
                // order, since sorts of objects are stable.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return files;
    }
}
