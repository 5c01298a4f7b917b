/*
 * Opens the scene-management, scene-copy and sort-or-delete screens against the test backend, each
 * with the extras its caller passes. AppStart.idleUntil then waits for the grids, file downloads
 * and toasts those screens produce. Every test starts the backend and mounts storage first. The
 * copy tests also create the temp folder that scene files land in, before the screen is built. The
 * sort tests read the result that save leaves in SortOrDeleteActivity's static list, which is why
 * that list is cleared before use.
 */
package com.norrorix.album.store.a.diy.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.view.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Api;
import backend.BackendServer;

/** Managing a template's scenes: the grid lays out the add tile and one cell per scene; a copied scene is listed. */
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
		// The grid fills only after setup has returned, so its child count is polled up to the
		// limit of 15 instead of being checked once.
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return grid.getChildCount() == 3;
			}
		}, 15));
	}

	@Test
	public void aSceneCopiedOnceItsFileIsHereIsListed() throws Exception {
		BackendServer.start();
		AppStart.storage();
		final File temp = new File(ConstansInfo.getTEMP_FILE(RuntimeEnvironment.getApplication()));
		temp.mkdirs();// the template editor's folder
		// The copy screen is opened only after the folder exists, because the test waits for s1.so
		// to fill inside it.
		Activity copy = copySceneOfT1();
		final ImageView scene = (ImageView) Diy.drawn(copy, R.id.gridview_choosescene, R.id.img_top_item).findViewById(R.id.img_top_item);
		assertTrue(AppStart.idleUntil(() -> scene.getDrawable() != null, 15));
		// This first press falls while s1.so still has no bytes, so the refusal toast is expected.
		// The second press, made after the file has content, is accepted.
		Diy.press(scene);// its file is still on its way: refused
		assertEquals("场景资源下载中，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(AppStart.idleUntil(() -> new File(temp, "s1.so").length() > 0, 15));
		Diy.press(scene);
		final ViewGroup picked = (ViewGroup) copy.findViewById(R.id.recyclerview_bottom);
		// Waiting for a width above 0 as well as a single child makes sure the copied scene has
		// been laid out, not just added.
		assertTrue(AppStart.idleUntil(() -> picked.getChildCount() == 1 && picked.getChildAt(0).getWidth() > 0, 5));
		assertEquals("已复制1个场景", ((TextView) copy.findViewById(R.id.text_totalscene)).getText().toString());
	}

	@Test
	public void aSceneFileLeftEmptyIsFetchedAgain() throws Exception {
		BackendServer.start();
		AppStart.storage();
		File temp = new File(ConstansInfo.getTEMP_FILE(RuntimeEnvironment.getApplication()));
		temp.mkdirs();
		final File so = new File(temp, "s1.so");
		// An empty s1.so must not count as ready. The press is still refused, and the file is then
		// expected to be downloaded again until it has bytes.
		so.createNewFile();// its download never finished
		Activity copy = copySceneOfT1();
		final ImageView scene = (ImageView) Diy.drawn(copy, R.id.gridview_choosescene, R.id.img_top_item).findViewById(R.id.img_top_item);
		assertTrue(AppStart.idleUntil(() -> scene.getDrawable() != null, 15));
		Diy.press(scene);
		assertEquals("场景资源下载中，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(AppStart.idleUntil(() -> so.length() > 0, 15));
	}

	/** The extras the "sort or delete" button gives, for three scenes with three backgrounds. */
	private static Activity sort() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortOrDeleteActivity.class)
				.putExtra("imgname", "t1").putExtra("preurl", "http://www.album-service.example:8080/moban")
				.putExtra("bgfaceList", new ArrayList<String>(Arrays.asList("a.jpg", "b.jpg", "c.jpg")));
		return Robolectric.buildActivity(SortOrDeleteActivity.class, intent).setup().get();
	}

	@Test
	public void sortSaveTappedWhileScenesLoadDoesNotCrash() throws Exception {
		BackendServer.start();
		AppStart.storage();
		// An executor that drops every task keeps the AsyncTasks from running, so save is tapped
		// before any preview has loaded. The finally hands back null so later tests do not keep
		// the dropping executor.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });// the scene previews are still on their way
		try {
			Activity sort = sort();
			sort.findViewById(R.id.text_save).performClick();
			// The only check here is that the screen stays open and no exception escapes the
			// click.
			assertFalse(sort.isFinishing());
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
	}

	@Test
	public void aSceneKeptBetweenTwoDeletedOnesStays() throws Exception {
		BackendServer.start();
		AppStart.storage();
		// Emptying the static list first means getList below holds only what this test's save
		// produced.
		SortOrDeleteActivity.clearList();
		Activity sort = sort();
		final GridView grid = (GridView) sort.findViewById(R.id.gridview_sortOrdelete);
		assertTrue(AppStart.idleUntil(() -> grid.getChildCount() == 3, 15));
		// After the first delete the grid rebinds, so the third scene sits at index 1 when its
		// badge is tapped.
		badge(grid.getChildAt(0)).performClick();// delete scene 1
		assertTrue(AppStart.idleUntil(() -> grid.getChildCount() == 2, 5));
		badge(grid.getChildAt(1)).performClick();// delete scene 3, now second on screen
		assertTrue(AppStart.idleUntil(() -> grid.getChildCount() == 1, 5));
		sort.findViewById(R.id.text_save).performClick();
		assertTrue(sort.isFinishing());
		// The list has one entry per original scene: -1 for a deleted scene and the new position
		// for a kept one. Scene 2, at index 1, therefore maps to 0.
		assertEquals(Arrays.asList(-1, 0, -1), SortOrDeleteActivity.getList());// scene 2 stays, first
	}

	/**
	 * Searches depth-first for the first BadgeView, the view itself included. A view that is not a
	 * ViewGroup ends the loop at once, and null is returned when no badge is found anywhere in the
	 * tree.
	 */
	private static View badge(View v) {
		if (v instanceof BadgeView) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = badge(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** The copy screen of template t1's scene s1, with the extras the add tile gives (TemplateManageActivity.onItemClick). */
	private static Activity copySceneOfT1() {
		// imgname is 101 while preurl points under moban/t1. The one scene is s1, and with the .so
		// suffix its file becomes s1.so in the temp folder.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopySceneActivity.class).putExtra("imgname", "101")
				.putExtra("preurl", Api.IMG + "moban/t1").putExtra("bgfaceList", new ArrayList<String>(Arrays.asList("bg/chunri.png")))
				.putExtra("mlist", new ArrayList<String>(Arrays.asList("s1"))).putExtra("soFile", ".so");
		return Robolectric.buildActivity(CopySceneActivity.class, intent).setup().get();
	}
}
