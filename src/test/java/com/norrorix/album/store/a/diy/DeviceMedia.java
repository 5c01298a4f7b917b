package com.norrorix.album.store.a.diy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The device's media store as the DIY screens read it: files in external storage with a row each in
 * content://media/external/{images,video,audio}/media, kept in an in-memory SQLite table per kind.
 */
public class DeviceMedia extends ContentProvider {

	private SQLiteDatabase db;

	public static DeviceMedia install() {
		return Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** Writes a small JPEG into the folder (under external storage) and lists it as a photo. */
	public File addPhoto(String folder, String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return add("images", folder, name, jpeg.toByteArray(), "image/jpeg", 0, null, null);
	}

	/** Writes a file into the folder and lists it as a video of the given length. */
	public File addVideo(String folder, String name, int durationMs) throws Exception {
		return add("video", folder, name, new byte[1024], "video/mp4", durationMs, null, null);
	}

	/** Writes a file into the folder and lists it as a song. */
	public File addSong(String folder, String name, String title, String artist) throws Exception {
		return add("audio", folder, name, new byte[1024], "audio/mpeg", 0, title, artist);
	}

	private File add(String table, String folder, String name, byte[] content, String type, int duration,
			String title, String artist) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		ContentValues row = new ContentValues();
		row.put("_data", file.getPath());
		row.put("mime_type", type);
		row.put("duration", duration);
		row.put("date_added", System.currentTimeMillis() / 1000);
		row.put("title", title);
		row.put("artist", artist);
		db.insert(table, null, row);
		return file;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video", "audio" }) {
			db.execSQL("create table " + table + " (_id integer primary key, _data text, mime_type text, duration integer,"
					+ " date_added integer, title text, artist text)");
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
