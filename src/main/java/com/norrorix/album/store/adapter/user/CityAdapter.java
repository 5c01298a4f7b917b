/*
 * List adapter for a province and city picker in which the type field decides what a row tap does.
 * With type 1 (province list), a tap counts that province's cities in CityDao. If there are none,
 * it closes the screen and hands the name to UserInfoDetailActivity. Otherwise it opens
 * CityActivity for that province. With type 2 (city list), a tap closes this screen and any
 * ProvinceActivity, then sets "province city" as the address. Rows whose ischoose is 1 use a
 * separate top layout.
 */
package com.norrorix.album.store.adapter.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.CityActivity;
import com.norrorix.album.store.a.user.ProvinceActivity;
import com.norrorix.album.store.a.user.UserInfoDetailActivity;
import com.norrorix.album.store.bean.city.CityInfo;
import com.norrorix.album.store.db.CityDao;
import com.norrorix.album.store.utils.FastClickUtil;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor.
	 */
	private ArrayList<CityInfo> list = new ArrayList<>();
	private Context context;
	private String chooseProvince;
	private String chooseCity;
	private int type;
	/**
	 * View-type values: TYPE_F is for the highlighted row with ischoose 1, and TYPE_O is for all
	 * other rows.
	 */
	private final int TYPE_F = 1;
	private final int TYPE_O = 0;
	public CityAdapter(int type, Context context,
					   ArrayList<CityInfo> list,
					   String chooseProvince,
					   String chooseCity) {
		this.type = type;
		this.context = context;
		this.list = list;
		this.chooseProvince = chooseProvince;
		this.chooseCity = chooseCity;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//由于要用到两个状态的view所以使用getViewType来调用两个不同的getView方法
	@Override
	public int getItemViewType(int position) {
		CityInfo cityInfo = list.get(position);
		// Any ischoose other than 1, including 0 or 2, uses the normal row layout.
		return cityInfo.ischoose != 1 ? TYPE_O : TYPE_F;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityInfo cityInfo = list.get(position);

		ViewHolder viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHolder();

			// Both layouts must contain address_text and item_view, since the holder reads the
			// same ids from either layout.
			if (getItemViewType(position) == TYPE_F){
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_city_item_top, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_city_item, null);
			}



			viewHodler.address_text = (TextView) convertView.findViewById(R.id.address_text);
			viewHodler.item_view  = (LinearLayout) convertView.findViewById(R.id.item_view);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}
		viewHodler.address_text.setText(cityInfo.name);
		// A fresh listener on each bind keeps the tap tied to the row's current position.
		viewHodler.item_view.setOnClickListener(new ItemOnClickListenerImpl(position));
		return convertView;
	}

	class ViewHolder {
		TextView address_text;
		LinearLayout item_view;
	}
	public class ItemOnClickListenerImpl implements View.OnClickListener{
		private int position;
		public ItemOnClickListenerImpl(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View view) {
			// Repeated rapid taps are dropped by FastClickUtil, so only one navigation runs.
			if (FastClickUtil.isFastDoubleClick()){ return; }
			CityInfo cityInfo = list.get(position);
			switch (type) {
			case 1: // 表示从省级界面进入城市界面
					// 需要查看数据库中是否存在城市数据
					// 存在就跳入城市界面
					// 不存在就关闭
				Intent intent = new Intent();
				CityDao cityDao = CityDao.getInstan(context);
				// A result of zero or less means no cities are stored under this province name.
				int districtId = cityDao.getCityCount(cityInfo.name);

				if (districtId <= 0) {// 不存在
					((Activity) context).finish();
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					// The static instance is checked for null, since that activity may no longer
					// exist.
					if (UserInfoDetailActivity.getIntance() != null) {
						UserInfoDetailActivity.getIntance().setAddress(cityInfo.name);
					}
				} else { // 存在
					intent.setClass(context, CityActivity.class);
					intent.putExtra("chooseProvince", cityInfo.name);
					// The previously chosen city is passed through unchanged.
					intent.putExtra("chooseCity", chooseCity);
					((Activity) context).startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			// The address joins the province and city with a space: "A" and "B" give "A B". A type
			// other than 1 or 2 does nothing on tap.
			case 2: // 表示从城市界面返回并设置详细地址
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				if (ProvinceActivity.getIntance() != null) {
					ProvinceActivity.getIntance().finish();
				}
				if (UserInfoDetailActivity.getIntance() != null) {
					UserInfoDetailActivity.getIntance().setAddress(
							chooseProvince + " " + cityInfo.name);
				}
				break;
			}
		}
	}
}
