package com.norrorix.album.store.a.user;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.album.store.AppStart;
import com.norrorix.album.store.bean.Comic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import backend.BackendServer;

/** THROWAWAY: opens every screen of the user part. */
@RunWith(RobolectricTestRunner.class)
public class TmpOpenAllTest {

	@Test
	public void openAll() throws Exception {
		BackendServer.start();
		String[] names = System.getProperty("screens", "a.user.BindActivity,a.user.ChangeMusicActivity,a.user.CityActivity,a.user.DaliyTaskActivity,a.user.ExportActivity,a.user.ExportAgainActivity,a.user.HotResourceActivity,a.user.HotUserChapterIdActivity,a.user.JMRegistActivity,a.user.MainMessageActivity,a.user.MsgActivity,a.user.MyActivity,a.user.MyMagicActivity,a.user.OtherUserChapterIdActivity,a.user.ProvinceActivity,a.user.ResetPasswordActivity,a.user.SettingPasswordActivity,a.user.ShareContentActivity,a.user.UpdatePasswordActivity,a.user.UserExportAdviceActivity,a.user.UserInfoDetailActivity,a.user.UserLoginActivity,a.user.UserPhotoChooseActivity,a.user.UserPhotoScaleActivity,a.timeline.AergeTimeLineActivity,a.timeline.AmendPictureShowActivity,a.timeline.AmendTimeLineActivity,a.timeline.CoverPictureChooseActivity,a.timeline.ExperienceActivity,a.timeline.LocalPhotoActivity,a.timeline.PictureShowActivity,a.timeline.ServerPictureShowActivity,a.timeline.TimeLineMainActivity,a.timeline.TimeLineMusicRankAcitvity,a.timeline.TimeLineSecondActivity,a.timeline.TimeLineThirdActivity,a.timeline.TimeSceneShowActivity,a.vip.UnicomIntroductionActivity,a.vip.UnicomUnsubVipActivity,a.vip.UnicomVipChargeActivity,a.vip.UnicomVipMainActivity,a.vip.VipMainActivity,a.vip.VipRechargeActivity,a.download.DownloadActivity,a.download.DownloadAppActivity,a.download.VedioPlayActivity,alipay.AlipayMainActivity,alipay.AlipyActivity,alipay.AlipyDemoActivity").split(",");
		StringBuilder report = new StringBuilder();
		for (String n : names) {
			String cn = "com.norrorix.album.store." + n;
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cn);
				Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
				i.putExtra("type", 1);
				i.putExtra("otheruserid", 1001);
				i.putExtra("chapterid", 2001);
				i.putExtra("fuid", 1002);
				i.putExtra("fusername", "bob");
				i.putExtra("favatarimgurl", "");
				i.putExtra("oldpwd", "x");
				i.putExtra("address", "A B");
				i.putExtra("chooseProvince", "A");
				i.putExtra("chooseCity", "B");
				i.putExtra("shareContent", "hello");
				i.putExtra("imgpath", "/tmp/x.png");
				i.putExtra("timelinename", "tl");
				i.putExtra("photolist", new ArrayList());
				i.putExtra("photo", new ArrayList());
				i.putExtra("currentFolderName", "f");
				i.putExtra("filepath", "/tmp/x.mp4");
				i.putExtra("comic", new Comic());
				Robolectric.buildActivity(c, i).setup().get();
				AppStart.settle(1);
				report.append("OK   ").append(n).append('\n');
			} catch (Throwable t) {
				report.append("FAIL ").append(n).append(": ").append(t).append('\n');
				Throwable r = t;
				while (r.getCause() != null) r = r.getCause();
				report.append("     root: ").append(r).append('\n');
				for (StackTraceElement e : r.getStackTrace()) {
					if (e.getClassName().startsWith("com.norrorix")) {
						report.append("       at ").append(e).append('\n');
					}
				}
			}
		}
		System.out.println("=====REPORT\n" + report);
	}
}
