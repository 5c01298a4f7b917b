package com.norrorix.album.store.a.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.cache.FileCache;
import com.norrorix.album.store.db.UserDao;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** My profile: the head photo, the edited profile (with the status picked from its list) and the address picked from the city lists reach the server and UserDao. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoDetailActivityTest {

	/** Frees the ports for the backend of the tests in the other (non-native) sandbox, some of which set its store. */
	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	@Test
	public void editedProfileIsSavedOnServerAndLocally() throws Exception {
		AppStart.storage();
		final int uid = Accounts.register("secret1");
		assertTrue(uid > 0);
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("type", 1);
		UserInfoDetailActivity form = Robolectric.buildActivity(UserInfoDetailActivity.class, detail).setup().get();

		// head photo: the crop screen saves headphoto_image.png and then has this screen upload it
		Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(FileCache.getIntance().getfilepath(form) + "headphoto_image.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		form.uploadPhoto();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				String img = UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid).avatarimgurl;
				return img.length() > 0 && !img.endsWith("/");
			}
		}, 10));

		((EditText) form.findViewById(R.id.mobile_edit)).setText("13900001111");
		((EditText) form.findViewById(R.id.username_edit)).setText("Neo" + (uid % 1000));
		// status: 已婚 picked from the list the profile opens, which the screen turns back into code 1
		Thread.sleep(600);
		form.findViewById(R.id.emotion_view).performClick();
		ListView statuses = (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.listView);
		statuses.getAdapter().getView(2, null, statuses).findViewById(R.id.itemlayout).performClick();
		assertEquals("已婚", ((TextView) form.findViewById(R.id.emotion_text)).getText().toString());
		((TextView) form.findViewById(R.id.male_text)).setText("女");
		// address: province list, then the province's cities (from the city.db asset)
		Thread.sleep(600);
		form.findViewById(R.id.address_view).performClick();
		Activity provinces = Robolectric.buildActivity(ProvinceActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
		Thread.sleep(600);
		row(provinces, "浙江").performClick();
		Activity cities = Robolectric.buildActivity(CityActivity.class, shadowOf(provinces).getNextStartedActivity()).setup().get();
		Thread.sleep(600);
		row(cities, "杭州").performClick();
		assertTrue(cities.isFinishing() && provinces.isFinishing());
		assertEquals("浙江 杭州", ((TextView) form.findViewById(R.id.address_text)).getText().toString());
		((EditText) form.findViewById(R.id.usay_edit)).setText("hello");
		Thread.sleep(600);
		form.findViewById(R.id.operate_view).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid).username.equals("Neo" + (uid % 1000));
			}
		}, 10));
		assertEquals(2, UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid).male);

		// the My tab reads the profile back from the server once the local copy is gone
		UserDao.getInstan(RuntimeEnvironment.getApplication()).deleteUser(uid);
		final Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((TextView) my.findViewById(R.id.username_text)).getText().toString().equals("Neo" + (uid % 1000));
			}
		}, 10));
		assertFalse("a blank square under the name", my.findViewById(R.id.img_unicomvip).isShown());
		assertEquals("浙江 杭州", UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid).address);
		assertEquals("1", UserDao.getInstan(RuntimeEnvironment.getApplication()).readUser(uid).emstatus);
		Activity again = Robolectric.buildActivity(UserInfoDetailActivity.class, detail).setup().get();
		assertEquals("已婚", ((TextView) again.findViewById(R.id.emotion_text)).getText().toString());
	}

	@Test
	public void cropOffersNextOnlyOnceThePictureHasLoaded() throws Exception {
		Intent missing = new Intent(RuntimeEnvironment.getApplication(), UserPhotoScaleActivity.class)
				.putExtra("imgpath", "/no/such/photo.png");
		Activity crop = Robolectric.buildActivity(UserPhotoScaleActivity.class, missing).setup().get();
		AppStart.settle(2);
		assertEquals(View.GONE, crop.findViewById(R.id.operate_view).getVisibility());

		String path = RuntimeEnvironment.getApplication().getCacheDir() + "/photo.png";
		FileOutputStream out = new FileOutputStream(path);
		Crop.photo(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);// not square
		out.close();
		AppStart.storage();
		final Activity loaded = Robolectric.buildActivity(UserPhotoScaleActivity.class, new Intent(missing).putExtra("imgpath", path)).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return loaded.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE;
			}
		}, 10));
		// 裁剪: the saved head photo is the photo inside the square frame, as the screen shows it
		AppStart.settle(1);
		Bitmap screen = Crop.screen(loaded);
		Diy.press(loaded.findViewById(R.id.operate_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return loaded.isFinishing();
			}
		}, 10));
		Crop.savedAsShown(screen, BitmapFactory.decodeFile(FileCache.getIntance().getfilepath(loaded) + "headphoto_image.png"));
	}

	/** The row of a province or city list that shows the given name. */
	private static View row(Activity list, String name) {
		ListView listView = (ListView) list.findViewById(R.id.listView);
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			if (name.equals(((TextView) row.findViewById(R.id.address_text)).getText().toString())) {
				return row.findViewById(R.id.item_view);
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
