/*
 * Gathers the constants a cash-desk client shares in one interface: network ports and a
 * server-lookup URL, string keys for saved settings, modules, permissions and switches, integer
 * codes for order, table, payment, member and queue states, and label and JavaFX style arrays
 * meant to be read through those codes. Most code groups are small consecutive integers, so a
 * label array lines up with its codes either directly (TABLE_STATUS with codes 0 to 5) or with an
 * offset (QUEUE_STATUS with codes 1 to 4). The only method is createHourArray, which fills HOUR
 * when the interface is initialized. Any change to a value, or to the order or length of an array,
 * must be matched wherever that code or key is produced or compared.
 */
package io.ixdenor.pc.extend.cashdesk.model;

/**
 * Every field here is implicitly public, static and final, whether or not the modifiers are
 * written. Fields whose values are literals are compile-time constants, so the Java compiler
 * copies them into each class that reads them, and a changed value only takes effect in classes
 * that are recompiled.
 */
public interface ApplicationConfig {

    /**
     * INTERNET_SERVER_PORT stands apart from the two Android ports that follow, which sit next to
     * each other.
     */
    int INTERNET_SERVER_PORT = 10086;
    /**
     * 23688 is also the value of SERVER_SOCKET_PORT further down, so the two names refer to the
     * same port and must be changed together. The broadcast port is one below it, at 23687.
     */
    int ANDROID_SERVER_PORT = 23688;
    int ANDROID_BROADCAST_PORT = 23687;
    /**
     * String.format with "%s%s" simply joins SERVER_URL and the path. This is not a compile-time
     * constant, so it is computed once, when the interface is initialized, and it keeps whatever
     * SERVER_URL held at that moment.
     */
    String URL_GET_SERVER_IP = String.format("%s%s", ApplicationStatic.SERVER_URL, "/Front/App/getLanServerIp");
    /**
     * BG1 to BG9 are nine fixed opaque strings that nothing in this interface reads; treat them as
     * values to match exactly, not to rebuild.
     */
    public static final String BG1 = "b87bff057be3d5dea90f076b540f97ab";
    public static final String BG2 = "46ec0667f1530446083ca0efe853a332";
    public static final String BG3 = "6381bce50d5afe9eccf91e6fa2da889f";
    public static final String BG4 = "24e772790a47fc66fc69f86f687ac16d";
    public static final String BG5 = "da8e35b5382b1a838897a9d3b372e137";
    public static final String BG6 = "dbb24aec0106b50ccc542ab9893c8fd6";
    public static final String BG7 = "5e602237039418bc1b437efc89a89509";
    public static final String BG8 = "e7ed8c010b1bcee42654b5a4699341db";
    public static final String BG9 = "64fdb59abdb89d16a7fd4f7e85ffd803";


    //sharedPreferences Key
    public static final String SOCKET_IP = "serverIp";
    /**
     * Keys for the settings store. Only the quoted text reaches the store, so renaming a constant
     * is harmless, but changing its text stops it matching entries that were saved under the old
     * text.
     */
    public static final String SP_APP_ID = "appId";
    public static final String SP_APP_SECRET = "appSecret";
    /**
     * Read and write this entry through the constant, since its stored text is "subbranch10Number"
     * and cannot be inferred from the constant's name.
     */
    public static final String SP_SUBBRANCH_9_NUMBER = "subbranch10Number";
    public static final String SOCKET_TAG = "cate";
    public static final String SP_DOWNLOAD_TIME = "downloadTime";
    public static final String SP_UPLOAD_TIME = "uploadTime";

    /**
     * Three further store keys, for the first-launch marker, the saved username index and the
     * saved password.
     */
    public static final String SP_FIRST_OPEN_APP = "firstOpenApp";
    public static final String SP_USERNAME_INDEX = "usernameIndex";
    public static final String SP_PASSWORD = "password";

    // app restaurant module key
    public static final String MODULE_EAT_IN = "eatIn";
    /**
     * Module keys are plain lowercase words. MODULE_MEMBER and PRICE_TYPE_KEY_MEMBER share the
     * text "member", so an equality check on the text alone cannot tell which group a key came
     * from.
     */
    public static final String MODULE_SELF_TAKE = "selfTake";
    public static final String MODULE_TAKE_OUT = "takeOut";
    public static final String MODULE_BOOK = "book";
    public static final String MODULE_MEMBER = "member";

    /**
     * MODULE_KILL, MODULE_BOOK and MODULE_CREDIT are the three module keys absent from
     * APP_MODULE_KEY, so they have no entry in APP_MODULE_ANME either.
     */
    public static final String MODULE_KILL = "kill";

    public static final String MODULE_APPOINT = "appoint";
    public static final String MODULE_CREDIT = "credit";

    public static final String MODULE_QUEUE = "queue";
    public static final String MODULE_MARKET = "market";
    public static final String MODULE_FINANCE = "finance";
    public static final String MODULE_SETTING = "setting";
    public static final String MODULE_OFF_DUTY = "offDuty";
    public static final String MODULE_LOCK_SCREEN = "lockScreen";
    public static final String MODULE_COLLECTION = "collection";

    /**
     * Price-type keys. PRICE_TYPE_KEY_WX shares "wx" with PAY_TYPE_WX, so a bare "wx" means
     * different things depending on which group the reading code expects.
     */
    public static final String PRICE_TYPE_KEY_WX = "wx";
    public static final String PRICE_TYPE_KEY_STAFF = "staff";
    public static final String PRICE_TYPE_KEY_MEMBER = "member";
    public static final String PRICE_TYPE_KEY_GENERAL = "general";

    /**
     * Pay-type keys are compared as exact, case-sensitive strings. For example, "alipay" is
     * PAY_TYPE_ALIA, and "Alipay" matches nothing.
     */
    public static final String PAY_TYPE_CASH = "cash";
    public static final String PAY_TYPE_WX = "wx";
    public static final String PAY_TYPE_MEMBER_WALLET = "member_wallet";
    public static final String PAY_TYPE_MEMBER_POINT = "member_point";
    public static final String PAY_TYPE_ALIA = "alipay";
    public static final String PAY_TYPE_UNION = "union";
    public static final String PAY_TYPE_CREDIT = "credit";
    public static final String PAY_TYPE_FREE = "free";

    //包装费配置key
    public static final String KEY_PACKAGE = "mixun_package_fee";
    //独立配送费
    public static final String KEY_FREIGHT = "mixun_freight_fee";
    //本地打印机
    public static final String LOCAL_PRINTER = "local_printer";

    /**
     * More pay-type keys in the same lowercase, underscore-separated style as the block above.
     */
    public static final String PAY_TYPE_MTWM_CASH = "mt_wm_cash";
    public static final String PAY_TYPE_MTWM_ONLINE = "mt_wm_online";
    public static final String PAY_TYPE_ELM = "elemepay";
    //银联
    public static final String PAY_TYPE_UNION_ONLINE = "union_online";

    //登录按钮key
    public static final String PERMISSION_LOGIN_SERVER = "login_server";
    /**
     * Login permission keys, one per device role. The kitchen role's text is "login_cook", not
     * "login_kitchen".
     */
    public static final String PERMISSION_LOGIN_CLIENT_PHONE = "login_phone";
    public static final String PERMISSION_LOGIN_CLIENT_PAD = "login_pad";
    public static final String PERMISSION_LOGIN_CLIENT_KITCHEN = "login_cook";


    //具体业务的权限key
    public static final String PERMISSION_ANTI_CHECKOUT = "eat_anti_checkout";
    /**
     * Business permission keys carry an area prefix in their text, mostly "eat_", with "work_" for
     * shift handover and "member_" for member actions.
     */
    public static final String PERMISSION_OPEN_CASH_BOX = "eat_open_cash_box";
    public static final String PERMISSION_CHECKOUT = "eat_checkout";
    public static final String PERMISSION_HAND_OVER = "work_settlement";
    public static final String PERMISSION_FORCE_END = "work_end_force";
    public static final String PERMISSION_PRE_ORDER = "eat_pre_order";
    public static final String PERMISSION_PRODUCT_GIFT = "eat_product_gift";
    public static final String PERMISSION_PRODUCT_DISCOUNT = "eat_product_discount";
    /**
     * This constant lacks the PERMISSION_ prefix, but its text follows the same "eat_" pattern as
     * the permission keys around it.
     */
    public static final String EAT_PRODUCT_CHANGE_PRICE = "eat_product_change_price";
    public static final String PERMISSION_ORDER_FREE = "eat_order_free";
    public static final String PERMISSION_ORDER_ZERO = "eat_order_zero";
    public static final String PERMISSION_ORDER_CANCEL = "eat_order_cancel";
    public static final String PERMISSION_CREDIT_PAY = "eat_credit_pay";
    public static final String PERMISSION_MEMBER_ADD_CARD = "member_add_card";
    public static final String PERMISSION_MEMBER_RECHARGE = "member_recharge";
    public static final String PERMISSION_PWD_RESET = "member_pwd_reset";
    public static final String PERMISSION_PRODUCT_CANCEL = "eat_product_cancel";
    public static final String PERMISSION_EAT_CLEAR_TABLE = "eat_clear_table";
    public static final String PERMISSION_RE_CHECKOUT = "eat_re_checkout";
    public static final String PERMISSION_PRE_ORDER_CANCEL = "eat_pre_order_cancel";
    /**
     * The text of this constant is "takeout_product_cancel", which is the text any comparison must
     * use.
     */
    public static final String EAT_PRODUCT_TAKEOUT_BACK_FOOD = "takeout_product_cancel";
    //线上支付确认支付结果
    public static final String PERMISSION_COMFIRM_PAY_RESULT = "confirm_pay_result";
    /**
     * One more "eat_" permission key. The entries after it use no area prefix in their text.
     */
    public static final String PERMISSION_UPDATE_PRODUCT = "eat_update_product";
    //是否禁止临时商品点餐
    public static final String PERMISSION_PROHIBIT_TEMP_PRODUCT = "prohibit_temp_product";
    //优惠券明细折扣
    public static final String PERMISSION_ORDER_DISCOUNT_COUPON = "order_discount_coupon";
    //禁止删除会员
    public static final String PERMISSION_PROHIBIT_DELETE_MEMBER = "prohibit_delete_member";
    //自定义金额充值
    public static final String PERMISSION_CUSTOM_AMOUNT_RECHARGE = "custom_amount_recharge";
    //会员卡 金额拓展
    public static final String TIME_OUT_TIP1 = "timeOut1";
    public static final String TIME_OUT_TIP2 = "timeOut2";
    //会员操作打开权限子项
    public static final String PERMISSION_MEMBER_PAY_CANCEL = "member_pay_cancel";
    //管理员快速开/关机
    public static final String TIME_OUT_TIP3 = "timeOut3";
    //设置保存的子分店key
    public static final String CUR_SUBBRANCH__KEY = "cur_subbranch_key";
    //快捷设置key
    public static final String FAST_MODEL = "fast_model";
    //是否自动接单
    public static final String SWITCH_UN_RECEIVE = "switch_un_receive";
    //是否自动打印签单
    public static final String SWITCH_UN_CHECK_PRINT = "switch_un_check_print";
    //手机点餐后是否继续点餐
    public static final String SWITCH_PHONE_CONTINUE_ORDER = "switch_phone_continue_order";
    //是否折扣餐品我那份输入份数
    public static final String SWITCH_NEED_INPUT_COUNT = "switch_need_input_count";
    //预处理订单是否打印处理单
    public static final String SWITCH_PRE_CHECKOUT_PRINT = "switch_pre_checkout_print";
    //开台时选择
    public static final String SWITCH_PRE_CHOOSE_TABLE = "switch_pre_choose_table";
    //订单模式
    public static final String SWITCH_ORDER_MODEL = "switch_order_model";
    //手机结账后打开钱箱
    public static final String SWITCH_CHECKOUT_OPEN_CASH_BOX = "switch_checkout_open_cash_box";
    //语音播报
    public static final String SWITCH_PRINT_VOICE = "switch_print_voice";
    //是否需要提交返回
    public static final String SWITCH_SUBMIT_BACK = "switch_submit_back";
    //手机是否启动结账业务
    public static final String SWITCH_PHONE_CHECKOUT_AUTHORITY = "switch_checkout_authority";

    //是否配送外卖
    public static final String SWITCH_DELIVERY = "switch_delivery";
    /**
     * These two switch keys follow the "switch_" text pattern shared by the settings switches in
     * this block.
     */
    public static final String SWITCH_VOICE = "switch_voice";
    public static final String SWITCH_UN_PRINT = "switch_un_print";
    //外卖是否自动接单
    public static final String SWITCH_AUTO_RECEIVE_TAKEOUT = "switch_auto_receive_takeout";
    //外卖是否自动完成
    public static final String SWITCH_AUTO_FINISH_TAKEOUT = "switch_auto_finish_takeout";
    //外卖是否自动取号
    public static final String SWITCH_TAKE_NUMBER_STARTING = "switch_take_number_starting";
    //是否启动客屏
    public static final String SWITCH_CUSTOMER_DISPLAY = "switch_customer_display";
    //点击牌桌是否直接进入点单
    public static final String SWITCH_GOTO_ORDER_DISH = "switch_goto_order_dish";
    //是否点餐后弹框提醒外卖
    public static final String SWITCH_TAKEOUT_WEACHAT_DIALOG = "switch_takeout_weachat_dialog";
    //点餐是否需要牌桌
    public static final String SWITCH_ORDER_REQUIRED_TABLE = "switch_order_required_table";
    //点餐模式
    public static final String MODE_TABLE_ORDER = "mode_table_order";
    //点餐界面默认打开（离线）
    public static final String RADIO_OFFDUTY_DEFAULT_OPEN = "radio_offduty_default_open";
    //是否打印子分店单
    public static final String SWITCH_PRINT_MODULE_SUBBRANCH = "switch_print_module_subbranch";
    //是否打印堂食单
    public static final String SWITCH_PRINT_MODULE_EAT = "switch_print_module_eat";
    //是否打印外卖单
    public static final String SWITCH_PRINT_MODULE_TAKE_OUT = "switch_print_module_take_out";
    //是否打印自取单
    public static final String SWITCH_PRINT_MODULE_SELF_TAKE = "switch_print_module_self_take";
    //是否打印预约单
    public static final String SWITCH_PRINT_MODULE_BOOK = "switch_print_module_book";

    //是否开启微信自助点餐
    public static final String SWITCH_SELFTAKE_ORDER_WECHAT = "switch_selftake_order_wechat";
    //是否开启支付宝自动点餐
    public static final String SWITCH_SELFTAKE_ORDER_ALIPAY = "switch_selftake_order_aliPay";
    //是否开启会员自助点餐
    public static final String SWITCH_SELFTAKE_ORDER_MEMBER = "switch_selftake_order_member";
    //是否开启现金自助点餐
    public static final String SWITCH_SELFTAKE_ORDER_CASH = "switch_selftake_order_cash";
    //是否自取单语音播放
    public static final String SWITCH_SELFTAKE_VOICE = "switch_selftake_voice";
    //双屏五分屏开关
    public static final String SWITCH_DUAL_PANEL_SCREEN_STAGE = "switch_dual_panel_screen_stage";

    /**
     * The two OFF_DUTY_FROM_ values name where a shift end came from, a server pad or a client
     * phone. EAT_MODEL is a separate settings key.
     */
    public static final String OFF_DUTY_FROM_SERVER_PAD = "server_pad";
    public static final String OFF_DUTY_FROM_CLIENT_PHONE = "client_phone";
    public static final String EAT_MODEL = "eat_model";
    //全都在交班页面选择进入哪个模式，如果没有选择就按快捷模式进行,按照优先级进行操作
    //堂食默认进入更换牌台界面
    public static final String SWITCH_CLEAR_TABLE = "switch_clear_table";
    //堂食是否??弹出份数,商品在属性
    public static final String SWITCH_PERPORTY_METHOD_AUTO_SHOW = "switch_perporty_method_auto_show";
    //堂食是否??弹出属性
    public static final String SWITCH_PERPORTY_AUTO_SHOW = "switch_perporty_auto_show";
    //堂食是否不要弹出属性，强制走普通逻辑
    public static final String SWITCH_PERPORTY_NOT_AUTO_SHOW = "switch_perporty_not_auto_show";
    //是否微信支付宝合并
    public static final String SWITCH_WX_ALIA_COMBINE = "switch_wx_alia_combine";
    //是否启动自动打印总单
    public static final String SWITCH_NOT_AUTO_PRINT_TOTAL_ORDER = "switch_auto_print_total_order";
    //零售模式是否启动电子秤
    public static final String SWITCH_ELECTRONIC_SCALE = "switch_electronic_scale";
    //开台是否需要选择茶位
    public static final String SWITCH_OPEN_TABLE_NEED_TEA_SEAT = "switch_open_table_need_tea_seat";
    //是否启用混合支付
    public static final String SWITCH_HYBRID_PAY = "switch_hybrid_pay";
    //是否启用预处理结算后跳转首页
    public static final String SWITCH_PRE_CHECKOUT_GO_2_MAIN = "switch_pre_checkout_go_2_main";
    //是自弹出出单框
    public static final String SWITCH_ONLINE_ORDER_DIALOG = "switch_online_order_dialog";
    //是否启用菜单后退  0:菜单直接双击清空 1：返回台桌显示 2:无论在菜单哪一步都直接返回到首页
    public static final String SWITCH_ORDER_OPERATION_MODEL = "switch_order_operation_model";
    //是否菜单双通清空后跳转到点餐界面还是台桌显示界面  0:台桌显示 1：点单界面
    public static final String SWITCH_ORDER_CLEAR_PRODUCT = "switch_order_clear_product";
    ///是否启用点单是否选择服务员进行点单
    public static final String SWITCH_ORDER_SELECT_STAFF = "switch_order_select_staff";
    //精度取舍
    public static final String ACCURACY_TYPE_NONE = "00";
    /**
     * Rounding modes are two-digit strings from "00" to "06", compared as text, so "1" does not
     * match "01". After "00" come a JIAO group and a YUAN group, each in the order round, round
     * up, round down.
     */
    public static final String ACCURACY_TYPE_JIAO_ROUND = "01";
    public static final String ACCURACY_TYPE_JIAO_ROUND_UP = "02";
    public static final String ACCURACY_TYPE_JIAO_ROUND_DOWN = "03";
    public static final String ACCURACY_TYPE_YUAN_ROUND = "04";
    public static final String ACCURACY_TYPE_YUAN_ROUND_UP = "05";
    public static final String ACCURACY_TYPE_YUAN_ROUND_DOWN = "06";
    /**
     * A settings switch key, in the same "switch_" style as the keys above.
     */
    public static final String SWITCH_AUTO_FOCUS = "switch_auto_focus";
    //会员注册性别
    public static final int SEX_MAN = 1;
    /**
     * Sex codes start at 1, so the int default of 0 does not match either of them.
     */
    public static final int SEX_WOMEN = 2;
    //交班记录状态（1、收入 2，支出）
    public static final int RECORD_TYPE_INCOME = 1;
    /**
     * Record direction is 1 for money in and 2 for money out.
     */
    public static final int RECORD_TYPE_SPENDING = 2;
    //交班记录(from_type 1 : wx; 2 :pad 3: phone; 4:PC; 5:堂食; 6:外卖; 7:预约; 8:排队 ;9:退款)
    public static final int WALLET_FROM_TYPE_WX = 1;
    /**
     * Wallet source codes run from 1 to 9 and match the MEMBER_FROM_TYPE_ codes one for one. For
     * example, take-out is 6 in both groups.
     */
    public static final int WALLET_FROM_TYPE_PAD = 2;
    public static final int WALLET_FROM_TYPE_PHONE = 3;
    public static final int WALLET_FROM_TYPE_PC = 4;
    public static final int WALLET_FROM_TYPE_EAT = 5;
    public static final int WALLET_FROM_TYPE_TAKE_OUT = 6;
    public static final int WALLET_FROM_TYPE_APPOINTMENT = 7;
    public static final int WALLET_FROM_TYPE_QUEUE = 8;
    public static final int WALLET_FROM_TYPE_REFUND = 9;
    //快捷方式key
    public static final int FAST_MODEL_ORDER = 0;
    /**
     * The shortcut codes start at 0, unlike most groups here, so 0 is a real choice (order) and
     * not an unset value.
     */
    public static final int FAST_MODEL_TABLE = 1;
    public static final int FAST_MODEL_UNRECEIVE = 2;
    //餐品类型(1:正常 2:临时 3：临时粥粉 4 :称重 5:配菜 7：多口味 8：预称重)
    public static final int PRODUCT_TYPE_NORMAL_PRICE = 1;
    /**
     * Product type codes are 1 to 5, 7 and 8 here. The gap at 6 is filled by
     * PRODUCT_TYPE_TEA_SEAT, which is declared further down.
     */
    public static final int PRODUCT_TYPE_TEMP_PRICE = 2;
    public static final int PRODUCT_TYPE_TMP = 3;
    public static final int PRODUCT_TYPE_WEIGHT_PRICE = 4;
    public static final int PRODUCT_TYPE_MATING = 5;
    public static final int PRODUCT_TYPE_MORE_METHOD = 7;
    public static final int PRODUCT_TYPE_WEIGHT_PRE = 8;
    //餐品加料类型(1：正常 2：多口味)
    public static final int PRODUCT_METHOD_TYPE_NORMAL = 1;
    /**
     * Add-on type: 1 is normal and 2 is several flavours, matching PRODUCT_TYPE_MORE_METHOD's
     * meaning at the product level.
     */
    public static final int PRODUCT_METHOD_TYPE_MORE_FLAVORS = 2;
    //优惠券类型（1默认 1:金额券 2:折扣券；）
    public static final int PRODUCT_COUPON_TYPE_NORMAL = 1;
    /**
     * The coupon code 1 here has the same value as ORDER_COUPON_TYPE_NORMAL, and 2 has the same
     * value as ORDER_COUPON_TYPE_FREE, although the names differ.
     */
    public static final int PRODUCT_COUPON_TYPE_GIVE = 2;
    //折扣类型（1:服务员折扣）
    public static final int DISCOUNT_TYPE_NORMAL = 1;
    //是否整单折扣 (1:整单 0：单品)
    public static final int IS_ORDER_DISCOUNT = 1;
    /**
     * Whole-order discount is 1 and single-item discount is 0, so a default int reads as a
     * single-item discount.
     */
    public static final int NOT_ORDER_DISCOUNT = 0;
    //餐品状态(1：其他 2：已接单 3::已挂单 4：已起菜 5：已传菜 6: 已出品)
    public static final int ORDER_DETAIL_STATUS_OTHER = 1;
    /**
     * Order-line states run from 1 to 6 in kitchen order, from other through to complete.
     */
    public static final int ORDER_DETAIL_STATUS_APPOINTMENT = 2;
    public static final int ORDER_DETAIL_STATUS_HANG_UP = 3;
    public static final int ORDER_DETAIL_STATUS_HAND_MAKING = 4;
    public static final int ORDER_DETAIL_STATUS_MOVING = 5;
    public static final int ORDER_DETAIL_STATUS_COMPLETE = 6;
    //成交方式(1：其他 2：预获 3：正常 4：补单 5：退货)
    public static final int ORDER_METHOD_OTHER = 1;
    /**
     * Deal methods run from 1 to 5, with 5 marking a returned or cancelled item.
     */
    public static final int ORDER_METHOD_APPOINTMENT = 2;
    public static final int ORDER_METHOD_NORMAL = 3;
    public static final int ORDER_METHOD_PLUS = 4;
    public static final int ORDER_METHOD_CANCEL = 5;
    //点单类型(1一般，2套餐，3系统组别)
    public static final int SALE_TYPE_NORMAL = 1;
    /**
     * Sale types run from 1 to 4. SALE_TYPE_PACKAGE is 2, which is a different value from
     * IS_PACKAGE (1).
     */
    public static final int SALE_TYPE_PACKAGE = 2;
    public static final int SALE_TYPE_SYSTEM = 3;
    public static final int SALE_TYPE_THIRD = 4;
    //餐品退菜口味（1：退钱退产品 2：不退钱不退产品 ）
    public static final int EAT_TYPE_MONEY2EAT = 1;
    /**
     * These two codes choose whether a returned dish also refunds its money (1) or not (2).
     */
    public static final int EAT_TYPE_EAT2MONEY = 2;
    //是否套餐（0：不是 1：是）
    public static final int NOT_PACKAGE = 0;
    /**
     * The package flag is 0 or 1, so a default int reads as not a package.
     */
    public static final int IS_PACKAGE = 1;
    //订单来源(1:微信  2:安卓平板  3:安卓手机,4支付宝)
    public static final int ORDER_FROM_WX = 1;
    /**
     * Order source codes. ORDER_FROM_MAIN_CLIENT has the same value 2 as
     * ORDER_FROM_ANDROID_SERVER, and ORDER_FROM_EXTENTION_CLIENT has the same value 3 as
     * ORDER_FROM_ANDROID_CLIENT, so a stored 2 or 3 matches both names.
     */
    public static final int ORDER_FROM_ANDROID_SERVER = 2;
    public static final int ORDER_FROM_ANDROID_CLIENT = 3;
    public static final int ORDER_FROM_ALIPAY = 4;
    public static final int ORDER_FROM_MAIN_CLIENT = 2;
    public static final int ORDER_FROM_EXTENTION_CLIENT = 3;
    //设备类型(1：安卓pad、 2：安卓手机 、3:ios手机 、4：ios pad、5：电脑)
    public static final int DEVICE_TYPE_ANDROID_PAD = 1;
    public static final int DEVICE_TYPE_ANDROID_PHONE = 2;
    public static final int DEVICE_TYPE_IOS_PHONE = 3;
    public static final int DEVICE_TYPE_IOS_PAD = 4;
    public static final int DEVICE_TYPE_COMPUTER = 5;
    //状态(1：完成 2:已取消 3：取消)
    public static final int ORDER_STATUS_COMPLETE = 1;
    /**
     * Order status runs from 1 to 3. HALFWAY is 2.
     */
    public static final int ORDER_STATUS_HALFWAY = 2;
    public static final int ORDER_STATUS_CANCEL = 3;
    //状态（0：错误 1：空闲 2：点餐3:就餐 4：已下单 5 :已买单）
    public static final int TABLE_STATUS_ERROR = 0;
    public static final int TABLE_STATUS_EMPTY = 1;
    public static final int TABLE_STATUS_ORDER = 2;
    public static final int TABLE_STATUS_EATING = 3;
    public static final int TABLE_STATUS_PAY = 4;
    public static final int TABLE_STATUS_PAID = 5;

    /**
     * Pay status runs from 1 to 4. WAIT_PAY is 4, after COMPLETE_PAY, so these codes are not
     * ordered by progress.
     */
    public static final int PAY_STATUS_NOT_PAY = 1;
    public static final int PAY_STATUS_HALF_PAY = 2;
    public static final int PAY_STATUS_COMPLETE_PAY = 3;
    public static final int PAY_STATUS_WAIT_PAY = 4;
    //成交状态(1:完成成交 2:未成交 3:作废 4：反结账 5 拒绝结账)
    public static final int TRADE_STATUS_COMPLETE = 1;
    public static final int TRADE_STATUS_NOT_COMPLETE = 2;
    public static final int TRADE_STATUS_CANCEL = 3;
    public static final int TRADE_STATUS_AGAINST_CHECKOUT = 4;
    public static final int TRADE_STATUS_REFUSE = 5;
    //餐品action（0赠送，1：折扣，2 ：退钱退菜 3：优惠券 4：备注 5：退菜）
    public static final int DISH_ACTION_GIVE = 0;
    /**
     * Dish actions start at 0 with gift. DISH_ACTION_ (2) has no suffix in its name, so always
     * refer to it by the value 2 or by this exact name.
     */
    public static final int DISH_ACTION_DISCOUNT = 1;
    public static final int DISH_ACTION_ = 2;
    public static final int DISH_ACTION_COUPON = 3;
    public static final int DISH_ACTION_REMARK = 4;
    public static final int DISH_ACTION_CANCEL = 5;
    //餐品打包、挂起、呼起状态（1开启，0关闭）
    public static final int HANG_UP_ACTION = 0;
    /**
     * Hang-up is 0 and call-up is 1.
     */
    public static final int CALL_UP_ACTION = 1;
    //套餐组别(1.固定， 2.自选)
    public static final int PACKAGE_GROUP_TYPE_FIXED = 1;
    public static final int PACKAGE_GROUP_TYPE_OPTIONAL = 2;
    //待办事项（0：接单，1：反结账）
    public static final int TO_DO_ORDER = 0;
    /**
     * To-do codes run from 0 to 4, with order receipt first at 0.
     */
    public static final int TO_DO_CHECKOUT = 1;
    public static final int TO_DO_DETAIL = 2;
    public static final int TO_DO_CLEAR = 3;
    public static final int TO_DO_PRINT = 4;
    //类型(1:取消商品 2：改价、 3：特权单 4：免单 5：取消订单 6：赠送 7：折扣 8：挂账 9：取消台)
    public static final int REASON_TYPE_CANCEL_PRODUCT = 1;
    /**
     * Reason types run from 1 to 9, one per audited action, with cancelling a table last.
     */
    public static final int REASON_TYPE_CHANGE_PRICE = 2;
    public static final int REASON_TYPE_PRIVILEGE_ORDER = 3;
    public static final int REASON_TYPE_FREE_ORDER = 4;
    public static final int REASON_TYPE_CANCEL_ORDER = 5;
    public static final int REASON_TYPE_GIVE = 6;
    public static final int REASON_TYPE_DISCOUNT = 7;
    public static final int REASON_TYPE_STAY_ACCOUNT = 8;
    public static final int REASON_TYPE_CANCEL_TABLE = 9;
    //（配送状态1:待下单 2:已下单 3：下单拒绝 4：完成 5：取消订单 6：配送中）
    public static final int DELIVER_STATUS_WAITING_LIST = 1;
    public static final int DELIVER_STATUS_HAVE_ORDERED = 2;
    public static final int DELIVER_STATUS_REFUSE_ORDERED = 3;
    public static final int DELIVER_STATUS_COMPLETE = 4;
    public static final int DELIVER_STATUS_CANCEL = 5;
    public static final int DELIVER_STATUS_DELIVERING = 6;
    //餐品茶位类型(6.茶位)
    public static final int PRODUCT_TYPE_TEA_SEAT = 6;

    // 1:跳转至点餐界面
    public static final int GO_2_ORDER = 1;
    //类型（1已核销，2未核销）
    public static final int MARKET_VERIFICATITON = 1;
    /**
     * Verified is 1 and unverified is 2. These match the indexes of LUCKY_DRAW_RECORD_STATUS after
     * its "全部" entry.
     */
    public static final int MARKET_UN_VERIFICATITON = 2;
    //类型（1中奖，2未中奖）；
    public static final int MARKET_LUCKT = 1;
    /**
     * Won is 1 and not won is 2, matching LUCKY_DRAW_RECORD_WIN at indexes 1 and 2.
     */
    public static final int MARKET_UN_LUCKT = 2;
    /*挂账状态（1.已结清，2.未结清）*/
    public static final int RECORD_TYPE_CREDIT = 1;
    /**
     * Credit state uses 1 and 2, the same values as RECORD_TYPE_INCOME and RECORD_TYPE_SPENDING,
     * but it is a separate group.
     */
    public static final int RECORD_TYPE_REPAY = 2;
    //socket自动连接延时（毫秒）
    public static final int CONNECT_DELAY = 10*1000;
    //服务端口
    public static final int SERVER_SOCKET_PORT = 23688;
    //订单状态  6已付款  7待付款
    public static final int DELIVER_STATUS_HAS_CASHED = 6;
    /**
     * The value 7 sits after the six delivery states, and 6 reuses DELIVER_STATUS_DELIVERING's
     * value.
     */
    public static final int DELIVER_STATUS_WAIT_CASHED = 7;
    /*退款状态：0.售后*/
    public static final int AFTER_SALE_EMPTY = 0;
    /**
     * After-sale codes run from 0 to 4 and index TAKEOUT_AFTER_ORDER_STATUS and its style array
     * directly. For example, AFTER_SALE_REFUND_FAILURE (3) picks "退款失败", and code 0 picks the "全部"
     * label.
     */
    public static final int AFTER_SALE_REFUNDING = 1;
    public static final int AFTER_SALE_REFUND_SUCCESS = 2;
    public static final int AFTER_SALE_REFUND_FAILURE = 3;
    public static final int AFTER_SALE_REFUSE_REFUND = 4;
    /*优惠券类型（1.金额券，2.折扣券）*/
    public static final int ORDER_COUPON_TYPE_NORMAL = 1;
    /**
     * Order coupon types are 1 and 2.
     */
    public static final int ORDER_COUPON_TYPE_FREE = 2;
    /*外卖动作码（1.确认商品,2取消商品）*/
    public static final int TAKE_OUT_ACTION_CONFIRM = 1;
    /**
     * Take-out item actions are 1 to confirm and 2 to refund.
     */
    public static final int TAKE_OUT_ACTION_REFUND = 2;
    //支付方式（1.上架，2.充值，3.破损）
    public static final int BUYER_TYPE_PUT_ON = 1;
    /**
     * Buyer types run from 1 to 3: putting on sale, repayment and breakage.
     */
    public static final int BUYER_TYPE_REPAYMENT = 2;
    public static final int BUYER_TYPE_BREAKS = 3;
    //用户职务（1：店长，2，收银，3，服务员）
    public static final int USER_POSITION_MANAGER = 1;
    /**
     * Staff positions run from 1 (manager) to 3 (waiter).
     */
    public static final int USER_POSITION_CASHIER = 2;
    public static final int USER_POSITION_WAITER = 3;
    //行为码 1：接单，2：退单，3：收到变配送,4:取消订单
    public static final int ACTION_CODE_CONFIRM_ORDER = 1;
    /**
     * Order action codes run from 1 to 8. ACTION_CODE_GIFT to ACTION_CODE_CANCEL below reuse the
     * values 1 to 4 under the same prefix, so which group a value belongs to depends on where it
     * is read.
     */
    public static final int ACTION_CODE_REFUSE_ORDER = 2;
    public static final int ACTION_CODE_CONFIRM_TAKE = 3;
    public static final int ACTION_CODE_CANCEL_ORDER = 4;
    public static final int ACTION_CODE_COMPLETE_ORDER = 5;
    public static final int ACTION_CODE_REFUND_ORDER = 6;
    public static final int ACTION_CODE_DELIVERING = 7;
    public static final int ACTION_CODE_REFUSE_REFUND_ORDER = 8;//拒绝退款
    //设备打印类型（1pos打印机,2标签打印机）
    public static final int DEVICE_PRINT_TYPE_POS = 1;
    /**
     * POS is 1 and label printer is 2.
     */
    public static final int DEVICE_PRINT_TYPE_LABEL = 2;
    // from_type(1 : wx; 2 :pad 3: phone; 4:PC; 5:堂食; 6:外卖; 7:预约; 8:排队;9:售后)
    public static final int MEMBER_FROM_TYPE_WX = 1;
    /**
     * Member source codes run from 1 to 9, mirroring the WALLET_FROM_TYPE_ values.
     */
    public static final int MEMBER_FROM_TYPE_PAD = 2;
    public static final int MEMBER_FROM_TYPE_PHONE = 3;
    public static final int MEMBER_FROM_TYPE_PC = 4;
    public static final int MEMBER_FROM_TYPE_EAT = 5;
    public static final int MEMBER_FROM_TYPE_TAKE_OUT = 6;
    public static final int MEMBER_FROM_TYPE_BOOKING = 7;
    public static final int MEMBER_FROM_TYPE_QUEUE = 8;
    public static final int MEMBER_FROM_TYPE_REFUND = 9;
    //状态（1：可用 2：不可用）
    public static final int MEMBER_STATUS_ACTIVE = 1;
    /**
     * Active is 1 and inactive is 2.
     */
    public static final int MEMBER_STATUS_NOT_ACTIVE = 2;
    //类型（1增加,2减少）
    public static final int MEMBER_RECORD_TYPE_RECHARGE = 1;
    /**
     * Records of increase use 1 and records of decrease use 2.
     */
    public static final int MEMBER_RECORD_TYPE_CONSUME = 2;
    //(1排队中，2就餐中,3过号，4作废)
    public static final int QUEUE_STATUS_QUEUING = 1;
    /**
     * Queue states run from 1 to 4, and their labels sit at index code minus one in QUEUE_STATUS.
     * For example, QUEUE_STATUS_PASS (3) maps to QUEUE_STATUS[2], "已过号".
     */
    public static final int QUEUE_STATUS_EATING = 2;
    public static final int QUEUE_STATUS_PASS = 3;
    public static final int QUEUE_STATUS_INVALID = 4;
    //（类型 1、pad，2、手机，3、微信）
    public static final int QUEUE_FROM_TYPE_PAD = 1;
    /**
     * Queue source codes use a different numbering from the order and member sources: pad is 1
     * here but 2 there.
     */
    public static final int QUEUE_FROM_TYPE_PHONE = 2;
    public static final int QUEUE_FROM_TYPE_WX = 3;
    //（1、转台，2、并台，3、拆台，4、共享）
    public static final int TABLE_OPERATE_TURN_TABLE = 1;
    /**
     * Table operations run from 1 to 4: turn, combine, split and share.
     */
    public static final int TABLE_OPERATE_COMBINE_TABLE = 2;
    public static final int TABLE_OPERATE_SPLIT_TABLE = 3;
    public static final int TABLE_OPERATE_SHARE_TABLE = 4;
    //（1未交接，2已交接，3、挂失，4、冻结，5、注销，6、退卡）
    public static final int MEMBER_CARD_STATUS_NOT_HANDED = 1;
    /**
     * Card states run from 1 to 6, from not handed over to returned.
     */
    public static final int MEMBER_CARD_STATUS_HAS_HANDED = 2;
    public static final int MEMBER_CARD_STATUS_REPORT_LOSS = 3;//挂失
    public static final int MEMBER_CARD_STATUS_FREEZE = 4;
    public static final int MEMBER_CARD_STATUS_WRITE_OFF = 5;
    public static final int MEMBER_CARD_STATUS_RETURN = 6;
    //（1、没交班，2、本收银交班，3、他人交班）
    public static final int HANDOVER_STATUS_NOT = 1;
    /**
     * Handover states run from 1 to 3: none, this cashier, another cashier.
     */
    public static final int HANDOVER_STATUS_HAVE = 2;
    public static final int HANDOVER_STATUS_OTHER_HAVE = 3;
    //微信返回状态码
    public static final int WX_PAY_SUCCESS = 0;
    /**
     * A success result is 0. The other two values are fixed codes to compare against exactly.
     */
    public static final int WX_PAY_SERVER_BUSY = 1;
    public static final int WX_PAY_FAIL = 40011;
    //前台动作码
    public static final int ACTION_CODE_GIFT = 1;//赠送
    /**
     * Front-desk action codes run from 1 to 4 and overlap ACTION_CODE_CONFIRM_ORDER to
     * ACTION_CODE_CANCEL_ORDER in value.
     */
    public static final int ACTION_CODE_DISCOUNT = 2;//折扣
    public static final int ACTION_CODE_COUPON = 3;//优惠券
    public static final int ACTION_CODE_CANCEL = 4;//退菜
    //is_mark_dish 标记单独菜品（1：正常起菜，0：暂停起菜,2:起单品打包菜,3:暂停单品打包菜）
    public static final int MARK_DISH_ADD = 1;
    /**
     * The codes are not in order of meaning: 1 starts a dish, 0 pauses it, and 2 and 3 do the same
     * for a packed dish.
     */
    public static final int MARK_DISH_SUB = 0;
    public static final int MARK_DISH_ALL_ADD = 2;
    public static final int MARK_DISH_ALL_SUB = 3;
    /**
     * Cash types are 1 and 4. The values in between are not named here.
     */
    public static final int CASH_TYPE_CASHIER = 1;
    public static final int CASH_TYPE_REFUND = 4;
    /**
     * The origin-refund flag is 1 for true and 0 for false.
     */
    public static final int IS_REFUND_ORIGIN_TRUE = 1;
    public static final int IS_REFUND_ORIGIN_FALSE = 0;
    //母单吃法（ 1 :先点先好 2：点完直结）
    public static final int EAT_METHOD_EAT_PAY = 1;
    /**
     * Eating method 1 means eat first and 2 means pay straight after ordering.
     */
    public static final int EAT_METHOD_PAY_EAT = 2;
    //打印接口类型（1、ip打印，2、usb打印,3、本地打印,4、在线打印）
    public static final int PRINTER_INTYPE_IP = 1;
    /**
     * Printer connection codes run from 1 to 4: IP, USB, local and online.
     */
    public static final int PRINTER_INTYPE_USB = 2;
    public static final int PRINTER_INTYPE_SM = 3;
    public static final int PRINTER_INTYPE_ONLINE = 4;
    // 1:打开 0:关闭;
    public static final int MARKET_KILL_ACTIVITY_ENABLED = 1;
    /**
     * Enabled is 1 and disabled is 0, so a default int reads as disabled.
     */
    public static final int MARKET_KILL_ACTIVITY_DISABLE = 0;
    // 1:是 0:否
    public static final int MARKET_KILL_ACTIVITY_ISVERIFY = 1;
    /**
     * The verify flag is 1 for yes and 0 for no.
     */
    public static final int MARKET_KILL_ACTIVITY_NOVERIFY = 0;
    //0 :未使用 、1:已使用
    public static final int MARKET_KILL_PRODUCT_UNUESD = 0;
    /**
     * Unused is 0 and used is 1.
     */
    public static final int MARKET_KILL_PRODUCT_UESED = 1;
    // 1:已付款 2:待付款 3已退款
    public static final int MARKET_KILL_ACTIVITY_PAID = 1;
    /**
     * Paid is 1, awaiting payment is 2 and refunded is 3.
     */
    public static final int MARKET_KILL_ACTIVITY_NON_PAYMENT = 2;
    public static final int MARKET_KILL_ACTIVITY_REFOUND = 3;
    //双击清台，续点，结账设置(双击清台，双击继续点单，双击直接结账)
    public static final int DOUBLE_CLICK_CLEAR_TALE = 1;
    /**
     * Double-click behaviour runs from 1 to 3: clear the table, continue ordering, check out.
     */
    public static final int DOUBLE_CLICK_CONTINUE_ORDER = 2;
    public static final int DOUBLE_CLICK_CHECK_OUT = 3;
    //自取退款方式
    public static final int TAKESELF_REFOUND_SAME_ROUTE = 1;
    /**
     * A self-take refund goes back by the same route (1) or in cash (2).
     */
    public static final int TAKESELF_REFOUND_CASH = 2;

    /**
     * Price source codes run from 1 to 3: price, coupon and discount.
     */
    public static final int PRODUCT_PRICE_PRICE = 1;
    public static final int PRODUCT_PRICE_COUPON = 2;
    public static final int PRODUCT_PRICE_DISCOUNT = 3;
    /**
     * This value is larger than Integer.MAX_VALUE (2147483647), so it needs the L suffix and must
     * be held and compared as a long.
     */
    public static final long TEMP_PRODUCT_CATEGORY = 3398788999L;

    /**
     * Queue labels are read with index QUEUE_STATUS_ code minus one. Declaring the field without
     * public changes nothing, because interface fields are public anyway.
     */
    static final String[] QUEUE_STATUS = new String[]{"排队中", "就餐中", "已过号", "作废"};
    /**
     * Five order labels, in the same order as the five entries of ORDER_STATUS_BACKGROUND, so one
     * index selects both a label and its colour.
     */
    public static final String[] ORDER_STATUS = new String[]{"待接单", "待取餐", "已拒绝", "已取餐", "已取消"};
    /**
     * This three-entry array starts with failure. Its indexes do not line up with
     * AFTER_SALE_STATUS or with the AFTER_SALE_ codes.
     */
    public static final String[] AFTER_STATUS = new String[]{"退款失败", "申请退款中", "退款成功"};
    /**
     * Index 0 is the "全部" filter, and indexes 1 to 3 match AFTER_SALE_REFUNDING,
     * AFTER_SALE_REFUND_SUCCESS and AFTER_SALE_REFUND_FAILURE.
     */
    public static final String[] AFTER_SALE_STATUS = new String[]{"全部", "申请退款中", "退款成功", "退款失败"};
    /**
     * Seven labels with "全部" at 0. TAKEOUT_ORDER_STATUS_STYLE has seven styles in the same order,
     * so adding a status means adding a style at the same index.
     */
    public static final String[] TAKEOUT_ORDER_STATUS = new String[]{"全部", "待接单", "已确认", "已拒绝", "已完成", "已取消","配送中"};
    /**
     * These are JavaFX inline CSS strings. Entry i styles TAKEOUT_ORDER_STATUS[i]; for example,
     * index 6 (配送中) gets the orange-red background.
     */
    public static final String[] TAKEOUT_ORDER_STATUS_STYLE = new String[]{"-fx-background-color: #0096FF;-fx-text-fill: white;", "-fx-background-color: #E99400;-fx-text-fill: white;", "-fx-background-color: #0096FF;-fx-text-fill: white;", "-fx-background-color: #5B83AA;-fx-text-fill: white;", "-fx-background-color: white;-fx-text-fill: #333333;-fx-border-color:#D0D0D0", "-fx-background-color: #D9D9D9;-fx-text-fill: #333333;-fx-border-color:#a0a0a0","-fx-background-color: #ED622C;-fx-text-fill: white;"};
    /**
     * Five styles matched by index to TAKEOUT_AFTER_ORDER_STATUS. The first is built by joining
     * two literals, which gives one ordinary string.
     */
    public static final String[] TAKEOUT_AFTER_ORDER_STATUS_STYLE = new String[]{"-fx-background-color:" + " null;-fx-text-fill: #666666;", "-fx-background-color: red;-fx-text-fill: white;", "-fx-background-color: #0096FF;-fx-text-fill: white;", "-fx-background-color: #E7402B;-fx-text-fill: white;", "-fx-background-color: #333333;-fx-text-fill: white;"};
    /**
     * Five after-sale labels that line up with the AFTER_SALE_ codes 0 to 4.
     */
    public static final String[] TAKEOUT_AFTER_ORDER_STATUS = new String[]{"全部", "申请退款中", "退款成功", "退款失败", "拒绝退款"};
    /**
     * Eat-in after-sale labels are ordered applying, failure, success, which differs from the
     * take-out arrays.
     */
    public static final String[] EATIN_AFTER_ORDER_STATUS = new String[]{"申请退款中", "退款失败", "退款成功"};
    /**
     * Index 0 is the "全部" filter, and indexes 1 and 2 match the MARKET_ verification codes.
     */
    public static final String[] LUCKY_DRAW_RECORD_STATUS = new String[]{"全部", "已核销", "未核销"};
    /**
     * Index 0 is the "全部" filter, and indexes 1 and 2 match MARKET_LUCKT and MARKET_UN_LUCKT.
     */
    public static final String[] LUCKY_DRAW_RECORD_WIN = new String[]{"全部", "中奖", "未中奖"};
    /**
     * This array is "全部状态" followed by the five states in ORDER_STATUS order, with slightly
     * different wording at index 3. So entry i+1 here corresponds to ORDER_STATUS[i].
     */
    public static final String[] TAKESELF_ORDER_STATUS = new String[]{"全部状态", "待接单", "待取餐", "拒绝接单", "已取餐", "已取消"};
    /**
     * One background per ORDER_STATUS entry. Entries 2 and 4 are the same grey.
     */
    static final String[] ORDER_STATUS_BACKGROUND = new String[]{"-fx-background-color: rgb(168,149,224);", "-fx-background-color: rgb(255,189,175);", "-fx-background-color: rgb(200,200,200);", "-fx-background-color: rgb(208,255,191);", "-fx-background-color: rgb(200,200,200);"};
    /**
     * One background per table state 0 to 5. The error state (0) and the empty state (1) share the
     * same green.
     */
    public static final String[] TABLE_STATUS_BACKGROUND = new String[]{"-fx-background-color: rgb(36,197,142);", "-fx-background-color: rgb(36,197,142);", "-fx-background-color: rgb(238,168,78);", "-fx-background-color: rgb(155,133,255);", "-fx-background-color: rgb(232,120,139);", "-fx-background-color: rgb(134,161,186);"};
    /**
     * Text colours that use the same six RGB values, in the same order, as
     * TABLE_STATUS_BACKGROUND.
     */
    public static final String[] TABLE_LABEL_COLOR = new String[]{"-fx-text-fill: rgb(36,197,142);", "-fx-text-fill: rgb(36,197,142);", "-fx-text-fill: rgb(238,168,78);", "-fx-text-fill: rgb(155,133,255);", "-fx-text-fill: rgb(232,120,139);", "-fx-text-fill: rgb(134,161,186);"};
    /**
     * Five default-page keys, written in lowercase without separators, unlike the MODULE_ keys.
     */
    public static final String[] OFFDUTY_DEFAULT_OPEN = new String[]{"subbranch", "eatin", "takeout", "selftake", "book"};
    /**
     * The labels for table states 0 to 5, indexed directly by the TABLE_STATUS_ codes.
     */
    public static final String[] TABLE_STATUS = new String[]{"错误数据", "闲桌", "点单", "就餐", "申请结账", "已付"};

    /**
     * HOUR is filled by calling the static method below while the interface is being initialized.
     */
    public static final int[] HOUR = createHourArray();

    /**
     * Builds a 24-entry array in which each index holds its own value, so HOUR[h] == h for every h
     * from 0 to 23.
     */
    static int[] createHourArray() {
        int[] hours = new int[24];
        // Index 0 is never written and keeps Java's default int value 0, which already matches its
        // index.
        hours[1] = 1;
        hours[2] = 2;
        hours[3] = 3;
        hours[4] = 4;
        hours[5] = 5;
        hours[6] = 6;
        hours[7] = 7;
        hours[8] = 8;
        hours[9] = 9;
        hours[10] = 10;
        hours[11] = 11;
        hours[12] = 12;
        hours[13] = 13;
        hours[14] = 14;
        hours[15] = 15;
        hours[16] = 16;
        hours[17] = 17;
        hours[18] = 18;
        hours[19] = 19;
        hours[20] = 20;
        hours[21] = 21;
        hours[22] = 22;
        hours[23] = 23;
        // A new array is returned on each call, but HOUR keeps the single array made during
        // initialization.
        return hours;
    }

    //商品默认的单位
    String PRODUCT_DEFAULT_UNIT = "例";
    /**
     * Fixed text for the queue call, together with the base names for the two matching queue sound
     * files.
     */
    String LINEUP_PLEASE_TIPS = "请";
    String LINEUP_CALL_TIPS = "号顾客前来就餐";
    String LINEUP_PLEASE_FILENAME = "lineup_please";
    String LINEUP_TIPS_FILENAME = "lineup_tips";
    /**
     * Notice filters: unread is 0, read is 1 and all is 2.
     */
    int APP_NOTICE_UNREAD = 0;
    int APP_NOTICE_READED = 1;
    int APP_NOTICE_ALL = 2;
    /**
     * Settings keys for printing all orders and checkout orders, and for the chosen printer's name
     * and type.
     */
    String SWITCH_ALL_ORDER = "switch_all_order";
    String SWITCH_CHECKOUT_ORDER = "switch_checkout_order";
    String PRINTER_NAME = "printer_name";
    String PRINTER_TYPE = "printer_type";
    /**
     * These template ids are typed long. 92 goes with checkout and 94 goes with the all-order
     * template.
     */
    long PRINT_TEMPLATE_CHECKOUT = 92;
    long PRINT_TEMPLATE_ALL_ORDER = 94;
    /**
     * Type names and PRINT_TEMLATE_NAME entries are matched by index, with 58 and 80 paper widths
     * for checkout and then total order.
     */
    public static final String[] PRINT_TEMLATE_TYPE_NAME = new String[]{"checkout_58", "checkout_80", "total_order_58", "total_order_80"};
    /**
     * Entries 0 and 2 have the same text, and so do 1 and 3, so the display label alone cannot
     * tell checkout from total order; the matching type name can.
     */
    public static final String[] PRINT_TEMLATE_NAME = new String[]{"58版（取餐号）", "80版（取餐号）", "58版（取餐号）", "80版（取餐号）"};
    //是否启用支付宝支付  0:关闭固定码支付,1:开启固定码支付
    int IS_USE_ALIPAY_CLOSE = 0;
    /**
     * Fixed-code payment is off at 0 and on at 1.
     */
    int IS_USE_ALIPAY_OPEN = 1;
    /**
     * Three account filter keys, each with a display name declared three lines below in the same
     * order.
     */
    String ALL_STAFF_ACCOUNT = "all_staff_account";
    String PC_STAFF_ACCOUNT = "pc_staff_account";
    String PHONE_AND_EXTENTION_STAFF_ACCOUNT = "phone_and_extention_staff_accont";
    String ALL_STAFF_ACCOUNT_NAME = "全部订单";
    String PC_STAFF_ACCOUNT_NAME = "PC订单";
    String PHONE_AND_EXTENTION_STAFF_ACCOUNT_NAME = "手机和分机订单";
    /**
     * Keys for the stage and the scene used by the dual-panel screen.
     */
    String DUAL_PANEL_SCREEN_STAGE_NAME = "dual_panel_state";
    String DUAL_PANEL_SCREEN_SCENE_NAME = "dual_panel_scene";

    /**
     * Sale states: on sale, sold out, off shelf.
     */
    public static final String[] PRODUCT_STATUS = new String[]{"在售", "售罄", "下架"};
    /**
     * Dual-panel payment display codes run from 0 to 3.
     */
    public static final int DUAL_PANEL_SHOW_PAYWAY_WEACHAT = 0;
    public static final int DUAL_PANEL_SHOW_PAYWAY_ALIPAY = 1;
    public static final int DUAL_PANEL_SHOW_WX_PAYWAY_ALIPAY = 2;
    public static final int DUAL_PANEL_SHOW_WX_PAYWAY_UNION_ONLINE = 3;
    /**
     * Credit user filters run from 0 to 2, with 0 meaning all users.
     */
    int CREDIT_ALL_USER = 0;
    int CREDIT_AWAIT_DEBT_USER = 1;
    int CREDIT_NOT_DEBT_USER = 2;
    //定义电子秤名字
    String ELECTRONIC_SCALE_COM_NAME = "electronic_scale_com_name";
    //电子秤P串口名字
    String ELECTRONIC_SCALE_P_COM_NAME = "electronic_scale_p_com_name";
    //电子秤自动称重开关-通过键盘还是串口
    String AUTO_WEIGH_SWITCH = "auto_weigh_switch";
    //电子秤重量
    String ELECTRONIC_WEIGHT = "electronic_weight";
    //电子秤单价
    String ELECTRONIC_UNIT_PRICE = "electronic_unit_price";
    //电子秤总价
    String ELECTRONIC_TOTAL_PRICE = "electronic_total_price";
    /**
     * Single shift is 0 and multiple shifts is 1.
     */
    int IS_MULTI_SHIFT_NORMAL = 0;
    int IS_MULTI_SHIFT_MORE = 1;
    /**
     * Self-take action codes run from 1 to 7, separate from the ACTION_CODE_ groups.
     */
    int ACTION_TAKESELF_CODE_CHECKOUT_ORDER = 1;
    int ACTION_TAKESELF_CODE_REFUSE_ORDER = 2;
    int ACTION_TAKESELF_CODE_EXTENSION_ORDER = 3;
    int ACTION_TAKESELF_CODE_ORDER_PRINT_SPIT = 4;
    int ACTION_TAKESELF_CODE_PRINT_CHECKOUT = 5;
    int ACTION_TAKESELF_CODE_CONFIRM_ORDER = 6;
    int ACTION_TAKESELF_CODE_TAKE_ORDER = 7;
    //APP 模块名称
    String[] APP_MODULE_ANME = new String[]{"堂食", "外卖", "自取", "排队", "预约", "营销", "财务", "收款", "设置", "会员", "交班", "锁屏"};
    /**
     * These twelve module keys are in the same order as APP_MODULE_ANME, so a key's label is found
     * by taking its index here.
     */
    String[] APP_MODULE_KEY = new String[]{MODULE_EAT_IN, MODULE_TAKE_OUT, MODULE_SELF_TAKE, MODULE_QUEUE
            , MODULE_APPOINT, MODULE_MARKET, MODULE_FINANCE, MODULE_COLLECTION, MODULE_SETTING
            , MODULE_MEMBER, MODULE_OFF_DUTY, MODULE_LOCK_SCREEN};
    /**
     * A five-key subset with no label array of its own. To find a label, look the key up in
     * APP_MODULE_KEY and read APP_MODULE_ANME at that index.
     */
    String[] APP_MODULE_KEY_MS = new String[]{MODULE_EAT_IN, MODULE_SETTING
            , MODULE_MEMBER, MODULE_OFF_DUTY, MODULE_LOCK_SCREEN};
    /**
     * Customer display fields run from 0 to 3: amount, change, price and total.
     */
    int CUSTOMER_DIAPLAY_AMOUNT = 0;
    int CUSTOMER_DIAPLAY_CHANGE = 1;
    int CUSTOMER_DIAPLAY_PRICE = 2;
    int CUSTOMER_DIAPLAY_TOTAL = 3;
    /**
     * Settings and cookie keys, the two KQ union type names, and the source name sent with union
     * requests.
     */
    String CUSTOMER_DISPLAY_NAME = "customer_display_name";
    String SCAN_AUTO_ORDER = "scan_auto_order";
    String BUSINESS_BACKSTAGE_COOKIES = "business_backstage_cookies";
    String UNION_TYPE_KUAI_QIAN = "KQ";
    String UNION_TYPE_PHONE_TYPE_QK = "kuaiqian";
    String UNION_TYPE_KUAI_QIAN_COM = "union_type_kuai_qian_com";
    /**
     * Paid is 1 and not paid is 0.
     */
    int IS_PAY_NO = 0;
    int IS_PAY_YES = 1;
    String UNION_FROM_TYPE = "pc_server";
    /**
     * Cart actions run from 0 to 2: print, receive and refuse.
     */
    int SHOPPING_CART_ACTION_CODE_PRINT = 0;
    int SHOPPING_CART_ACTION_CODE_RECEIVE = 1;
    int SHOPPING_CART_ACTION_CODE_REFUSED = 2;
    /**
     * Screen keys are "s" followed by width, "x" and height. For example, 1920 by 1080 gives
     * "s1920x1080".
     */
    String APP_SCREEN_1024X768 = "s1024x768";
    String APP_SCREEN_1360X768 = "s1360x768";
    String APP_SCREEN_1366X768 = "s1366x768";
    String APP_SCREEN_1280X1024 = "s1280x1024";
    String APP_SCREEN_1280X800 = "s1280x800";
    String APP_SCREEN_1440X900 = "s1440x900";
    String APP_SCREEN_1600X900 = "s1600x900";
    String APP_SCREEN_1680X1050 = "s1680x1050";
    String APP_SCREEN_1920X1080 = "s1920x1080";
    /**
     * Store variants run from 0 to 2, with 0 meaning the normal store.
     */
    int SUBBRANCH_CUSTOM_STORE_NORMAL = 0;
    int SUBBRANCH_CUSTOM_STORE_GEJIANG = 1;
    int SUBBRANCH_CUSTOM_STORE_CATE_CITY = 2;
    /**
     * Anchored pattern for an 11-digit number: a listed three-digit prefix, then exactly eight
     * digits; the double backslash makes \d in the regex. "13812345678" matches, but "15412345678"
     * fails because 15[0-35-9] leaves out 4.
     */
    String PHONE_REGULAR_EXPRESSION = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9])|(16[0-9]))\\d{8}$";
    /**
     * Settings keys for the collection printer id, the auto-print flag and the paper type.
     */
    String COLLECTION_PRINTER_ID = "collection_printer_id";
    String COLLECTION_IS_AUTO_PRINT = "collection_is_auto_print";
    String COLLECTION_PAPER_TYPE = "collection_paper_type";
}
