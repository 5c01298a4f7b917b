/*
 * Checks whether a background composite so is usable offline: the composite file itself, each so
 * and picture it lists, and the style pictures behind each listed so must all exist under the
 * model folder. bgfileislocial checks the composite file and then hands its path to
 * bgfileislocialtow, which walks the listed entries. Existence checks and parsing go through
 * StartDiyHighActivityUtils.
 */
package com.norrorix.album.store.utils.diy.diyhigh;

import com.norrorix.album.store.bean.diyhigh.DiyHighSpectacleSoInfo;

import java.util.ArrayList;

public class BGChooseUiils {
	/**
	 * Created on the first getinstant call and reused afterwards.
	 */
	public static BGChooseUiils instant;

	public static BGChooseUiils getinstant() {
		if (instant == null) {
			instant = new BGChooseUiils();
		}
		return instant;
	}

	/**
	 * 判断背景复合so及其引用的so和图片是否都在本地
	 */
	public boolean bgfileislocial(String COMIC_MODEL, String COMIC_FILE,
			String bgname) {
		String path = COMIC_MODEL + bgname;
		boolean bgislocial = StartDiyHighActivityUtils.getInstant().isLocial(
				path);
		if (bgislocial) {
			bgislocial = bgfileislocialtow(COMIC_MODEL, COMIC_FILE, path);
		}
		return bgislocial;
	}

	/**
	 * 判断背景复合so内的so和图片是否都在本地
	 */
	public boolean bgfileislocialtow(String COMIC_MODEL, String COMIC_FILE,
			String path) {
		// Stays false when the parsed list is null or empty, so a composite with no entries counts
		// as not local.
		boolean result = false;
		ArrayList<DiyHighSpectacleSoInfo> fatherList = new ArrayList<DiyHighSpectacleSoInfo>();
		fatherList = StartDiyHighActivityUtils.getInstant().getSpectacleSo(path);
		if (fatherList != null && fatherList.size() != 0) {
			for (int i = 0; i < fatherList.size(); i++) {
				DiyHighSpectacleSoInfo spectacleSoInfo = new DiyHighSpectacleSoInfo();
				spectacleSoInfo = fatherList.get(i);
				// For an entry with bg "b/", file "x.so" and bgface "p.png", the paths are model +
				// "b/x.so" and model + "p.png".
				String pathso = COMIC_MODEL + spectacleSoInfo.bg
						+ spectacleSoInfo.file;
				String pathpic = COMIC_MODEL + spectacleSoInfo.bgface;
				boolean soislocial = StartDiyHighActivityUtils.getInstant()
						.isLocial(pathso);
				boolean picislocial = StartDiyHighActivityUtils.getInstant()
						.isLocial(pathpic);

				if (soislocial && picislocial) {
					if (StartDiyHighActivityUtils.getInstant()
							.stylepicislocial(COMIC_MODEL, COMIC_FILE, pathso)) {
						result = true;
					} else {
						result = false;
						// Stops at the first entry that fails, so result is true only when every
						// entry passes all three checks.
						break;
					}
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}
}
