package com.norrorix.album.store.a.diy.media;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Managing a template's scenes: the grid lays out the add tile and one cell per scene. */
@RunWith(RobolectricTestRunner.class)
public class TemplateManageActivityTest {

	@Test
	public void sceneGridShowsEveryScene() throws Exception {
		BackendServer.start();
		AppStart.storage();
		// The extras the template screen's "manage scenes" item gives (SpecialTemplateActivity).
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplateManageActivity.class)
				.putExtra("imgname", "t1").putExtra("preurl", "http://www.album-service.example:8080/moban")
				.putExtra("bgfaceList", new ArrayList<String>(Arrays.asList("bg1.jpg", "bg2.jpg")))
				.putExtra("mlist", new ArrayList<String>(Arrays.asList("s1", "s2"))).putExtra("soFile", ".so");
		final GridView grid = (GridView) Robolectric.buildActivity(TemplateManageActivity.class, intent).setup().get()
				.findViewById(R.id.gridview_managetemp);
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return grid.getChildCount() == 3;
			}
		}, 15));
	}
}
