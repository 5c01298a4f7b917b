/*
 * Exercises the social circle in Robolectric against the test backend. Posts are either made
 * through the edit and release screens or seeded straight into the backend's store. They are then
 * found on 我的圈子, in the circle's category list and on a post's comment page, and stored replies
 * are read back to check their floor ids. SocialTestSupport's open builds a screen and openNext
 * follows the activity a screen started, while AppStart.idleUntil and settle wait for the loads
 * the screens begin. Titles carry a nanoTime tag so a run's posts can be told apart from other
 * posts in the store.
 */
package com.norrorix.album.store.a.group;

import static com.norrorix.album.store.a.community.SocialTestSupport.open;
import static com.norrorix.album.store.a.community.SocialTestSupport.openNext;
import static com.norrorix.album.store.a.community.SocialTestSupport.shows;
import static com.norrorix.album.store.a.community.SocialTestSupport.signIn;
import static com.norrorix.album.store.a.community.SocialTestSupport.starts;
import static com.norrorix.album.store.a.community.SocialTestSupport.texts;
import static com.norrorix.album.store.a.community.SocialTestSupport.toasts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.a.diy.Diy;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Social circle: a post edited from two photos is released under a category, listed among my posts, and commented on. */
@RunWith(RobolectricTestRunner.class)
public class CircleReleaseTest {

	/** The edit screen, with two photos chosen as the photo picker leaves them; it makes their montage. */
	private static Activity edit(String tag) throws Exception {
		// The photos are recorded before the edit screen is built. The test then waits for its
		// list to get an adapter before pressing next.
		chosen(tag);
		final Activity edit = open(EditPhotoAndTextActivity.class, new Intent());
		assertTrue(AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ListView) edit.findViewById(R.id.editlistview)).getAdapter() != null;
			}
		}, 15));
		edit.findViewById(R.id.nextbtn).performClick();
		return openNext(edit);
	}

	/** Two photos chosen, as the photo picker leaves them. */
	private static void chosen(String tag) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The two files get widths 40 and 41 so they differ. Each is recorded in PhotoDao with its
		// path and an empty scene name.
		for (int i = 0; i < 2; i++) {
			File file = new File(ConstansInfo.getDIY_FILE(context), tag + i + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			PhotoInfo chosen = new PhotoInfo();
			chosen.mPhotoPath = file.getPath();
			chosen.mSceneName = "";
			PhotoDao.getInstan(context).insertPhoto(chosen);
		}
	}

	@Test
	public void releasedPostIsAmongMyPosts() throws Exception {
		AppStart.storage();
		signIn();
		// nanoTime modulo 100000000 gives a title of at most eight digits after the C, so shows
		// and texts find this run's post.
		String title = "C" + System.nanoTime() % 100000000;
		Activity upload = edit(title);
		assertEquals("返回 at the top", 0, Diy.top(upload.findViewById(R.id.back_view)));
		((EditText) upload.findViewById(R.id.edit_title)).setText(title);
		TextView category = (TextView) upload.findViewById(R.id.text_landscape);
		// The pressed category word is kept, and its text is later compared with the category of
		// the row that lists the post.
		Diy.press(category);
		upload.findViewById(R.id.releasebtn).performClick();
		assertTrue(starts(upload));
		assertEquals("com.norrorix.album.store.a.MainActivity",
				shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

		Activity mine = open(MySocialCircleActivity.class, new Intent());
		assertTrue(shows(mine, title));
		// the circle lists it under the category whose word was pressed
		Activity circle = open(SocialCircleActivity.class, new Intent());
		assertTrue(shows(circle, title));
		ListView categories = (ListView) circle.findViewById(R.id.lv_socialmain);
		View row = null;
		// Builds category rows one by one with getView until one holds the title, so the loop
		// stops only at the row listing the post.
		for (int i = 0; row == null || !texts(row).contains(title); i++) {
			row = categories.getAdapter().getView(i, null, categories);
		}
		assertEquals(category.getText().toString(), ((TextView) row.findViewById(R.id.text_socialcategory)).getText().toString());

		// the post opens; on the small screen a finger follows (refused: it is my own post) and comments, and once the
		// post is opened again, answers the comment's row
		Diy.press(((ListView) mine.findViewById(R.id.list_mysocial)).getChildAt(0));
		Activity post = openNext(mine);
		assertTrue(shows(post, "评论(0)"));
		Diy.press(post.findViewById(R.id.btn_concern));
		assertTrue(toasts("不能关注自己哦"));
		((EditText) post.findViewById(R.id.content_edit)).setText("好看");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(toasts("发表回复成功"));
		// The post is opened again from its own intent, so its comment list loads with the new
		// comment in it.
		post = open(SocialChapterDataActivity.class, post.getIntent());
		ListView comments = (ListView) post.findViewById(R.id.list_comment);
		assertTrue(AppStart.idleUntil(() -> comments.getChildCount() > 0, 15));
		// Pressing the row's reply area makes the next comment an answer to that row.
		Diy.press(comments.getChildAt(0).findViewById(R.id.rel_reply));
		((EditText) post.findViewById(R.id.content_edit)).setText("谢谢");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(AppStart.idleUntil(() -> texts(comments).contains("谢谢"), 15));
	}

	@Test
	public void quotedTextIsReleasedAsWritten() throws Exception {
		AppStart.storage();
		signIn();
		chosen("Q");
		Activity release = open(EditReleaseActivity.class, new Intent());
		String title = "Q" + System.nanoTime() % 100000000;
		((EditText) release.findViewById(R.id.edit_title)).setText(title);
		((EditText) release.findViewById(R.id.tv_edittext)).setText("他说\"好\"");
		release.findViewById(R.id.text_mood).performClick();
		release.findViewById(R.id.releasebtn).performClick();
		assertTrue(starts(release));
		String images = null;
		// articleimages holds JSON whose datas array carries the body text in its first entry, and
		// that text must match the typed text, quotes included.
		for (JsonObject post : BackendServer.start().store.all("article"))
			if (title.equals(post.get("articletitle").getAsString())) images = post.get("articleimages").getAsString();
		assertEquals("他说\"好\"", new JSONObject(images).getJSONArray("datas").getJSONObject(0).getString("text"));
	}

	@Test
	public void moreOfACategoryOpensFromTheCircle() throws Exception {
		signIn();
		Activity circle = open(SocialCircleActivity.class, new Intent());
		ListView categories = (ListView) circle.findViewById(R.id.lv_socialmain);
		assertTrue(AppStart.idleUntil(() -> categories.getChildCount() > 0, 15));
		Diy.press(categories.getChildAt(0).findViewById(R.id.mood_more));
		assertEquals(MoreChapterActivity.class, openNext(circle).getClass());
	}

	@Test
	public void photoPickerOpensFromTheCircle() throws Exception {
		signIn();
		Activity circle = open(SocialCircleActivity.class, new Intent());
		Thread.sleep(600);// FastClickUtil drops a tap sooner than half a second after the last one
		circle.findViewById(R.id.rel_release).performClick();
		// Cancelling the dialog that the release button opened leads on to the photo picker, which
		// openNext then follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbtn).performClick();
		Activity picker = openNext(circle);
		AppStart.settle(1);
		assertNotNull(picker.findViewById(R.id.listView));
	}

	@Test
	public void myPostsPastAPageComeAtTheListsEnd() throws Exception {
		int me = signIn();
		for (int i = 1; i <= 21; i++) {// 21 posts of mine, one more than a page; the oldest, 帖01, is on page 2
			// Each copy of seed post 6001 loses its articleid, so adding it gives it an id of its
			// own. It is given the signed-in user as owner and a two-digit title from 帖01 to 帖21.
			JsonObject post = BackendServer.start().store.byId("article", 6001).deepCopy();
			post.remove("articleid");
			post.addProperty("userid", me);
			post.addProperty("articletitle", String.format("帖%02d", i));
			BackendServer.start().store.add("article", post);
		}
		Activity mine = open(MySocialCircleActivity.class, new Intent());
		ListView list = (ListView) mine.findViewById(R.id.list_mysocial);
		assertTrue(shows(mine, "帖02"));
		View page = mine.getWindow().getDecorView();
		// Swipes start at mid width, 10 px above the list's bottom edge. They repeat, at most 50
		// times, until the last loaded row is visible. One more swipe with 100 in place of 10 then
		// asks for the next page.
		int x = page.getWidth() / 2, y = Diy.top(list) + list.getHeight() - 10;
		for (int stroke = 0; stroke < 50 && list.getLastVisiblePosition() < list.getCount() - 1; stroke++) {
			Diy.swipe(page, x, y, 250, 10);
		}
		Diy.swipe(page, x, y, 250, 100);
		assertTrue(shows(mine, "帖01"));
	}

	@Test
	public void circleRebuiltFromItsSavedStateLoadsItsCategories() throws Exception {
		signIn();
		// settle lets the first load run, so the screen rebuilt by recreate comes from saved state
		// and must load its categories again.
		ActivityController<SocialCircleActivity> circle = Robolectric.buildActivity(SocialCircleActivity.class).setup();
		AppStart.settle(1);
		circle.recreate();
		ListView categories = (ListView) circle.get().findViewById(R.id.lv_socialmain);
		assertTrue(AppStart.idleUntil(() -> categories.getChildCount() > 0, 15));
	}

	@Test
	public void circleOfElevenCategoriesListsTheLast() throws Exception {
		signIn();
		for (int i = 1; i <= 8; i++) {// the seed's 3 categories of the circle and 8 more: 11
			// Each copy of seed theme 22 drops themeid, so the store gives it a new one; only the
			// title changes, to 类1 through 类8.
			JsonObject theme = BackendServer.start().store.byId("theme", 22).deepCopy();
			theme.remove("themeid");
			theme.addProperty("themetitle", "类" + i);
			BackendServer.start().store.add("theme", theme);
		}
		Activity circle = open(SocialCircleActivity.class, new Intent());
		assertTrue(shows(circle, "类8"));
	}

	/** A newest post in each category of the circle, titled tag + the category. */
	private static String postInEachCategory() {
		String tag = "P" + System.nanoTime() % 100000000 + "_";
		// Only themes whose cat is circle get a post. Each copy of post 6001 moves to that theme's
		// id and is titled with the tag plus the theme title.
		for (JsonObject theme : BackendServer.start().store.find("theme", "cat", "circle")) {
			JsonObject post = BackendServer.start().store.byId("article", 6001).deepCopy();
			post.remove("articleid");
			post.addProperty("themeid", theme.get("themeid").getAsInt());
			post.addProperty("articletitle", tag + theme.get("themetitle").getAsString());
			BackendServer.start().store.add("article", post);
		}
		return tag;
	}

	/** Once the circle has loaded, each category's row shows its own newest post. */
	private static void eachCategoryShowsItsOwnPost(ListView categories, String tag) throws Exception {
		// settle(2) after the adapter appears lets each category's load finish. Every row is then
		// built fresh with getView and must hold the post titled with the tag plus its own
		// category, and the category text serves as the failure message.
		assertTrue(AppStart.idleUntil(() -> categories.getAdapter() != null, 15));
		AppStart.settle(2);
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			View row = categories.getAdapter().getView(i, null, categories);
			String category = ((TextView) row.findViewById(R.id.text_socialcategory)).getText().toString();
			assertTrue(category, texts(row).contains(tag + category));
		}
	}

	@Test
	public void circlePulledWhileItLoadsShowsEachCategorysOwnPosts() throws Exception {
		signIn();
		String tag = postInEachCategory();
		Activity circle = open(SocialCircleActivity.class, new Intent());
		View page = circle.getWindow().getDecorView();
		// The drag starts 10 px below the scroll view's top and moves by minus half the page
		// height, before the screen's loads have finished.
		Diy.swipe(page, page.getWidth() / 2, Diy.top(circle.findViewById(R.id.scrollView)) + 10, -page.getHeight() / 2, 10);// pulled down as it loads
		eachCategoryShowsItsOwnPost((ListView) circle.findViewById(R.id.lv_socialmain), tag);
	}

	@Test
	public void circleTurnedWhileItLoadsShowsEachCategorysOwnPosts() throws Exception {
		signIn();
		String tag = postInEachCategory();
		ActivityController<SocialCircleActivity> circle = Robolectric.buildActivity(SocialCircleActivity.class).setup();
		circle.recreate();// turned as it loads
		eachCategoryShowsItsOwnPost((ListView) circle.get().findViewById(R.id.lv_socialmain), tag);
	}

	@Test
	public void commentAfterAnAnswerIsANewFloor() throws Exception {
		int me = signIn();
		myPost(me);
		Activity post = openMyFirstPost();
		((EditText) post.findViewById(R.id.content_edit)).setText("好看");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(toasts("发表回复成功"));
		post = open(SocialChapterDataActivity.class, post.getIntent());
		ListView comments = (ListView) post.findViewById(R.id.list_comment);
		assertTrue(AppStart.idleUntil(() -> comments.getChildCount() > 0, 15));
		Diy.press(comments.getChildAt(0).findViewById(R.id.rel_reply));
		((EditText) post.findViewById(R.id.content_edit)).setText("谢谢");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(AppStart.idleUntil(() -> texts(comments).contains("谢谢"), 15));
		Thread.sleep(600);// FastClickUtil drops a tap sooner than half a second after the last one
		((EditText) post.findViewById(R.id.content_edit)).setText("再来");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(AppStart.idleUntil(() -> texts(comments).contains("再来"), 15));
		// one finds the stored reply by its content and author. A reply that starts its own floor
		// carries its own replyid as replyfloorid.
		JsonObject again = BackendServer.start().store.one("reply", "replycontent", "再来", "replyuserid", me);
		assertEquals("a floor of its own", again.get("replyid").getAsInt(), again.get("replyfloorid").getAsInt());
	}

	@Test
	public void commentOnAPostOfTenFloorsLeavesTheFirstFloorAnswerable() throws Exception {
		int me = signIn();
		int article = myPost(me);
		int first = 0;
		for (int i = 1; i <= 10; i++) {// ten floors, the first with an answer
			JsonObject floor = new JsonObject();
			floor.addProperty("articleid", article);
			floor.addProperty("replyuserid", me);
			floor.addProperty("replytouserid", me);
			floor.addProperty("replycontent", "楼" + i);
			floor.addProperty("addtime", "2026-03-06 11:00:00");
			// replyfloorindex runs from 2 to 11 for floors 1 to 10.
			floor.addProperty("replyfloorindex", i + 1);
			BackendServer.start().store.add("reply", floor);
			// replyfloorid is read from the replyid the store assigned on add, so in both branches
			// it is the floor's own id. For i of 1 that id is also kept in first.
			floor.addProperty("replyfloorid", i == 1 ? first = floor.get("replyid").getAsInt() : floor.get("replyid").getAsInt());
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("articleid", article);
		answer.addProperty("replyuserid", me);
		answer.addProperty("replytouserid", me);
		answer.addProperty("replycontent", "答一");
		answer.addProperty("addtime", "2026-03-06 12:00:00");
		// The answer points at the first floor through replyfloorid, so 答一 should appear among the
		// comments.
		answer.addProperty("replyfloorid", first);
		BackendServer.start().store.add("reply", answer);
		Activity post = openMyFirstPost();
		ListView comments = (ListView) post.findViewById(R.id.list_comment);
		assertTrue(AppStart.idleUntil(() -> comments.getChildCount() > 0, 15));
		((EditText) post.findViewById(R.id.content_edit)).setText("好看");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(toasts("发表回复成功"));
		// The first row is answered after a new comment has been added. The stored 谢谢 must still
		// carry the first floor's id, even on a post with more than ten floors.
		Diy.press(comments.getChildAt(0).findViewById(R.id.rel_reply));
		((EditText) post.findViewById(R.id.content_edit)).setText("谢谢");
		Diy.press(post.findViewById(R.id.comment_btn));
		assertTrue(AppStart.idleUntil(() -> texts(comments).contains("谢谢"), 15));
		assertTrue(texts(comments).contains("答一"));
		assertEquals("an answer on the first floor", first,
				BackendServer.start().store.one("reply", "replycontent", "谢谢", "articleid", article).get("replyfloorid").getAsInt());
	}

	/** A post of mine, a copy of the seed post 6001; its id. */
	private static int myPost(int me) {
		JsonObject mine = BackendServer.start().store.byId("article", 6001).deepCopy();
		mine.remove("articleid");
		mine.addProperty("userid", me);
		return BackendServer.start().store.add("article", mine).get("articleid").getAsInt();
	}

	/** The newest of my posts, opened from 我的圈子's list. */
	private static Activity openMyFirstPost() throws Exception {
		final Activity list = open(MySocialCircleActivity.class, new Intent());
		assertTrue(AppStart.idleUntil(() -> ((ListView) list.findViewById(R.id.list_mysocial)).getChildCount() > 0, 15));
		Diy.press(((ListView) list.findViewById(R.id.list_mysocial)).getChildAt(0));
		return openNext(list);
	}

	/** A photo of one colour, w x h, in the DIY folder, as the mosaic's two photos come from there. */
	private static String photo(String name, int w, int h, int color) throws Exception {
		File file = new File(ConstansInfo.getDIY_FILE(RuntimeEnvironment.getApplication()), name + ".png");
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/**
	 * The mosaic screen of a square blue photo with a red one on it: the red one's frame stands at (80, 32) to
	 * (240, 288) of the cover; a finger takes its bottom-right corner and drags it left to x.
	 */
	private static Activity mosaicNarrowedTo(int x) throws Exception {
		AppStart.storage();
		ArrayList<String> photos = new ArrayList<>();
		photos.add(photo("inlaybg", 320, 320, Color.BLUE));
		photos.add(photo("inlayfront", 250, 400, Color.RED));
		Activity inlay = open(InlayPhotoActivity.class, new Intent().putExtra("imglist", photos));
		int[] at = new int[2];
		((ViewGroup) inlay.findViewById(R.id.rel_inlay)).getChildAt(0).getLocationInWindow(at);
		View window = inlay.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Down on the corner at (240, 288), a move to x at the same height, then up: this drags
		// the frame's right edge from 240 to x.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 240, at[1] + 288, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + 288, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, at[0] + x, at[1] + 288, 0));
		return inlay;
	}

	/**
	 * A pixel counts as red when its red is above 200 and its blue below 50, so the blue photo
	 * underneath never passes.
	 */
	private static boolean red(int pixel) {
		return Color.red(pixel) > 200 && Color.blue(pixel) < 50;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the photos as the screen draws them
	public void mosaicFrameNarrowedByItsCornerIsDrawnNarrow() throws Exception {
		View frame = ((ViewGroup) mosaicNarrowedTo(200).findViewById(R.id.rel_inlay)).getChildAt(0);
		Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(shot));
		// With x of 200 the frame spans 80 to 200, which is 120 wide. Pixel 190 lies inside it and
		// pixel 220 lies to its right, where no red may show.
		assertTrue("the red photo inside the frame", red(shot.getPixel(190, 160)));
		assertTrue("none right of the frame, now 120 wide", !red(shot.getPixel(220, 160)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)// the photos as the mosaic is saved
	public void mosaicSavedAfterACornerDraggedTooFarIsTheFrameShown() throws Exception {
		final Activity inlay = mosaicNarrowedTo(150);// 70 px wide: under the least width, the frame stays as it is
		Diy.press(inlay.findViewById(R.id.operate_view));
		assertTrue(AppStart.idleUntil(inlay::isFinishing, 15));
		// The saved mosaic's path comes from the InlayPhoto preferences. At 220, inside the frame
		// that still ends at 240, the pixel must be red.
		Bitmap saved = BitmapFactory.decodeFile(FileStorageXML.readXmlFile(inlay, "InlayPhoto", "inlayphtotPath", ""));
		assertTrue("the red photo fills the frame it kept", red(saved.getPixel(220, 160)));
	}
}
