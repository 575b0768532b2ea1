/*
 * Shows one certificate photo slot, picks its placeholder and a type code from the launching
 * intent's "flag", lets the user choose a single image through the multi-image selector, and hands
 * the chosen path back to the caller. loadPicture reads the intent extras into fields, the click
 * handler starts the selector, and onActivityResult returns the first selected path and finishes.
 * The heading in bindTitleViews reads the title field, which only loadPicture sets. While alive
 * the activity is registered on the default EventBus and closes itself on a matching EventClose.
 */
package cn.velmeno.driver.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.event.EventClose;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UploadPicturesActivity extends BaseActivity implements View.OnClickListener {
    private ImageView firstImage, secondImage;
    private Button submitButton;
    private ArrayList<String> selectedPaths;
    /**
     * Per-certificate code from loadPicture, 10001 to 10005. It is sent to the selector as the
     * "code" extra, not used as the Android request code, which is always 100.
     */
    private int requestCode;
    private TextView titleView, tipView;
    /**
     * Values read from the launching intent; path may be null or empty when no earlier photo
     * exists, and then a blank placeholder drawable is shown instead.
     */
    private String flag, title, path;
    private Intent intent;

    @Override protected void bindImageViews() {
        firstImage = (ImageView) findViewById(R.id.upload_pictures_one_view);
        secondImage = (ImageView) findViewById(R.id.upload_pictures_two_view);
        secondImage.setOnClickListener(this);
        firstImage.setOnClickListener(this);
    }

    @Override protected void loadPicture() {
        intent = getIntent();
        flag = intent.getStringExtra("flag");
        title = intent.getStringExtra("title");
        path = intent.getStringExtra("path");
        // Comparing from the literal side keeps a null flag from throwing; a null or unknown flag
        // ends in the final else branch.
        if ("id_card".equals(flag)) {
            if (path != null && !"".equals(path)) {
                // Only the identity card preview skips Picasso's memory cache for both reading and
                // storing, so the file is always decoded from disk, and it decodes at RGB_565.
                Picasso.with(getBaseContext()).load(new File(path))
                        .placeholder(R.drawable.blank_identity_card_picture)
                        .transform(new ImageTransformer(this))
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .config(Bitmap.Config.RGB_565).into(firstImage);
            } else {
                firstImage.setImageResource(R.drawable.blank_identity_card_picture);
            }
            requestCode = 10001;
        } else if ("driver_license".equals(flag)) {
            if (path != null && !"".equals(path)) {
                Picasso.with(getBaseContext()).load(new File(path))
                        .placeholder(R.drawable.blank_driving_license_picture)
                        .transform(new ImageTransformer(this)).into(firstImage);
            } else {
                firstImage.setImageResource(R.drawable.blank_driving_license_picture);
            }
            requestCode = 10002;
        } else if ("registration".equals(flag)) {
            if (path != null && !"".equals(path)) {
                Picasso.with(getBaseContext()).load(new File(path))
                        .placeholder(R.drawable.blank_vehicle_registration_picture)
                        .transform(new ImageTransformer(this)).into(firstImage);
            } else {
                firstImage.setImageResource(R.drawable.blank_vehicle_registration_picture);
            }
            requestCode = 10003;
        } else if ("operation_certificate".equals(flag)) {
            if (path != null && !"".equals(path)) {
                Picasso.with(getBaseContext()).load(new File(path))
                        .placeholder(R.drawable.blank_operation_certificate_picture)
                        .transform(new ImageTransformer(this)).into(firstImage);
            } else {
                firstImage.setImageResource(R.drawable.blank_operation_certificate_picture);
            }
            requestCode = 10004;
        } else {
            if (path != null && !"".equals(path)) {
                Picasso.with(getBaseContext()).load(new File(path))
                        .placeholder(R.drawable.blank_driver_card_picture)
                        .transform(new ImageTransformer(this)).into(firstImage);
            } else {
                firstImage.setImageResource(R.drawable.blank_driver_card_picture);
            }
            requestCode = 10005;
        }
    }

    @Override protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload_pictures);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.upload_pictures_one_view:
                // Both image views open the same selector: single-selection mode, camera shown, at
                // most one image, tagged with this certificate's code.
                startImageSelector(true, true, 1, requestCode);
                break;
            case R.id.upload_pictures_two_view:
                startImageSelector(true, true, 1, requestCode);
                break;
        }
    }

    /**
     * The parameter shadows the requestCode field; the check is against 100, the fixed code used
     * by startImageSelector. A cancelled or failed pick leaves the activity open.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            selectedPaths = data.getStringArrayListExtra("select_result");
            Intent intent = new Intent();
            // Only the first selected path is returned, as a single string under the same
            // "select_result" key.
            intent.putExtra("select_result", selectedPaths.get(0));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void startImageSelector(boolean singleMode, boolean showCamera, final int maxSelect, int code) {
        // 0 = single selection, 1 = multiple selection
        final int mode = singleMode ? 0 : 1;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("max_select_count", maxSelect);
        intent.putExtra("select_count_mode", mode);
        intent.putExtra("certificate", true);
        intent.putExtra("code", code);
        // A non-empty earlier result is passed as "default_list" so the selector can start with it
        // preselected.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            intent.putExtra("default_list", selectedPaths);
        }
        // Must stay 100 to match the check in onActivityResult, otherwise the result is ignored.
        startActivityForResult(intent, 100);
    }

    @Override protected void bindTitleViews() {
        titleView = (TextView) findViewById(R.id.holder_title_view_text);
        submitButton = (Button) findViewById(R.id.holder_title_view_done);
        tipView = (TextView) findViewById(R.id.holder_title_view_write_hint);
        tipView.setVisibility(View.GONE);
        // An empty or missing title falls back to the generic heading.
        if (title != null && !"".equals(title)) {
            titleView.setText("上传" + title);
        } else {
            titleView.setText("上传证件照");
        }
        submitButton.setOnClickListener(new ConfirmClickListener(this));
    }

    /* 销毁事件 */
    @Override protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initLayout so the bus stops holding and calling this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread; only behavior 5011 closes
     * this screen, and other EventClose values are ignored.
     */
    public void onEventMainThread(final EventClose data) {
        if (data != null && data.getBehavior() == 5011) {
            finish();
        }
    }
}
