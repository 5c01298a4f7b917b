/*
 * Lists CityInfo names for a two-level location picker. With type 1 each row is a province: a tap
 * stores it, loads that province's cities from CityDao and opens CityActivity. Otherwise each row
 * is a city: a tap stores the choice, clears the earlier province and city values and closes this
 * screen and ProvinceActivity. The address string passed in is split to find the current city and
 * is forwarded to the next screen.
 */
package com.norrorix.album.store.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.CityActivity;
import com.norrorix.album.store.a.ProvinceActivity;
import com.norrorix.album.store.bean.city.CityInfo;
import com.norrorix.album.store.db.CityDao;
import com.norrorix.album.store.db.SharedPreferenceUtil;
import com.norrorix.album.store.utils.DiyData;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
	private ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
	private Activity activity;
	/**
	 * 1 means the rows are provinces; any other value means the rows are cities.
	 */
	private int type;
	private String address;

	public CityAdapter(int type, Activity activity,
			ArrayList<CityInfo> cityList, String address) {
		super();
		this.type = type;
		this.activity = activity;
		this.cityList = cityList;
		this.address = address;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Each row is inflated once and its views are cached in a ViewHolder tag, so a recycled
		// row skips the findViewById lookups.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.layout_city_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.item_layout = (RelativeLayout) convertView
					.findViewById(R.id.item_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (type == 1) {
			vh.name.setText(cityList.get(position).name.toString()
					.trim());
		} else {
			vh.name.setText(cityList.get(position).name.toString().trim());
		}
		// A new listener is set on every bind because a recycled row now stands for a different
		// position.
		vh.item_layout.setOnClickListener(new ItemclickImpl(position));
		return convertView;
	}

	class ItemclickImpl implements View.OnClickListener {
		private int position;

		public ItemclickImpl(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			String cityname = "";
			// cityname is the second space-separated token only when address has exactly two
			// tokens, so "Province City" gives "City". One token, or three or more, leave it
			// empty.
			String[] addresss = address.split(" ");
			if (addresss.length == 0) {
				cityname = "";
			} else if (addresss.length == 2) {
				cityname = addresss[1];
			}
			if (type == 1) {
				DiyData.getIntance().insertStringData(activity,
						"chooseprovince", cityList.get(position).name);
				ArrayList<CityInfo> cityInfos = CityDao.getInstan(activity)
						.getCitys(
								cityList.get(position).name, cityname);
				Intent intent = new Intent();
				intent.setClass(activity, CityActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("cityList", cityInfos);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				// provincename and cityname are cleared before choosecity and ischoosecity are
				// saved, so whoever reads them sees only the new pick.
				DiyData.getIntance().insertStringData(activity, "provincename",
						"");
				DiyData.getIntance().insertStringData(activity, "cityname", "");
				SharedPreferenceUtil.getInstance().setBooleanValue(activity,
						"ischoosecity", true);
				DiyData.getIntance().insertStringData(activity, "choosecity",
						cityList.get(position).name);
				activity.finish();
				// ProvinceActivity.intance is null once that screen is destroyed. This activity is
				// already finishing when that call runs.
				if (ProvinceActivity.intance != null) {
					ProvinceActivity.intance.finish();
				}
			}
		}
	}

	class ViewHolder {
		public TextView name;
		public RelativeLayout item_layout;
	}
}
