package com.example.pengxxad.global;

/**
 * 全局常量：服务器地址与各接口地址。
 * 服务器地址取自系统属性 pengxx.server（以 / 结尾），缺省指向本机的后台。
 */
public class GlobalContants {

	/** 服务器根地址，图片等相对路径直接拼在其后 */
	public static final String SERVER_URL = System.getProperty("pengxx.server", "http://127.0.0.1:8080/pengxx/");

	/** 安装包下载地址 */
	public static final String DOWLOAD_URL = SERVER_URL + "download/pengxx.apk";
	/** 文章网页，后接文章id */
	public static final String GET_ARTICLE_WEBVIEW = SERVER_URL + "article/webview?article.id=";
	/** 仙贝攻略页 */
	public static final String H5_XBGL = SERVER_URL + "h5/xbgl.html";

	// 版本
	public static final String QUERY_APP_VERSIONCODE = SERVER_URL + "app/queryAppVersionCode";

	// 用户
	public static final String USER_LOGIN_URL = SERVER_URL + "user/login";
	public static final String QQ_LOGIN = SERVER_URL + "user/qqLogin";
	public static final String WX_LOGIN = SERVER_URL + "user/wxLogin";
	public static final String WB_LOGIN = SERVER_URL + "user/wbLogin";
	public static final String UPDATE_USER_BY_OTHERID = SERVER_URL + "user/updateUserByOtherId";
	public static final String USER_SENDMSG_URL = SERVER_URL + "user/sendMsg";
	public static final String USER_REGISTER_URL = SERVER_URL + "user/register";
	public static final String GET_IS_PHONE = SERVER_URL + "user/getIsPhone";
	public static final String UPDATE_USER_PWD_BY_PHONE = SERVER_URL + "user/updateUserPwdByPhone";
	public static final String QUERY_USER_BY_ID = SERVER_URL + "user/queryUserById";
	public static final String QUERY_USER_BY＿CELLPHONE = SERVER_URL + "user/queryUserByCellPhone";
	/** 上传头像 */
	public static final String USER_UPLOAD_HEADIMG = SERVER_URL + "user/uploadHeadImg";
	public static final String USER_GET_USER_TODAY_INTEGRAL = SERVER_URL + "user/getUserTodayIntegral";

	// 开眼
	public static final String GET_ARTICLE_UPDATE_COUNT = SERVER_URL + "article/getArticleUpdateCount";
	public static final String GET_ARTICLELIST_USER_URL = SERVER_URL + "article/getArticleListUser";
	public static final String getArticleIsSetTopForAndroid = SERVER_URL + "article/getArticleIsSetTopForAndroid";
	public static final String GETHOMEPAGEVIEWLIST_URL = SERVER_URL + "homePageView/list";

	// 文章评论、收藏
	public static final String ARTICLE_DISSCUSS_LIST = SERVER_URL + "discuss/list";
	public static final String URL_QUERYALLDISSIZEAPP = SERVER_URL + "discuss/queryAllDisSize";
	public static final String DIS_Add_DIS_APP = SERVER_URL + "discuss/addDis";
	public static final String ADD_RE_DIS_APP = SERVER_URL + "discuss/addReDis";
	public static final String URL_ADDARTICLEUSER = SERVER_URL + "article/addArticleUser";
	public static final String USER_LOVE_ACTICLE_LIST = SERVER_URL + "article/userLoveArticleList";

	// 公众号
	public static final String DUSHE_WECHAT_ARTICLE_LIST = SERVER_URL + "wechat/articleList";
	public static final String QUERY_WECHAT_IS_GUANZHU_BY_USERID_WECHATID = SERVER_URL + "wechat/queryIsGuanzhu";
	public static final String USER_ATTENTION_WECH_APP = SERVER_URL + "wechat/attention";
	public static final String USER_UN_ATTENTION_WECH_App = SERVER_URL + "wechat/unAttention";
	public static final String GET_USER_WECHAT_LIST_BY_USERID = SERVER_URL + "wechat/userWechatList";
	public static final String QUERY_WECHAT_LIST_BY_USERID = SERVER_URL + "wechat/list";

	// 标签
	public static final String QUERY_USER_LABEL = SERVER_URL + "label/queryUserLabel";
	public static final String KAIYAN_GET_LABELS_LIST = SERVER_URL + "label/list";
	public static final String Add_USER_LABELS = SERVER_URL + "label/addUserLabels";
	public static final String UPDATE_UESR_LABEL = SERVER_URL + "label/updateUserLabel";
	public static final String USER_QUERY_LABEL_AND_ARTICLE_NUMM = SERVER_URL + "label/queryLabelAndArticleNum";
	public static final String USER_QUERY_LABELS_ARTILCE_LIST = SERVER_URL + "label/articleList";

	// 福利
	public static final String FULI_GOODS_LIST_ALL = SERVER_URL + "goods/listAll";
	public static final String FULI_GOODS_CONVERT_MSNCODE = SERVER_URL + "goods/msnCode";
	public static final String FULI_GOODS_CONVERT_XN = SERVER_URL + "goods/convertXn";
	public static final String FULI_GOODS_CONVERT_ST = SERVER_URL + "goods/convertSt";

	// 专刊
	public static final String ZHUANKAN_TOP = SERVER_URL + "zhuankan/top";
	public static final String ZHUANKAN_LIST = SERVER_URL + "zhuankan/list";
}
