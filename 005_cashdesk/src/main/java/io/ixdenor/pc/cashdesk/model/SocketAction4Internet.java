/*
 * Defines integer action codes as the constants of one interface, grouped into numeric bands. The
 * bands are a sentinel of -1, a few codes below 20, fetch codes from 1001, upload and update codes
 * from 2001, sync codes from 4001, member codes from 6001, and one code at 7001. The interface
 * holds no methods or state, and each field is implicitly public, static and final, so any class
 * can read the codes, or implement the interface to use them unqualified. Every code is a
 * compile-time constant, so it can serve as a switch case label. Inside a band, declaration order
 * does not follow numeric order, and some numbers are left unassigned.
 */
package io.ixdenor.pc.cashdesk.model;

/**
 * Since every member is a constant, implementing this interface adds no behaviour; it only brings
 * the names into scope.
 */
public interface SocketAction4Internet {
    /**
     * This is the only negative code, so it cannot collide with any of the positive action values
     * declared below.
     */
    int ACTION_END = -1;

    /**
     * Codes below 20 sit outside every thousand-based band, and 16 is not assigned between 15 and
     * 17.
     */
    int ACTION_UPDATE_PROGRAM = 9;

    int ACTION_UPLOAD_EXCEPTION = 10;

    int ACTION_ORDER_REFUND_DATA = 11;
    int ACTION_ONLINE_PAY = 12;
    int ACTION_GET_SERVER_TIMESTAMP = 13;
    int ACTION_QUERY_ORDER_RESULT = 14;
    int ACTION_QUERY_PAY_RECORD = 15;

    int ACTION_GET_LAST_ORDER = 17;
    int ACTION_GET_OEM_ITEMS = 18;


    /******** 社区 start ********/
    int ACTION_CHECK_UPDATE = 7001;
    /******** 社区 end ********/

    /******** 调试接口 start ********/
    int ACTION_REGISTER = 1001;// 注册
    /**
     * Fetch codes start at 1001 and 1002 is not declared; the block is grouped by subject rather
     * than by number, so 1036 follows 1007.
     */
    int ACTION_GET_SUBBRANCH = 1003;// 获取门店
    int ACTION_GET_SUBBRANCH_SETTING = 1004;// 获取门店设定
    int ACTION_GET_SUBBRANCH_MODULES = 1005;// 获取门店模块
    int ACTION_GET_SUBBRANCH_FLOOR = 1006;// 获取楼层信息
    int ACTION_GET_SUBBRANCH_TABLE = 1007;// 获取餐位信息
    /**
     * Before adding a code, search the whole interface for its value: Java accepts two constants
     * with the same number, but a switch that uses both would then fail to compile with duplicate
     * case labels.
     */
    int ACTION_GET_SUBBRANCH_CASHBOX = 1036;// 获取钱箱

    int ACTION_GET_MEMBER_INFORMATION = 1024;// 获取会员
    int ACTION_GET_MEMBER_ADDRESS = 1025;// 获取会员地址
    int ACTION_GET_MEMBER_LEVEL = 1039;// 获取会员等级
    int ACTION_GET_MEMBER_WALLET_RECORD = 1040;// 获取会员钱包
    int ACTION_GET_MEMBER_RECHARGE_SETTING = 1041;// 获取充值 赠送设置

    int ACTION_GET_PAY_METHOD = 1020;// 获取支付方式
    int ACTION_GET_DICT_REASON = 1021;// 获取字典原因
    int ACTION_GET_BUYER_LIST = 1022;// 获取顾客记录
    int ACTION_GET_NOTIFY_LIST = 1023;// 获取公告列表
    /**
     * 1045 is placed with the notice group even though its numeric neighbours are declared
     * elsewhere (1044) or not at all (1046).
     */
    int ACTION_GET_NOTICE_DATA = 1045; // 获取公告信息

    int ACTION_GET_STAFF_ACCOUNT = 1033;// 获取账户
    int ACTION_GET_WORK_RECORD = 1035;// 获取上下记录
    int ACTION_GET_WORK_TIME = 1038;// 获取排班时间

    int ACTION_GET_QUEUE_SETTING = 1042; // 排队设定接口
    int ACTION_GET_QUEUE_TABLE = 1043; // 排队餐台接口
    int ACTION_GET_QUEUE_ORDER = 1044; // 下载排队信息接口

    int ACTION_GET_PRODUCT_MAKE = 1008;// 获取做法信息
    int ACTION_GET_PRODUCT_CATEGORY = 1009;// 获取商品分类
    int ACTION_GET_PRODUCT_DATA = 1010;// 获取商品信息
    /**
     * 1011 and 1012 are not declared between 1010 and 1013.
     */
    int ACTION_GET_PRODUCT_METHOD = 1013;// 获取做法规格组合

    int ACTION_GET_PRINTER_LIST = 1016;//获取打印机列表
    int ACTION_GET_PRINTER_TEMPLATE = 1017;//获取打印机列表模版
    int ACTION_GET_PRINTER_SWITCH = 1018;//获取打印机列表开关
    int ACTION_GET_PRINTER_SETTING = 1019;//获取打印机列表设置

    int ACTION_GET_ORDER_INFORMATION = 1026;// 获取订单
    int ACTION_GET_ORDER_DETAIL = 1027;// 获取订单明细
    int ACTION_GET_ORDER_TRADE = 1031;// 获取订单交易
    int ACTION_GET_ORDER_TRADE_DETAIL = 1032;// 获取订单折扣
    int ACTION_GET_ORDER_DETAIL_PROPERTY = 1028;// 获取订单加料
    int ACTION_GET_ORDER_DETAIL_METHOD = 1029;// 获取订单做法
    int ACTION_GET_ORDER_ADDRESS = 1030;// 获取订单配送
    int ACTION_GET_ORDER_REFUND = 1037;//获取员工退款记录
    /**
     * 1014 is declared last in the order group although it is the lowest number in that group.
     */
    int ACTION_GET_ORDER_TIME = 1014;//获取订单时间预约


    /**
     * 1046 is skipped here; numbering resumes at 1047 and then runs without gaps through 1073.
     */
    int ACTION_GET_WORK_RECORD_DETAIL = 1047; // 获取账户操作详情


    int ACTION_GET_MARKET_SECOND_KILL_ACTIVITY = 1048;
    int ACTION_GET_MARKET_SECOND_KILL_PRODUCT = 1049;
    int ACTION_GET_MARKET_SECOND_KILL_RECORD = 1050;

    int ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY = 1051;
    int ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT = 1052;
    int ACTION_GET_MARKET_LUCKY_DRAW_RECORD = 1053;

    int ACTION_GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING = 1054;

    int ACTION_GET_PRODUCT_PRICE = 1055;

    int ACTION_GET_MARKET_DISCOUNT = 1056;

    int ACTION_GET_BOOK_TABLE_TYPE = 1057;
    int ACTION_GET_BOOK_RECORD = 1058;
    int ACTION_GET_BOOK_SETTING = 1059;

    int ACTION_GET_SUBBRANCH_BUSINESS_TIME = 1060;

    int ACTION_GET_CREDIT_RECORD = 1061;
    int ACTION_GET_CREDIT_USER = 1062;

    int ACTION_GET_SUBBRANCH_CLEAR_TABLE_RECORD = 1063;

    int ACTION_GET_LOG_UNION_RECORD = 1064;

    int ACTION_GET_MEMBER_POINT_RULE = 1065;
    int ACTION_GET_MEMBER_POINT_LOG = 1066;
    int ACTION_GET_LOG_CONFIRM_PAY_RECORD = 1067;
    int ACTION_GET_COUPON_LOG = 1068;
    int ACTION_GET_COUPON = 1069;
    int ACTION_GET_PRODUCT_PRICE_CONDITION = 1070;
    int ACTION_GET_PRODUCT_PRICE_SETTING = 1071;
    int ACTION_GET_SUBBRANCH_MACHINE_SETTING = 1072;
    int ACTION_GET_EXTENTION_PRINT_SETTING = 1073;// 获取扩展打印配置



    /******** 调试接口 end ********/
    /***************** 同步访问 start ****************/
    int ACTION_UPLOAD_ORDER_INFO_DATA = 2001;// 上传订单
    /**
     * Upload and update codes run consecutively from 2001 through 2033, then 2034 is skipped
     * before 2035 and 2036.
     */
    int ACTION_UPLOAD_ORDER_DETAIL_DATA = 2002;// 上传订单详情
    int ACTION_UPLOAD_ORDER_METHOD_DATA = 2003;// 上传订单做法
    int ACTION_UPLOAD_ORDER_PROPERTY_DATA = 2004;// 上传订单加菜
    int ACTION_UPLOAD_ORDER_TRADE_DATA = 2005;// 上传订单用户交易信息
    int ACTION_UPLOAD_ORDER_TRADE_DETAIL_DATA = 2006;// 上传订单利润


    int ACTION_UPLOAD_SUBBRANCH_TABLE = 2007; // 上传商家台位
    int ACTION_UPLOAD_WORK_RECORD = 2008; // 上传账户上下班
    int ACTION_UPLOAD_PRODUCT = 2009;// 上传商品信息
    int ACTION_UPLOAD_BUYER_RECORD = 2010;// 上传顾客信息
    int ACTION_UPLOAD_ORDER_REFUND = 2011; // 订单退款数据上传
    int ACTION_UPLOAD_WORK_TIME = 2012; // 上传考勤信息
    int ACTION_UPLOAD_MEMBER_WALLET = 2013; // 上传会员消费钱包


    int ACTION_UPLOAD_MEMBER_INFORMATION = 2014;
    int ACTION_UPLOAD_SUBBRANCH_CASHBOX = 2015;
    int ACTION_UPLOAD_SUBBRANCH_SETTING = 2016;

    int ACTION_UPLOAD_QUEUE_ORDER = 2017; //上传 排队台订单

    int ACTION_UPLOAD_APP_NOTICE = 2018;

    int ACTION_UPLOAD_ORDER_RECEIPT = 2019; //订单发票信息
    int ACTION_UPLOAD_WORK_RECORD_DETAIL = 2020;
    int ACTION_UPLOAD_PRINTER_DEVICE = 2021; //上传打印设备信息

    int ACTION_UPLOAD_MARKET_SECOND_KILL_RECORD = 2022;

    int ACTION_UPLOAD_MARKET_KILL_PRODUCT = 2023;

    int ACTION_UPLOAD_MARKET_LUCKY_DRAW_RECORD = 2024;
    int ACTION_UPDATE_BOOK_RECORD = 2025;

    int ACTION_UPDATE_CREDIT_RECORD = 2026;
    int ACTION_UPDATE_CREDIT_USER = 2027;

    int ACTION_UPDATE_SUBBRANCH_CLEAR_TABLE_RECORD = 2028;

    int ACTION_UPDATE_LOG_UNION_RECORD = 2029;

    int ACTION_UPDATE_MEMBER_POING_LOG = 2030;

    int ACTION_UPDATE_LOG_CONFIRM_PAY_RECORD = 2031;
    int ACTION_UPDATE_COUPON_LOG = 2032;

    int ACTION_UPDATE_SHOPPING_CART = 2033;

    int ACTION_UPDATE_EXENTION_PRINT_SETTING = 2035;

    int ACTION_UPDATE_STAFF_AUTHORIZATION_RECORDS = 2036;//同步授权记录
    /***************** 同步访问 end ****************/

    /**************** 云同步 - 订单 - start **********/
    int ACTION_SYNC_WX_ORDER = 4001; // 同步微信订单
    /**
     * The two order-related sync codes take 4001 and 4002, and the general sync group then starts
     * at 4003.
     */
    int ACTION_LOCK_ORDER_FOR_CHECKOUT = 4002; // 平台上 锁订单(结账时)

    /**************** END **********/

    /**************** 云同步 - Action - start **********/
    int ACTION_SYNC_PRODUCT = 4003;
    /**
     * 4004 to 4007 are not declared, so the sync band jumps from 4003 to 4008; 4010 and 4013 are
     * also skipped further down.
     */
    int ACTION_SYNC_PRODUCT_CATEGORY = 4008;
    int ACTION_SYNC_PRODUCT_MAKE = 4009;
    int ACTION_SYNC_PRODUCT_METHOD = 4011;
    int ACTION_SYNC_PRINT_DEVICE = 4012;
    int ACTION_SYNC_PRINT_SWITCH = 4014;
    int ACTION_SYNC_PRINT_SETTING = 4015;
    int ACTION_SYNC_SUBBRANCH_TABLE = 4016;
    int ACTION_SYNC_SUBBRANCH_FLOOR = 4017;
    int ACTION_SYNC_REASON = 4018;
    int ACTION_SYNC_ACCOUNT = 4019;
    int ACTION_SYNC_ORDER_REFUND = 4020;
    int ACTION_SYNC_NOTICE = 4021;
    int ACTION_SYNC_QUEUE_TABLE = 4022; //排队台同步 同步排位信息
    int ACTION_SYNC_PAY_MODEL = 4023;
    int ACTION_SYNC_QUEUE_ORDER = 4024; //获取排队同步订单
    int ACTION_SYNC_MEMBER_INFO = 4025;

    int ACTION_SYNC_SUBBRANCH_INFO = 4026;
    int ACTION_SYNC_SUBBRANCH_SETTING_INFO = 4027;
    /**
     * Names in the 4000 band mix SYNC, UPLOAD and SEND prefixes, so only the number, not the
     * prefix, shows which band a code belongs to.
     */
    int ACTION_UPLOAD_DATABASE = 4028;
    int ACTION_SYNC_SOMETHING_DATA = 4029;
    int ACTION_SYNC_SUBBRANCH_CASHBOX = 4030;
    int ACTION_UPLOAD_PRINT_CACHE = 4031;

    int ACTION_UPLOAD_LUCKY_DRAW_ACTIVITY = 4032;
    int ACTION_UPLOAD_LUCKY_DRAW_PRODUCT = 4033;
    int ACTION_UPLOAD_LUCKY_DRAW_RECORD = 4034;

    int ACTION_UPLOAD_SECOND_KILL_ACTIVITY = 4035;
    int ACTION_UPLOAD_SECOND_KILL_PRODUCT = 4036;
    int ACTION_UPLOAD_SECOND_KILL_RECORD = 4037;

    int ACTION_SYNC_MEMBER_LEVEL = 4038;
    int ACTION_SYNC_RECHARGE_SETTING = 4039;
    int ACTION_SYNC_MEMBER_RECHARGE_RECORD = 4040;


    /**
     * From 4041 the sync band runs without gaps up to 4055.
     */
    int ACTION_SYNC_EAT_SUBBRANCH_CASH_REGISTER_SETTING = 4041;
    // 营销折扣
    int ACTION_SYNC_MARKET_DISCOUNT =  4042;

    int ACTION_SYNC_PRODUCT_PRICE = 4043;

    //预约
    int ACTION_SYNC_BOOK_TABLE_TYPE = 4044;

    int ACTION_SYNC_BOOK_RECORD = 4045;

    int ACTION_SYNC_BOOK_SETTING = 4046;


    int ACTION_SYNC_MEMBER_POINT_RULE = 4047;
    int ACTION_SYNC_COUPON = 4048;


    int ACTION_SYNC_PRODUCT_NOTIFY = 4049;  // 平台：同步沽清产品
    int ACTION_SEND_COMMAND_GET_UPDATE = 4050;
    int ACTION_SYNC_SHOPPING_CART = 4051;   // 自助点餐：同步购物车（订单）

    int ACTION_SYNC_PRODUCT_PRICE_CONDITION = 4052;
    int ACTION_SYNC_PRODUCT_PRICE_SETTING = 4053;
    int ACTION_SYNC_SUBBRANCH_MACHINE_SETTING = 4054;

    int ACTION_SYNC_EXTENTION_PRINT_SETTING = 4055; // 同步扩展打印配置
    /**************** END **********/

    /**************** 会员api - start **********/
    int  ACTION_GET_EXCEED_7_DAY_INFO = 6001;
    /**
     * 6011 and 6012 are declared ahead of 6002, again grouped by subject rather than by number.
     */
    int ACTION_GET_CARD_INFO = 6011; // 获取会员卡详情
    int ACTION_VERIFY_CARD = 6012; // 核销实体卡

    int ACTION_GET_MEMBER_TIMELY = 6002;// 获取会员相关详细信息
    int ACTION_GET_MEMBER_WALLET_RECORD_TIMELY = 6003;
    /**
     * Every code from here to the end of the member band (6004 through 6022) lacks the ACTION_
     * prefix, so a search by that prefix misses them.
     */
    int UPDATE_MEMBER_TIMELY = 6004;// 会员充值及折扣计算
    int MEMBER_RECHARGE_TIMELY = 6005; // 会员充值流程(开卡)
    int MEMBER_PAY_TIMELY = 6006; // 会员支付流程
    int MEMBER_QUERY_EXACTLY = 6007; // 会员支付精准查询
    int MEMBER_PAY_CANCEL = 6008;  // 会员支付撤销请求

    int LOAD_MEMBER_INFO_ADDRESS = 6009;
    int QUERY_MEMBER_CONSUMPTION = 6010;
    int MEMBER_ADD_ENTITY_CARD = 6013;
    int MEMBER_MERGE_ENTITY_CARD = 6014;
    int MEMBER_OFF_DUTY_STATISTIC = 6015;
    /**
     * 6017 and 6018 are not declared between 6016 and 6019.
     */
    int MEMBER_QUERY_EXACTLY_BARCODE = 6016;
    int MEMBER_ISSUING_CARD = 6019;
    int MEMBER_RETURN_CARD = 6020;
    int MEMBER_CALCULATE = 6021; // 营销折扣计算试算
    int MEMBER_ONLINE_PAY_TIMELY = 6022;// 线上会员支付
    /**************** END **********/
}
