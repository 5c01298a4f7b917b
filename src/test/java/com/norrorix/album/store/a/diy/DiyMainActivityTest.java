package com.norrorix.album.store.a.diy;

import static com.norrorix.album.store.a.diy.Diy.drawn;
import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static com.norrorix.album.store.a.diy.Diy.top;
import static com.norrorix.album.store.a.diy.Diy.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighBGChooseTwoActivity;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighPhotoCategoryActivity;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighSpectacleActivity;
import com.norrorix.album.store.a.diy.diyhigh.WidgetClassifyActivity;
import com.norrorix.album.store.cache.ClearDiyHighDatas;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileStorageSD;
import com.norrorix.album.store.view.button.CheckSwitchButton;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.Store;

/**
 * The DIY tab: a user without VIP can't switch HD photos on, and is offered membership; the show tile offers video
 * templates, each template of the HD tile (a one-page one, a multi-page one) opens in the HD editor and uploads, and
 * that editor offers animated stickers; a template category longer than a page shows its last row whole.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyMainActivityTest {

	@Test
	public void hdStaysOffWithoutVip() throws Exception {
		final int uid = Diy.register();
		final DiyMainActivity activity = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
		// the user's info comes back from the server, and the screen keeps whether HD may be chosen
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return !DiyData.getIntance().getBoolean(activity, "mCanChoose" + uid, true);
			}
		}, 30));

		CheckSwitchButton hd = (CheckSwitchButton) activity.findViewById(R.id.switch_button);
		hd.setChecked(true);
		assertFalse(hd.isChecked());
		assertFalse(DiyData.getIntance().getBoolean(activity, "HighDefi" + uid, true));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("    抱歉！您当前不是会员，不支持上传高清照片功能。",
				((TextView) offer.getWindow().findViewById(R.id.message)).getText().toString());
	}

	/** Waits until the latest dialog shows with the message, and gives it. */
	private static Dialog dialog(final String message) throws InterruptedException {
		assertTrue(message, AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null
						&& ((TextView) dialog.findViewById(R.id.message)).getText().toString().equals(message);
			}
		}, 30));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void eachHdTemplateOpensInTheEditorAndUploads() throws Exception {
		AppStart.storage();
		Diy.register();
		DeviceMedia.install().addPhoto("DCIM/Camera", "p0.jpg", Color.rgb(30, 100, 200));
		// the HD list: the spring one (its HD form) and the multi-page one; neither the normal editor's nor a priced one
		String[] names = { "春日", "四季" };
		for (int position = 0; position < names.length; position++) {
			Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
			tap(shown(screen, R.id.high_view));
			screen = follow(screen);
			View template = item(screen, R.id.gridView, position, 0);
			assertEquals(names[position], ((TextView) template.findViewById(R.id.scene_name_textView)).getText().toString());
			assertEquals(names.length, ((DiyHighSpectacleActivity) screen).comicList.size());
			tap(template.findViewById(R.id.layout));
			tap(shown(screen, R.id.bottom_view));
			// its index, first page and their pictures are downloaded; the first page takes one photo
			tap(dialog("高级DIY可以添加多个页，当前第1页1张照片效果最佳。").findViewById(R.id.cancelbtn));
			screen = follow(screen);// the photo folders: the camera folder (after the "take a photo" row), one tick, "next"
			assertEquals(DiyHighPhotoCategoryActivity.class, screen.getClass());
			tap(item(screen, R.id.listView, 1, 0).findViewById(R.id.item_view));
			screen = follow(screen);
			tap(item(screen, R.id.gridView, -1, R.id.choose_view).findViewById(R.id.choose_view));
			tap(shown(screen, R.id.bottom_view));
			final Activity editor = follow(screen);
			assertEquals(DiyHighActivity.class, editor.getClass());

			// the engine answers "upload" (1012) with the page it shows; no music and one page are both confirmed
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("types", "1012");
			Cocos2dxLocalStorage.setItem("message", FileStorageSD.readSDcardFile(ConstansInfo.getTEMP_STYLE_FILE(editor) + "s1.so"));
			DiyHighActivity.GetCocosMessages();
			tap(dialog("你当前的作品还没有添加音乐，点'音乐'可以添加音乐，是否确定上传？").findViewById(R.id.okbtn));
			tap(dialog("你当前的作品只做了第一页，点“下一页”可以继续制作第2页，是否确定上传？").findViewById(R.id.okbtn));
			final Activity upload = follow(editor);// title, intro, the photo as cover, a tag, "upload"
			((EditText) shown(upload, R.id.title_edit)).setText("高清" + names[position]);
			((EditText) shown(upload, R.id.sharecontent_edit)).setText("一页");
			tap(shown(upload, R.id.cover_image));
			Activity cover = follow(upload);
			tap(item(cover, R.id.gridView, 0, 0).findViewById(R.id.item_view));
			tap(shown(cover, R.id.bottom_view));
			tap(item(upload, R.id.tag_view, 0, 0).findViewById(R.id.tagbtn));
			tap(shown(upload, R.id.bottom_view));
			uploaded(upload);
		}
	}

	@Test
	public void anHdTemplateMissingOnTheServerEndsItsWait() throws Exception {
		AppStart.storage();
		Diy.register();
		// the server no longer has 四季's index: its download fails, and the wait ends with the failure
		Store store = BackendServer.start().store;
		byte[] index = store.files.remove("jmcomicv2/moban/t3/103.so");
		try {
			Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
			tap(shown(screen, R.id.high_view));
			screen = follow(screen);
			View template = item(screen, R.id.gridView, 1, 0);
			assertEquals("四季", ((TextView) template.findViewById(R.id.scene_name_textView)).getText().toString());
			tap(template.findViewById(R.id.layout));
			tap(shown(screen, R.id.bottom_view));
			final Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.findViewById(R.id.id_tv_loadingmsg) != null);
			assertTrue(AppStart.idleUntil(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return !wait.isShowing();
				}
			}, 30));
			assertEquals("数据加载失败！！！", ShadowToast.getTextOfLatestToast());
		} finally {
			store.files.put("jmcomicv2/moban/t3/103.so", index);
		}
	}

	@Test
	public void hdEditorOffersAnimatedStickers() throws Exception {
		AppStart.storage();
		Diy.register();
		// the HD editor's 卡通 opens its sticker row, which, with none on the device yet, asks for cartoons
		new ClearDiyHighDatas().clean(RuntimeEnvironment.getApplication());// as the HD tile does
		Activity editor = Robolectric.buildActivity(DiyHighActivity.class).setup().get();
		press(shown(editor, R.id.btn_cartoon));
		tap(((ViewGroup) shown(editor, R.id.cartoonLayout)).getChildAt(0));// 更多
		Activity screen = follow(editor);
		assertEquals(WidgetClassifyActivity.class, screen.getClass());
		tap(((ViewGroup) shown(screen, R.id.tab_view)).getChildAt(1));// 节日
		View sticker = item(screen, R.id.gridView, 0, 0);
		assertEquals("下载", ((TextView) sticker.findViewById(R.id.delORdownload)).getText().toString());
	}

	@Test
	public void anotherTemplatesBackgroundOpensItsPages() throws Exception {
		AppStart.storage();
		Diy.register();
		// the HD editor's 背景 lists the templates; 春日's background (bg/chunri.so and its picture) comes from the shared model folder
		Store store = BackendServer.start().store;
		store.files.put("jmcomicv2/moban/model/bg/chunri.so", store.files.get("jmcomicv2/moban/t1/bg/chunri.so"));
		store.files.put("jmcomicv2/moban/model/bg/chunri.png", store.files.get("jmcomicv2/moban/t1/bg/chunri.png"));
		try {
			new ClearDiyHighDatas().clean(RuntimeEnvironment.getApplication());// as the HD tile does
			Activity editor = Robolectric.buildActivity(DiyHighActivity.class).setup().get();
			press(shown(editor, R.id.btn_bg));
			Activity screen = follow(editor);
			View template = item(screen, R.id.gridView, 0, 0);
			assertEquals("春日", ((TextView) template.findViewById(R.id.scene_name_textView)).getText().toString());
			tap(template.findViewById(R.id.layout));
			assertEquals(DiyHighBGChooseTwoActivity.class, follow(screen).getClass());
		} finally {
			store.files.remove("jmcomicv2/moban/model/bg/chunri.so");
			store.files.remove("jmcomicv2/moban/model/bg/chunri.png");
		}
	}

	@Test
	public void aLongCategoryShowsItsLastRowWhole() throws Exception {
		AppStart.storage();
		Diy.register();
		// 22 more templates in 春日's category, newer than it: 春日 comes alone in the last row of the second page
		Store store = BackendServer.start().store;
		for (int i = 0; i < 22; i++) {
			JsonObject more = store.byId("template", 1).deepCopy();
			more.remove("templateid");
			more.addProperty("title", "生活" + i);
			more.addProperty("addtime", "2026-02-01 10:00:00");
			store.add("template", more);
		}
		try {
			Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
			tap(shown(screen, R.id.media_view));
			screen = follow(screen);
			final ImageView category = (ImageView) drawn(screen, R.id.gridview_coo, R.id.img_gridview_coo).findViewById(R.id.img_gridview_coo);
			assertTrue(AppStart.idleUntil(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					return category.getDrawable() != null;
				}
			}, 30));
			press(category);
			screen = follow(screen);
			final AbsListView grid = (AbsListView) shown(screen, R.id.gv_classify);
			item(screen, R.id.gv_classify, 19, 0);
			// drags up to the grid's end load the next page, and then reach its end
			for (int stroke = 0; stroke < 8; stroke++) {
				// slowly, so the grid stops where the finger leaves it
				Diy.swipe(screen.getWindow().getDecorView(), grid.getWidth() / 2, top(grid) + grid.getHeight() - 10, 300, 1000);
				AppStart.settle(1);
			}
			View last = grid.getChildAt(22 - grid.getFirstVisiblePosition());// the 23rd
			assertEquals("春日", ((TextView) last.findViewById(R.id.text_currentname)).getText().toString());
			assertTrue("the last row ends at " + (top(last) + last.getHeight()) + ", the grid at " + (top(grid) + grid.getHeight()), top(last) + last.getHeight() <= top(grid) + grid.getHeight());
		} finally {
			store.remove("template", "addtime", "2026-02-01 10:00:00");
		}
	}
}
