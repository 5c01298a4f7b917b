/*
 * Callback contract that hands a BDLocation result to getLocationInfo.
 */
package com.norrorix.album.store.utils.location;

import com.baidu.location.BDLocation;

public interface LocationCustomFilter {
	void getLocationInfo(BDLocation mLocation);
}
