/*
 * Gathers the SDK's shared string constants: the logging tag, server hosts, relative API and
 * web-view paths, callback names, push extra keys and stored property keys. Every field is final
 * except URL_CUSTOM, which NFreeConfig.SetCustomURL writes and then reads to build the server base
 * URL.
 */
package com.garnonex.sdk;

public class NFreeMetaData {

    //=================================================================================
    // Server URL List
    //=================================================================================
    public static final String TAG = "NFreeSDK";
    /**
     * Base hosts for each zone, without a version segment; NFreeConfig builds its URLs from its
     * own literals plus a "v" version segment and doesn't read these fields.
     */
    public static final String URL_DEV = "http://dev.gameapi.example:18001/nfree/";
    public static final String URL_TEST = "http://test.gameapi.example:18001/nfree/";
    public static final String URL_REAL = "https://live.gameapi.example:18001/nfree/";
    /**
     * The only mutable field here and shared process-wide; it holds whatever URL was last passed
     * to NFreeConfig.SetCustomURL.
     */
    public static String URL_CUSTOM = "";

    //=================================================================================
    // API URL List
    //=================================================================================
    public static final String API_USER_SIGNIN = "session/signIn";
    /**
     * Every API path here has no leading slash, and the base URL built by NFreeConfig already ends
     * in one.
     */
    public static final String API_CONNECT_CHANNEL = "channel/connect";
    public static final String API_DISCONNECT_CHANNEL = "channel/disconnect";
    /**
     * API_INQUIRIES_CHANNEL and API_INQUIRY_CHANNEL differ only by the plural, so they are two
     * distinct paths.
     */
    public static final String API_INQUIRIES_CHANNEL = "channel/inquiries";
    public static final String API_INQUIRY_CHANNEL = "channel/inquiry";
    public static final String API_LOAD_CHANNEL = "channel/load";

    //=================================================================================
    // Web View URL List
    //=================================================================================
    public static final String API_CS_INQUIRY = "webView/inquiries";
    /**
     * Both web-view paths share the "webView/" prefix.
     */
    public static final String API_COUPON_VIEW = "webView/coupon";

    //=================================================================================
    // Api Engine - PUSH
    //=================================================================================
    public static final String API_GET_PUSH = "push/get";
    /**
     * The get, set and send push paths share the "push/" prefix.
     */
    public static final String API_SET_PUSH = "push/set";
    public static final String API_SEND_GCM = "push/send";

    //=================================================================================
    // Api Engine - Notice, Promotion
    //=================================================================================
    public static final String API_GET_NOTICE = "notice";
    /**
     * The notice and promotion paths are single segments with no group prefix.
     */
    public static final String API_GET_PROMOTIONS = "promotions";

    //=================================================================================
    // Api Engine - IAP, Coupon
    //=================================================================================
    public static final String API_IAP_STATUS = "inapp/status";
    /**
     * In-app purchase paths share "inapp/", and the coupon paths below share "coupon/".
     */
    public static final String API_IAP_BUY = "inapp/buy";
    public static final String API_IAP_VERIFY = "inapp/verify";
    public static final String API_IAP_CONSUME = "inapp/consume";
    public static final String API_IAP_SKU_LIST = "inapp/skulist";
    public static final String API_IAP_REGISTER = "inapp/register";
    public static final String API_COUPON_REMAIN = "coupon/remain";
    public static final String API_COUPON_VERIFY = "coupon/verify";
    public static final String API_COUPON_CONSUME = "coupon/consume";

    //=================================================================================
    // Api Engine - Log
    //=================================================================================
    public static final String API_LOG_WRITE = "log/write";

    //=================================================================================
    // CallBack
    //=================================================================================
    public static final String CALLBACK_LOGIN_SESSION = "nfree_login_session_callback";
    /**
     * Callback names are plain identifiers beginning with "nfree_", and every value differs from
     * the others.
     */
    public static final String CALLBACK_SHOW_BASE = "nfree_show_base_callback";
    public static final String CALLBACK_DIALOG_RESULT = "nfree_dialog_result_callback";
    public static final String CALLBACK_SHOW_AGREEMENT = "nfree_show_agreement_callback";
    public static final String CALLBACK_SHOW_NOTICE = "nfree_show_notice_callback";
    public static final String CALLBACK_SHOW_PROMOTION = "nfree_show_promotion_callback";
    public static final String CALLBACK_SHOW_COUPON = "nfree_show_coupon_callback";
    public static final String CALLBACK_SHOW_CS_INQUIRY = "nfree_show_cs_inquiry_callback";

    /**
     * The connect and disconnect callbacks match the channel API paths by name; the select
     * callback has no channel API path of its own.
     */
    public static final String CALLBACK_CONNECT_CHANNEL = "nfree_connect_channel_callback";
    public static final String CALLBACK_DISCONNECT_CHANNEL = "nfree_disconnect_channel_callback";
    public static final String CALLBACK_SELECT_CHANNEL = "nfree_select_channel_callback";

    // GPGS
    public static final String CALLBACK_GPGS_SIGN_IN = "nfree_gpgs_sign_in_callback";
    /**
     * Unlike the names around it, this value has no "_callback" suffix.
     */
    public static final String CALLBACK_GPGS_DISCONNECTED = "nfree_gpgs_disconnected";
    public static final String CALLBACK_APGC_SIGN_IN = "nfree_apgc_sign_in_callback";

    public static final String CALLBACK_PERMISSION_ACCOUNT = "nfree_permission_account_callback";
    /**
     * All Facebook callback values begin with "nfree_facebook_".
     */
    public static final String CALLBACK_FB_MY_PROFILE = "nfree_facebook_request_my_profile_callback";
    public static final String CALLBACK_FB_GAME_FRIENDS = "nfree_facebook_request_game_friends_callback";
    public static final String CALLBACK_FB_INVITERS = "nfree_facebook_request_inviters_callback";
    public static final String CALLBACK_FB_INVITE_FRIENDS = "nfree_facebook_request_invite_friends_callback";
    public static final String CALLBACK_FB_POST_STATUS = "nfree_facebook_post_status_update_callback";

    // iap
    public static final String CALLBACK_IAP_CREATE = "nfree_iap_createIAP_callback";
    /**
     * IAP callback values begin with "nfree_iap_", including the verify and consume constants,
     * whose field names leave out IAP_.
     */
    public static final String CALLBACK_IAP_STATUS = "nfree_iap_status_callback";
    public static final String CALLBACK_IAP_SKU_LIST = "nfree_iap_get_sku_list_callback";
    public static final String CALLBACK_IAP_BUY_ITEM = "nfree_iap_buy_item_callback";
    public static final String CALLBACK_VERIFY_ITEM = "nfree_iap_verify_item_callback";
    public static final String CALLBACK_CONSUME_BUY_ITEM = "nfree_iap_consume_item_callback";
    public static final String CALLBACK_IAP_REMAIN_TRANSACTION = "nfree_iap_get_remain_transaction_callback";

    /**
     * Coupon callback values put the verb before "coupon" instead of using an "nfree_coupon_"
     * prefix.
     */
    public static final String CALLBACK_COUPON_VERIFY = "nfree_verify_coupon_callback";
    public static final String CALLBACK_COUPON_CONSUME = "nfree_consume_coupon_callback";
    public static final String CALLBACK_COUPON_REMAIN_TRAN = "nfree_get_coupon_remain_transaction_callback";

    /**
     * The get and set push callback values contain "use_push", although the field names say only
     * GET_PUSH and SET_PUSH.
     */
    public static final String CALLBACK_GET_PUSH = "nfree_get_use_push_callback";
    public static final String CALLBACK_SET_PUSH = "nfree_set_use_push_callback";
    public static final String CALLBACK_SEND_GCM = "nfree_send_gcm_callback";

    public static final String CALLBACK_SEND_GAME_LOG = "nfree_send_game_log_callback";
    public static final String CALLBACK_SHOW_REWARD_VIDEO = "nfree_advertisement_show_reward_video_callback";

    //=================================================================================
    // GCM
    //=================================================================================
    public static final String PUSH_ID_EXTRA_CODE = "nfree_push_id";
    /**
     * Push extra keys share the "nfree_push_" prefix; some field names end in _CODE and others in
     * _KEY, but every value is a key string.
     */
    public static final String PUSH_TITLE_EXTRA_KEY = "nfree_push_title";
    public static final String PUSH_MSG_EXTRA_KEY = "nfree_push_msg";
    public static final String PUSH_SOUND_EXTRA_CODE = "nfree_push_snd";
    public static final String PUSH_VIBRATE_EXTRA_CODE = "nfree_push_vib";

    //=================================================================================
    // application params
    //=================================================================================
    public static final String PROPERTY_AGREE_DID = "nfree_agreeview_didagree";
    /**
     * Keys for the stored application params, each beginning with "nfree_".
     */
    public static final String PROPERTY_IS_FIRST = "nfree_firstExecute";
    public static final String PROPERTY_NOTICE_DAILY = "nfree_noticeview_dailyshow";
    public static final String PROPERTY_PROMOTION_DAILY = "nfree_promotionview_show";

    public static final String PROPERTY_DEVICE_ID = "nfree_uuid";
    public static final String PROPERTY_APP_TOKEN = "nfree_apptoken";
    public static final String PROPERTY_NONE_APP_TOKEN = "nfree_apptoken_none";

    /**
     * The GCM token and app version use keys of their own, separate from PROPERTY_APP_TOKEN.
     */
    public static final String PROPERTY_GCM_APP_TOKEN = "nfree_gcm_app_token";
    public static final String PROPERTY_APP_VERSION = "nfree_gcm_app_version";
    public static final String PROPERTY_LOCAL_PUSH = "nfree_local_push_id";
}
