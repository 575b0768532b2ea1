package cn.velmeno.driver.personalcenter;

import android.app.Activity;
import android.widget.TextView;

import com.library.photopicker.PhotoPickerActivity;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import cn.velmeno.driver.AppTest;
import cn.velmeno.driver.R;
import cn.velmeno.driver.module.cityselector.ProvinceSelectorActivity;
import cn.velmeno.driver.module.personalcenter.activity.UploadPicturesActivity;

/** Requests outside the screens, and the pickers of the personal center's screens. */
public abstract class PcBase extends AppTest {

    /** A request sent outside the screens under test (the driver's history, a sign-up on another phone). */
    static String post(String url, byte[] receipt, String... keyValues) throws IOException {
        MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (int i = 0; i < keyValues.length; i += 2) {
            form.addFormDataPart(keyValues[i], keyValues[i + 1]);
        }
        if (receipt != null) {
            form.addFormDataPart("receipt1", "r.jpg", RequestBody.create(MediaType.parse("image/jpeg"), receipt));
        }
        return new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()
                .body().string();
    }

    /** The upload screen {@code host} opened: picture tapped, photo chosen in the picker stand-in, handed back. */
    protected UploadPicturesActivity choosePhoto(Activity host, String path) throws Exception {
        return pick(host, UploadPicturesActivity.class, upload -> {
            click(upload, R.id.picture_add_image);
            pick(upload, PhotoPickerActivity.class, picker -> clickRow(photoList(picker), path));
        });
    }

    /** The province selector {@code host} opened: start province on page one, end province on page two. */
    protected void pickLine(Activity host, String from, String to) throws Exception {
        pick(host, ProvinceSelectorActivity.class, provinces(from, to));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
