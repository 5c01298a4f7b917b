package com.norrorix.album.store.a;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.utils.DiyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import backend.BackendServer;

/** THROWAWAY harness: opens every screen of the home part. Delete afterwards. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTmpTest {

	@Test
	public void open() throws Exception {
		BackendServer.start();
		String login = System.getProperty("harness.login", "0");
		DiyData.getIntance().insertIntegerData(RuntimeEnvironment.getApplication(), "loginuid", Integer.parseInt(login));
		String only = System.getProperty("harness.only", "");
		Object[][] screens = {
			{"AddLrcActivity"}, {"CategoryDetailActivity", "url", "http://www.album-service.example:8080/JMApi/ChapterQueryAction_songChaptersByTime;http://www.album-service.example:8080/JMApi/ChapterQueryAction_songChaptersByHot", "keyword", "春风"},
			{"ChapterDetailActivity", "chapterid", 2002, "title", "t"}, {"CityActivity", "address", "杭州"}, {"CoverPhotoChooseActivity"},
			{"HomeActivity"}, {"HomeAdrActivity"}, {"HomeDiyInfoDetailActivity", "chapterid", 2002}, {"HotChapterDetailActivity", "chapterid", 2001, "title", "t"},
			{"JMIdeaActivity"}, {"JMRegistActivity", "type", 1}, {"JMSettingActivity"}, {"MagicMusicActivity"}, {"MainActivity"}, {"MainMessageActivity"},
			{"MusicRankActivity", "type", 0}, {"MusicRankActivity", "type", 1, "keyword", "小林"}, {"MyActivity"}, {"MyConcernActivity", "type", 1}, {"MyInformationActivity"},
			{"OtherConcernActivity", "otheruserid", 1002, "type", 1}, {"OtherUserChapterIdActivity", "otheruserid", 1002}, {"OtherUserImformationActivity", "otheruserid", 1002},
			{"PhotoCategoryActivity"}, {"PhotoShowActivity", "parentposition", 0, "currentFolderName", "x"}, {"PraActivity", "chapterid", "2002", "title", "t"}, {"ProvinceActivity"},
			{"SceneShowActivity"}, {"SearchActivity"}, {"SearchPersonDetailActivity"}, {"SystemActivity", "text", "hello"}, {"TagActivity"}, {"TagSearchActivity", "name", "旅行"},
			{"UserListActivity", "type", 3, "chapterid", 2002}, {"UserListActivity", "type", 1, "otheruserid", 1001}, {"WebUrlActivity", "url", "http://www.album-service.example:8080/x.html"},
			{"oauth.BindLoginActivity"}, {"oauth.ResetPasswordActivity"}, {"oauth.SettingPasswordActivity"}, {"oauth.UpdatePasswordActivity", "oldpwd", "x"}, {"oauth.UserLoginActivity"},
		};
		StringBuilder out = new StringBuilder();
		for (Object[] s : screens) {
			String name = (String) s[0];
			if (only.length() > 0 && !only.equals(name)) continue;
			String cls = "com.norrorix.album.store." + (name.startsWith("oauth.") ? name : "a." + name);
			Intent intent = new Intent();
			intent.setClassName(RuntimeEnvironment.getApplication(), cls);
			for (int i = 1; i < s.length; i += 2) {
				if (s[i + 1] instanceof Integer) intent.putExtra((String) s[i], (Integer) s[i + 1]);
				else intent.putExtra((String) s[i], (String) s[i + 1]);
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
				Robolectric.buildActivity(type, intent).setup();
				AppStart.settle(2);
				out.append("OK   ").append(name).append('\n');
			} catch (Throwable t) {
				StringWriter w = new StringWriter();
				t.printStackTrace(new PrintWriter(w));
				String[] lines = w.toString().split("\n");
				out.append("FAIL ").append(name).append('\n');
				int n = 0;
				for (String l : lines) {
					if (n++ < 4 || l.contains("norrorix") || l.startsWith("Caused")) out.append("     ").append(l).append('\n');
				}
			}
		}
		FileWriter f = new FileWriter("/tmp/home-harness-" + login + ".txt");
		f.write(out.toString());
		f.close();
	}
}
