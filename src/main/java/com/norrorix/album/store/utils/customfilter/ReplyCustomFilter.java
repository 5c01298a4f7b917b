/*
 * Callback interface passing a CommunityCommentDetailInfo plus an int group position to
 * replaySuccess.
 */
package com.norrorix.album.store.utils.customfilter;

import com.norrorix.album.store.bean.community.CommunityCommentDetailInfo;

public interface ReplyCustomFilter {

    public void replaySuccess(CommunityCommentDetailInfo detailInfo, int groupPosition);

}
