package cn.velmeno.driver.module.v2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.CacheProfileQualification;
import cn.velmeno.driver.model.ProfileQualification;
import cn.velmeno.driver.model.event.EventRefreshPersonalCenter;
import cn.velmeno.driver.module.personalcenter.activity.UploadPicturesActivity;
import cn.velmeno.driver.util.AppPreferences;
import cn.velmeno.driver.util.cache.CacheConfigurator;
import cn.velmeno.driver.util.navigation.ProfileNavigator;

import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Personal page of the qualification screen: real name, ID card photo and driver licence photo.
 * Shows the server profile stored under "cache_profile_qualification" and writes the user's edits
 * into the CacheProfileQualification under "CacheProfileQualification", which the host activity
 * reads on submit. The host switches edit mode through ProfileNavigator message 1.
 */
public class V2PersonalQualificationFragment extends BaseFragment implements View.OnClickListener {

    private EditText realNameEdit;
    private ImageView idCardImage;
    private ImageView driverLicenseImage;
    boolean editable;

    private BroadcastReceiver navigatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getIntExtra("what", 0);
            if (what == 1) {
                // "editable" toggles edit mode; "certificate" (profile waiting for its
                // certificates) always opens it.
                setEditable(intent.getBooleanExtra("editable", false) || intent.getBooleanExtra("certificate", false));
            } else if (what == 3) {
                // First complete submission: the personal centre reloads its completed state.
                EventBus.getDefault().post(new EventRefreshPersonalCenter(true));
            }
        }
    };

    /**
     * The edit cache shared by both qualification pages, created on first use.
     */
    static CacheProfileQualification getEditCache() {
        CacheProfileQualification cache = (CacheProfileQualification) CacheConfigurator.get("CacheProfileQualification");
        if (cache == null) {
            cache = new CacheProfileQualification();
            CacheConfigurator.put("CacheProfileQualification", cache);
        }
        return cache;
    }

    /**
     * Shows a picked local file if there is one, else the server image, else the placeholder.
     */
    static void showImage(Context context, ImageView imageView, String localPath, String serverPath) {
        if (!TextUtils.isEmpty(localPath)) {
            Picasso.with(context).load(new File(localPath)).placeholder(R.drawable.image_error).resize(100, 100).centerInside().into(imageView);
        } else if (!TextUtils.isEmpty(serverPath)) {
            Picasso.with(context).load(ApiUrls.baseUrl + serverPath).placeholder(R.drawable.image_error).resize(100, 100).centerCrop().into(imageView);
        } else {
            imageView.setImageResource(R.drawable.tailor_ico);
        }
    }

    /**
     * The starting edit mode of both pages. TestActivity adds the pages without arguments and
     * keeps the mode in the preference.
     */
    static boolean isEditEnabled(Bundle args) {
        if (args != null) {
            return args.getBoolean("isEditEnabled", false);
        }
        return AppPreferences.getInstance().getBoolean("isEditEnabled", false);
    }

    /**
     * Opens UploadPicturesActivity for one photo of either page; the photo picked before, if any,
     * goes along as "path".
     */
    static void pickImage(BaseFragment fragment, String flag, String path, int code, String title) {
        Intent intent = new Intent(fragment.context, UploadPicturesActivity.class);
        intent.putExtra("flag", flag);
        if (!TextUtils.isEmpty(path)) {
            intent.putExtra("path", path);
        }
        intent.putExtra("code", code);
        intent.putExtra("title", title);
        fragment.startActivityForResult(intent, code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editable = isEditEnabled(getArguments());
        LocalBroadcastManager.getInstance(context).registerReceiver(navigatorReceiver, new IntentFilter(ProfileNavigator.ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(navigatorReceiver);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInState) {
        View view = inflater.inflate(R.layout.fragment_v2_personal_qualification, container, false);
        realNameEdit = (EditText) view.findViewById(R.id.real_name_edit);
        idCardImage = (ImageView) view.findViewById(R.id.id_card_image);
        driverLicenseImage = (ImageView) view.findViewById(R.id.driver_license_image);
        idCardImage.setOnClickListener(this);
        driverLicenseImage.setOnClickListener(this);

        ProfileQualification profile = (ProfileQualification) CacheConfigurator.get("cache_profile_qualification");
        String idCard = null;
        String driverLicense = null;
        if (profile != null) {
            realNameEdit.setText(profile.getData().getReal_name());
            idCard = profile.getData().getId_card();
            driverLicense = profile.getData().getDriver_license();
        }
        CacheProfileQualification cache = getEditCache();
        showImage(context, idCardImage, cache.getId_card(), idCard);
        showImage(context, driverLicenseImage, cache.getDriver_license(), driverLicense);

        // Added after the server value is set, so only the user's typing marks the name edited.
        realNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                CacheProfileQualification cache = getEditCache();
                cache.setReal_name(s.toString().trim());
                cache.setEditedRealName(true);
                CacheConfigurator.put("CacheProfileQualification", cache);
            }
        });
        setEditable(editable);
        return view;
    }

    void setEditable(boolean editable) {
        this.editable = editable;
        if (realNameEdit != null) {
            realNameEdit.setEnabled(editable);
        }
    }

    @Override
    public void onClick(View v) {
        // Photos can be replaced only in edit mode.
        if (!editable) {
            return;
        }
        CacheProfileQualification cache = getEditCache();
        switch (v.getId()) {
            case R.id.id_card_image:
                pickImage(this, "id_card", cache.getId_card(), 10001, "身份证照");
                break;
            case R.id.driver_license_image:
                pickImage(this, "driver_license", cache.getDriver_license(), 10002, "驾驶证照");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        String path = data.getStringExtra("select_result");
        CacheProfileQualification cache = getEditCache();
        if (requestCode == 10001) {
            cache.setId_card(path);
            showImage(context, idCardImage, path, null);
        } else if (requestCode == 10002) {
            cache.setDriver_license(path);
            showImage(context, driverLicenseImage, path, null);
        }
        CacheConfigurator.put("CacheProfileQualification", cache);
    }
}
