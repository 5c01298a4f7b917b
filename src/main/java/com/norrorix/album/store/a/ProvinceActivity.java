/*
 * Lists the provinces passed in the intent through CityAdapter in mode 1, and shows a shortcut row
 * for a province name stored earlier. Tapping that row splits the address extra into province and
 * city, stores the province, loads the matching cities from CityDao and opens CityActivity with
 * them and the address. The static intance field exposes the live instance to other code and is
 * cleared on destroy.
 */
package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.CityAdapter;
import com.norrorix.album.store.bean.city.CityInfo;
import com.norrorix.album.store.db.CityDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.view.CityListView;

import java.util.ArrayList;

/**
 * 省份列表页面
 */
public class ProvinceActivity extends Activity implements View.OnClickListener{

	/**
	 * Set to the most recently created instance and cleared when that instance is destroyed.
	 */
	public static ProvinceActivity intance;
	
	private TextView back_text,
	                 title_text,
	                 haschooseprovincetext;
	
	private CityAdapter adapter;
	
	private RelativeLayout back_view,
	                       haschooselayout;
	
	private DiyData diyData;
	
	private CityListView listView;
	private ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
	
	private String address = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provice);
        
		intance = this;
		diyData = new DiyData();
		
		initUI();
		addEventListener();
		showUI();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so destroying an older instance
		// doesn't null out a newer one.
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}

	
	void showUI(){
		address = getIntent().getStringExtra("address");
		// The extra must hold an ArrayList of CityInfo; the cast is unchecked.
		cityList = (ArrayList<CityInfo>) getIntent().getSerializableExtra("cityList");
		adapter = new CityAdapter(1, ProvinceActivity.this, cityList,address);
		listView.setAdapter(adapter);
	}
	
	void initUI(){
		
		haschooseprovincetext = (TextView) findViewById(R.id.haschooseprovincetext);
		haschooselayout = (RelativeLayout) findViewById(R.id.haschooselayout);
		
		
		// The shortcut row stays visible only when a non-empty name is stored under
		// "provincename".
		String haschooseprovince = diyData.getStringData(ProvinceActivity.this, "provincename", ""); 
		if(haschooseprovince.length() == 0){
			haschooselayout.setVisibility(View.GONE);
		}else{
			haschooseprovincetext.setText(haschooseprovince);
		}
		
		listView = (CityListView) findViewById(R.id.listView);
		
		
		back_view = (RelativeLayout) findViewById(R.id.back_view);
		title_text = (TextView) findViewById(R.id.title_text);
		back_text = (TextView) findViewById(R.id.back_textView);
		
		title_text.setText(getResources().getString(R.string.provincechoose));
		back_text.setText(getIntent().getStringExtra("curintanceName"));
	}
	
	void addEventListener(){
		haschooselayout.setOnClickListener(ProvinceActivity.this);
		back_view.setOnClickListener(ProvinceActivity.this);
	}
	
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_view:
			finish();
			break;
		case R.id.haschooselayout:
			// address is "province city", separated by a space
			String provincename = "";
			String cityname = "";
			// "A B" gives province A and city B; "A" gives province A and an empty city; an
			// address of only spaces gives an empty array and both stay empty.
			String[] addresss = address.split(" ");
			if(addresss.length == 0){
				provincename = "";
				cityname = "";
			}else if(addresss.length == 1){
				provincename = addresss[0];
			}else{
				provincename = addresss[0];
				cityname = addresss[1];
			}
			
			// Stored under "chooseprovince", a different key from the "provincename" read in
			// initUI.
			DiyData.getIntance().insertStringData(ProvinceActivity.this, "chooseprovince", provincename);
			ArrayList<CityInfo> cityInfos = CityDao.getInstan(this).getCitys(provincename,cityname);
			
			Intent intent = new Intent();
			intent.setClass(ProvinceActivity.this, CityActivity.class);
			
			intent.putExtra("address", address);
			intent.putExtra("cityList", cityInfos);
			
			startActivity(intent);
			// Runs after startActivity so the slide-in animation applies to this transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
			break;
		default:
			break;
		}
	}
	
	

}
