/*
 * Shows the cities of one province as a list and closes when the back control is tapped. The
 * province and the current city come from the launching intent. They go both to CityDao, which
 * supplies the rows, and to CityAdapter, which is built here in mode 2.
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
 * 城市列表页面（用户资料）：extras "chooseProvince"（点选的省份）和 "chooseCity"（当前城市）；
 * 点选城市后由 CityAdapter 关闭省市页面并把 "省 市" 写回 UserInfoDetailActivity。
 */
public class CityActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		String chooseProvince = getIntent().getStringExtra("chooseProvince");
		String chooseCity = getIntent().getStringExtra("chooseCity");
		ListView listView = (ListView) findViewById(R.id.listView);
		// Mode 2 marks this list as cities; ProvinceActivity builds the same adapter with mode 1
		// for provinces.
		listView.setAdapter(new CityAdapter(2, this, CityDao.getInstan(this).getCitys(chooseProvince, chooseCity),
				chooseProvince, chooseCity));
		((RelativeLayout) findViewById(R.id.back_view)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			// Called after finish() so the closing uses the right-push slide instead of the
			// default transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
}
