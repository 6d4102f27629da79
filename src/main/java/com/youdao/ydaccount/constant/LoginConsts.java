/*
 * Holds the request codes, URL templates and key names that the account login flow uses. Most URL
 * templates are built once, when the class is first loaded, by joining three parts: a configured
 * host prefix, a path whose query string has %s slots for String.format, and the query suffix that
 * CommonInfo.getInstance() produces through its toString. Because that join runs at class load,
 * CommonInfo must be filled in before anything touches this class, or the built-in suffix carries
 * empty values. The other constants are parameter, cookie and result key names.
 */
package com.youdao.ydaccount.constant;

import com.youdao.ydaccount.internet.CommonInfo;

import config.ConfigHolder;

public class LoginConsts {
    /**
     * The two request codes differ so that a caller can tell the Google and phone login requests
     * apart.
     */
    public static final int REQUEST_START_GOOGLE_LOGIN = 1000;
    public static final int REQUEST_START_PHONE_LOGIN = 1001;


    public static final String URS_PHONE_NEW = "urs_phone_new";

    /**
     * Read from ConfigHolder at class load. The field is not final, but every URL below copies its
     * value during class initialization, so reassigning it later leaves those URLs unchanged.
     */
    public static String HTTP_LOGIN_URL_PREFIX = ConfigHolder.INSTANCE.settings.loginUrlPrefix;
    /**
     * Format with the username and then the password, in that order. The CommonInfo suffix sits
     * after the slots and is fixed at class load.
     */
    public static final String URS_HTTP_LOGIN_URL = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&tp=urstoken" +
            "&cf=7&username=%s&password=%s&show=true&um=true&isbindphone=1&product=DICT" + CommonInfo.getInstance();

    /**
     * Same request as URS_HTTP_LOGIN_URL, except that it uses cf=8 in place of cf=7 and has no
     * isbindphone=1.
     */
    public static final String URS_GET_BIND_COOKIE_URL = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&tp=urstoken&username=%s&password=%s&cf=8&show=true&um=true&product=DICT" + CommonInfo.getInstance();
    /**
     * The slots take acc, access_token and opid, in that order. SSO_HUAWEI_LOGIN_URL below is
     * built from the identical string, so the two constants hold equal values.
     */
    public static final String SSO_HTTP_LOGIN_URL = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=tpac&cf=7" +
            "&f=1&show=true&acc=%s&access_token=%s&opid=%s&isbindphone=1" + CommonInfo.getInstance();
    public static final String SSO_HUAWEI_LOGIN_URL = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=tpac&cf=7" +
            "&f=1&show=true&acc=%s&access_token=%s&opid=%s&isbindphone=1" + CommonInfo.getInstance();
    /**
     * Same as the tpac login templates above, but with cf=8 and without isbindphone.
     * PHONE_BIND_INFO is built from the identical string.
     */
    public static final String HUAWEI_PHONE_BIND_INFO = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=tpac&cf=8" +
            "&f=1&show=true&acc=%s&access_token=%s&opid=%s" + CommonInfo.getInstance();

    public static final String PHONE_BIND_INFO = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=tpac&cf=8" +
            "&f=1&show=true&acc=%s&access_token=%s&opid=%s" + CommonInfo.getInstance();
    /**
     * Has no %s slots, so it can be used as is, without String.format.
     */
    public static final String PHONE_BIND_THIRD_LOGIN = HTTP_LOGIN_URL_PREFIX + "/bind/bindphone?product=DICT&isbindphone=1" + CommonInfo.getInstance();

    //解绑接口
    public static final String PHONE_UNBIND = HTTP_LOGIN_URL_PREFIX + "/bind/unbindphone?product=DICT&isbindphone=1&app=mobile" + CommonInfo.getInstance();
    //获取微信登录的cookie
    public static final String SSO_WX_LOGIN_URL = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=tpac&cf=7" +
            "&f=1&show=true&acc=%s&code=%s&appid=%s&isbindphone=1";
    /**
     * Unlike the other tpac templates, both WeChat templates take acc, code and appid and carry no
     * CommonInfo suffix. This one uses cf=8 and drops isbindphone.
     */
    public static final String SSO_WX_LOGIN_URL1 = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=tpac&cf=8" +
            "&f=1&show=true&acc=%s&code=%s&appid=%s";

    public static final String WX_SCOPE = "snsapi_userinfo";

    public static final String WEIBO_REDIRECT_URL = "http://www.app.example/callback";
    /**
     * The scopes are joined by commas into one string.
     */
    public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write";

    public static final String QQ_SCOPE = "all";

    /**
     * Uses a fixed host instead of HTTP_LOGIN_URL_PREFIX, so changing the configured prefix does
     * not move it. acc is fixed to urs-phone, which matches LOGIN_THIRD_TYPE_PHONE, leaving slots
     * for access_token and then opid.
     */
    public static final String PHONE_GET_BIND_COOKIE = "https://ke.app.example/login/acc/login?app=mobile&product=DICT&tp=tpac&cf=8" +
            "&f=1&show=true&acc=urs-phone&access_token=%s&opid=%s&isbindphone=1";

    /**
     * The next three templates take tp first. RP_URL also takes al and LOGIN_URL also takes pci.
     * None of the three carries the CommonInfo suffix.
     */
    public static final String RP_URL = HTTP_LOGIN_URL_PREFIX + "/rp?app=mobile&product=DICT&tp=%s&al=%s";
    public static final String LOGIN_URL = HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product=DICT&tp=%s&cf=7&pci=%s";
    public static final String POLL_URL = HTTP_LOGIN_URL_PREFIX + "/poll?app=mobile&product=DICT&tp=%s";

    // check login state
    public static final String CQ_URL = HTTP_LOGIN_URL_PREFIX + "/co/cq?app=mobile&cf=3&um=true&product=DICT&isbindphone=1" + CommonInfo.getInstance();

    /**
     * Key names for fields read from third-party token responses and from login error results.
     */
    public static final String TENCENT_OPEN_ID_KEY = "openid";
    public static final String TENCENT_ACCESS_TOKEN_KEY = "access_token";
    public static final String TENCENT_PARAM_EXPIRES_IN = "expires_in";
    public static final String WX_ERR_CODE_KEY = "errcode";
    public static final String ERROR_CODE_KEY = "tpcode";
    public static final String URS_TOKEN_TYPE = "urstoken";
    public static final String LOGIN_FROM_TYPE = "login_from_type";

    // cookie 相关
    public static final String PC_KEY = "pc";
    public static final String PCI_KEY = "pci";
    public static final String LO_KEY = "lo";
    public static final String ENCRYPT_KEY = "rsa";
    public static final String SESSION_COOKIE_KEY = "DICT_SESS";
    public static final String LOGIN_COOKIE_KEY = "DICT_LOGIN";
    public static final String PERSIST_COOKIE_KEY = "DICT-PC";
    public static final String BIND_COOKIE_KEY = "DICT_BIND";  //bindIPhone使用的临时Cookie key

    // constant
    public static final String PRODUCT = "DICT";

    /**
     * Keys under which user profile fields are stored or read.
     */
    public static final String USER_NAME_KEY = "username";
    public static final String USER_ID_KEY = "userid";
    public static final String YD_USER_ID_KEY = "yduserid";
    public static final String USER_IMAGE_URL_KEY = "imageurl";
    public static final String USER_BIG_IMAGE_URL_KEY = "imageurl_big";

    public static final String LOGIN_KEY = "login";

    /**
     * Calls getKeyfrom directly instead of using the full suffix, so only the keyfrom value
     * present at class load is appended.
     */
    public static final String URL_REG_163 = "http://reg.163.com/reg/regClient.jsp?from=" + CommonInfo.getInstance().getKeyfrom();
    public static final String URL_FORGET_163 = "http://reg.163.com/getpasswd/RetakePassword.jsp?from=" + CommonInfo.getInstance().getKeyfrom();
    public static final String LOGIN_SUCCESS_URL = "http://dict.app.example/weibo2dict-success.html";
    public static final String FROM_DICT_WEIBO = "tsina";
    public static final String FROM_DICT_QQ = "qq";
    public static final String LOGIN_FROM_KEY = "from";
    public static final String LOGIN_TYPE_KEY = "type";
    public static final String LOGIN_THIRD_TYPE_PHONE = "urs-phone";
    public static final String BIND_PHONE = "bind_phone";
    public static final String BIND_PHONEID = "bind_phoneid";
    public static final String SET_PHONE_LOGIN_PSW = "http://aq.reg.163.com/ydaq/appin?module=offlinePasswordFind";
    /**
     * The set variant has no slot. The reset variant takes one id in its %s slot.
     */
    public static final String RESET_PHONE_LOGIN_PSW = "http://aq.reg.163.com/ydaq/appin?module=offlinePasswordFind&id=%s";

    /**
     * Read from ConfigHolder at class load, like HTTP_LOGIN_URL_PREFIX. The Google, Facebook and
     * overseas phone templates below are built from it.
     */
    public static String HTTP_LOGIN_URL_PREFIX_OVERSEA = ConfigHolder.INSTANCE.settings.overseaLoginUrlPrefix;
    /**
     * Takes acc, access_token and opid. FACEBOOK_LOGIN_URL and PHONE_OVERSEAS_LOGIN_URL drop opid
     * and take only acc and access_token. None of these three adds isbindphone or the CommonInfo
     * suffix.
     */
    public static final String GOOGLE_LOGIN_URL = HTTP_LOGIN_URL_PREFIX_OVERSEA + "/login?app=mobile&product=DICT&tp=tpac&cf=7" +
            "&f=1&show=true&acc=%s&access_token=%s&opid=%s";
    public static final String FACEBOOK_LOGIN_URL = HTTP_LOGIN_URL_PREFIX_OVERSEA + "/login?app=mobile&product=DICT&tp=tpac&cf=7" +
            "&f=1&show=true&acc=%s&access_token=%s";
    public static final String PHONE_OVERSEAS_LOGIN_URL = HTTP_LOGIN_URL_PREFIX_OVERSEA + "/login?app=mobile&product=DICT&tp=tpac&cf=7" +
            "&f=1&show=true&acc=%s&access_token=%s";

    /**
     * Google OAuth authorization and token endpoints. The scopes are separated by spaces, as OAuth
     * expects.
     */
    public static final String AUTH_ENDPOINT_URL = "https://accounts.google.com/o/oauth2/v2/auth";
    public static final String TOKEN_ENDPOINT_URL = "https://www.googleapis.com/oauth2/v4/token";
    public static final String GOOGLE_SCOPES = "openid email profile";
}
