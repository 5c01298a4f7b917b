package com.norrorix.album.store.a.diy;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.item;
import static com.norrorix.album.store.a.diy.Diy.press;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.diyhigh.DiyHighPhotoCategoryActivity;
import com.norrorix.album.store.a.diy.diyhigh.WidgetClassifyActivity;
import com.norrorix.album.store.cache.ClearDiyHighDatas;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.view.button.CheckSwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The DIY tab: a user without VIP can't switch HD photos on, and is offered membership; the show tile offers video
 * templates, the HD tile loads its templates (a multi-page one, a one-page one), whose editor offers animated stickers.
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

	@Test
	public void hdTileLoadsAMultiPageAndAOnePageTemplate() throws Exception {
		AppStart.storage();
		Diy.register();
		String[] names = { "四季", "春日" };// the templates, the multi-page one first, the spring one last
		for (int position : new int[] { 0, 4 }) {
			Activity screen = Robolectric.buildActivity(DiyMainActivity.class).setup().get();
			tap(shown(screen, R.id.high_view));
			screen = follow(screen);
			View template = item(screen, R.id.gridView, position, 0);
			assertEquals(names[position / 4], ((TextView) template.findViewById(R.id.scene_name_textView)).getText().toString());
			tap(template.findViewById(R.id.layout));
			tap(shown(screen, R.id.bottom_view));
			// its index, first page and their pictures are downloaded; the first page takes one photo
			assertTrue(AppStart.idleUntil(new BooleanSupplier() {
				@Override
				public boolean getAsBoolean() {
					Dialog dialog = ShadowDialog.getLatestDialog();
					return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.message) != null
							&& ((TextView) dialog.findViewById(R.id.message)).getText().toString().equals("高级DIY可以添加多个页，当前第1页1张照片效果最佳。");
				}
			}, 30));
			tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn));
			assertEquals(DiyHighPhotoCategoryActivity.class, follow(screen).getClass());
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
}
