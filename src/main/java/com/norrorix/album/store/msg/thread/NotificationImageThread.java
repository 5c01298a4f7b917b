package com.norrorix.album.store.msg.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.MessageInfo;
import com.norrorix.album.store.cache.ImageLoadUtil;
import com.norrorix.album.store.msg.NotificationHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 根据消息 对象 的头像 url 以线程形式 对应显示 显示 消息 通知
 */
public class NotificationImageThread extends Thread {

	private DisplayImageOptions options;

	private Context context;

	private MessageInfo messageInfo;

	public NotificationImageThread(Context con, MessageInfo messageinfo) {
		this.context = con;
		this.messageInfo = messageinfo;
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.mipmap.circleimage, true, true, false,
				ImageScaleType.IN_SAMPLE_INT, 0);
	}

	@Override
	public void run() {
		final Message message = Message.obtain();
		if (messageInfo.favatarimgurl.length() == 0) {
			message.obj = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.ic_logo);
			handler.sendMessage(message);
		} else {
			ImageLoader.getInstance().loadImage(messageInfo.fullfavatarimgurl,
					options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (loadedImage == null) {
								message.obj = BitmapFactory.decodeResource(
										context.getResources(),
										R.mipmap.ic_logo);
								handler.sendMessage(message);
							} else {
								message.obj = loadedImage;
								handler.sendMessage(message);
							}

						}
					});
			super.run();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NotificationHelper.getIntance().notificationMessage(context,
					messageInfo, (Bitmap) msg.obj);
		}
	};
}
