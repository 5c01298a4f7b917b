package com.norrorix.album.store.display;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.Comic;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TmpScreensHarness {

	void open(String name, Class<? extends Activity> c, Intent i) {
		try {
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			System.out.println("HARNESS OK " + name + " " + a);
		} catch (Throwable t) {
			System.out.println("HARNESS FAIL " + name + " " + t);
			t.printStackTrace(System.out);
		}
	}

	Comic comic(int hv) {
		Comic c = new Comic();
		c.chapterid = 5; c.hvflag = hv; c.title = "t"; c.songname = "s"; c.ycname = "y"; c.fcname = "f";
		c.sharecontent = "x"; c.songfilename = "song.mp3"; c.recorderpath = "r"; c.downloadurl = "d"; c.imagesroot = "i";
		return c;
	}

	@Test
	public void screens() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		for (int flag : new int[] {0, 1, 2, 4}) {
			DiyData.getIntance().insertIntegerData(ctx, "flag", flag);
			open("Display flag" + flag, DisplayActivity.class, new Intent(ctx, DisplayActivity.class).putExtra("comic", comic(0)));
			open("Portrait flag" + flag, PortraitActivity.class, new Intent(ctx, PortraitActivity.class).putExtra("comic", comic(1)));
		}
		open("Display strings", DisplayActivity.class, new Intent(ctx, DisplayActivity.class).putExtra("chapterid", "3")
				.putExtra("islocalplay", "1").putExtra("downloadurl", "x").putExtra("onlinerecorderpath", "y"));
		open("PS", DisplayPSActivity.class, new Intent(ctx, DisplayPSActivity.class).putExtra("photopath", "a")
				.putExtra("filename", "b").putExtra("message", "c").putExtra("yphotopath", "d"));
		open("DisplayPortrait", DisplayPortraitActivity.class, new Intent(ctx, DisplayPortraitActivity.class).putExtra("chapterid", "3"));
	}

	@Test
	public void assets() throws Exception {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		try { System.out.println("HARNESS asset " + ctx.getAssets().open("assets.zip").available()); } catch (Throwable t) { System.out.println("HARNESS asset FAIL " + t); }
		System.out.println("HARNESS version " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName + " " + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
	}

	@Test
	public void layouts() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		for (File f : new File("src/main/res/layout").listFiles()) {
			String s = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			if (!s.matches("(?s).*<com\\.norrorix\\.album\\.store\\.(view|draglayout|utils)\\..*")) continue;
			String n = f.getName().replace(".xml", "");
			try {
				Field fl = R.layout.class.getField(n);
				LayoutInflater.from(a).inflate(fl.getInt(null), null);
				System.out.println("HARNESS OK layout " + n);
			} catch (Throwable t) {
				System.out.println("HARNESS FAIL layout " + n + " " + t);
				Throwable c = t; while (c.getCause() != null) c = c.getCause();
				System.out.println("   cause " + c);
				for (StackTraceElement e : c.getStackTrace()) if (e.getClassName().startsWith("com.norrorix")) { System.out.println("   at " + e); break; }
			}
		}
	}
}
