/*
 * Shows the province list inside ProvinceSelectorActivity and reports a tapped province through
 * EventBus. An AreaLoader started in createView posts region lists to the handler, which refills
 * the adapter. A tap posts an EventProvince with code 1, the province name and its id. The
 * activity's subscriber treats code 1 as the province step.
 */
package cn.velmeno.driver.module.cityselector;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.base.BaseFragment;
import cn.velmeno.driver.model.event.EventProvince;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ProvinceAFragment extends BaseFragment {
    ListView listView;
    ArrayList<RegionItem> items;
    CitySelectAdapter adapter;
    private AreaLoader dataLoader;
    String provinceName;
    String provinceId;

    /**
     * Both message codes replace items and the adapter rows with msg.obj; code 2 also scrolls back
     * to the first row.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // items must match the adapter, because the click listener reads the tapped
                    // row from it by position.
                    items = (ArrayList<RegionItem>) msg.obj;
                    adapter.clear();
                    adapter.addAll(items);
                    adapter.refresh();
                    break;
                case 2:
                    items = (ArrayList<RegionItem>) msg.obj;
                    adapter.clear();
                    adapter.addAll(items);
                    adapter.refresh();
                    listView.setSelection(0);
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // 被点击的省名
            provinceName = items.get(position).getName();
            provinceId = items.get(position).getId();
            EventBus.getDefault().post(
                    new EventProvince(1, provinceName, provinceId));
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_province_list,
                container, false);
        listView = (ListView) view.findViewById(R.id.cityListView);
        dataLoader = new AreaLoader(context, handler);
        // Loading starts as soon as the view is built, and the result reaches the handler, which
        // fills the adapter created below.
        dataLoader.startLoadProvinces();
        items = new ArrayList<RegionItem>();
        adapter = new CitySelectAdapter(context);
        listView.setAdapter(adapter);
        // The listener is set on every createView, because each call inflates a new list view.
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }
}
