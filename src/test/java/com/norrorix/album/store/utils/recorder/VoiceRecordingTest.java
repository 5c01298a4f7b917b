/*
 * Records a voice take on the preview of the album being made, opened from TextEditingActivity.
 * Robolectric's AudioRecord is fed by a Microphone of a chosen byte count. Tests press the
 * recorder buttons in order and wait for the expected toasts. A long take is saved as the album's
 * music and named in the music file. A 100-byte take is not saved, and a take the media player
 * cannot open is not played. The audio source is cleared after each test.
 */
package com.norrorix.album.store.utils.recorder;

import static com.norrorix.album.store.a.diy.Diy.follow;
import static com.norrorix.album.store.a.diy.Diy.shown;
import static com.norrorix.album.store.a.diy.Diy.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioRecord;
import android.view.View;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.R;
import com.norrorix.album.store.a.diy.TextEditingActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.MusicInfo;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.utils.fileutil.FileHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Recording a voice over the album being made, from its preview (type 2): record, listen, save as the album's
 * music, record again over it; a take too short to keep is not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();// Robolectric keeps the microphone for the tests after this one
	}

	@Test
	public void takeIsSavedAsTheAlbumsMusic() throws Exception {
		Activity player = preview(8820);
		// Returning an empty MediaInfo lets the shadow player open the take; the third test sets
		// no provider and expects playback to fail.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {// the phone's player plays the take
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		for (int id : new int[] { R.id.rstart_btn, R.id.stop_btn, R.id.listen_btn, R.id.stoplisten_btn, R.id.save_btn }) {
			tap(shown(player, id));
		}
		toast("录音文件保存成功");
		MusicInfo music = MusicDao.getInstan(player).getMusicInfo();
		// The saved file must hold exactly the microphone's bytes: 8820 bytes of 7, nothing added
		// or dropped.
		byte[] voice = new byte[8820];
		Arrays.fill(voice, (byte) 7);
		assertArrayEquals(voice, Files.readAllBytes(new File(music.secondpath).toPath()));
		// The music file must name the take under recorder/temp/musics1/ in single quotes.
		assertTrue(FileHelper.getIntance().readFile(new File(ConstansInfo.getMUSICSO_FILE(player)))
				.contains("'recorder/temp/musics1/" + new File(music.secondpath).getName() + "'"));
		// recording again goes over the saved take, through RecorderUtils
		tap(shown(player, R.id.rstart_btn));
		tap(shown(player, R.id.stop_btn));
		toast("录音结束");
		shown(player, R.id.save_btn);
	}

	@Test
	public void takeTooShortIsNotKept() throws Exception {
		Activity player = preview(100);
		for (int id : new int[] { R.id.rstart_btn, R.id.stop_btn, R.id.save_btn }) {
			tap(shown(player, id));
		}
		toast("录音失败或文件保存出错");
		// A refused take leaves secondpath empty, and no music file is written.
		assertEquals("", MusicDao.getInstan(player).getMusicInfo().secondpath);
		assertFalse(new File(ConstansInfo.getMUSICSO_FILE(player)).exists());
	}

	@Test
	public void aTakeThatCannotBePlayedIsNotListenedTo() throws Exception {
		Activity player = preview(8820);// the phone's player can't open this take
		for (int id : new int[] { R.id.rstart_btn, R.id.stop_btn, R.id.listen_btn }) {
			tap(shown(player, id));
		}
		toast("录音失败");
		shown(player, R.id.listen_btn);
		// stoplisten_btn stays gone, so playback never started.
		assertEquals(View.GONE, player.findViewById(R.id.stoplisten_btn).getVisibility());
	}

	/** Opens the preview from the text screen of the album being made; each recording's microphone gives the bytes. */
	private Activity preview(final int bytes) throws Exception {
		BackendServer.start();
		AppStart.storage();
		// Each AudioRecord gets its own Microphone, so every new recording yields the full byte
		// count. Repeated lookups for the same record reuse its partly drained Microphone. The map
		// is concurrent because lookups can come from the recording thread.
		final Map<AudioRecord, Microphone> microphones = new ConcurrentHashMap<AudioRecord, Microphone>();
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				microphones.putIfAbsent(record, new Microphone(bytes));
				return microphones.get(record);
			}
		});
		Activity text = Robolectric.buildActivity(TextEditingActivity.class).setup().get();
		tap(shown(text, R.id.bottom_view));
		return follow(text);
	}

	/** Gives its bytes (7s) once, then nothing. */
	private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private int left;

		Microphone(int bytes) {
			left = bytes;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			// Byte reads go through the short path: size/2 shorts are requested and the count read
			// is doubled back to bytes, each set to 7. A 4096-byte read with 8820 left returns
			// 4096 and leaves 4724.
			int n = 2 * readInShortArray(new short[size / 2], 0, size / 2, blocking);
			Arrays.fill(data, offset, offset + n, (byte) 7);
			return n;
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// left/2 rounds down, so an odd last byte is never given: 100 bytes give 50 shorts,
			// and 101 would too.
			int n = Math.min(size, left / 2);
			left -= 2 * n;
			// 0x0707 is two bytes of 7 each, matching what the byte path fills.
			Arrays.fill(data, offset, offset + n, (short) 0x0707);
			// Once drained, each read parks 10 ms before returning 0, so the recording thread
			// polls slowly instead of spinning.
			if (n == 0) {
				LockSupport.parkNanos(10000000);
			}
			return n;
		}
	}

	/**
	 * Waits until the latest toast equals text; text is also the assertion message, so a timeout
	 * names the toast that never came.
	 */
	private static void toast(final String text) throws InterruptedException {
		assertTrue(text, AppStart.idleUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 15));
	}
}
