package cn.velmeno.driver.module.cityselector;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads provinces and their cities from assets/region.json on a worker thread and sends the list
 * (ArrayList&lt;RegionItem&gt;) as msg.obj to the handler: code 1 for provinces, code 2 for cities.
 * The file is an array of provinces {id, name, fullName, cities: [{id, name, fullName}]}; ids are
 * GB/T 2260 codes.
 */
public class AreaLoader {

    private static final String TAG = "AreaLoader";
    private static final String REGION_FILE = "region.json";

    private Context context;
    private Handler handler;

    public AreaLoader(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startLoadProvinces() {
        startLoad(null, 1);
    }

    public void startLoadCities(String provinceId) {
        startLoad(provinceId, 2);
    }

    /**
     * A null provinceId loads the provinces; otherwise the cities of that province. The handler
     * was created on the main thread, so the message is handled there.
     */
    private void startLoad(final String provinceId, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<RegionItem> items = new ArrayList<RegionItem>();
                try {
                    JSONArray provinces = new JSONArray(readRegionFile());
                    for (int i = 0; i < provinces.length(); i++) {
                        JSONObject province = provinces.getJSONObject(i);
                        if (provinceId == null) {
                            items.add(toItem(province));
                        } else if (provinceId.equals(province.getString("id"))) {
                            JSONArray cities = province.getJSONArray("cities");
                            for (int j = 0; j < cities.length(); j++) {
                                items.add(toItem(cities.getJSONObject(j)));
                            }
                        }
                    }
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "cannot load " + REGION_FILE, e);
                }
                handler.obtainMessage(what, items).sendToTarget();
            }
        }).start();
    }

    private String readRegionFile() throws IOException {
        InputStream in = context.getAssets().open(REGION_FILE);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static RegionItem toItem(JSONObject json) throws JSONException {
        RegionItem item = new RegionItem();
        item.setId(json.getString("id"));
        item.setName(json.getString("name"));
        item.setFullName(json.getString("fullName"));
        return item;
    }
}
