/*
 * Holds the server base addresses and the relative paths and action names that requests are built
 * from, as string constants grouped by feature: templates, chapters, comments, supports, concerns,
 * units, users, sharing rewards, uploads and exports. Most action names follow a Class_method
 * pattern with no leading slash, and both API bases end in a slash, so plain concatenation of a
 * base and a name gives a full address. Only the two API base fields are not final, and several
 * constants repeat the same value under different names.
 */
package com.norrorix.album.store.utils.http;

public class InterFaces {

	// 请求网络连接
	public static final String ImgPreUrl = "http://img.albumstore.example/";
	/**
	 * Not final, unlike the other fields, so code can reassign it at run time, for example to
	 * UnicomURL; a string built from it earlier keeps the old base.
	 */
	public static String URL = "http://api.albumstore.example:8080/AlbumServer/JMApi/";
	/**
	 * Ends in the same AlbumServer/JMApi/ path as URL and differs only in host and port, so any
	 * action name appended to either base gives the same path on a different server.
	 */
	public static String UnicomURL = "http://proxy.albumstore.example/AlbumServer/JMApi/";
	/**
	 * No leading slash and a trailing slash, so ImgPreUrl + mGetImageForReplace ends in
	 * jmcomicv2/moban/demoimages/ with no doubled separator, ready for a file name.
	 */
	public static final String mGetImageForReplace = "jmcomicv2/moban/demoimages/";
	/**
	 * Shares the jmcomicv2/moban/ prefix with mGetImageForReplace; only the last segment differs.
	 */
	public static final String mScenefaceImgUrl = "jmcomicv2/moban/model/";
	/**
	 * Same value as UserQueryAction_getUserInfo further down, so either field produces an
	 * identical request path.
	 */
	public static final String mGetUserInfo_Url = "UserQueryAction_getUserInfo";
	// 支付宝支付相关信息请求
	public static final String mAlipay_SignUrl = "jmcomicv2/alipaysign.jsp";
	/**
	 * Like the sign URL above, a page path ending in .jsp rather than a Class_method action name,
	 * so it suits a base that serves such pages.
	 */
	public static final String mAlipay_HotSignUrl = "jmcomicv2/alipayhotsign.jsp";
	// 下载APk验证网页
	public static final String mCheckDownloadApk_URL = "ChapterViewAction_checkDownloadApk";
	// 下载APk获得虚拟币请求
	public static final String mDownloadApkCoin_URL = "ChapterViewAction_addDownloadApkCoin";
	// 合作模板请求
	public static final String mCooperationTemplate_URl = "TemplateAction_getCompanyTemplateDicts";
	// 合作专题模板请求
	public static final String mCooperationSpecialTemplate_URl = "TemplateAction_getCompanyTemplatesByType";
	// 热求资源查看标识请求
	public static final String mHotResourceView_URL = "ChapterViewAction_hotResourceView";
	// 热求资源制作标识请求
	public static final  String mHotResourceCanPlay_URL = "ChapterViewAction_hotResourceCanPlay";
	// 下载APP网页
	public static final String mDownloadApp_URL = "jmcomicv2/v20/appclient/data_infos.json";
	// 自定义模板相关请求url
	public static final String Query_Aid_ModelPeasonalType = "TemplateAction_getNormalTemplateDicts";
	/**
	 * Same value as TemplateAction_getNormalTemplatesByType below, and the field above equals
	 * TemplateAction_getNormalTemplateDicts; editing one copy alone would leave two names pointing
	 * at different paths.
	 */
	public static final String Query_Aid_ModelPeasonalTemplates = "TemplateAction_getNormalTemplatesByType";
	// 替换作品
	public static final String ExportApply = "ChapterExportApplyAction_reApplyExport";
	/**
	 * All lowercase with no class prefix, so unlike its neighbours it does not follow the
	 * Class_method pattern.
	 */
	public static final String mQueryExports = "queryexports";// 查询作品状态
	
	public static final String AudioRootAction_getRoot = "AudioRootAction_getRoot";

    public static final String AudioQueryAction_audiosOfSingerByHot="AudioQueryAction_audiosOfSingerByHot";

    public static final String AudioQueryAction_audiosOfSingerByTime="AudioQueryAction_audiosOfSingerByTime";

    public static final String AudioQueryAction_searchAudios="AudioQueryAction_searchAudios";

    public static final String AudioQueryAction_audioOfFileName="AudioQueryAction_audioOfFileName";

    /**
     * 歌手分页查询
     */
    public static final String SingerQueryAction_singersByHot="SingerQueryAction_singersByHot";
    /**
     * Pairs with the field above; the ByHot and ByTime variants differ only in suffix, a pattern
     * repeated for chapters below.
     */
    public static final String SingerQueryAction_singersByTime="SingerQueryAction_singersByTime";

	/**
	 * 模板 创作接口
	 */
	public static final String TemplateAction_getTemplateIndexno = "TemplateAction_getTemplateIndexno";

	/**
	 * Normal and Video variants come in matching Dicts and ByType pairs that differ only by that
	 * one word.
	 */
	public static final String TemplateAction_getNormalTemplateDicts = "TemplateAction_getNormalTemplateDicts";

	public static final String TemplateAction_getVideoTemplateDicts = "TemplateAction_getVideoTemplateDicts";

	public static final String TemplateAction_getNormalTemplatesByType = "TemplateAction_getNormalTemplatesByType";

	public static final String TemplateAction_getVideoTemplatesByType = "TemplateAction_getVideoTemplatesByType";
	/**
	 * The four ByTime template values differ only in the segment between TemplateAction_ and
	 * ByTime.
	 */
	public static final String TemplateAction_allTemplatesByTime = "TemplateAction_allTemplatesByTime";
	public static final String TemplateAction_normalTemplatesByTime = "TemplateAction_normalTemplatesByTime";
	public static final String TemplateAction_multiMediaTemplatesByTime = "TemplateAction_multiMediaTemplatesByTime";
	public static final String TemplateAction_templatesHvflagByTime = "TemplateAction_templatesHvflagByTime";

	public static final String TemplateAction_buyTemplate = "TemplateAction_buyTemplate";

	/**
	 * The value is UserLoginAction_queryWxBindId, which the field name does not spell out, so
	 * search by value when tracing this call.
	 */
	public static final String mCheckopenid = "UserLoginAction_queryWxBindId";// 根据OPENID
	// 作品接口
	public static final String ChapterQueryAction_songChaptersByTime = "ChapterQueryAction_songChaptersByTime";
	/**
	 * Song, search and tag chapter queries each come as ByTime and ByHot pairs; sameCity and
	 * nearBy carry no ordering suffix.
	 */
	public static final String ChapterQueryAction_songChaptersByHot = "ChapterQueryAction_songChaptersByHot";
	public static final String ChapterQueryAction_sameCityChapters = "ChapterQueryAction_sameCityChapters";
	public static final String ChapterQueryAction_nearByChapters = "ChapterQueryAction_nearByChapters";

	public static final String ChapterQueryAction_searchChaptersByTime = "ChapterQueryAction_searchChaptersByTime";
	public static final String ChapterQueryAction_searchChaptersByHot = "ChapterQueryAction_searchChaptersByHot";

	public static final String ChapterQueryAction_tagChaptersByTime = "ChapterQueryAction_tagChaptersByTime";
	public static final String ChapterQueryAction_tagChaptersByHot = "ChapterQueryAction_tagChaptersByHot";

	public static final String ChapterQueryAction_userChapters = "ChapterQueryAction_userChapters";
	public static final String ChapterQueryAction_userDynamicChapters = "ChapterQueryAction_userDynamicChapters";

	public static final String ChapterQueryAction_recommendChapters = "ChapterQueryAction_recommendChapters";
	public static final String ChapterQueryAction_getChapter = "ChapterQueryAction_getChapter";
	/**
	 * Get, delete and update use the Query, Delete and Update action classes respectively, each
	 * with Chapter first.
	 */
	public static final String ChapterDeleteAction_deleteChapter = "ChapterDeleteAction_deleteChapter";
	public static final String ChapterUpdateAction_updateChapter = "ChapterUpdateAction_updateChapter";

	/**
	 * Differs from ExportApply only in the method part after ChapterExportApplyAction_.
	 */
	public static final String ChapterExportApplyAction_applyExport = "ChapterExportApplyAction_applyExport";

	/**
	 * Status lookups use the ChapterExportQueryAction prefix, separate from the apply calls; the
	 * three user export queries below differ only by Own, Other or neither.
	 */
	public static final String ChapterExportQueryAction_queryChapterExportStatus = "ChapterExportQueryAction_queryChapterExportStatus";

	public static final String ChapterExportQueryAction_queryUserExports = "ChapterExportQueryAction_queryUserExports";
	public static final String ChapterExportQueryAction_queryOwnUserExports = "ChapterExportQueryAction_queryOwnUserExports";
	public static final String ChapterExportQueryAction_queryOtherUserExports = "ChapterExportQueryAction_queryOtherUserExports";

	// 评论接口
	public static final String CommentAddAction_addComment = "CommentAddAction_addComment";
	public static final String CommentDeleteAction_deleteComment = "CommentDeleteAction_deleteComment";
	public static final String CommentQueryAction_getComments = "CommentQueryAction_getComments";

	// 支持接口
	public static final String SupportAddAction_addSupport = "SupportAddAction_addSupport";
	/**
	 * The field names read addarticleSupport and canclearticleSupport, but the values use
	 * addArticleSupport and cancelArticleSupport, and the server receives the value's spelling.
	 */
	public static final String SupportAddAction_addarticleSupport = "SupportAddAction_addArticleSupport";
	public static final String SupportAddAction_canclearticleSupport = "SupportAddAction_cancelArticleSupport";
	public static final String SupportDeleteAction_deleteSupport = "SupportDeleteAction_deleteSupport";
	public static final String SupportQueryAction_getSupports = "SupportQueryAction_getSupports";

	// 关注接口
	public static final String UserConcernAction_addConcern = "UserConcernAction_addConcern";
	public static final String UserConcernAction_cancelConcern = "UserConcernAction_cancelConcern";
	public static final String UserConcernAction_getFansList = "UserConcernAction_getFansList";
	public static final String UserConcernAction_getConcernsList = "UserConcernAction_getConcernsList";

	// 标签接口

	public static final String TagQueryAction_getTags = "TagQueryAction_getTags";

	// 频道标签接口
	public static final String ChannelQueryAction_getChannels = "ChannelQueryAction_getChannels";

	// 单元接口
	public static final String UnitQueryAction_getEffectsOfType = "UnitQueryAction_getEffectsOfType";
	public static final String UnitQueryAction_getAnimatesOfType = "UnitQueryAction_getAnimatesOfType";
	public static final String UnitQueryAction_getStickersOfType = "UnitQueryAction_getStickersOfType";
	public static final String UnitQueryAction_getTextBoxesOfType = "UnitQueryAction_getTextBoxesOfType";

	// 单元类型接口
	public static final String UnitDictQueryAction_getEffectDicts = "UnitDictQueryAction_getEffectDicts";
	/**
	 * Each unit kind, effect, animate, sticker and text box, has a get...OfType value above and a
	 * matching get...Dicts value here.
	 */
	public static final String UnitDictQueryAction_getAnimateDicts = "UnitDictQueryAction_getAnimateDicts";
	public static final String UnitDictQueryAction_getStickerDicts = "UnitDictQueryAction_getStickerDicts";
	public static final String UnitDictQueryAction_getTextBoxDicts = "UnitDictQueryAction_getTextBoxDicts";

	// 用户接口
	public static final String UserLoginAction_loginByDeviceEmail = "UserLoginAction_loginByDeviceEmail";
	public static final String UserLoginAction_loginBySocialidAndUpwd = "UserLoginAction_loginBySocialidAndUpwd";

	public static final String UserRegisterAction_regBySocialidAndUpwd = "UserRegisterAction_regBySocialidAndUpwd";
	// 更改用户信息
	public static final String UserUpdateAction_updateUser = "UserUpdateAction_updateUser";
	/**
	 * Duplicate of the mGetUserInfo_Url value.
	 */
	public static final String UserQueryAction_getUserInfo = "UserQueryAction_getUserInfo";
	/**
	 * Carries the AudioUploadAction prefix although it sits among user values; mCheckAudioLrc
	 * below shares that prefix.
	 */
	public static final String mUploadUserLrc = "AudioUploadAction_uploadAudioLrc";
	// audio
	public static final String mCheckAudioLrc = "AudioUploadAction_checkAudioLrcExist";

	public static final String UserInviteAction_inviteSomeOne = "UserInviteAction_inviteSomeOne";
	public static final String UserInviteAction_getInviteInfo = "UserInviteAction_getInviteInfo";
	
	/**
	 * The three login and three bind values below use the same three suffixes, one per bind id
	 * kind.
	 */
	public static final String UserLoginAction_loginBySinaBindId = "UserLoginAction_loginBySinaBindId";
	public static final String UserLoginAction_loginByQQBindId = "UserLoginAction_loginByQQBindId";
	public static final String UserLoginAction_loginByWxBindId = "UserLoginAction_loginByWxBindId";

	public static final String UserBindAction_bindQQ = "UserBindAction_bindQQ";
	public static final String UserBindAction_bindSina = "UserBindAction_bindSina";
	public static final String UserBindAction_bindWx = "UserBindAction_bindWx";

	/**
	 * The four Share values combine App or Album with two targets; ShareCommon names no target.
	 */
	public static final String EarnCoinAction_ShareAppToWXTimeline = "EarnCoinAction_ShareAppToWXTimeline";
	public static final String EarnCoinAction_ShareAppToQQZone = "EarnCoinAction_ShareAppToQQZone";
	public static final String EarnCoinAction_ShareAlbumToWXTimeline = "EarnCoinAction_ShareAlbumToWXTimeline";
	public static final String EarnCoinAction_ShareAlbumToQQZone = "EarnCoinAction_ShareAlbumToQQZone";
	public static final String EarnCoinAction_ShareCommon = "EarnCoinAction_ShareCommon";

	public static final String UploadApiAction_getApis = "UploadApiAction_getApis";

	/**
	 * Query and insert for export advice share the ExportAdviceAction prefix and differ only in
	 * the method part.
	 */
	public static final String ExportAdviceAction_queryExportAdviceItem = "ExportAdviceAction_queryExportAdviceItem";

	public static final String ExportAdviceAction_insertExportAdvice = "ExportAdviceAction_insertExportAdvice";


}
