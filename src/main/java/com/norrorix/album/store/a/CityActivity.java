/*
 * Builds a city list screen from two intent extras, the serialized city list and an address
 * string. Both are handed to CityAdapter together with the mode value 2, and the back bar finishes
 * the screen.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.CityAdapter;
import com.norrorix.album.store.bean.city.CityInfo;

import java.util.ArrayList;

/**
 * 城市列表页面: lists the cities of the picked province (extras "cityList" and "address"); a tap
 * stores the city and closes this screen and ProvinceActivity.
 */
public class CityActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		RelativeLayout back_view = (RelativeLayout) findViewById(R.id.back_view);
		ListView listView = (ListView) findViewById(R.id.listView);
		String address = getIntent().getStringExtra("address");
		// The cast is unchecked, which is why onCreate suppresses the warning. If a caller leaves
		// the extra out, cityList is null and goes to the adapter that way.
		ArrayList<CityInfo> cityList = (ArrayList<CityInfo>) getIntent().getSerializableExtra("cityList");
		// The leading 2 is a mode argument that CityAdapter interprets; this screen only ever
		// passes 2.
		listView.setAdapter(new CityAdapter(2, this, cityList, address));
		back_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		}
	}
}
