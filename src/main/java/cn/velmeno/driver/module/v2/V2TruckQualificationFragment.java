/*
 * Lets the driver view and change the truck part of the qualification. createView fills the fields
 * from the server profile cached under "cache_profile_qualification". It then shows each photo
 * from the shared edit cache when a local file was picked, and from the server otherwise. Typing,
 * the type and length pickers and the photo pickers write into the edit cache under
 * "CacheProfileQualification" and set a per-field edited flag. Edit mode starts from the arguments
 * or the preference, and changes when a ProfileNavigator broadcast with what 1 arrives.
 */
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
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.CacheProfileQualification;
import cn.velmeno.driver.model.ProfileQualification;
import cn.velmeno.driver.module.personalcenter.activity.TruckTypeSelectorActivity;
import cn.velmeno.driver.util.cache.CacheConfigurator;
import cn.velmeno.driver.util.navigation.ProfileNavigator;

/**
 * Truck page of the qualification screen: truck type, plate, length, load, volume and the driving
 * licence, operation certificate and person-with-truck photos. Reads and writes the same caches as
 * V2PersonalQualificationFragment.
 */
public class V2TruckQualificationFragment extends BaseFragment implements View.OnClickListener {

    private TextView truckTypeText;
    private EditText cartNoEdit;
    private TextView truckLengthText;
    private EditText loadEdit;
    private EditText volumeEdit;
    private ImageView drivingLicenseImage;
    private ImageView operationCertificateImage;
    private ImageView personCartImage;
    /**
     * Read by onClick to gate every picker, and written only through setEditable.
     */
    boolean editable;

    /**
     * Registered in onCreate and removed in onDestroy, so it lives as long as the fragment rather
     * than its view. A broadcast can therefore arrive before createView, which is why setEditable
     * checks for null views.
     */
    private BroadcastReceiver navigatorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only message 1 matters on this page; any other what value, including 3, is ignored
            // here.
            if (intent.getIntExtra("what", 0) == 1) {
                // Either extra set to true turns editing on. For example, editable false with
                // certificate true still opens edit mode; both false closes it.
                setEditable(intent.getBooleanExtra("editable", false) || intent.getBooleanExtra("certificate", false));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same starting-mode rule as the personal page: the isEditEnabled argument if
        // there are arguments, else the stored preference.
        editable = V2PersonalQualificationFragment.isEditEnabled(getArguments());
        LocalBroadcastManager.getInstance(context).registerReceiver(navigatorReceiver, new IntentFilter(ProfileNavigator.ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(navigatorReceiver);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInState) {
        View view = inflater.inflate(R.layout.fragment_v2_truck_qualification, container, false);
        truckTypeText = (TextView) view.findViewById(R.id.truck_type_text);
        cartNoEdit = (EditText) view.findViewById(R.id.cart_no_edit);
        truckLengthText = (TextView) view.findViewById(R.id.truck_length_text);
        loadEdit = (EditText) view.findViewById(R.id.load_edit);
        volumeEdit = (EditText) view.findViewById(R.id.volume_edit);
        drivingLicenseImage = (ImageView) view.findViewById(R.id.driving_license_image);
        operationCertificateImage = (ImageView) view.findViewById(R.id.operation_certificate_image);
        personCartImage = (ImageView) view.findViewById(R.id.person_cart_image);
        truckTypeText.setOnClickListener(this);
        truckLengthText.setOnClickListener(this);
        drivingLicenseImage.setOnClickListener(this);
        operationCertificateImage.setOnClickListener(this);
        personCartImage.setOnClickListener(this);

        // If no profile is cached, the fields keep their layout text and the three server paths
        // stay null. showImage then falls back to a local pick or the placeholder.
        ProfileQualification profile = (ProfileQualification) CacheConfigurator.get("cache_profile_qualification");
        String drivingLicense = null;
        String operationCertificate = null;
        String personCart = null;
        if (profile != null) {
            ProfileQualification.Data data = profile.getData();
            truckTypeText.setText(data.getCart_desc());
            cartNoEdit.setText(data.getCart_no());
            // An empty length leaves the label as laid out instead of showing a bare "m"; a length
            // of "9.6" is shown as "9.6m".
            if (!TextUtils.isEmpty(data.getLength())) {
                truckLengthText.setText(data.getLength() + "m");
            }
            loadEdit.setText(data.getLoad());
            volumeEdit.setText(data.getVolume());
            drivingLicense = data.getDriving_license();
            operationCertificate = data.getOperation_certificate();
            personCart = data.getPerson_cart_image();
        }
        // Photos picked on an earlier visit win over server images, because showImage tries the
        // local path first.
        CacheProfileQualification cache = V2PersonalQualificationFragment.getEditCache();
        V2PersonalQualificationFragment.showImage(context, drivingLicenseImage, cache.getDriving_license(), drivingLicense);
        V2PersonalQualificationFragment.showImage(context, operationCertificateImage, cache.getOperation_certificate(), operationCertificate);
        V2PersonalQualificationFragment.showImage(context, personCartImage, cache.getPerson_cart_image(), personCart);

        // Watchers are added after the server values are set, so only typing marks a field edited.
        cartNoEdit.addTextChangedListener(new FieldWatcher(R.id.cart_no_edit));
        // Each watcher is told its field's layout id, which selects the cache setter it calls.
        loadEdit.addTextChangedListener(new FieldWatcher(R.id.load_edit));
        volumeEdit.addTextChangedListener(new FieldWatcher(R.id.volume_edit));
        // Applied once the edit texts exist, so the stored mode reaches the views even if a
        // broadcast changed it before createView.
        setEditable(editable);
        return view;
    }

    /**
     * Copies one text field into the edit cache and sets its edited flag.
     */
    private class FieldWatcher implements TextWatcher {
        /**
         * Layout id of the watched edit text. An id outside the three handled cases only stores
         * the cache again.
         */
        private final int fieldId;

        FieldWatcher(int fieldId) {
            this.fieldId = fieldId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            CacheProfileQualification cache = V2PersonalQualificationFragment.getEditCache();
            // Values are trimmed before storing, so " 12 " is kept as "12".
            String value = s.toString().trim();
            switch (fieldId) {
                case R.id.cart_no_edit:
                    // Only the cached plate is upper-cased; the field keeps what was typed. For
                    // example, "ab123" is stored as "AB123".
                    cache.setCart_no(value.toUpperCase());
                    cache.setEditedCartNo(true);
                    break;
                case R.id.load_edit:
                    cache.setLoad(value);
                    cache.setEditedLoad(true);
                    break;
                case R.id.volume_edit:
                    cache.setVolume(value);
                    cache.setEditedVolume(true);
                    break;
            }
            // Stores the cache again under the shared key after every change to any watched field.
            CacheConfigurator.put("CacheProfileQualification", cache);
        }
    }

    /**
     * Only the three edit texts are enabled or disabled here. The type and length labels and the
     * photos stay clickable and are gated by the editable check in onClick instead.
     */
    void setEditable(boolean editable) {
        this.editable = editable;
        // Before createView only the flag is kept; createView applies it later.
        if (cartNoEdit != null) {
            cartNoEdit.setEnabled(editable);
            loadEdit.setEnabled(editable);
            volumeEdit.setEnabled(editable);
        }
    }

    @Override
    public void onClick(View v) {
        // Pickers open only in edit mode.
        if (!editable) {
            return;
        }
        // The current local pick for each photo goes to the picker as its earlier path.
        CacheProfileQualification cache = V2PersonalQualificationFragment.getEditCache();
        switch (v.getId()) {
            case R.id.truck_type_text:
                // The request codes 10000 and 11000 are the ones onActivityResult switches on.
                // They must stay distinct from the photo codes 10003 to 10005 in this fragment.
                startActivityForResult(new Intent(context, TruckTypeSelectorActivity.class), 10 * 1000);
                break;
            case R.id.truck_length_text:
                startActivityForResult(new Intent(context, V2SelectTruckLengthActivity.class), 11 * 1000);
                break;
            case R.id.driving_license_image:
                // Flag strings go to UploadPicturesActivity unchanged; the driving licence photo
                // uses "registration".
                V2PersonalQualificationFragment.pickImage(this, "registration", cache.getDriving_license(), 10003, "行驶证照");
                break;
            case R.id.operation_certificate_image:
                V2PersonalQualificationFragment.pickImage(this, "operation_certificate", cache.getOperation_certificate(), 10004, "营运证照");
                break;
            case R.id.person_cart_image:
                V2PersonalQualificationFragment.pickImage(this, "human_truck", cache.getPerson_cart_image(), 10005, "45度人车照");
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the cache and the views as they were.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        CacheProfileQualification cache = V2PersonalQualificationFragment.getEditCache();
        switch (requestCode) {
            case 10 * 1000:
                // The label shows the chosen type's description, while the cache stores the type
                // id from a separate extra.
                truckTypeText.setText(data.getStringExtra("select_truck_type"));
                // The selector sends the type id as an int (local list) or a String (server list).
                cache.setCart_type(String.valueOf(data.getExtras().get("select_upload_truck_type")));
                // Set only after a type is actually returned, so just opening the picker does not
                // mark the type edited.
                cache.setEditedCartType(true);
                break;
            case 11 * 1000:
                // A typed length goes into other_length (the activity caps it at 25); a grid
                // choice clears it. length holds the bare number either way, so a change is seen.
                if (data.getBooleanExtra("need_other_truck_length", false)) {
                    // A typed length of "17.5" is shown as "17.5m", and "17.5" is stored as both
                    // length and other_length.
                    String otherLength = data.getStringExtra("other_truck_length");
                    truckLengthText.setText(otherLength + "m");
                    cache.setLength(otherLength);
                    cache.setOther_length(otherLength);
                    cache.setEditedOtherLength(true);
                } else {
                    truckLengthText.setText(data.getStringExtra("desc"));
                    // A grid choice such as "9.6m" is shown as given and stored as length "9.6";
                    // replace drops every "m" in the text.
                    cache.setLength(data.getStringExtra("desc").replace("m", ""));
                    cache.setOther_length(null);
                }
                // Both kinds of choice mark the length edited, but only a typed value marks
                // other_length edited.
                cache.setEditedLength(true);
                break;
            case 10003:
                // Each photo result replaces the local path and is redrawn from it, with null as
                // the server fallback.
                cache.setDriving_license(data.getStringExtra("select_result"));
                V2PersonalQualificationFragment.showImage(context, drivingLicenseImage, cache.getDriving_license(), null);
                break;
            case 10004:
                cache.setOperation_certificate(data.getStringExtra("select_result"));
                V2PersonalQualificationFragment.showImage(context, operationCertificateImage, cache.getOperation_certificate(), null);
                break;
            case 10005:
                cache.setPerson_cart_image(data.getStringExtra("select_result"));
                V2PersonalQualificationFragment.showImage(context, personCartImage, cache.getPerson_cart_image(), null);
                break;
            default:
                break;
        }
        // Runs for every result that came back RESULT_OK with data, including request codes no
        // case handles.
        CacheConfigurator.put("CacheProfileQualification", cache);
    }
}
