/*
 * Shows RegionItem names in a list, one row per item, for the province and city pickers.
 */
package cn.velmeno.driver.module.cityselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.velmeno.driver.R;

/**
 * 省份/城市选择Adapter
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
class CitySelectAdapter extends ArrayAdapter<RegionItem> {

	LayoutInflater inflater;

	public CitySelectAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflater.inflate(R.layout.item_city_select, null);
		TextView title = (TextView) convertView.findViewById(R.id.name);
		// Each row shows only the item's short name; the id and full name stay in the RegionItem
		// for click handling.
		title.setText(getItem(position).getName());
		return convertView;
	}

	public void refresh() {
		// Callers run this after clear and addAll so the list redraws with the new contents.
		notifyDataSetChanged();
	}

}
