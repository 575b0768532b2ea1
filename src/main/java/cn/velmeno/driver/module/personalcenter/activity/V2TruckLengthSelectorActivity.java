/*
 * Lets the user pick a truck type from a grid and returns the choice to the caller. initData shows
 * the loading state and fetches the list; Gson parses the response, entries described as "不限" are
 * dropped, and the rest are shown by description. Tapping a cell sets RESULT_OK with that entry's
 * description and id, then finishes; an empty or unsuccessful response shows a toast and closes.
 * When the network check fails, the loading layout becomes clickable so that a tap retries the
 * request.
 */
package cn.velmeno.driver.module.personalcenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.velmeno.driver.R;
import cn.velmeno.driver.api.ApiUrls;
import cn.velmeno.driver.base.BaseActivity;
import cn.velmeno.driver.model.TruckType;
import cn.velmeno.driver.module.http.HttpClient;
import cn.velmeno.driver.module.http.ResultCallback;
import cn.velmeno.driver.ui.LoadingLayout;
import cn.velmeno.driver.ui.MyGridView;
import cn.velmeno.driver.ui.ToastUtil;
import cn.velmeno.driver.util.NetworkUtils;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TruckLengthSelectorActivity extends BaseActivity {
	private Button backButton;

	private TextView titleView;
	private TextView hiddenView;

	MyGridView gridView;
	LoadingLayout loadingLayout;
	/**
	 * Filtered list from the last response; grid positions index straight into it.
	 */
	List<TruckType.Data.Item> truckTypes;
	@Override
	protected void initListener() {
		gridView = (MyGridView) findViewById(R.id.grid_view);
		loadingLayout=(LoadingLayout) findViewById(R.id.ll_loading_layout);
		// Retries on tap; onBefore makes the layout clickable only when no network was found.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingLayout.showLoading();
				requestTruckTypes();
			}
		});
	}

	@Override
	protected void initData() {
		loadingLayout.showLoading();
		requestTruckTypes();
	}

	/**
	 * 请求车型列表
	 */
	final void requestTruckTypes() {
		HttpClient.get(ApiUrls.getCartListUrl, new ResultCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context2,
						"系统繁忙，请稍后再试");
				loadingLayout.showContent();
			}

			@SuppressWarnings("unchecked")
			public void handleResponse(String requestParam) {
				// A null or empty body counts as no data, giving a toast and a close.
				if (requestParam != null && !"".equals(requestParam)) {
					Gson gson = new Gson();
					TruckType truckType;
					try {
						truckType = gson.fromJson(requestParam,
								TruckType.class);
						if (truckType.data.status) {
							truckTypes=truckType.data.data;

							if (truckTypes != null) {
								// Removes each "不限" entry; i-- revisits the slot the next item
								// shifted into, so for [A, 不限, B] the loop checks B at index 1
								// after the removal.
								for (int i = 0; i < truckTypes.size(); i++) {
									if ("不限".equals(truckTypes.get(i).desc)) {
										List<TruckType.Data.Item> notLimited=new ArrayList<>();
										notLimited.add(truckTypes.get(i));
										truckTypes.removeAll(notLimited);
										i--;
									}
								}
								// One map per item under the key "type", which SimpleAdapter binds
								// to tv_car_type; the list order matches truckTypes, so a clicked
								// position maps back to its item.
								List<Map<String, String>> listData = new ArrayList<>();
								for (int j = 0; j < truckTypes.size(); j++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("type", truckTypes.get(j).desc);
									listData.add(map);

								}
								SimpleAdapter simpleAdapter = new SimpleAdapter(
										context2, listData, R.layout.grid_item,
										new String[] { "type" },
										new int[] { R.id.tv_car_type });
								gridView.setAdapter(simpleAdapter);
								gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										Intent data = new Intent();
										data.putExtra("select_truck_length", truckTypes.get(position).desc);
										// The id is joined with "" so that it is sent as a string
										// extra.
										data.putExtra("select_upload_truck_length", truckTypes.get(position).id+"");
										setResult(RESULT_OK, data);
										finish();
									}
								});
							}else {
								ToastUtil.showToast(context2,
										"暂无数据");
								finish();
							}
						}else {
							ToastUtil.showToast(context2,"暂无数据");
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					ToastUtil.showToast(context2,"暂无数据");
					finish();
				}
				// Runs after every branch, including those that already called finish().
				loadingLayout.showContent();
			}

			@Override
			public boolean onBefore(Request request, Context context) {
				// Checked before the request goes out, and its result is returned as onBefore's
				// answer.
				boolean connected = NetworkUtils.isNetworkAvailable(context2);
				if (connected) {
					loadingLayout.setClickable(false);
				} else {
					loadingLayout.setClickable(true);
					ToastUtil
							.showToast(context2,"网络连接失败，请检查一下网络设置");
				}
				return connected;
			}
		}, context2);
	}

	@Override
	protected void parseIntent(Bundle bundle) {
		setContentView(cn.velmeno.driver.R.layout.lay_v2_my_truck_length);
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(cn.velmeno.driver.R.id.title_content);
		backButton = (Button) findViewById(cn.velmeno.driver.R.id.back_btn);
		hiddenView = (TextView) findViewById(cn.velmeno.driver.R.id.top_v);
		hiddenView.setVisibility(View.GONE);
		titleView.setText("车型选择");

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


}
