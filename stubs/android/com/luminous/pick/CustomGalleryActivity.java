/*
 * Stand-in for the luminous custom gallery picker's CustomGalleryActivity (outside code that cannot
 * be had). Lists the image files (jpg, jpeg, png, gif, bmp, webp) found under the shared DCIM and
 * Pictures folders (Environment.getExternalStoragePublicDirectory), newest first, one row each
 * (the file name). Tapping a row finishes with RESULT_OK and the extra "single_path" = the file's
 * absolute path; leaving the screen finishes with RESULT_CANCELED and no data.
 */
package com.luminous.pick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CustomGalleryActivity extends Activity {
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : images) {
            names.add(f.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("single_path", images.get(position).getAbsolutePath()));
                finish();
            }
        });
        setContentView(list);
        setResult(RESULT_CANCELED);
    }

    private void collect(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            if (f.isDirectory()) {
                collect(f);
            } else if (name.matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(f);
            }
        }
    }
}
