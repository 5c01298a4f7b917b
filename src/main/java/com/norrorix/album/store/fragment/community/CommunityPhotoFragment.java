/*
 * Shows one image in a ZoomImageView, taking its path from the "imgpath" argument and loading it
 * through the Universal Image Loader once the view exists and the fragment is visible.
 */
package com.norrorix.album.store.fragment.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.album.store.R;
import com.norrorix.album.store.view.BaseFragment;
import com.norrorix.album.store.view.ZoomImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class CommunityPhotoFragment extends BaseFragment {
	private View view;
	/**
	 * Set once the view is built; lazyLoad waits for it.
	 */
	public boolean isPrepared;
	public String imgpath;
	private ZoomImageView imageView;
	@Override
	protected void lazyLoad() {
		// isVisible is inherited from BaseFragment; the image loads only while the activity is
		// alive.
		if (isPrepared && isVisible && getActivity() != null
				&& !getActivity().isFinishing()) {
			ImageLoader.getInstance().displayImage(imgpath, imageView,
					new SimpleImageLoadImpl());
		}
	}
	private void getIntentData() {
		// Needs arguments with "imgpath"; a null getArguments() throws here.
		imgpath=getArguments().getString("imgpath");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			getIntentData();
			isPrepared = true;
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_community_photoscale, null);
			imageView=(ZoomImageView) view.findViewById(R.id.zoom_image);
			lazyLoad();
		}else {
			// A View can have only one parent, so the cached view is detached before it is
			// returned.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	/**
	 * 图片下载监听事件
	 */
	class SimpleImageLoadImpl extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Sets the bitmap on the fragment's imageView field, then lets the base listener run.
			imageView.setImageBitmap(loadedImage);
			super.onLoadingComplete(imageUri, view, loadedImage);
		}
	}
}
