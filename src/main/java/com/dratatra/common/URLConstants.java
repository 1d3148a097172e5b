/*
 * Server-relative paths of the API endpoints. Callers prepend Config.getBaseUrl, as LogUploadTask
 * does with LOG_URL and PushClickTask does with PUSH_CLICK_URL. Every path begins with a slash, so
 * the base URL is expected to have none at its end. The fields are static but not final, so the
 * values read at request time are whatever is assigned when the request is built.
 */
package com.dratatra.common;

/**
 * 接口地址常量表
 */
public class URLConstants {
	
	public static String INDEX_URL = "/ajax/user/getIndexInfo.ajax";     //首页频道接口访问地址
	
	public static String RECOMMEND_URL = "/ajax/user/getShareAppInfoAction.ajax"; //推荐页面
	
	public static String SHELF_URL = "/ajax/user/getMyZtPageInfo.ajax"; //个人中心主页面接口
	
	public static String HISTORY_URL = "/ajax/user/getMyReadHistoryInfo.ajax"; //浏览历史接口访问地址
	
	public static String MESSAGE_CHECK_URL = "/ajax/user/get_status_update.ajax"; //消息检测接口访问地址
	
	/**
	 * This and CUSTOM_URL and SEARCH_URL end in .vhtml, unlike the .ajax paths around them.
	 */
	public static String MESSAGE_URL = "/template/content/myComments.vhtml"; //消息接口访问地址
	
	public static String CUSTOM_URL = "/template/content/classify.vhtml"; // 发现接口
	
	public static String AREA_URL = "/ajax/user/getAreaPageInfo.ajax"; //频道页面接口访问地址
	
	public static String CHANNEL_URL = "/ajax/content/get_variable_area.ajax"; // 自定义频道接口
	
	public static String SEARCH_URL = "/template/content/search.vhtml"; //搜索接口访问地址
	
	public static String LOGIN_URL = "/ajax/user/oauthLogin.ajax"; //用户登录接口访问地址
	
	public static String CONTRIBUTE_URL = "/ajax/user/add_content.ajax"; //投稿接口访问地址
	
	public static String CONTENT_URL = "/ajax/content/content_detail.ajax";  //内容详细信息接口访问地址
	
	public static String CONTENT_INFO_URL = "/ajax/content/content_refresh.ajax";  //新章节检查接口
	
	public static String FOLLOW_URL = "/ajax/content/user_follow.ajax"; //关注接口访问地址
	
	public static String BOOKMARK_URL = "/ajax/user/add_bookmark.ajax"; //书签功能接口访问地址
	
	public static String CATALOG_URL = "/ajax/content/catalog.ajax"; //目录接口访问地址
	
	public static String CATALOG_DATA_URL = "/ajax/content/catalog_new.ajax"; //目录数据接口访问地址
	
	public static String COMMENT_URL = "/ajax/user/comment_add.ajax"; //评论接口访问地址
	
	public static String BINDING_URL = "/ajax/user/oauthShareBindingAction.ajax"; //账户绑定功能接口访问地址
	
	public static String UNBINDING_URL = "/ajax/user/oauthShareUnbundlingAction.ajax"; //账户绑定取消功能接口访问地址
	
	public static String FEEDBACK_URL = "/ajax/user/feedback.ajax"; //意见反馈接口访问地址
	
	public static String SHARE_URL = "/share.do" ; //分享接口
	
	public static String PUSH_URL = "/ajax/push/getPushInfo.ajax" ; //推送接口
	
	public static String UPGRATE_URL = "/ajax/user/update.ajax"; //应用升级接口访问地址
	
	/**
	 * Used by LogUploadTask, which posts the batched text in the logs form field.
	 */
	public static String LOG_URL = "/ajax/user/upload_log.ajax" ; //日志接口
	
	/**
	 * Used by PushClickTask, which posts the custId and pushGroupTaskId form fields.
	 */
	public static String PUSH_CLICK_URL = "/ajax/push/logPushOpen.ajax"; //推送内容信息上报接口连接
	
}
