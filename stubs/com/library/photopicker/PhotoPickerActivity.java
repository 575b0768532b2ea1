// Stand-in for the photo picker library: the picker screen, built in code. It lists the preselected paths, then the
// image files under DCIM, Pictures and the app's pictures folder (newest first), and returns the checked paths under
// "select_result" (extras: "select_count_mode" 0 single / 1 multi, "max_select_count", "default_list").
package com.library.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean single = getIntent().getIntExtra("select_count_mode", 1) == 0;
        final int max = single ? 1 : getIntent().getIntExtra("max_select_count", 9);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("default_list");
        ArrayList<String> images = new ArrayList<String>();
        if (selected != null) {
            for (String path : selected) {
                if (!images.contains(path)) {
                    images.add(path);
                }
            }
        }
        for (String path : findImages()) {
            if (!images.contains(path)) {
                images.add(path);
            }
        }
        list = layout(this, single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE, images,
                v -> finishWith());
        if (selected != null) {
            for (int i = 0; i < images.size(); i++) {
                list.setItemChecked(i, selected.contains(images.get(i)));
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (single) {
                finishWith();
            } else if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
        });
    }

    private void finishWith() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", checked(list)));
        finish();
    }

    static ListView layout(Activity activity, int choiceMode, List<String> items, View.OnClickListener done) {
        ListView list = new ListView(activity);
        list.setChoiceMode(choiceMode);
        list.setAdapter(new ArrayAdapter<String>(activity, choiceMode == ListView.CHOICE_MODE_SINGLE
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, items));
        Button button = new Button(activity);
        button.setText("完成");
        button.setOnClickListener(done);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.setContentView(root);
        return list;
    }

    static ArrayList<String> checked(ListView list) {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < list.getCount(); i++) {
            if (checked != null && checked.get(i)) {
                result.add((String) list.getItemAtPosition(i));
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private List<String> findImages() {
        List<File> files = new ArrayList<File>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 0);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 0);
        collect(CameraHelper.photoDir(this), files, 0);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            if (!paths.contains(file.getAbsolutePath())) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] children = dir == null || depth > 3 ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                collect(file, out, depth + 1);
            } else if (file.length() > 0
                    && file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                out.add(file);
            }
        }
    }
}
