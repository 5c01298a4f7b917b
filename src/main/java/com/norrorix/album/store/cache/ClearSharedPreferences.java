/*
 * Resets saved creation state in three separate ways: clean writes default values through DiyData,
 * empties seven DAO tables and hands the temp path to FileHelper; cleanTime wipes timeline
 * preference files; cleanActivity finishes up to three open activities through their static
 * instances. clean relies on mContext, so an instance must be built with a context or cleaning
 * must go through clean(Context).
 */
package com.norrorix.album.store.cache;

import android.content.Context;

import com.norrorix.album.store.a.diy.TemplateActivity;
import com.norrorix.album.store.a.diy.media.MediaUploadActivity;
import com.norrorix.album.store.a.video.show.VideoPhotoMainActivity;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.db.diy.DiyPictureDao;
import com.norrorix.album.store.db.diy.MusicDao;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.db.diy.SavelabelDao;
import com.norrorix.album.store.db.diy.SightDao;
import com.norrorix.album.store.db.diy.TemplateDao;
import com.norrorix.album.store.db.video.VideoDao;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.fileutil.FileHelper;

/**
 * 清除素材的预览界面的数据
 * 
 */
public class ClearSharedPreferences {
	/**
	 * Context used by clean(); set by the one-argument constructor or by clean(Context).
	 */
	private Context mContext;

	public ClearSharedPreferences(Context context) {
		this.mContext = context;
	}
	/**
	 * Leaves mContext null; use clean(Context) with this constructor so the field is filled before
	 * cleaning.
	 */
	public ClearSharedPreferences(){}

	/**
	 * 清除数据
	 */
	public void clean() {

		// Keys are reset to neutral values: templateid to -1, counts and flags to 0 or false, and
		// text keys to empty strings.
		DiyData.getIntance().insertIntegerData(mContext, "templateid", -1);
		DiyData.getIntance().insertStringData(mContext, "diy_covername", "");
		DiyData.getIntance().insertStringData(mContext, "diy_title", "");
		DiyData.getIntance().insertStringData(mContext, "diy_intro", "");
		DiyData.getIntance().insertBooleanData(mContext, "istextedit", false);
		DiyData.getIntance().insertBooleanData(mContext, "isadjust", false);
		DiyData.getIntance().insertBooleanData(mContext, "istakemusic", false);
		DiyData.getIntance().insertIntegerData(mContext, "isopen", 0);
		DiyData.getIntance().insertIntegerData(mContext, "concerns", 0);
		DiyData.getIntance().insertIntegerData(mContext, "fans", 0);
		DiyData.getIntance().insertBooleanData(mContext, "isuploadsuccess",false);
		DiyData.getIntance().insertBooleanData(mContext, "isscale", false);
		DiyData.getIntance().insertStringData(mContext,"tempImages", "");
		DiyData.getIntance().insertStringData(mContext,"recorderImages", "");
		DiyData.getIntance().insertIntegerData(mContext, "videopublics", 0);
		DiyData.getIntance().insertIntegerData(mContext, "transcode", 0);
		// After the preference resets, each DAO removes its stored rows, covering pictures,
		// photos, music, labels, templates, videos and sights.
		DiyPictureDao.getInstan(mContext).deleteDiyPictures();
		PhotoDao.getInstan(mContext).deletePhotos();
		MusicDao.getInstan(mContext).deleteMusic();
		SavelabelDao.getInstan(mContext).deleteSaveLabel();
		TemplateDao.getInstan(mContext).deleteTemplate();
		VideoDao.getInstan(mContext).deletVideos();
		SightDao.getInstan(mContext).deleteSinghtInfos();
		FileHelper.getIntance().deleteTemp(ConstansInfo.getTEMP_FILE(mContext));
	}

	/**
	 * Replaces the stored context before delegating, so later no-argument clean() calls also use
	 * this context.
	 */
	public void clean(Context context) {
		mContext = context;
		clean();
	}

	/**
	 * 清除轨迹(时间线)制作时保存的数据(timelineid由轨迹页面自己保存). The 属性 dialog reads its name, relation,
	 * sex and public from amendDialog right after this, so those stay; the rest of it starts again.
	 */
	public void cleanTime(Context context) {
		// Only these three keys leave amendDialog; any other key in that file survives. commit()
		// writes synchronously and its boolean result is ignored.
		context.getSharedPreferences("amendDialog", Context.MODE_PRIVATE).edit().remove("isfirst").remove("fans").remove("friend").commit();
		String[] names = { "expirence", "creFirst", "scene", "shareURL", "locialMD5", "timefans",
				"timefriends", "timeisopen" };
		// Each listed preference file is cleared whole rather than key by key.
		for (int i = 0; i < names.length; i++) {
			context.getSharedPreferences(names[i], Context.MODE_PRIVATE).edit().clear().commit();
		}
	}

	/**
	 * 清除相应的activity
	 */
	public void cleanActivity() {
		// Each activity is finished only if its static accessor returns an instance, so activities
		// that are not open are skipped.
		if (MediaUploadActivity.getIntance() != null) {
			MediaUploadActivity.getIntance().finish();
		}
		if (VideoPhotoMainActivity.getIntance() != null) {
			VideoPhotoMainActivity.getIntance().finish();
		}
		if(TemplateActivity.getIntance()!=null){
			TemplateActivity.getIntance().finish();
		}

	}
}
