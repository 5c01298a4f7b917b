/*
 * Drives the app's upload threads and helpers against BackendServer. setUp registers a fresh user
 * and waits for GetInterfaceThread to report the upload URLs. Each test then writes small files
 * where the app's folders expect them and starts the code under test. It polls through waitFor
 * until a callback, the DiyData flag isuploadsuccess, a toast or a dialog shows the outcome. Most
 * results are then confirmed by asking the server again through CheckImageThread, CheckMusicThread
 * or GetUserInfoThread, instead of trusting the first callback alone.
 */
package com.norrorix.album.store.utils.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.UserInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.video.VideoInfo;
import com.norrorix.album.store.db.UserDao;
import com.norrorix.album.store.loginutil.NewLoginAsyncTaskTest;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.myui.diy.UploadDialog;
import com.norrorix.album.store.upload.ImageUploadThread;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.DiyHelper;
import com.norrorix.album.store.utils.commom.CheckImageThread;
import com.norrorix.album.store.utils.commom.CheckMusicThread;
import com.norrorix.album.store.utils.commom.GetInterfaceThread;
import com.norrorix.album.store.utils.commom.GetUserInfoThread;
import com.norrorix.album.store.utils.commom.UploadUserHeadThread;
import com.norrorix.album.store.utils.customfilter.DiyCustomFilter;
import com.norrorix.album.store.utils.customfilter.GetUserInfoCustomFilter;
import com.norrorix.album.store.utils.customfilter.InterFaceCustomFilter;
import com.norrorix.album.store.utils.customfilter.UpdateUserCustomFilter;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;

/** J3, J4, J5, J8: an album, new lyrics and music, a post's image and an avatar go up through the URLs the server hands out. */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

	private Activity activity;
	/**
	 * Set anew in setUp for each test; the retry test replaces it with another fresh user after
	 * restarting the server.
	 */
	private int uid;
	/** The image, image-check, music-check and user URLs. */
	private String[] urls;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The storage root is set before any path below is built from ConstansInfo.
		ConstansInfo.setmAllPath_Dir(activity, activity.getExternalFilesDir(null).getPath());
		uid = NewLoginAsyncTaskTest.newUser(activity);
		// The callback gets eight URLs but keeps only four, in the order the field's comment
		// gives. The tests read urls[0] to upload, urls[1] to check images, urls[2] to check music
		// and urls[3] for the user.
		new GetInterfaceThread(activity, new InterFaceCustomFilter() {
			@Override
			public void getInterFaceSuccess(String zip, String img, String mp3, String user, String checkimg, String checkmusic,
					String checkvideo, String video) {
				urls = new String[] { img, checkimg, checkmusic, user };
			}
		}, null).start();
		// setUp blocks until the callback has run, since every test indexes urls.
		waitFor(() -> urls != null);
	}

	/** Records what a check answers and the last step a chain reports. */
	static class Steps implements DiyCustomFilter {
		String last = "";
		/**
		 * -1 means no check has answered. The tests wait for a change, then read 1 as stored on
		 * the server and 0 as not stored.
		 */
		int exist = -1;
		public void musicUploadSuccess() { last = "music"; }
		public void imageUploadSuccess() { last = "image"; }
		public void videoUploadSuccess() { last = "video"; }
		public void lrcUploadSuccess() { last = "lrc"; }
		public void checkMusicExist(int code) { exist = code; }
		public void checkVideoExist(int code, VideoInfo info) { exist = code; }
		public void checkImageExist(int code, String name, boolean isDefault) { exist = code; }
		public void zipUploadSuccess(Comic comic) { last = "zip"; }
		public void bgImageUplaodSuccesss() { last = "bg"; }
	}

	private static void write(File f, byte[] data) throws Exception {
		// Creates any missing parent folders first, so a fresh run can write into app folders that
		// don't exist yet.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/** The album's zip as the DIY screens leave it, for template 1, index 0. */
	private void albumZip(int owner) throws Exception {
		// The owner, template 1 and index 0 here match the uid, 1, 0 that the tests pass to
		// UploadHelper.getInterface.
		String dir = DiyHelper.getIntance().createDir(ConstansInfo.getRECORDER_FILE(activity), owner, 1, 0);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir + "diy0.zip"));
		zip.putNextEntry(new ZipEntry("comicimg_h.png"));
		zip.write(new byte[] { 4, 5 });
		zip.close();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Fails the test when AppStart.idleUntil returns false, that is, when done never became
		// true within its limit of 20.
		assertTrue(AppStart.idleUntil(done, 20));
	}

	private int imageOnServer(String name) throws Exception {
		Steps check = new Steps();
		// Asks the image-check URL whether name is stored for the current uid, and returns the
		// code the check reports.
		new CheckImageThread(activity, check, name, uid, false, null, null).start(urls[1]);
		waitFor(() -> check.exist != -1);
		return check.exist;
	}

	private UserInfo userOnServer() throws Exception {
		// A one-element array lets the anonymous callback hand back a value that the method reads
		// after waiting.
		final UserInfo[] me = new UserInfo[1];
		new GetUserInfoThread(activity, new GetUserInfoCustomFilter() {
			@Override
			public void getUserInfoSuccess(UserInfo info) {
				me[0] = info;
			}
		}).start();
		waitFor(() -> me[0] != null);
		return me[0];
	}

	@Test
	public void albumWithOnePhotoIsPublished() throws Exception {
		// The photo sits in the user's recorder folder under the bare file name that the PhotoInfo
		// below gives.
		write(new File(ConstansInfo.getRECORDER_FILE(activity) + uid + "/p1.jpg"), new byte[] { 1, 2, 3 });
		albumZip(uid);
		PhotoInfo photo = new PhotoInfo();
		photo.mFileName = "p1.jpg";
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		photos.add(photo);
		// This run has no videos and an empty MusicInfo. Its result is read from the
		// isuploadsuccess flag in DiyData, not from a callback.
		new UploadHelper(photos, new ArrayList<VideoInfo>(), null, null).getInterface(activity, new MusicInfo(), "", uid, 1, 0, 1);
		waitFor(() -> DiyData.getIntance().getBoolean(activity, "isuploadsuccess", false));
		// The fresh user now has exactly one album on the server, and the image check reports
		// p1.jpg as stored.
		assertEquals(1, userOnServer().chapterscount);
		assertEquals(1, imageOnServer("p1.jpg"));
	}

	@Test
	public void backgroundLostToTheNetworkGoesUpOnRetry() throws Exception {
		// nanoTime makes the name unique, so no file stored earlier under the same name can answer
		// the final check.
		String bg = "bg" + System.nanoTime() + ".jpg";
		// Registers one background photo in the BGPHOTO preferences: flag 1, with its file name
		// under bgphoto0.
		FileStorageXML.saveXmlFile(activity, "BGPHOTO", "bgphoto_flag", 1);
		FileStorageXML.saveXmlFile(activity, "BGPHOTO", "bgphoto0", bg);
		write(new File(ConstansInfo.getRECORDER_FILE(activity) + uid + "/" + bg), new byte[] { 6 });
		// No album zip is written before this first run; it is meant to be cut short.
		new UploadHelper(new ArrayList<PhotoInfo>(), new ArrayList<VideoInfo>(), null, null).getInterface(activity, new MusicInfo(), "", uid, 1, 0, 1);
		// Waits for a dialog that holds the round progress bar, the sign that the upload is under
		// way.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.roundProgressBar) != null);
		Dialog progress = ShadowDialog.getLatestDialog();// the background's check is on its way
		// Stopping the server while the check is running makes the run fail; the test expects the
		// progress dialog to close as a result.
		BackendServer.stop();
		waitFor(() -> !progress.isShowing());
		BackendServer.start();
		uid = NewLoginAsyncTaskTest.newUser(activity);// the restarted server knows only its seed
		// The files are written again under the new uid, this time with the album zip, so the
		// second run can complete.
		write(new File(ConstansInfo.getRECORDER_FILE(activity) + uid + "/" + bg), new byte[] { 6 });
		albumZip(uid);
		new UploadHelper(new ArrayList<PhotoInfo>(), new ArrayList<VideoInfo>(), null, null).getInterface(activity, new MusicInfo(), "", uid, 1, 0, 1);
		waitFor(() -> DiyData.getIntance().getBoolean(activity, "isuploadsuccess", false));
		// The background reaches the server only through this second run.
		assertEquals(1, imageOnServer(bg));
	}

	@Test
	public void albumOfUnknownUserIsRefused() throws Exception {
		// uid 0 is no registered user. The expected outcome is the login prompt as a toast, with
		// the success flag left unset.
		albumZip(0);
		new UploadHelper(new ArrayList<PhotoInfo>(), new ArrayList<VideoInfo>(), null, null)
				.getInterface(activity, new MusicInfo(), "", 0, 1, 0, 1);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DiyData.getIntance().getBoolean(activity, "isuploadsuccess", false));
	}

	@Test
	public void changedLyricsAndMusicGoUpBeforeTheAlbum() throws Exception {
		String song = "s" + System.nanoTime() + ".mp3";
		write(new File(ConstansInfo.getMUSIC_FILE(activity) + song), new byte[] { 3 });
		// The lyric file sits beside the song. Its name is the song's with .mp3 replaced by
		// _<uid>.lrc, so s123.mp3 with uid 42 gives s123_42.lrc.
		write(new File(ConstansInfo.getMUSIC_FILE(activity) + song.replace(".mp3", "_" + uid + ".lrc")), "[00:01]la".getBytes("UTF-8"));
		albumZip(uid);
		MusicInfo music = new MusicInfo();
		music.ishasmusic = 1;
		final boolean[] done = new boolean[1];
		// The Runnable is the completion hook; the one-element boolean array lets the lambda set
		// the flag that the test polls.
		new UploadNewMusicHelper(null, activity, uid, 1, 0, true, () -> done[0] = true).getInterface(song, music);
		waitFor(() -> done[0]);
		Steps check = new Steps();
		// 1 from the music check means the server holds a file under the song's name.
		new CheckMusicThread(activity, check, song, urls[2], new UploadDialog(activity)).start();
		waitFor(() -> check.exist != -1);
		assertEquals(1, check.exist);
	}

	@Test
	public void postImageIsUploadedFromTheDiyFolder() throws Exception {
		String name = "post" + System.nanoTime() + ".jpg";
		write(new File(ConstansInfo.getDIY_FILE(activity) + name), new byte[] { 7, 8, 9 });
		// The check runs before the upload, so the later 1 shows that this upload stored the file.
		assertEquals(0, imageOnServer(name));
		Steps steps = new Steps();
		// The upload is taken as done when the Steps callback sets last to image.
		new ImageUploadThread(activity, steps, uid, name, false, null, new WaitDialog(activity)).start(urls[0]);
		waitFor(() -> "image".equals(steps.last));
		assertEquals(1, imageOnServer(name));
	}

	@Test
	public void avatarBecomesTheUsersHeadImage() throws Exception {
		// The avatar goes in the cache folder, outside the app folders the other tests write to.
		File head = new File(activity.getCacheDir(), "head.png");
		write(head, new byte[] { 1, 1, 2 });
		final UserInfo[] updated = new UserInfo[1];
		new UploadUserHeadThread(activity, new UpdateUserCustomFilter() {
			@Override
			public void updateSuccess(UserInfo info, int itemposition) {
				updated[0] = info;
			}
		}, UserDao.getInstan(activity).readUser(uid), urls[3], head, new ImageView(activity), new WaitDialog(activity)).start();
		waitFor(() -> updated[0] != null);
		// The avatar URL reported back must match both the local UserDao record and the user
		// record that the server returns.
		assertEquals(updated[0].avatarimgurl, UserDao.getInstan(activity).readUser(uid).avatarimgurl);
		assertEquals(updated[0].avatarimgurl, userOnServer().avatarimgurl);
	}
}
