/*
 * Shows one certificate photo chosen by the caller and lets the user replace it through a
 * single-selection photo picker, returning the chosen file path to the caller. The caller's "flag"
 * extra selects the placeholder image and a code, "path" gives an existing file to preview, and
 * "title" forms the screen title. A tap on either image opens the picker. onActivityResult takes
 * the first path, sets it as this activity's result and finishes. The screen is registered with
 * EventBus for its lifetime and also closes when an EventClose with behavior 5011 arrives.
 */
package cn.velmeno.driver.module.personalcenter.activity;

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

import com.library.photopicker.SelectModel;
import com.library.photopicker.intent.PhotoPickerIntent;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：上传照片
 */
public class UploadPicturesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 图片
     */
    private ImageView pictureImage;
    /**
     * 添加图片
     */
    private ImageView pictureAddImage;

    /**
     * 照片类型
     */
    private String pictureType;
    /**
     * 上个界面的值
     */
    private Intent launchIntent;
    /**
     * 照片标题
     */
    private String pictureTitle;
    /**
     * 照片路径
     */
    private String picturePath;
    /**
     * 回传code
     */
    private int pictureCode;
    /**
     * 标题TextView控件
     */
    private TextView titleText;

    /**
     * 返回按钮
     */
    private Button backButton;
    /**
     * right TextView控件
     */
    private TextView rightText;

    @Override
    protected void initListener() {
        // Both image views share one click handler and open the same picker.
        pictureImage = (ImageView) findViewById(R.id.picture_image);
        pictureAddImage = (ImageView) findViewById(R.id.picture_add_image);
        pictureAddImage.setOnClickListener(this);
        pictureImage.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // All three extras may be absent; each branch below handles a null path.
        launchIntent = getIntent();
        pictureType = launchIntent.getStringExtra("flag");
        pictureTitle = launchIntent.getStringExtra("title");
        picturePath = launchIntent.getStringExtra("path");
        // Each flag maps to its own placeholder and code: id_card 10001, driver_license 10002,
        // registration 10003, operation_certificate 10004. Any other flag, or none, gets the ship
        // placeholder and 10005.
        if ("id_card".equals(pictureType)) {
            if (picturePath != null && !"".equals(picturePath)) {
                // Only this branch skips Picasso's memory cache for both reading and storing and
                // decodes the image as RGB_565.
                Picasso.with(getBaseContext()).load(new File(picturePath)).placeholder(R.drawable.default_icon_verify)
                        .transform(new SquareTransform(this)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy
                        .NO_STORE).config(Bitmap.Config.RGB_565).into(pictureImage);
            } else {
                pictureImage.setImageResource(R.drawable.default_icon_verify);
            }
            pictureCode = 10001;
        } else if ("driver_license".equals(pictureType)) {
            // A null or empty path shows the placeholder directly instead of loading a file.
            if (picturePath != null && !"".equals(picturePath)) {
                Picasso.with(getBaseContext()).load(new File(picturePath)).placeholder(R.drawable.default_icon_license)
                        .transform(new SquareTransform(this)).into(pictureImage);
            } else {
                pictureImage.setImageResource(R.drawable.default_icon_license);
            }
            pictureCode = 10002;
        } else if ("registration".equals(pictureType)) {
            if (picturePath != null && !"".equals(picturePath)) {
                Picasso.with(getBaseContext()).load(new File(picturePath)).placeholder(R.drawable.default_icon_registration)
                        .transform(new SquareTransform(this)).into(pictureImage);
            } else {
                pictureImage.setImageResource(R.drawable.default_icon_registration);
            }
            pictureCode = 10003;
        } else if ("operation_certificate".equals(pictureType)) {
            if (picturePath != null && !"".equals(picturePath)) {
                Picasso.with(getBaseContext()).load(new File(picturePath)).placeholder(R.drawable.default_icon_operate)
                        .transform(new SquareTransform(this)).into(pictureImage);
            } else {
                pictureImage.setImageResource(R.drawable.default_icon_operate);
            }
            pictureCode = 10004;
        } else {
            if (picturePath != null && !"".equals(picturePath)) {
                Picasso.with(getBaseContext()).load(new File(picturePath)).placeholder(R.drawable.default_icon_ship)
                        .transform(new SquareTransform(this)).into(pictureImage);
            } else {
                pictureImage.setImageResource(R.drawable.default_icon_ship);
            }
            pictureCode = 10005;
        }
    }

    @Override
    protected void parseIntent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload_pictures);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or
        // EventBus keeps a reference to a finished activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.picture_image:
                // 打开相册选择
                openPhotoPicker(true, true, 1, pictureCode);
                break;
            case R.id.picture_add_image:
                // 打开相册选择
                openPhotoPicker(true, true, 1, pictureCode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // 10 is the request code openPhotoPicker starts the picker with. Other codes,
                    // and any result other than RESULT_OK, are ignored.
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("select_result");
                    if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                        Intent intent = new Intent();
                        // Only the first path is returned, under "select_result", as a single
                        // String rather than a list.
                        intent.putExtra("select_result", selectedPhotos.get(0));
                        setResult(RESULT_OK, intent);
                        finish();
                        Picasso.with(getBaseContext()).load(new File(selectedPhotos.get(0))).placeholder(R.drawable.icon_pic_loading)
                                .resize(100, 100).centerCrop().into(pictureImage);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 跳转图片选择对象
     */
    private void openPhotoPicker(boolean doCrop, boolean showCamera, int maxCount, int requestCode) {
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        // Single-selection mode with the camera option shown; the result comes back to
        // onActivityResult under request code 10.
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCamera(true);
        startActivityForResult(intent, 10);
    }


    @Override
    protected void initView() {
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (Button) findViewById(R.id.back_button);
        rightText = (TextView) findViewById(R.id.right_text);
        rightText.setVisibility(View.GONE);
        // initView runs before initData, so the title is read from the intent here. A null or
        // empty title shows the generic "上传证件照".
        pictureTitle = getIntent().getStringExtra("title");
        if (pictureTitle != null && !"".equals(pictureTitle)) {
            titleText.setText("上传" + pictureTitle);
        } else {
            titleText.setText("上传证件照");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in parseIntent.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventClose eventClose){
        if(eventClose!=null){
            // Only behavior 5011 closes this screen; any other EventClose value, or null, is
            // ignored.
            if(eventClose.getBehavior()==5011){
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
