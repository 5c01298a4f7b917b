package com.norrorix.album.store.a.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import okhttp3.Call;

/**
 * Making an album the way a user does: the DIY tab's ordinary tile, eight photos from the device, a cover, an online
 * song, a template from the server, a title and a tag; the upload then stands on the server, which lists it among the
 * user's albums.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMakingTest {

	@Test
	public void albumIsMadeAndUploaded() throws Exception {
		int uid = DiyUser.register();
		DeviceMedia media = DeviceMedia.install();
		for (int i = 0; i < 8; i++) {
			media.addPhoto("DCIM/Camera", "p" + i + ".jpg", Color.rgb(30 * i, 100, 200));
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		DiyMainActivity diy = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		tap(diy, shown(diy, R.id.ordinary_view));

		// photos: the camera folder, then each photo's tick, then "next"
		PhotoMainActivity photos = (PhotoMainActivity) follow(diy);
		tap(photos, item(photos, R.id.listView, 1).findViewById(R.id.item_view));
		for (int i = 0; i < 8; i++) {
			tap(photos, item(photos, R.id.gridView, -1 - i).findViewById(R.id.choose_view));
		}
		assertEquals(8, PhotoDao.getInstan(photos).getPhotoCount());
		tap(photos, shown(photos, R.id.next_image));

		// cover: the first photo, then "next"
		CoverPhotoChooseActivity cover = (CoverPhotoChooseActivity) follow(photos);
		tap(cover, item(cover, R.id.gridView, 0).findViewById(R.id.item_view));
		tap(cover, shown(cover, R.id.bottom_view));

		// music: the first online song, then "next"
		MagicMusicActivity music = (MagicMusicActivity) follow(cover);
		tap(music, item(music, R.id.listView, 0).findViewById(R.id.itemlayout));
		tap(music, shown(music, R.id.bottom_view));

		// template: the first one the server lists, then "next"
		TemplateActivity template = (TemplateActivity) follow(music);
		tap(template, item(template, R.id.gridView, 0).findViewById(R.id.layout));
		tap(template, shown(template, R.id.bottom_view));

		// upload: title, intro, a tag, then "upload"
		final MediaUploadActivity upload = (MediaUploadActivity) follow(template);
		String title = "春游" + uid;
		((EditText) shown(upload, R.id.title_edit)).setText(title);
		((EditText) shown(upload, R.id.sharecontent_edit)).setText("西湖边");
		tap(upload, item(upload, R.id.tag_view, 0).findViewById(R.id.tagbtn));
		tap(upload, shown(upload, R.id.bottom_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return DiyData.getIntance().getBoolean(upload, "isuploadsuccess", false);
			}
		}, 30));

		// the server lists it among the user's albums (the "my albums" list's request)
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("loginuid", String.valueOf(uid));
		params.put("startrow", "0");
		params.put("querynum", "20");
		final String[] albums = new String[1];
		OkHttpUtils.get().url(Util.GetRightUrl2("ChapterQueryAction_userChapters", upload)).params(params).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
						albums[0] = e.toString();
					}

					@Override
					public void onResponse(String response) {
						albums[0] = response;
					}
				});
		AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return albums[0] != null;
			}
		}, 10);
		assertTrue(albums[0], albums[0].contains(title));
	}

	/** Taps a view as a user does: not sooner than half a second after the last tap (FastClickUtil drops those). */
	private static void tap(Activity activity, View view) throws Exception {
		Thread.sleep(600);
		view.performClick();
		AppStart.settle(1);
	}

	/** Waits for the Activity the given one starts and starts it. */
	private static Activity follow(final Activity from) throws Exception {
		assertTrue("toast " + ShadowToast.getTextOfLatestToast(), AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				if (next != null && next.getComponent() == null) {
					shadowOf(from).getNextStartedActivity();
				}
				return next != null && next.getComponent() != null;
			}
		}, 20));
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * The item at the given position (negative: counting the items that hold the view back from the end of the
	 * adapter is not meant; -1 - n means the n-th item that has its own view) of the visible list or grid with the
	 * given id, once it has items.
	 */
	private static View item(final Activity activity, final int id, final int position) throws Exception {
		final AbsListView[] list = new AbsListView[1];
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				list[0] = visible(activity.getWindow().getDecorView(), id);
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > Math.max(position, 0);
			}
		}, 20));
		if (position >= 0) {
			return list[0].getAdapter().getView(position, null, list[0]);
		}
		int n = -1 - position;
		for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
			View view = list[0].getAdapter().getView(i, null, list[0]);
			if (view.findViewById(R.id.choose_view) != null && n-- == 0) {
				return view;
			}
		}
		throw new AssertionError("no item " + (-1 - position));
	}

	/** The shown view with the given id (a screen's own one, not a hidden one of the same id in a fragment). */
	private static View shown(Activity activity, int id) {
		View view = find(activity.getWindow().getDecorView(), id);
		assertTrue(view != null);
		return view;
	}

	private static View find(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AbsListView visible(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id && view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view.getId() == id && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
				&& ((ViewGroup) view).getChildAt(0) instanceof AbsListView) {
			return (AbsListView) ((ViewGroup) view).getChildAt(0);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AbsListView found = visible(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
