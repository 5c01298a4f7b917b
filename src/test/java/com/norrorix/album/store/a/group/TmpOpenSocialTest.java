package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import java.io.Serializable;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.utils.RemoteDataManager;
import com.norrorix.album.store.utils.GetNormalInfo;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TmpOpenSocialTest {
	static Object[][] cases(ArrayList<String> paths, ArrayList<?> ml) {
		ArrayList<Object> empty = new ArrayList<Object>();
		com.norrorix.album.store.bean.community.CommunityDetailInfo di = new com.norrorix.album.store.bean.community.CommunityDetailInfo();
		com.norrorix.album.store.bean.community.CommunityDetailTopInfo ti = new com.norrorix.album.store.bean.community.CommunityDetailTopInfo();
		com.norrorix.album.store.bean.SocialCircleInfo sci = new com.norrorix.album.store.bean.SocialCircleInfo();
		com.norrorix.album.store.bean.group.Grouptag tag = new com.norrorix.album.store.bean.group.Grouptag();
		return new Object[][] {
			{"a.community.CommunityMainActivity"},
			{"a.community.CommunityChooseFriendActivity"},
			{"a.community.CommunityCommentDetailActivity", "detailInfo", di},
			{"a.community.CommunityDetailActivity", "themeid", 1, "themetitle", "t"},
			{"a.community.CommunityDetailIntroActivity", "info", ti},
			{"a.community.CommunityPhotoScaleActivity", "position", 0, "arrs", new String[]{"a.jpg"}, "prepath", "http://img.example/"},
			{"a.community.MemberActivity", "themeid", 1},
			{"a.community.MyCommunityActivity", "type", 0},
			{"a.community.PostBarActivity", "themeid", 1, "themetitle", "t"},
			{"a.group.ConcernCircleGroupActivity", "id", 1, "roletype", 0, "type", 0, "groupname", "g"},
			{"a.group.EditPhotoAndTextActivity"},
			{"a.group.EditPreviewActivity", "mlist", ml},
			{"a.group.EditReleaseActivity"},
			{"a.group.EditUploadActivity", "mlist", ml},
			{"a.group.GroupActivity"},
			{"a.group.GroupCreate"},
			{"a.group.GroupCreateSecondActivity"},
			{"a.group.GroupCreateThirdActivity"},
			{"a.group.GroupCreateForthActivity", "tag", tag},
			{"a.group.GroupInviteActivity", "groupID", 1},
			{"a.group.GroupMainActivity"},
			{"a.group.GroupMemberShowActivity", "groupID", 1, "roletype", 2, "UserInfo", empty},
			{"a.group.GroupMessageActivity", "id", 1, "roletype", 2},
			{"a.group.InlayPhotoActivity", "imglist", paths},
			{"a.group.InvitedShow", "groupID", 1, "listdata", empty},
			{"a.group.MoreChapterActivity", "themeid", 22, "category", "c"},
			{"a.group.MySocialCircleActivity"},
			{"a.group.SearchGroup"},
			{"a.group.SearchGroupShow", "listdata", empty},
			{"a.group.SearchManNear"},
			{"a.group.SearchManShow", "condition", 2, "title", "t", "sex", "", "emotion", "", "name", ""},
			{"a.group.SearchUserActivity"},
			{"a.group.SocialChapterDataActivity", "detailinfo", sci, "title", "t"},
			{"a.group.SocialCircleActivity"},
			{"a.group.SocialHubActivity"},
			{"a.group.SocialHubRelShipGroupActivity", "types", 1, "tittle", "t"},
			{"a.group.SocialHubRelationShipActivity"},
			{"a.group.SocialMainShowActivity", "type", 1, "male", "1", "emstatus", "", "curActivityName", ""},
			{"a.group.SocialPhotoMainActivity", "isFirstChoose", true},
			{"a.group.SocialReleaseActivity"},
			{"a.invited.InviteMain"},
			{"a.invited.InvitedInputActivity"},
			{"a.invited.InvitedSingleInput"},
			{"a.invited.InvitedSinglePage"},
			{"a.invited.OutputVedio", "chapterid", 1},
			{"a.invited.OutputVedioHelp"},
		};
	}

	@Test
	public void open() throws Exception {
		BackendServer.start();
		String name = "tmp" + System.nanoTime();
		com.norrorix.album.store.a.community.SocialTestSupport.signIn();
		String only = System.getProperty("only");
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			java.io.File f = new java.io.File("/tmp/social-photo" + i + ".png");
			java.io.FileOutputStream out = new java.io.FileOutputStream(f);
			android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			paths.add(f.getPath());
			com.norrorix.album.store.bean.diy.PhotoInfo pi = new com.norrorix.album.store.bean.diy.PhotoInfo();
			pi.mPhotoPath = f.getPath();
			pi.mSceneName = "";
			com.norrorix.album.store.db.diy.PhotoDao.getInstan(RuntimeEnvironment.getApplication()).insertPhoto(pi);
		}
		ArrayList<com.norrorix.album.store.bean.group.MyReleaseInfo> ml = new ArrayList<com.norrorix.album.store.bean.group.MyReleaseInfo>();
		for (String pth : paths) {
			com.norrorix.album.store.bean.group.MyReleaseInfo m = new com.norrorix.album.store.bean.group.MyReleaseInfo();
			m.imgpath = pth; m.imgname = new java.io.File(pth).getName();
			ml.add(m);
		}
		StringBuilder sb = new StringBuilder();
		for (Object[] c : cases(paths, ml)) {
			String cls = "com.norrorix.album.store." + c[0];
			if (only != null && !cls.contains(only)) continue;
			Intent in = new Intent();
			for (int i = 1; i < c.length; i += 2) {
				Object v = c[i + 1];
				if (v instanceof Integer) in.putExtra((String) c[i], (Integer) v);
				else if (v instanceof Boolean) in.putExtra((String) c[i], (Boolean) v);
				else if (v instanceof String) in.putExtra((String) c[i], (String) v);
				else in.putExtra((String) c[i], (Serializable) v);
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> t = (Class<? extends Activity>) Class.forName(cls);
				in.setClass(RuntimeEnvironment.getApplication(), t);
				Activity a = Robolectric.buildActivity(t, in).setup().get();
				AppStart.settle(2);
				String tx = com.norrorix.album.store.a.community.SocialTestSupport.texts(a);
				sb.append("OK   ").append(tx.replace('\n', '|').length() > 150 ? tx.replace('\n', '|').substring(0, 150) : tx.replace('\n', '|')).append(' ').append(c[0]).append('\n');
			} catch (Throwable e) {
				sb.append("FAIL ").append(c[0]).append(": ").append(e).append('\n');
				Throwable x = e;
				while (x.getCause() != null) x = x.getCause();
				if (x != e) sb.append("   cause: ").append(x).append('\n');
				for (StackTraceElement s : x.getStackTrace()) {
					if (s.getClassName().startsWith("com.norrorix")) sb.append("     at ").append(s).append('\n');
				}
			}
		}
		java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/social-open.txt"), sb.toString().getBytes("UTF-8"));
	}
}
