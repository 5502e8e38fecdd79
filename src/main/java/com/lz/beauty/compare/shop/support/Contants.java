/*
 * Central table of constants for the shop client. It holds endpoint URLs, each made by appending a
 * path to BASE_URL so that moving the API root means editing one literal. It also holds plain
 * string keys, a few credential and configuration values, and storage paths. The URL and key
 * fields are static final Strings set from constant expressions, so Java inlines their values into
 * each class that reads them: reading them never initializes this class, and an edit takes effect
 * only when those readers are recompiled. Three fields behave differently. The mutable
 * wechatPaySuccess flag starts false and is one process-wide value that any class may change.
 * BEAUTY_PATH calls Environment.getExternalStorageDirectory when the class is initialized, and
 * CRASH_PATH and PIC_CACHE are appended to it, so all three are fixed by the first access that
 * triggers that initialization.
 */
package com.lz.beauty.compare.shop.support;

import android.os.Environment;

/**
 * Has only static fields and no methods. HOME_URL repeats the literal that BASE_URL holds instead
 * of referring to it, so editing only one of the two lets them differ; every other endpoint here
 * is derived from BASE_URL alone, so it follows BASE_URL and ignores HOME_URL.
 */
public class Contants {
    //接口地址
    public static final String BASE_URL = "https://www.merchant-shop.example/merchants/api/front/1.9/";
    //网站地址
    public static final String HOME_URL = "https://www.merchant-shop.example/merchants/api/front/1.9/";
    //商家编号
    public static final String MERCHANT_CODE = "10146";
    //检测版本更新URL
    public static final String CHECK_VERSION_URL = BASE_URL + "version";
    //全局配置
    public static final String GLOBAL_CONFIGS_URL = BASE_URL + "global-configs";
    //分类跳转
    public static final String CATEGORY_REDIRECTIONS_URL = BASE_URL + "category-redirections";
    //登录
    public static final String LOGININ_URL = BASE_URL + "customers/login";
    //注册
    public static final String AUTH_REGISTER_URL = BASE_URL + "auth/register";
    //绑定手机号
    public static final String BIND_PHONE_URL = BASE_URL + "customers/cell_phone_number/bind";
    //退出登录
    public static final String LOGOUT_URL = BASE_URL + "customers/logout";
    //登录
    public static final String AUTH_LOGIN_URL = BASE_URL + "auth/login";
    //更新个人资料
    public static final String UPDATE_PROFILE_URL = BASE_URL + "customers/profile/update";
    //上传头像
    public static final String UPLOAD_AVATAR_URL = BASE_URL + "customers/avatar/update";
    //首页新闻列表
    public static final String HOMEPAGE_NEWS_URL = BASE_URL + "homepage-news";
    //搜索附近位置
    public static final String SEARCH_LOCATION_URL = BASE_URL + "options/locations/nearby";
    //消息通知类型列表
    public static final String NOTIFICATION_TYPE_LIST_URL = BASE_URL + "notices/types";
    //我的消息列表
    public static final String NOTIFICATION_LIST_URL = BASE_URL + "customers/notices";
    //排号列表
    public static final String MY_QUEUE_URL = BASE_URL + "customers/queue-positions";
    //发送点菜信息请求
    public static final String SEND_ORDER_URL = BASE_URL + "meals/orders";
    //发表商品评价
    public static final String WRITE_COMMENT_URL = BASE_URL + "products/ratings/create";
    //在线排号
    public static final String CREATE_QUEUE_URL = BASE_URL + "shops/queue-positions";
    //是否自提
    public static final String IS_SELF_TAKE = "is_self_take";
    //自提联系人
    public static final String SELF_TAKE_CONTACT_NAME = "self_take_contact_name";
    //自提联系人电话
    public static final String SELF_TAKE_PHONE = "self_take_phone";
    //获取餐桌详情
    public static final String DINING_TABLES = BASE_URL + "dining-tables/details";
    //切换店铺列表
    public static final String SHOPS_SWITCH_URL = BASE_URL + "options/shops-for-switch";
    //获取社区信息
    public static final String GET_COMMUNITIES_BY_SHOP_URL = BASE_URL + "communities/by_shop";
    //是否会员
    public static final String IS_MEMBER = "is_member";
    //餐桌号
    public static final String TABLE_ID = "table_id";
    //餐桌名称
    public static final String TABLE_NAME = "table_name";
    //获取餐桌号
    public static final String GET_TABLE_NUM_URL = BASE_URL + "options/shops/dining-tables";
    //获取年龄列表
    public static final String GET_AGE_URL = BASE_URL + "options/age-ranges";
    //协议
    public static final String USER_AGREEMENT_URL = BASE_URL + "service_agreement";
    //意见反馈
    public static final String SUBMIT_COMPLAIN_URL = BASE_URL + "customer-suggestions/create";
    //附近社区列表
    public static final String COMMUNITIES_NEAR_URL = BASE_URL + "communities/near";
    //搜索社区
    public static final String SEARCH_COMMUNITY_URL = BASE_URL + "communities/search";
    //举报投诉
    public static final String REPORT_COMPLAINTS_URL = BASE_URL + "report/complaints";
    //找活动频道列表
    public static final String FOUND_CHANNEL_URL = BASE_URL + "forum/channels";
    //找活动列表头部
    public static final String FOUND_LIST_HEADER_URL = BASE_URL + "forum/channels/articles/header";
    //找活动列表
    public static final String FOUND_LIST_URL = BASE_URL + "forum/channels/articles";
    //找活动详情
    public static final String FOUND_DETAIL_URL = BASE_URL + "forum/channels/articles/details";
    //找活动详情留言列表
    public static final String FOUND_DETAIL_LIST_URL = BASE_URL + "forum/channels/articles/comments";
    //参加话题
    public static final String JOIN_TOPIC_URL = BASE_URL + "forum/customers/articles/joined";
    //我发布的话题
    public static final String MY_TOPIC_URL = BASE_URL + "forum/customers/articles/issued";
    //发表话题
    public static final String SEND_TOPIC_URL = BASE_URL + "forum/channels/articles/create";
    //评论回复列表
    public static final String COMMENT_LIST_URL = BASE_URL + "forum/channels/articles/comments/replies";
    //评价详情
    public static final String COMMENT_DETAIL_URL = BASE_URL + "forum/channels/articles/comments/details";
    //发表留言
    public static final String RELEASE_ARTICLE_COMMENT_URL = BASE_URL + "forum/channels/articles/comments/create";
    //发表回复
    public static final String RELEASE_COMMENT_URL = BASE_URL + "forum/channels/articles/comments/replies/create";
    //查询各种服务
    public static final String PROFILE_LIST_URL = BASE_URL + "features";
    //我的地址列表
    public static final String MY_ADDRESS_LIST_URL = BASE_URL + "customers/addresses";
    //删除地址
    public static final String DELETE_ADDRESS_URL = BASE_URL + "customers/addresses/remove";
    //保存地址
    public static final String SAVE_ADDRESS_URL = BASE_URL + "customers/addresses/save";
    //原始总价
    public static final String ORIGINAL_TOTAL = "original_total";
    //微信充值预支付
    public static final String READY_WECHAT_PAY_URL = BASE_URL + "customers/recharge/wechat-prepare";
    //订单列表
    public static final String FOOD_ORDER_LIST_URL = BASE_URL + "customers/meals";
    //点菜订单详情
    public static final String FOOD_ORDER_DETAIL_URL = BASE_URL + "meals/details";
    //撤销点菜
    public static final String DELETE_ORDER_URL = BASE_URL + "meals/remove";
    //点菜结账
    public static final String GET_ORDER_URL = BASE_URL + "meals/checkout";
    //在线点菜
    public static final String ORDER_LIST_HEADER_URL = BASE_URL + "meals/products/header";
    /**
     * List path for dine-in meal products. The header, details, descriptions, ratings and search
     * endpoints around it each write out the meals/products segment as their own literal instead
     * of building on this field, so renaming that segment means editing all six constants by hand.
     */
    public static final String ORDER_LIST_URL = BASE_URL + "meals/products";
    //点菜详情
    public static final String ORDER_DETAIL_URL = BASE_URL + "meals/products/details";
    //未支付点菜ID
    public static final String UNPAID_MEAL_ID = "unpaid_meal_id";
    //点菜ID
    public static final String MEAL_ID = "meal_id";
    //点菜购物车列表
    public static final String ORDER_SHOPPING_CAR = BASE_URL + "cart/items";
    //点菜详情图片
    public static final String ORDER_DETAIL_PIC_URL = BASE_URL + "meals/products/descriptions";
    //查询点菜评论
    public static final String ORDER_COMMENTS = BASE_URL + "meals/products/ratings";
    //搜索点菜
    public static final String SEARCH_ORDER_URL = BASE_URL + "meals/products/search";
    //点菜结账完成
    public static final String ORDER_COMMIT_URL = BASE_URL + "meals/checkout-complete";
    //获取微信支付
    public static final String WECHAT_PAY_FOR_ORDER_URL = BASE_URL + "customers/meals/payments/wechat/prepare";
    /**
     * WeChat prepay endpoint for takeaway orders, the counterpart of WECHAT_PAY_FOR_ORDER_URL for
     * meals: both end in payments/wechat/prepare and differ only in the customers collection they
     * sit under, takeaway-orders versus meals.
     */
    public static final String WECHAT_PAY_FOR_SHOP_URL = BASE_URL + "customers/takeaway-orders/payments/wechat/prepare";
    /**
     * WeChat prepay for manual checkout orders. Its path follows another pattern, singular payment
     * followed by wechat-prepare, like READY_WECHAT_PAY_URL for recharge, so it cannot be built by
     * swapping the collection prefix of the two URLs above.
     */
    public static final String READY_WECHAT_PAY_ORDER_URL = BASE_URL + "customers/manual-checkout-orders/payment/wechat-prepare";
    //我的余额
    public static final String MY_WALLET_URL = BASE_URL + "customers/balance/details";
    //充值记录
    public static final String RECHARGE_HISTORY_URL = BASE_URL + "customers/balance-transactions";
    //外卖订单列表
    public static final String TAKE_OUT_ORDER_LIST_URL = BASE_URL + "customers/takeaway-orders";
    //外卖订单详情
    public static final String TAKE_OUT_ORDER_DETAIL_URL = BASE_URL + "customers/takeaway-orders/details";
    //删除外卖订单
    public static final String DELETE_TAKE_OUT_ORDER_URL = BASE_URL + "customers/takeaway-orders/remove";
    //取消点外卖
    public static final String CANCEL_TAKE_OUT_ORDER_URL = BASE_URL + "customers/takeaway-orders/cancel";
    //确认送达
    public static final String CONFIRM_GET_URL = BASE_URL + "customers/takeaway-orders/approve-received";
    //申请退款
    public static final String APPLY_FOR_REFUND_URL = BASE_URL + "customers/takeaway-orders/apply-refund";
    //追踪外卖
    public static final String CHECK_TAKE_OUT_TRACK_URL = BASE_URL + "customers/takeaway-orders/track";
    //提交外卖订单
    public static final String TAKE_OUT_COMMIT_URL = BASE_URL + "customers/takeaway-orders/submit";
    //订单确认
    public static final String CONFIRM_TAKE_OUT_ORDER_URL = BASE_URL + "customers/takeaway-orders/confirm";
    //获取外卖时间配置
    public static final String TAKEOUT_TIME_URL = BASE_URL + "takeaways/shipment/time-ranges";
    //送达时间
    public static final String ARRIVAL_TIME = "arrival_time";
    //创建外卖订单
    public static final String CREATE_TAKE_OUT_ORDER_URL = BASE_URL + "customers/takeaway-orders/checkout";
    //是否外卖
    public static final String IS_WAIMAI = "isWaimai";
    //外卖评论
    public static final String TAKE_OUT_COMMENT_URL = BASE_URL + "takeaways/products/ratings";
    //外卖详情图片
    public static final String TAKE_OUT_PIC_DETAIL_URL = BASE_URL + "takeaways/products/descriptions";
    //外卖详情
    public static final String TAKE_OUT_DETAIL_URL = BASE_URL + "takeaways/products/details";
    //外卖列表头部
    public static final String TAKE_OUT_HEADER_URL = BASE_URL + "takeaways/products/header";
    //外卖列表
    public static final String TAKE_OUT_LIST_URL = BASE_URL + "takeaways/products";
    //搜索外卖商品
    public static final String SEARCH_TAKE_OUT_URL = BASE_URL + "takeaways/products/search";
    //创建付款单据
    public static final String CREATE_PAY_ORDER_URL = BASE_URL + "customers/manual-checkout-orders/create";
    //新建付款单据
    public static final String INIT_PAY_ORDER_URL = BASE_URL + "customers/manual-checkout-orders/new";
    //提交付款单据
    public static final String SUBMIT_PAY_ORDER_URL = BASE_URL + "customers/manual-checkout-orders/submit";
    //确认付款
    public static final String CONFIRM_PAY_ORDER_URL = BASE_URL + "customers/manual-checkout-orders/confirm";
    //我的付款列表
    public static final String MY_PAY_ORDER_URL = BASE_URL + "customers/manual-checkout-orders/mine";
    //绑定点菜餐桌号
    public static final String BIND_DINNING_TABLE_URL = BASE_URL + "meals/bind-dining-table";
    //我的团购
    public static final String MY_GROUP_URL = BASE_URL + "group_campaign_teams/mine";
    //团购详情
    public static final String GROUP_DETAIL_URL = BASE_URL + "group_campaign_teams/details";
    //根据条形码查产品
    public static final String SEARCH_BY_BARCODE_URL = BASE_URL + "products/search-by-barcode";
    //条形码
    public static final String BARCODE = "barcode";
    //搜索团购
    public static final String GROUP_SEARCH_URL = BASE_URL + "group_campaign_teams/search";
    //团购分享接口
    public static final String SHARE_GROUP_URL = BASE_URL + "group_campaign_teams/share";
    //叫服务员接口
    public static final String CALL_ATTENDANT_URL = BASE_URL + "waiters/call";
    //查询桌子状态
    public static final String SHOP_TABLES_URL = BASE_URL + "shops/tables";
    //取消排号
    public static final String CANCEL_QUEUE_URL = BASE_URL + "queue-positions/cancel";
    //查找多个店铺
    public static final String CHOOSE_SHOP_URL = BASE_URL + "options/shops";
    //查找店铺（含详情）
    public static final String CHOOSE_ORDER_SHOP_URL = BASE_URL + "options/shops-with-more-details";
    //我的预约列表
    public static final String MY_APPOINTMENT_URL = BASE_URL + "customers/reservations";
    //查询总店的所有分店
    public static final String SHOP_LOCATION_LIST_URL = BASE_URL + "shops/addresses";
    //查询预约规格
    public static final String SPECS_AVAILABLE_URL = BASE_URL + "products/specs/available";
    /**
     * Parent path of SPECS_AVAILABLE_URL; the two are independent constants with their own full
     * paths, and SKUS_QUERY_URL sits under products/skus rather than products/specs.
     */
    public static final String SPECS_URL = BASE_URL + "products/specs";
    //查询商品规格
    public static final String SKUS_QUERY_URL = BASE_URL + "products/skus/query";
    //创建预约
    public static final String APPOINTMENT_URL = BASE_URL + "reservations";
    //删除预约
    public static final String DELETE_APPOINTMENT_URL = BASE_URL + "reservations/delete";
    //取消预约
    public static final String CANCEL_APPOINTMENT_URL = BASE_URL + "reservations/cancel";
    //获取预约详情
    public static final String APPOINTMENT_DETAIL_URL = BASE_URL + "reservations/details";
    //预约ID
    public static final String RESERVATION_ID = "reservation_id";
    //可用红包
    public static final String CAN_USE_RED_PACKAGE_URL = BASE_URL + "customers/gifts/available";
    //兑换红包
    public static final String EXCHANGE_RED_PACKAGE_URL = BASE_URL + "customers/gifts/redeem";
    //红包分享
    public static final String RED_PACKAGE_SHARE_URL = BASE_URL + "customers/gifts/share";
    //红包记录
    public static final String HISTORY_RED_PACKAGE_URL = BASE_URL + "customers/gifts/history";
    //商品规格ID列表
    public static final String PRODUCT_SKU_IDS = "product_sku_ids";
    //筛选分类ID
    public static final String FILTER_CATEGORY_ID = "filter_category_id";
    //兑换码
    public static final String REDEEM_CODE = "redeem_code";
    //支付方式ID
    public static final String PAYMENT_METHOD_ID = "payment_method_id";
    //是否有未支付点菜
    public static final String HAS_UNPAID_MEALS = "has_unpaid_meals";

    //获取图片参数
    public static final String IMAGE_URL = "image_url";
    /**
     * Key whose value is order_car. It is a bare name, while ORDER_SHOPPING_CAR is a full cart
     * endpoint URL built from BASE_URL, so the two are not interchangeable despite their similar
     * names.
     */
    public static final String ORDER_CAR = "order_car";
    //订单ID
    public static final String ORDER_ID = "order_id";
    //评论ID
    public static final String COMMENT_ID = "comment_id";
    //电话号码
    public static final String PHONE_NUMBER = "phone_number";
    //获取Image列表
    public static final String IMAGE_LIST = "image_list";
    //回复评论总数
    public static final String REPLIES_COUNT = "replies_count";
    //评论时间
    public static final String POST_TIME = "post_time";
    //用户上传的内容
    public static final String CONTENT = "content";
    //用户
    public static final String CUSTOMER = "customer";
    //是否删除
    public static final String DELETED = "deleted";
    //折扣ID
    public static final String DISCOUNT_ID = "discount_id";
    //地址ID
    public static final String ADDRESS_ID = "address_id";
    //已取消
    public static final String CANCELLED = "cancelled";
    //排号Id
    public static final String QUEUE_POSITION_ID = "queue_position_id";
    //是否为默认地址
    public static final String IS_DEFAULT = "is_default";
    //金额
    public static final String AMOUNT = "amount";
    //交易ID
    public static final String TRANSACTION_ID = "transaction_id";
    //渠道
    public static final String CHANNEL_ID = "channel_id";
    //社区ID
    public static final String COMMUNITY_ID = "community_id";
    //通知类型ID
    public static final String NOTICE_TYPE_ID = "notice_type_id";
    //设备类型
    public static final String DEVICE_TYPE = "device_type";

    /**
     * Key name for the access token field; the token companions REFRESH_TOKEN and EXPIRES_IN come
     * after the credential values below.
     */
    public static final String ACCESS_TOKEN = "access_token";

    /**
     * Identifier for the WeChat app registration. It and the fields from APP_SECRET through
     * RSA_PUBLIC hold configuration values rather than key names, and as compile-time constants
     * they are copied into each reading class when that class is compiled.
     */
    public static final String APP_ID_WECHAT = "";
    //微信APP密钥
    public static final String APP_SECRET = "";
    /**
     * Identifier for the QQ app registration; like APP_ID_WECHAT it is a value, not a key name.
     */
    public static final String APP_ID_QQ = "";
    /**
     * PARTNER and SELLER hold account configuration values; no other constant in this class is
     * derived from them.
     */
    public static final String PARTNER = "";
    public static final String SELLER = "";
    /**
     * RSA_PRIVATE and RSA_PUBLIC hold key material as strings; being public static final, they can
     * be read by any class that can see this one.
     */
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";
    /**
     * REFRESH_TOKEN and EXPIRES_IN pair with ACCESS_TOKEN; EXPIRES_IN holds the key name
     * expires_in, not a duration.
     */
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String EXPIRES_IN = "expires_in";
    /**
     * OPEN_ID and UNIONID use unseparated lower-case values, openid and unionid, unlike the
     * snake_case of most keys here, so their spelling cannot be worked out from the Java names.
     */
    public static final String OPEN_ID = "openid";
    public static final String LOGIN_TYPE = "login_type";
    public static final String UNIONID = "unionid";
    /**
     * NICK_NAME and HEADIMG_URL also use unseparated values, nickname and headimgurl, while
     * USER_NAME maps to username.
     */
    public static final String NICK_NAME = "nickname";
    public static final String SEX = "sex";
    public static final String HEADIMG_URL = "headimgurl";
    public static final String USER_NAME = "username";
    /**
     * AVATAR (avatar) and HEADIMG_URL (headimgurl) are distinct keys for a profile image, not
     * aliases: data stored under one is not found by reading the other.
     */
    public static final String AVATAR = "avatar";
    public static final String MESSAGE = "message";
    public static final String SHOP_ID = "shop_id";
    public static final String SHOP_NAME = "shop_name";
    public static final String ADDRESS = "address";
    public static final String ADDRESS_NAME = "address_name";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String KEYWORD = "keyword";
    /**
     * Key page; none of the list URLs here carry a page number in their path, so any paging value
     * has to travel under a key such as this one.
     */
    public static final String PAGE = "page";
    public static final String STATUS = "status";
    public static final String GENDER = "gender";
    public static final String AGE_RANGE = "age_range";
    public static final String CONTACT = "contact";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String SHARING_URL = "sharing_url";
    public static final String TOTAL = "total";
    public static final String TITLE = "title";
    public static final String PEOPLE_COUNT = "people_count";
    /**
     * ERROR_CODE and ERROR_MSG sit beside SUCCESS; ERROR_MSG holds error_message, the full word,
     * so its Java name does not match its string.
     */
    public static final String ERROR_CODE = "error_code";
    public static final String ERROR_MSG = "error_message";
    public static final String SUCCESS = "success";
    public static final String FILTER_BY = "filter_by";
    /**
     * BOTTOM_NAV, TEXT_NAV and ICON_NAV are three distinct keys sharing the _nav suffix; each
     * value equals its Java name in lower case.
     */
    public static final String BOTTOM_NAV = "bottom_nav";
    public static final String TEXT_NAV = "text_nav";
    public static final String ICON_NAV = "icon_nav";
    /**
     * CONTACT_NAME and PHONE are separate from SELF_TAKE_CONTACT_NAME, SELF_TAKE_PHONE and
     * PHONE_NUMBER declared above; choosing the wrong constant silently reads or writes a
     * different key.
     */
    public static final String CONTACT_NAME = "contact_name";
    public static final String PHONE = "phone";
    /**
     * ARTICLE_ID, COMMENT and REPLY_TO_CUSTOMER_ID echo words in the forum/channels/articles paths
     * above, but they are key names, not path segments, and are never joined to BASE_URL.
     */
    public static final String ARTICLE_ID = "article_id";
    public static final String COMMENT = "comment";
    public static final String REPLY_TO_CUSTOMER_ID = "reply_to_customer_id";
    /**
     * TEXT_IMAGE_LIST (text_image_list) is its own key, distinct from IMAGE_LIST (image_list)
     * declared earlier.
     */
    public static final String TEXT_IMAGE_LIST = "text_image_list";
    public static final String TOP_BANNER = "top_banner";
    public static final String BODY_AD_IMAGE = "body_ad_image";
    public static final String PRODUCT_ID = "product_id";
    public static final String PRICES = "prices";
    public static final String OPTION_IDS = "option_ids";
    public static final String CUSTOMER_ID = "customer_id";
    /**
     * RATING and RATING_LEVEL are two separate keys, rating and rating_level; one is not a prefix
     * alias for the other.
     */
    public static final String RATING = "rating";
    public static final String RATING_LEVEL = "rating_level";
    public static final String QUANTITY = "quantity";
    /**
     * Singular product_sku_id, distinct from PRODUCT_SKU_IDS declared earlier with the plural
     * product_sku_ids; the two values differ by one letter.
     */
    public static final String PRODUCT_SKU_ID = "product_sku_id";
    /**
     * GROUP_CAMPAIGN_TEAM_ID and GROUP_CAMPAIGN_ID differ only by the _team part, and TEAM_ID
     * below is a shorter, separate key; the related endpoints are the group_campaign_teams URLs
     * declared above.
     */
    public static final String GROUP_CAMPAIGN_TEAM_ID = "group_campaign_team_id";
    public static final String GROUP_CAMPAIGN_ID = "group_campaign_id";
    /**
     * Key group_campaign_team_pending_count; like GROUP_CAMPAIGN_STATUS it is a name only, and
     * nothing here fixes the type of value stored under it.
     */
    public static final String GROUP_CAMPAIGN_TEAM_PENDING_COUNT = "group_campaign_team_pending_count";
    public static final String GROUP_CAMPAIGN_STATUS = "group_campaign_status";
    /**
     * TEAM_CODE and TEAM_ID are the last key constants; the fields after them are the payment flag
     * and the storage paths set at class initialization.
     */
    public static final String TEAM_CODE = "team_code";
    public static final String TEAM_ID = "team_id";
    //微信支付是否成功
    public static boolean wechatPaySuccess = false;
    //应用根目录
    public static final String BEAUTY_PATH = Environment.getExternalStorageDirectory().getPath() + "/.BanMaJiHe/";
    //日志保存路径
    public static final String CRASH_PATH = BEAUTY_PATH + "CrashLog/";
    //缓存图片路径
    public static final String PIC_CACHE = BEAUTY_PATH + "Pic/";

}
