package com.norrorix.album.store.a.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Choosing an album's template: the list comes from the backend, a tap keeps the choice, "next" goes to upload. */
@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {

	@Test
	public void chosenTemplateIsKeptAndLeadsToUpload() throws Exception {
		DiyUser.register();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateActivity.class)
				.putExtra("type", 0).putExtra("isfirst", true);
		final TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				GridView grid = (GridView) activity.findViewById(R.id.gridView);
				return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		}, 10));
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		Comic first = (Comic) grid.getAdapter().getItem(0);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout).performClick();

		assertEquals(first.templateid, DiyData.getIntance().getIntegerData(activity, "templateid", -1));
		assertEquals(first.title, TemplateDao.getInstan(activity).getTemplate().title);
		activity.findViewById(R.id.bottom_view).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaUploadActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("videotype", 0));
	}
}
