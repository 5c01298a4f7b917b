/*
 * Lists provinces with the current one first and closes when the back control is tapped. The
 * current address text from the intent is split on a space, and a missing part becomes an empty
 * string. While the page is alive, its instance is published through getIntance so other code can
 * reach it.
 */
package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.user.CityAdapter;
import com.norrorix.album.store.db.CityDao;

/**
 * 省份列表页面（用户资料）：extra "address" 为当前地址 "省 市"，当前省份排在最前；
 * 点选后由 CityAdapter 进入城市列表或直接写回 UserInfoDetailActivity。
 */
public class ProvinceActivity extends Activity implements View.OnClickListener {

	private static ProvinceActivity intance;

	public static ProvinceActivity getIntance() {
		return intance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		intance = this;

		// Example: "Guangdong Shenzhen" gives province "Guangdong" and city "Shenzhen", while
		// "Guangdong" alone gives the city "".
		String[] address = getIntent().getStringExtra("address").split(" ");
		String chooseProvince = address.length > 0 ? address[0] : "";
		String chooseCity = address.length > 1 ? address[1] : "";
		ListView listView = (ListView) findViewById(R.id.listView);
		// Mode 1 marks this list as provinces, and the current city is passed along so it can be
		// carried into the city step.
		listView.setAdapter(new CityAdapter(1, this, CityDao.getInstan(this).getProvinces(chooseProvince),
				chooseProvince, chooseCity));
		((RelativeLayout) findViewById(R.id.back_view)).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared reference only if it still points to this instance. A newer
		// ProvinceActivity created before this one is destroyed therefore keeps its registration.
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}
