// Stand-in for the photo picker library: the preview screen, built in code. It lists the given paths ("photo_paths",
// scrolled to "current_item"), all checked; unchecking drops one; the done button returns the rest under "preview_result".
package com.library.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class PhotoPreviewActivity extends Activity {
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> paths = getIntent().getStringArrayListExtra("photo_paths");
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        list = PhotoPickerActivity.layout(this, ListView.CHOICE_MODE_MULTIPLE, paths, v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("preview_result", PhotoPickerActivity.checked(list)));
            finish();
        });
        for (int i = 0; i < paths.size(); i++) {
            list.setItemChecked(i, true);
        }
        list.setSelection(getIntent().getIntExtra("current_item", 0));
    }
}
