// Stand-in for MultiImageSelector: the same screen as the photo picker stand-in, which reads this library's extras
// ("show_camera", "max_select_count", "select_count_mode", "default_list") and returns "select_result".
package me.nereo.multi_image_selector;

import com.library.photopicker.PhotoPickerActivity;

public class MultiImageSelectorActivity extends PhotoPickerActivity {
}
