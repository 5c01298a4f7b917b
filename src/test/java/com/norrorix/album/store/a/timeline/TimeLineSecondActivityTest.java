package com.norrorix.album.store.a.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.user.Accounts;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.view.timeline.CreatePopupWindthView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Creating a timeline: title and gender in the create dialog, a template, then the server creates it and lists it as mine. */
@RunWith(RobolectricTestRunner.class)
public class TimeLineSecondActivityTest {

	@Test
	public void createdTimelineIsListed() throws Exception {
		AppStart.storage();
		Accounts.register("secret1");
		Activity main = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		ViewGroup popup = (ViewGroup) new CreatePopupWindthView(main, 300, ViewGroup.LayoutParams.WRAP_CONTENT).getContentView();
		int shown = 0;
		for (int i = 0; i < popup.getChildCount(); i++) {
			shown += popup.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, shown);// 新建轨迹 and 合并轨迹, not the album actions of the layout it shares
		popup.findViewById(R.id.report).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		final String title = "baby" + (System.nanoTime() % 100000);
		((EditText) create.findViewById(R.id.et_name)).setText(title);
		((CheckBox) create.findViewById(R.id.cb_girl)).setChecked(true);
		create.findViewById(R.id.btn_createStart).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(TimeLineSecondActivity.class.getName(), next.getComponent().getClassName());

		final TimeLineSecondActivity second = Robolectric.buildActivity(TimeLineSecondActivity.class, next).setup().get();
		final GridView templates = (GridView) second.findViewById(R.id.scene_gridView);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return templates.getAdapter() != null && templates.getAdapter().getCount() > 0;
			}
		}, 10));
		templates.getAdapter().getView(0, null, templates).findViewById(R.id.layout).performClick();
		second.findViewById(R.id.next_buttonF).performClick();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return second.isFinishing();
			}
		}, 10));
		assertEquals(TimeLineThirdActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

		// my timelines, as the main timeline screen lists them from the server
		final Activity again = Robolectric.buildActivity(TimeLineMainActivity.class).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ListAdapter list = ((PullToRefreshListView) again.findViewById(R.id.hotlistView)).getRefreshableView().getAdapter();
				for (int i = 0; list != null && i < list.getCount(); i++) {
					if (list.getItem(i) instanceof Comic && title.equals(((Comic) list.getItem(i)).title)) {
						return true;
					}
				}
				return false;
			}
		}, 10));
	}
}
