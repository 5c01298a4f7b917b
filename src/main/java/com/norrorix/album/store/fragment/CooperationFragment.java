/*
 * Fetches items from the URL in the arguments and shows their cover images in a grid. Tapping a
 * cell opens TemplateClassifyActivity with that item's type and name. onCreateView reads the
 * arguments and starts the POST. The response callback refills three parallel lists, and onAfter
 * sets a new MediaGVAdapter over the image URLs. lazyLoad is empty, so loading happens once per
 * view creation.
 */
package com.norrorix.album.store.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.TemplateClassifyActivity;
import com.norrorix.album.store.adapter.video.MediaGVAdapter;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.norrorix.album.store.view.BaseFragment;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class CooperationFragment extends BaseFragment  implements AdapterView.OnItemClickListener{
	/**
	 * Fixed when the class loads, so every instance in the process shares one request tag.
	 */
	private static final String TAG =CooperationFragment.class.getSimpleName()+System.currentTimeMillis() ;
	private Context mcontext;
	private int normal_type;
	GridView gridview;
	String url;
	int loginUid;
	/**
	 * Cover image URLs, one per item, shown by the adapter.
	 */
	private ArrayList<String> list=new ArrayList<>();
	/**
	 * Item names, parallel to list.
	 */
	private ArrayList<String> mlist1=new ArrayList<>();
	/**
	 * Item type codes, parallel to list.
	 */
	private ArrayList<Integer> mlist=new ArrayList<>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mcontext = getContext();
		Bundle bundle = getArguments();
		// Arguments must be set; absent int keys read as 0.
		normal_type = bundle.getInt("type");
		url=bundle.getString("url");
		loginUid=bundle.getInt("mLoginuid",0);
		View view = inflater.inflate(R.layout.fragment_cooperation,null);
		gridview = (GridView) view.findViewById(R.id.gridview_coo);
		gridview.setOnItemClickListener(this);
		getData(url);
		return view;
	}
	
	private void getData(String url) {
		if(getActivity()==null || getActivity().isFinishing()){
			return;
		}
		OkHttpUtils.post().params(null).url(url).tag(TAG).build().execute(new StringCallback(){  
				@Override  
				    public void onResponse(String response){
					try{
						// The response can arrive after the activity is finishing; nothing is
						// touched then.
						if(getActivity()==null || getActivity().isFinishing()){
							return;
						}
						JSONObject json = new JSONObject(response);
						// Only code 1 fills the lists, anew on each fetch. The three lists grow in
						// step, one entry per item, so a grid position indexes all of them.
						if(json.getInt("code")==1){
						JSONArray jsonarray = json.getJSONArray("data");
						list.clear();mlist.clear();mlist1.clear();
						int length = jsonarray.length();
						for(int i = 0; i < length; i++ ){
							JSONObject jsonobject = jsonarray.getJSONObject(i);
							String url  = jsonobject.getString("preurl");
							String img = jsonobject.getString("faceimage");
							// E.g. preurl "img/" and faceimage "c1.png" give "img/c1.png".
							String wholeUrl = url.concat(img);
							int special_type = jsonobject.getInt("type");
							String title= jsonobject.getString("name");
							// All reads for an item happen before these adds, so a JSON error
							// leaves the three lists the same length.
							list.add(wholeUrl);
							mlist.add(special_type);
							mlist1.add(title);
						   }
						}																							
					}catch(Exception e){
					}
			}
			@Override
			 public void onError(Call call, Exception e) {
			}
			@Override	
			public void onAfter() {
				// Falls back to the application context when getContext returned null at view
				// creation.
				if(mcontext==null && getActivity()!=null){
					mcontext = getActivity().getApplicationContext();
				}
					gridview.setAdapter(new MediaGVAdapter(normal_type,mcontext, list));
				super.onAfter();
				}			
		});
	}
	
	@Override
	protected void lazyLoad() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mcontext,TemplateClassifyActivity.class); 
		intent.putExtra("loginuid", loginUid);
		// The adapter is built from list, so a grid position indexes mlist and mlist1 the same
		// way.
		intent.putExtra("type", mlist.get(position));
		intent.putExtra("normal_type", normal_type);
		intent.putExtra("name", mlist1.get(position));
		// Needed because mcontext may be an application context, which cannot start an activity
		// without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mcontext.startActivity(intent);
		
	}
}
