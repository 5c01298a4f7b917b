package com.norrorix.album.store.a.diy;

import static com.norrorix.album.store.a.diy.Diy.drawn;
import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static com.norrorix.album.store.a.diy.Diy.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.a.diy.media.SpecialTemplateActivity;
import com.norrorix.album.store.a.diy.media.photo.MediaAllPhotoMainActivity;
import com.norrorix.album.store.a.group.SocialPhotoMainActivity;
import com.norrorix.album.store.a.user.MyActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.display.DisplayPSActivity;
import com.norrorix.album.store.myui.diy.ControlPSActivity;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.fileutil.FileHelper;
import com.norrorix.album.store.utils.okhttp.OkHttpUtils;
import com.norrorix.album.store.utils.okhttp.callback.StringCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.cocos2dx.lib.ResizeLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import backend.Api;
import backend.BackendServer;
import backend.Store;
import okhttp3.Call;

/**
 * Making an album the way a user does: the DIY tab's ordinary tile, eight photos from the device, a cover, an online
 * song, a template from the server, a title and a tag; after the upload the server lists it among the user's albums,
 * beside one made before it from the same template, and its info dialog (我的相册 → 更多 → 修改作品信息) makes it private.
 * In a template's editor, 背景 replaces the scene's background with a photo from the device. A multi-scene template album
 * is not uploaded while a photo slot still holds the template's picture; once a finger fills the slot with a photo,
 * "finish" goes on to the upload. Texts cleared on the captions screen are still asked about on back after the phone turns.
 * In a photo's editor, the text box panel hides the edit panel opened before it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMakingTest {

	@Test
	public void albumIsMadeAndUploaded() throws Exception {
		AppStart.storage();
		int uid = Diy.register();
		DeviceMedia media = DeviceMedia.install();
		for (int i = 0; i < 8; i++) {
			media.addPhoto("DCIM/Camera", "p" + i + ".jpg", Color.rgb(30 * i, 100, 200));
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		String title = "春游" + uid, other = "山间" + uid;// two albums from the same template, one after the other (重新制作相册 between)
		press(shown(make(other), R.id.bottom_view));
		final Activity upload = make(title);

		// the server lists both among the user's albums (the request of the "my albums" list)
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
		}, 30);
		assertTrue(albums[0], albums[0].contains(title) && albums[0].contains(other));

		// another user likes it and comments on it: its 我的相册 row shows the liker's picture (and 更多) and the comment
		Store store = BackendServer.start().store;
		int cid = Store.num(store.one("chapter", "uid", uid, "title", title), "chapterid");
		store.add("support", JsonParser.parseString("{uid:1002,chapterid:" + cid + "}").getAsJsonObject());
		store.add("comment", JsonParser.parseString("{uid:1002,touid:0,content:'真美',addtime:'2024-05-01 10:00:00',chapterid:" + cid + "}").getAsJsonObject());

		// 我的相册 → 更多 → 修改作品信息: a tap on 不公开 makes the album private
		Activity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		press(shown(my, R.id.mv_view));
		Activity mine = follow(my);
		final AbsListView list = (AbsListView) shown(mine, R.id.listView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.morelayout) != null;
			}
		}, 30));
		View row = list.getChildAt(0);
		assertEquals("我的相册's row: liker pictures (and 更多), comments", "2 1", ((ViewGroup) row.findViewById(R.id.pralayout)).getChildCount() + " " + ((ViewGroup) row.findViewById(R.id.commentlayout)).getChildCount());
		// the liker's picture is user 1002's own, as the loader fetched it from the server, not the default
		final String mei = Api.USERIMG + "1002/" + Store.str(store.byId("user", 1002), "avatarimgurl");
		assertTrue("我的相册's row: the liker's own picture", AppStart.idleUntil(() -> {
			Drawable liker = ((ImageView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.pralayout)).getChildAt(0).findViewById(R.id.praimage)).getDrawable();
			return liker instanceof BitmapDrawable && MemoryCacheUtils.findCachedBitmapsForImageUri(mei, ImageLoader.getInstance().getMemoryCache()).contains(((BitmapDrawable) liker).getBitmap());
		}, 10));
		press(list.getChildAt(0).findViewById(R.id.morelayout));
		press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.changechapter_text));
		assertEquals(0, DiyHelper.getIntance().getIsOpen(mine));
		press(ShadowDialog.getLatestDialog().findViewById(R.id.noopenlayout));
		assertEquals(1, DiyHelper.getIntance().getIsOpen(mine));
	}

	/** Makes an album as a user does, from the DIY tab to its upload, under the given title. */
	private static Activity make(String title) throws Exception {
		Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		tap(shown(screen, R.id.ordinary_view));

		screen = follow(screen);// photos: the camera folder (after the "take a photo" row), eight ticks, "next"
		tap(item(screen, R.id.listView, 1, 0).findViewById(R.id.item_view));
		press(drawn(screen, R.id.gridView, R.id.choose_view).findViewById(R.id.choose_view));// a finger on the first photo drawn
		for (int i = 1; i < 8; i++) {
			tap(item(screen, R.id.gridView, -1 - i, R.id.choose_view).findViewById(R.id.choose_view));
		}
		assertEquals(8, PhotoDao.getInstan(screen).getPhotoCount());
		tap(shown(screen, R.id.next_image));

		screen = follow(screen);// cover: the first photo, "next"
		tap(item(screen, R.id.gridView, 0, 0).findViewById(R.id.item_view));
		tap(shown(screen, R.id.bottom_view));

		screen = follow(screen);// music: the first online song, "next"
		tap(item(screen, R.id.listView, 0, 0).findViewById(R.id.itemlayout));
		tap(shown(screen, R.id.bottom_view));

		screen = follow(screen);// template: the first one the server lists, "next"
		tap(item(screen, R.id.gridView, 0, 0).findViewById(R.id.layout));
		tap(shown(screen, R.id.bottom_view));

		Activity upload = follow(screen);// title, intro, a tag, "upload"
		((EditText) shown(upload, R.id.title_edit)).setText(title);
		((EditText) shown(upload, R.id.sharecontent_edit)).setText("西湖边");
		tap(item(upload, R.id.tag_view, 0, 0).findViewById(R.id.tagbtn));
		press(shown(upload, R.id.bottom_view));
		uploaded(upload);
		return upload;
	}

	@Test
	public void rebuiltTemplateScreenStillAsksForATemplate() throws Exception {
		AppStart.storage();
		Diy.register();
		ActivityController<TemplateActivity> screen = Robolectric.buildActivity(TemplateActivity.class).setup();
		item(screen.get(), R.id.gridView, 0, 0);// the templates are listed, none chosen
		screen.recreate();
		tap(shown(screen.get(), R.id.bottom_view));
		assertEquals(screen.get().getString(R.string.jm_choose_template_str), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textsClearedBeforeARotationStillAskOnBack() throws Exception {
		AppStart.storage();
		ActivityController<TextEditingActivity> text = Robolectric.buildActivity(TextEditingActivity.class).setup();
		press(shown(text.get(), R.id.clear_text));// 清空, 确定: not yet written into the template
		press(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		assertTrue(AppStart.idleUntil(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast()), 30));
		text.recreate();// the phone turned
		press(shown(text.get(), R.id.back_view));
		assertFalse(text.get().isFinishing());
		assertEquals("确定要退出吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	/** 春日's editor (the extras its tile gives, TemplateClassifyActivity), its one scene fetched already with these lines. */
	private static Activity editor(String datas) throws Exception {
		BackendServer.start();
		AppStart.storage();
		File temp = new File(ConstansInfo.getTEMP_FILE(RuntimeEnvironment.getApplication()));
		temp.mkdirs();
		FileHelper.getIntance().write("{datas:[" + datas + "]}", new File(temp, "s1.so"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialTemplateActivity.class).putExtra("normal_type", 1)
				.putExtra("preurl", Api.IMG + "moban/t1").putExtra("fileurl", Api.IMG + "moban/t1/101.so").putExtra("sceneindex", "101");
		return Robolectric.buildActivity(SpecialTemplateActivity.class, intent).setup().get();
	}

	@Test
	public void aLongSceneScrolledDownAndBackShowsItsFirstText() throws Exception {
		StringBuilder datas = new StringBuilder("{imagetext:1,text:'第1句',iscanreplace:0,imagepath:''}");
		for (int i = 2; i <= 8; i++) {
			datas.append(",{imagetext:1,text:'第" + i + "句',iscanreplace:0,imagepath:''}");
		}
		Activity template = editor(datas.toString());
		final ListView lines = (ListView) shown(template, R.id.listview_template);
		assertTrue(AppStart.idleUntil(() -> lines.getChildCount() > 0, 30));
		View window = template.getWindow().getDecorView();
		int top = Diy.top(lines), h = lines.getHeight();
		for (int i = 0; i < 20 && lines.getLastVisiblePosition() < 7; i++) {// a finger's strokes up to the last line
			Diy.swipe(window, 160, top + h - 4, h - 8, 20);
			AppStart.settle(0);
		}
		assertEquals(7, lines.getLastVisiblePosition());
		for (int i = 0; i < 20 && lines.getFirstVisiblePosition() > 0; i++) {// and down to the first
			Diy.swipe(window, 160, top + 4, 8 - h, 20);
			AppStart.settle(0);
		}
		assertEquals(0, lines.getFirstVisiblePosition());
		assertEquals("第1句", ((TextView) lines.getChildAt(0).findViewById(R.id.text_text)).getText().toString());
	}

	@Test
	public void aTextTypedInOneOfTwoEmptyLinesFillsThatLineOnly() throws Exception {
		Activity template = editor("{imagetext:1,text:'',iscanreplace:0,imagepath:''},{imagetext:1,text:'',iscanreplace:0,imagepath:''}");
		final ListView lines = (ListView) shown(template, R.id.listview_template);
		assertTrue(AppStart.idleUntil(() -> lines.getChildCount() == 2, 30));
		((EditText) lines.getChildAt(0).findViewById(R.id.text_text)).setText("西湖");
		press(shown(template, R.id.btn_playall));// 预览 writes the texts into the scene
		String scene = FileHelper.getIntance().readFile(new File(ConstansInfo.getTEMP_FILE(template), "s1.so"));
		assertTrue(scene, scene.contains("\"text\":\"西湖\"") && scene.contains("\"text\":\"\""));
	}

	@Test
	public void photosPickedStayWhenTheExitIsCancelled() throws Exception {
		AppStart.storage();
		DeviceMedia.install().addPhoto("DCIM/Camera", "p.jpg", Color.RED);
		// 替换全部图片 in a template's editor, a template's photos, a circle post's photos
		for (Class<? extends Activity> screen : Arrays.asList(MediaAllPhotoMainActivity.class, PhotoMainActivity.class, SocialPhotoMainActivity.class)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("photocount", 1).putExtra("isFirstChoose", true);
			Activity all = Robolectric.buildActivity(screen, intent).setup().get();
			tap(item(all, R.id.listView, 1, 0).findViewById(R.id.item_view));
			press(drawn(all, R.id.gridView, R.id.choose_view).findViewById(R.id.choose_view));
			press(shown(all, R.id.back_view));// to the folders
			press(shown(all, R.id.back_view));// 确定要退出吗? 取消
			press(ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn));
			assertEquals(screen.getSimpleName(), 1, PhotoDao.getInstan(all).getPhotoCount());
			assertFalse(all.isFinishing());
		}
	}

	@Test
	public void aPhotosOtherPanelHidesItsEditPanel() throws Exception {
		AppStart.storage();
		// a photo's editor as DisplayThread opens it; in a scene that clips, the engine lays its panel over the screen
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayPSActivity.class)
				.putExtra("photopath", ConstansInfo.getDIY_FILE(RuntimeEnvironment.getApplication()) + "p.jpg").putExtra("filename", "p.jpg");
		Activity editor = Robolectric.buildActivity(DisplayPSActivity.class, intent).setup().get();
		boolean clip = ConstansInfo.isNeedClip();
		ConstansInfo.setNeedClip(true);
		try {
			ControlPSActivity.getIntance((ResizeLayout) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0), editor, editor.getResources().getDisplayMetrics());
			tap(editor.findViewById(16));// 编辑
			assertEquals(View.VISIBLE, editor.findViewById(R.id.editLayout).getVisibility());
			tap(editor.findViewById(12));// 文本框
			assertEquals(View.GONE, editor.findViewById(R.id.editLayout).getVisibility());
		} finally {
			ControlPSActivity.intance = null;
			ConstansInfo.setNeedClip(clip);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// real pictures, as the app started shows them
	public void templateAlbumGoesOnOnceItsSlotIsFilled() throws Exception {
		AppStart.storage();
		Diy.register();
		DeviceMedia.install().addPhoto("DCIM/Camera", "p.jpg", Color.RED);
		Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		tap(shown(screen, R.id.media_view));
		screen = follow(screen);// the personal templates' categories: the first, then its first template
		assertEquals("个人模板 beside 企业模板", screen.findViewById(R.id.first_text_personal).getTop(), screen.findViewById(R.id.second_text_cooperation).getTop());
		((AbsListView) shown(screen, R.id.gridview_coo)).performItemClick(item(screen, R.id.gridview_coo, 0, 0), 0, 0);
		screen = follow(screen);
		((AbsListView) shown(screen, R.id.gv_classify)).performItemClick(item(screen, R.id.gv_classify, 0, 0), 0, 0);
		ActivityController<? extends Activity> editor = Diy.next(screen);
		final Activity template = editor.get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return template.findViewById(R.id.load_view).getVisibility() != View.VISIBLE;
			}
		}, 30));
		// 背景: 返回 at the top and one 替换背景; 本地图片, the camera folder's photo, 确定: the scene's background is that photo
		press(shown(template, R.id.rel_changebg));
		ActivityController<? extends Activity> change = Diy.next(template);
		Activity bg = change.get();
		assertEquals(0, Diy.top(shown(bg, R.id.back_view)));
		assertEquals(View.GONE, bg.findViewById(R.id.ll_changebottom).getVisibility());
		final ImageView scene = (ImageView) shown(bg, R.id.scenebg);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return scene.getDrawable() != null;
			}
		}, 30));
		// a finger's drag moves the scene, which springs back on release
		AppStart.settle(1);
		float[] before = new float[9], moved = new float[9], back = new float[9];
		scene.getImageMatrix().getValues(before);
		View window = bg.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 230, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 170, 240, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 270, 0));
		scene.getImageMatrix().getValues(moved);
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200, 270, 0));
		scene.getImageMatrix().getValues(back);
		assertEquals(30f, moved[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.5f);
		assertEquals(before[Matrix.MTRANS_Y], back[Matrix.MTRANS_Y], 0.5f);
		press(shown(bg, R.id.btn_changebg));
		// the size the new background is cut to is the scene's own
		final Drawable old = scene.getDrawable();
		final String wanted = old.getIntrinsicWidth() + "x" + old.getIntrinsicHeight();
		assertEquals(wanted, ConstansInfo.getBGphotoWidth() + "x" + ConstansInfo.getBgphotoHeight());
		press(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
		screen = follow(bg);
		tap(item(screen, R.id.listView, 1, 0).findViewById(R.id.item_view));
		tap(item(screen, R.id.gridView, -1, R.id.item_view).findViewById(R.id.item_view));
		final Activity scale = follow(screen);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return scale.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE;
			}
		}, 30));
		// 裁剪 starts the crop, then clears the wanted size; the crop starts once the click is done, and still cuts the wanted size
		ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(() -> new Thread(task).start()));
		press(shown(scale, R.id.operate_view));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return scale.isFinishing();
			}
		}, 30));
		ShadowPausedAsyncTask.overrideExecutor(null);
		change.pause().stop().restart().resume();
		assertTrue(FileHelper.getIntance().readFile(new File(ConstansInfo.getTEMP_FILE(bg) + "s0.so")).contains("\"bgflag\":1"));
		// the new background has the wanted size, and 替换背景 stays on the window under it
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return scene.getDrawable() != old;
			}
		}, 30));
		assertEquals(wanted, scene.getDrawable().getIntrinsicWidth() + "x" + scene.getDrawable().getIntrinsicHeight());
		AppStart.settle(1);
		View replace = shown(bg, R.id.btn_changebg);
		assertTrue("替换背景 at " + Diy.top(replace), Diy.top(replace) + replace.getHeight() <= window.getHeight());
		press(shown(bg, R.id.back_view));
		editor.pause().stop().restart().resume();
		// "finish" with the template's own picture still in the slot
		press(shown(template, R.id.btn_finish));
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "请替换剩余的1张图片".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30));
		// 替换全部图片: the camera folder, a finger on its photo drawn, counted in the strip
		press(shown(template, R.id.btn_replaceall));
		Activity all = follow(template);
		tap(item(all, R.id.listView, 1, 0).findViewById(R.id.item_view));
		press(drawn(all, R.id.gridView, R.id.choose_view).findViewById(R.id.choose_view));
		assertEquals("已添加(1/1)张图片", ((TextView) shown(all, R.id.photoCount_text)).getText().toString());
		// a finger on the slot, the camera folder's photo, back in the editor: "finish" goes on to the upload
		final ViewGroup slots = (ViewGroup) shown(template, R.id.gvinlistview);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return slots.getChildCount() > 0 && ((ImageView) slots.getChildAt(0).findViewById(R.id.img_gvinlistview)).getDrawable() != null;
			}
		}, 30));
		press(slots.getChildAt(0));
		screen = follow(template);
		tap(item(screen, R.id.listView, 1, 0).findViewById(R.id.item_view));
		tap(item(screen, R.id.gridView, -1, R.id.item_view).findViewById(R.id.item_view));
		assertTrue(screen.isFinishing());
		editor.pause().stop().restart().resume();
		AppStart.settle(1);
		View slot = slots.getChildAt(0);// the photo in the slot, with no clip mark (the slot is not clipped)
		assertTrue(((ImageView) slot.findViewById(R.id.img_gvinlistview)).getDrawable() != null && slot.findViewById(R.id.ll_clip).getVisibility() == View.GONE);
		press(shown(template, R.id.btn_finish));
		assertEquals(MediaUploadActivity.class, follow(template).getClass());
	}
}
