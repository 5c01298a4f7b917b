package com.norrorix.album.store.a.diy;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZzOpenAllTmp {
	static String[] NAMES = readNames().split(",");

	static String readNames() {
		try { return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/diy-open-names.txt"))).trim(); } catch (Exception e) { return ""; }
	}

	@Test
	public void openAll() throws Exception {
		BackendServer.start();
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", 1);
		StringBuilder sb = new StringBuilder();
		for (String n : NAMES) {
			if (n.isEmpty()) continue;
			String[] p = n.split(":");
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.norrorix.album.store." + p[0]);
				Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
				for (int k = 1; k < p.length; k++) {
					String[] kv = p[k].split("=");
					if (kv[1].matches("-?\\d+")) i.putExtra(kv[0], Integer.parseInt(kv[1]));
					else if (kv[1].equals("true")) i.putExtra(kv[0], true);
					else i.putExtra(kv[0], kv[1]);
				}
				Robolectric.buildActivity(c, i).setup();
				AppStart.settle(2);
				sb.append("OK   ").append(n).append('\n');
			} catch (Throwable t) {
				Throwable r = t;
				while (r.getCause() != null) r = r.getCause();
				StackTraceElement at = null;
				for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.norrorix")) { at = e; break; }
				java.io.StringWriter w = new java.io.StringWriter(); t.printStackTrace(new java.io.PrintWriter(w)); sb.append(w.toString().substring(0, Math.min(3000, w.toString().length()))).append('\n');
				sb.append("FAIL ").append(n).append(" ").append(r).append(" at ").append(at).append('\n');
			}
		}
		System.out.println("=====RESULTS\n" + sb);
	}
}
