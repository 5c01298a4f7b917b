package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.content.Context;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.commom.UserRegisterThread;
import com.norrorix.album.store.utils.customfilter.UserRegisterCustomFilter;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Signs a fresh user up through the app's own register call, so DIY screens run as that user. */
public class DiyUser {

	public static int register() throws Exception {
		BackendServer.start();
		final Context context = Robolectric.buildActivity(Activity.class).setup().get();
		String phone = "139" + String.valueOf(System.nanoTime() % 100000000L);
		new UserRegisterThread(context, new UserRegisterCustomFilter() {
			@Override
			public void userRegisterSuccess() {
			}
		}, phone, "diy" + phone.substring(5), "e10adc3949ba59abbe56e057f20f883e").start();
		AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return DiyData.getIntance().getIntegerData(context, "loginuid", 0) != 0;
			}
		}, 10);
		return DiyData.getIntance().getIntegerData(context, "loginuid", 0);
	}
}
