package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.content.res.Resources;

import cn.velmeno.driver.R;
import cn.velmeno.driver.model.TruckDescription;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callback for the description list request. It fills the grid from the server, or from a local
 * string array when no usable data arrives.
 */
class TruckDescriptionActivity$4 extends ResultCallback {
    final TruckDescriptionActivity activity;

    TruckDescriptionActivity$4(TruckDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
		handleResponse((String) response);
    }

    @Override
    public void onError(Request request, Exception e) {
        ToastUtil.showToast(activity.context2, "系统繁忙，请稍后再试");
        // Leaving the layout clickable lets a tap retry the request.
        activity.loadingLayout.showContent();
        activity.loadingLayout.setClickable(true);
    }

    @Override
    public boolean onBefore(Request request, Context context2) {
        // When there is no network the request does not start. The layout is left clickable so a
        // tap retries.
        boolean flag = NetworkUtils.isNetworkAvailable(activity.context2);
        if (flag) {
            activity.loadingLayout.setClickable(false);
        } else {
            activity.loadingLayout.setClickable(true);
            ToastUtil.showToast(activity.context2, "网络连接失败，请检查一下网络设置");
        }
        return flag;
    }


    public void handleResponse(String response) {
        // An empty body, status false and a parse failure all show the same toast and fall through
        // to the local list.
        if (response == null || "".equals(response)) {
            ToastUtil.showToast(activity.context2, "无数据");
        } else {
            Gson gson = new Gson();
            try {
                TruckDescription description = gson.fromJson(response, TruckDescription.class);
                if (description.data.status) {
                    activity.items = description.data.data;
                } else {
                    ToastUtil.showToast(activity.context2, "无数据");
                }
            } catch (Exception e) {
                ToastUtil.showToast(activity.context2, "无数据");
            }
        }

        // This is also null when status is true but the server list is null. items is never
        // cleared, so a list from an earlier successful load is reused.
        if (activity.items == null) {
            Resources res = activity.getResources();
            activity.descriptions = res.getStringArray(R.array.truck_description);

            List<Map<String, String>> details = new ArrayList<>();
            for (int i = 0; i < activity.descriptions.length; i++) {
                Map<String, String> data = new HashMap<>();
                // Each map holds one entry keyed by the array index, so the list below keeps the
                // array order and has ids 0..n-1.
                data.put(i + "", activity.descriptions[i]);
                details.add(data);
            }

            List<cn.velmeno.driver.db.entity.TruckDescription> list = new ArrayList<>();
            for (int i = 0; i < details.size(); i++) {
                for (Map.Entry<String, String> entry : details.get(i).entrySet()) {
                    cn.velmeno.driver.db.entity.TruckDescription desc = new cn.velmeno.driver.db.entity.TruckDescription();
                    desc.setId(Integer.parseInt(entry.getKey()));
                    desc.setDescription(entry.getValue());
                    list.add(desc);
                }
            }

            activity.descAdapter = new TruckDescriptionActivity$4$1(this, activity.context2, R.layout.item_grid_radio, list);
            activity.gridView.setAdapter(activity.descAdapter);
        } else {
            activity.itemAdapter = new TruckDescriptionActivity$4$2(this, activity.context2, R.layout.item_grid_radio, activity.items);
            activity.gridView.setAdapter(activity.itemAdapter);
        }

        // Loading finished, so taps no longer trigger a reload.
        activity.loadingLayout.setClickable(false);
        activity.loadingLayout.showContent();
    }
}
