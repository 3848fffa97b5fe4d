/*
 * Holds the cash desk's shared constants: network ports, lookup texts for settings, permissions,
 * modules and payment types, integer codes for order, table, member, queue and printing states,
 * and label and style tables. The interface has no behaviour beyond these values, and every field
 * is implicitly public, static and final. HOUR is the only field computed at run time; createHour
 * fills it when the interface is first initialised. Several String arrays line up by position with
 * each other or with a run of int codes, so inserting or reordering an entry on one side shifts
 * every label or style after it. Many numbers and texts repeat across groups, so a bare int or
 * string only has meaning together with the group it came from.
 */
package io.ixdenor.pc.cashdesk.model;

/**
 * Classes may implement this interface to use the names unqualified, or write
 * ApplicationConfig.NAME. The int and String fields are compile-time constants that Java inlines
 * into callers, so a caller compiled against an old value keeps that value until it is recompiled.
 */
public interface ApplicationConfig {
	/**
	 * Each port number lies inside the valid 0 to 65535 range. ANDROID_BROADCAST_PORT is exactly
	 * one below ANDROID_SERVER_PORT.
	 */
	int INTERNET_SERVER_PORT = 10086;
	int ANDROID_SERVER_PORT = 23688;
	int ANDROID_BROADCAST_PORT = 23687;

	String BG1 = "b87bff057be3d5dea90f076b540f97ab";
	String BG2 = "46ec0667f1530446083ca0efe853a332";
	String BG3 = "6381bce50d5afe9eccf91e6fa2da889f";
	String BG4 = "24e772790a47fc66fc69f86f687ac16d";
	String BG5 = "da8e35b5382b1a838897a9d3b372e137";
	String BG6 = "dbb24aec0106b50ccc542ab9893c8fd6";
	String BG7 = "5e602237039418bc1b437efc89a89509";
	String BG8 = "e7ed8c010b1bcee42654b5a4699341db";
	String BG9 = "64fdb59abdb89d16a7fd4f7e85ffd803";

	/**
	 * For each SP_ constant, the quoted value is the lookup text itself. The Java name can be
	 * renamed freely, but editing the quoted text means lookups no longer find anything keyed
	 * under the old text.
	 */
	String SP_APP_ID = "appId";
	String SP_APP_SECRET = "appSecret";
	/**
	 * The value is subbranch10Number, whatever digit appears in the constant name; comparisons go
	 * by the quoted text.
	 */
	String SP_SUBBRANCH_9_NUMBER = "subbranch10Number";
	String SOCKET_TAG = "server";
  	String SP_DOWNLOAD_TIME = "downloadTime";
	String SP_UPLOAD_TIME = "uploadTime";
  	String SP_FIRST_OPEN_APP = "firstOpenApp";
  	String SP_USERNAME_INDEX = "usernameIndex";
  	String SP_PASSWORD = "password";
  	
  	//和模块名字一一对应
  	String MODULE_EAT_IN = "eatIn";					//堂食
  	String MODULE_SELF_TAKE = "selfTake";			//自取
  	String MODULE_TAKE_OUT = "takeOut";	 			//外卖
  	String MODULE_APPOINT = "appoint";	 			//预约
  	String MODULE_CREDIT = "credit";	 			//挂账
  	String MODULE_MEMBER = "member";	 			//会员
  	String MODULE_KILL = "kill";	 				//限时抢购
  	String MODULE_QUEUE = "queue";					//排队
  	String MODULE_MARKET = "market";	 			//营销
  	String MODULE_FINANCE = "finance";	 			//财务
  	String MODULE_COLLECTION = "collection";		//收款
  	String MODULE_SETTING = "setting";	 			//设置
  	String MODULE_OFF_DUTY = "offDuty";	 			//交接班
  	String MODULE_LOCK_SCREEN = "lockScreen";		//锁屏
  	
  	/**
  	 * Some of these texts repeat elsewhere: "wx" is also PAY_TYPE_WX, "member" is also
  	 * MODULE_MEMBER, and "credit" is both PAY_TYPE_CREDIT and MODULE_CREDIT. A map or switch that
  	 * mixes these groups therefore cannot tell them apart by value alone.
  	 */
  	String PRICE_TYPE_KEY_WX = "wx";								//微信支付对应的key
  	String PRICE_TYPE_KEY_STAFF = "staff";							//员工价对应的key
  	String PRICE_TYPE_KEY_MEMBER = "member";						//会员价对应的key
  	String PRICE_TYPE_KEY_GENERAL = "general";						//默认价格对应的key
  	
  	/**
  	 * Payment types are matched as exact, case-sensitive strings. Note that PAY_TYPE_ALIA holds
  	 * "alipay", and the two mt_wm_ types differ only by their cash or online suffix.
  	 */
  	String PAY_TYPE_CASH = "cash";									//现金支付方式
  	String PAY_TYPE_WX = "wx";										//微信支付方式
  	String PAY_TYPE_MEMBER_WALLET = "member_wallet";				//会员现金支付方式
  	String PAY_TYPE_MEMBER_POINT = "member_point";					//会员积分支付方式
  	String PAY_TYPE_ALIA = "alipay";								//支付宝支付方式
  	String PAY_TYPE_UNION = "union";								//银联刷卡支付方式
  	String PAY_TYPE_CREDIT = "credit";								//挂账支付方式
  	String PAY_TYPE_FREE = "free";									//免单支付方式
  	String PAY_TYPE_MTWM_CASH = "mt_wm_cash";						//美团货到付款支付方式
  	String PAY_TYPE_MTWM_ONLINE = "mt_wm_online";					//美团网络支付支付方式
  	String PAY_TYPE_ELM = "elemepay";								//饿了么支付方式
	String PAY_TYPE_UNION_ONLINE = "union_online";					//银联同壹付支付支付方式
  	  	
  	String KEY_SELF_PACKAGE = "mixun_self_package_fee";				//自取打包费对应的productId key 
  	String KEY_PACKAGE = "mixun_package_fee";						//打包费对应的productId key
  	String KEY_FREIGHT = "mixun_freight_fee";						//配送费对应的productId key
  	
  	String LOCAL_PRINTER = "local_printer";
  	
  	/**权限说明，prohibit开头代表无此权限，按钮置为无效，not_prohibit代表有此权限，按钮可用*/
  	String PERMISSION_LOGIN_SERVER = "login_server";						//服务端登陆PAD权限key
  	String PERMISSION_LOGIN_CLIENT_PHONE = "login_phone";					//手机端APP权限key
  	String PERMISSION_LOGIN_CLIENT_PAD = "login_pad";						//PAD端APP权限key
  	String PERMISSION_LOGIN_CLIENT_KITCHEN = "login_cook";	//厨房多屏显示登录PAD权限key
  	String PERMISSION_ANTI_CHECKOUT = "eat_anti_checkout";					//反结账权限key
  	String PERMISSION_OPEN_CASH_BOX = "eat_open_cash_box";					//打开钱箱权限key
  	String PERMISSION_CHECKOUT = "eat_checkout";							//订单结账权限key
  	String PERMISSION_HAND_OVER = "work_settlement";						//交接班权限key
  	String PERMISSION_FORCE_END = "work_end_force";							//强制清机权限key
  	String PERMISSION_PRE_ORDER = "eat_pre_order";							//开单计单权限key
  	String PERMISSION_PRODUCT_GIFT = "eat_product_gift";					//菜品赠送权限key
  	String PERMISSION_PRODUCT_DISCOUNT = "eat_product_discount";			//菜品打折权限key
  	/**
  	 * Both of these constants lack the PERMISSION_ prefix but belong to the same key set.
  	 * takeout_product_cancel is a different string from PERMISSION_PRODUCT_CANCEL's
  	 * eat_product_cancel, so the two are separate permissions.
  	 */
  	String EAT_PRODUCT_CHANGE_PRICE = "eat_product_change_price";			//菜品改价权限key
	String EAT_PRODUCT_TAKEOUT_BACK_FOOD = "takeout_product_cancel";

	String PERMISSION_ORDER_FREE = "eat_order_free";						//订单免单权限key
  	String PERMISSION_ORDER_ZERO = "eat_order_zero";						//订单抹零权限key
  	String PERMISSION_ORDER_CANCEL = "eat_order_cancel";					//订单撤单权限key
  	String PERMISSION_CREDIT_PAY = "eat_credit_pay";						//订单挂账支付权限key
  	String PERMISSION_MEMBER_ADD_CARD = "member_add_card";					//会员开卡权限key
  	String PERMISSION_MEMBER_RECHARGE = "member_recharge";					//会员充值权限key
  	String PERMISSION_MEMBER_PAY_CANCEL = "member_pay_cancel";				//会员支付撤销权限key
  	String PERMISSION_PRODUCT_CANCEL = "eat_product_cancel";				//菜品撤单权限key
  	String PERMISSION_PWD_RESET = "member_pwd_reset";						//会员密码重置权限key
  	String PERMISSION_EAT_CLEAR_TABLE = "eat_clear_table";					//堂食清台权限key
  	String PERMISSION_RE_CHECKOUT = "eat_re_checkout";						//堂食重复结账权限key
  	String PERMISSION_PRE_ORDER_CANCEL = "eat_pre_order_cancel";			//堂食点单撤销权限key
  	String PERMISSION_COMFIRM_PAY_RESULT = "confirm_pay_result";			//堂食刷卡结账确认结账结果权限key
  	String PERMISSION_UPDATE_PRODUCT = "eat_update_product";				//更新菜品权限key
  	String PERMISSION_PROHIBIT_TEMP_PRODUCT = "prohibit_temp_product";		//禁止临时菜权限key
  	String PERMISSION_ORDER_DISCOUNT_COUPON = "order_discount_coupon";		//整单打折/总抵扣权限key
  	String PERMISSION_PROHIBIT_DELETE_MEMBER = "prohibit_delete_member";	//禁止删除会员权限key
  	String PERMISSION_CUSTOM_AMOUNT_RECHARGE = "custom_amount_recharge";	//自定义面额充值权限key
  	String PERMISSION_CREDIT_BACK_DISCOUNT = "credit_back_discount";		//挂账单菜品改价和整单打折权限key
  	
  	/**
  	 * The three reminder keys differ only by their trailing digit, 1 to 3.
  	 */
  	String TIME_OUT_TIP1 = "timeOut1";				//超时提醒1值的key
  	String TIME_OUT_TIP2 = "timeOut2";				//超时提醒2值的key
  	String TIME_OUT_TIP3 = "timeOut3";				//超时提醒3值的key
  	/**
  	 * FAST_MODEL is a key string. The int codes FAST_MODEL_ORDER, FAST_MODEL_TABLE and
  	 * FAST_MODEL_UNRECEIVE (0 to 2), declared further down, share its name stem but are a separate
  	 * kind of constant.
  	 */
  	String FAST_MODEL = "fast_model";				//开分离快速模式key
  	String SWITCH_UN_RECEIVE = "switch_un_receive";	//不自动接单的key
  	String SWITCH_UN_CHECK_PRINT = "switch_un_check_print";	//接单后不自动打印的key
	  String SWITCH_PHONE_CONTINUE_ORDER = "switch_phone_continue_order";

	String SWITCH_NEED_INPUT_COUNT = "switch_need_input_count";			//获取点单数量的key
  	String SWITCH_PRE_CHECKOUT_PRINT = "switch_pre_checkout_print";

  	String SWITCH_PRE_CHOOSE_TABLE = "switch_pre_choose_table";

  	String SWITCH_AUTO_FINISH_TAKEOUT = "switch_auto_finish_takeout";
  	String SWITCH_EAT_LOAD_MORE = "switch_eat_load_more";			//堂食加菜提示key

  	/**
  	 * Differs from TAKE_NUMBER_STARTING further down only by the switch_ prefix, in both the name
  	 * and the value, so the two are distinct keys.
  	 */
  	String SWITCH_TAKE_NUMBER_STARTING = "switch_take_number_starting";
  	String SWITCH_ORDER_MODEL = "switch_order_model";
  	String SWITCH_CHECKOUT_OPEN_CASH_BOX = "switch_checkout_open_cash_box";
  	String SWITCH_PRINT_VOICE = "switch_print_voice";
  	String SWITCH_SUBMIT_BACK = "switch_submit_back";

  	/**
  	 * The value is switch_checkout_authority and has no phone part; lookups must use that exact
  	 * text.
  	 */
  	String SWITCH_PHONE_CHECKOUT_AUTHORITY = "switch_checkout_authority";
  	String SWITCH_VOICE = "switch_voice";
  	String SWITCH_UN_PRINT = "switch_un_print";
  	String SWITCH_AUTO_RECEIVE_TAKEOUT = "switch_auto_receive_takeout";		//是否自动接外卖单的switch的key

  	String SWITCH_NOT_PRINT_TAKEOUT = "switch_not_print_takeout";
  	String SWITCH_CUSTOMER_DISPLAY = "switch_customer_display";
  	String SWITCH_GOTO_ORDER_DISH = "switch_goto_order_dish";
  	String SWITCH_TOTAL_PRINT_NEW_PRODUCT = "switch_total_print_new_product";	//总单后是否自动打印新加菜品的key
  	String SWITCH_EXTENTION_CHECKOUT = "switch_extention_checkout";	//分机是否开启订单结算功能的key
  	/**
  	 * These three switches have distinct keys. Nothing in this interface ties them together or
  	 * makes them mutually exclusive.
  	 */
  	String SWITCH_PERPORTY_METHOD_AUTO_SHOW = "switch_perporty_method_auto_show";	//属性,做法选择,弹窗是否自动显示的key
  	String SWITCH_PERPORTY_AUTO_SHOW = "switch_perporty_auto_show";	//属性选择,弹窗自动显示
  	String SWITCH_PERPORTY_NOT_AUTO_SHOW = "switch_perporty_not_auto_show";	//属性选择,弹窗不自动显示

  	String SWITCH_HYBRID_PAY = "switch_hybrid_pay";					//支持混合支付

  	String SWITCH_ORDER_REQUIRED_TABLE = "switch_order_required_table";			//是否必填桌台号key

  	String SWITCH_UN_PRINT_CHECKOUT_ORDER = "switch_un_print_checkout_order";			//结账后是否不自动打印订单

  	String SWITCH_COMBINE_ORDER_PRINT_SPLIT_ORDER = "switch_combine_order_print_split_order";			//总单总结账单时打印分单
  	String SWITCH_PRINT_CUSTOMER_ORDER = "switch_print_customer_order";								//接单后自动打印顾客联
  	String SWITCH_PRINT_KITCHEN_ORDER = "switch_print_kitchen_order";								//接单后自动打印厨房联
  	String SWITCH_PRINT_CHECKOUT_ORDER = "switch_print_checkout_order";								//接单后自动打印结账单
  	String SWITCH_PRINT_SPLIT_ORDER = "switch_print_split_order";									//接单后自动打印分单
  	String SWITCH_TAKEOUT_WEACHAT_DIALOG = "switch_takeout_weachat_dialog";							//外卖窗口弹框弹出外卖单
  	String SWITCH_TAKESELF_WEACHAT_DIALOG = "switch_takeself_weachat_dialog";						//自取窗口弹框弹出自取单
  	String SWITCH_TAKEOUT_ALIPAY_DIALOG = "switch_takeout_alipay_dialog";							//外卖窗口弹框弹出支付宝外卖单
  	String SWITCH_MEITUAN_TAKEOUT_POI_STATUS = "switch_meituan_takeout_poi_status";					//第三方后台门店营业状态

  	String SWITCH_TAKEOUT_SPIT_SHOW_ORDER_REMARK = "switch_takeout_spit_show_order_remark";			//外卖分单是否显示订单备注
  	String SWITCH_DUAL_PANEL_SCREEN_STAGE = "switch_dual_panel_screen_stage";							//厨房多屏状态key
  	String SWITCH_PRE_CHECKOUT_GO_2_MAIN = "switch_pre_checkout_go_2_main";
  	String SWITCH_ONLINE_ORDER_DIALOG = "switch_online_order_dialog";
  	String SWITCH_ORDER_OPERATION_MODEL = "switch_order_operation_model";
  	String SWITCH_ORDER_CLEAR_PRODUCT = "switch_order_clear_product";
  	String SWITCH_RESET_PRODUCT_STATUS = "switch_reset_product_status";
  	String SWITCH_XINYE_PRINTER_PREVENT_LOSE_ORDER = "switch_xinye_printer_prevent_lose_order";
  	String SWITCH_ORDER_SELECT_STAFF = "switch_order_select_staff";

  	String MODE_TABLE_ORDER = "mode_table_order";									//餐桌模式(实时点餐or暂存点餐or先结账后点餐)key
  	String TAKE_NUMBER_STARTING = "take_number_starting";							//取餐号的起始号
  	String SWITCH_CHOOSE_PRINTER = "switch_choose_printer";							//选择标签打印机

  	String SWITCH_SPLIT_ORDER_IN_ONE = "switch_split_order_in_one";					//相同规格同一物品合并分单打印
  	String SWITCH_SELFTAKE_ORDER_WECHAT = "switch_selftake_order_wechat";			//自取微信收款
  	/**
  	 * The value keeps the capital P in aliPay. Keys are case-sensitive, so an all-lowercase
  	 * switch_selftake_order_alipay would be a different key.
  	 */
  	String SWITCH_SELFTAKE_ORDER_ALIPAY = "switch_selftake_order_aliPay";			//自取支付宝收款
  	String SWITCH_SELFTAKE_ORDER_MEMBER = "switch_selftake_order_member";			//自取会员卡收款
  	String SWITCH_USE_BACKUP_PRINTER = "switch_use_backup_printer";					//激活备用打印机
  	String SWITCH_SELFTAKE_ORDER_CASH = "switch_selftake_order_cash";				//自取现金收款
  	String SWITCH_SELFTAKE_VOICE = "switch_selftake_voice";							//自取声音提示
  	String SWITCH_SELFTAKE_AUTO_FINISH = "switch_selftake_auto_finish";				//自取自动完成订单
  	String SWITCH_WAWA_MACHINE_QR_CODE = "switch_wawa_machine_qr_code";				//娃娃机推送二维码
  	String SWITCH_UNION_PAY = "switch_union_pay";									//接收银联刷卡
  	String SWITCH_WX_ALIA_COMBINE = "switch_wx_alia_combine";						//微信支付宝组合支付
  	/**
  	 * The value has a double underscore after switch; the same text typed with one underscore is a
  	 * different string.
  	 */
  	String SWITCH_PRINT_TOTAL_RECHECKOUT = "switch__print_total_recheckout";		//打印总单反结账的消费凭证
  	String SWITCH_OPEN_TABLE_NEED_TEA_SEAT = "switch_open_table_need_tea_seat";		//开台计茶位费
  	String SWITCH_LIMIT_ORDER = "switch_limit_order";								//点单限制数量或无法点单
  	String SWITCH_IS_CAN_OPEN_TABLE = "switch_is_can_open_table";
  	String SWITCH_IS_BIG_CATEGORY = "switch_is_big_category";						//是否开启大类。左侧
  	String SWITCH_IS_BIG_MAP = "switch_is_big_map";
  	String SWITCH_IS_CAN_CLEAR_TABLE = "switch_is_can_clear_table";					// 是否可以反清台
  	String SWITCH_IS_SPECIAL_MODE = "switch_is_special_mode";						// 自取模式
  	String SWITCH_IS_SHOW_COMMON_PRODUCT = "switch_is_show_common_product";			// 加菜下单模式 是否显示常点菜品
  	String OFF_DUTY_FROM_SERVER_PAD = "server_pad";   //交接班 左侧导航默认显示的内容
  	String OFF_DUTY_FROM_CLIENT_PHONE = "client_phone";
  	String EAT_MODEL = "eat_model";
  	String SWITCH_CLEAR_TABLE = "switch_clear_table";
  	/**
  	 * The stored text is switch_auto_print_total_order, with no "not" in it. Always reference the
  	 * constant rather than retyping its meaning as text.
  	 */
  	String SWITCH_NOT_AUTO_PRINT_TOTAL_ORDER = "switch_auto_print_total_order";
    String SWITCH_ELECTRONIC_SCALE = "switch_electronic_scale"; //开启电子秤

  	/**精确方式*/
  	String ACCURACY_TYPE_NONE = "00";
  	String ACCURACY_TYPE_JIAO_ROUND = "01";
  	String ACCURACY_TYPE_JIAO_ROUND_UP = "02";
  	String ACCURACY_TYPE_JIAO_ROUND_DOWN = "03";
  	String ACCURACY_TYPE_YUAN_ROUND = "04";
  	String ACCURACY_TYPE_YUAN_ROUND_UP = "05";
  	String ACCURACY_TYPE_YUAN_ROUND_DOWN = "06";
  	
  	/**
  	 * The two sync values are camel-case texts. SUBBRANCH__ID's value has a single underscore,
  	 * despite the double underscore in its name.
  	 */
  	String S_T_P_SYNC_CLIENT = "syncToClient";
    String S_T_P_SYNC_SERVER = "syncToServer";
    String SUBBRANCH__ID = "subbranch_id";
    /** 
     * app constants
     */  
	int SEX_MAN = 1;
	int SEX_WOMEN = 2;
	
  	/**
  	 * RECORD_TYPE_INCOME shares the value 1 with RECORD_TYPE_CREDIT further down, and
  	 * RECORD_TYPE_SPENDING shares 2 with RECORD_TYPE_REPAY, so the RECORD_TYPE prefix alone does
  	 * not identify the group.
  	 */
  	int RECORD_TYPE_INCOME = 1;						//记录类型 1=收入, 2=支出
  	int RECORD_TYPE_SPENDING = 2;	
  	
  	/**钱包报表来源*/
  	int WALLET_FROM_TYPE_WX = 1;							//微信来源
  	int WALLET_FROM_TYPE_PAD = 2;							//PAD服务端来源
  	int WALLET_FROM_TYPE_PHONE = 3;							//手机端来源
  	int WALLET_FROM_TYPE_PC = 4;							//PC端来源
  	int WALLET_FROM_TYPE_EAT = 5;							//TV端堂食来源
  	int WALLET_FROM_TYPE_TAKE_OUT = 6;						//TV端外卖来源
  	int WALLET_FROM_TYPE_APPOINTMENT = 7;					//TV端预约来源
  	int WALLET_FROM_TYPE_QUEUE = 8;							//TV端排队来源
  	int WALLET_FROM_TYPE_REFUND = 9;						//TV端退款来源

  	/**快速模式*/
  	int FAST_MODEL_ORDER = 0;	//快速模式
  	int FAST_MODEL_TABLE = 1;	//餐桌模式
  	int FAST_MODEL_UNRECEIVE = 2;	//不自动接单模式

  	/**菜品类型*/
  	int PRODUCT_TYPE_NORMAL_PRICE = 1;							//普通菜品类型
  	int PRODUCT_TYPE_TEMP_PRICE = 2;							//时价菜品类型
  	int PRODUCT_TYPE_TMP = 3;								//临时菜品类型
  	int PRODUCT_TYPE_WEIGHT_PRICE = 4;						//称重菜品类型
  	int PRODUCT_TYPE_MATING = 5;                           //有配菜菜品类型
  	int PRODUCT_TYPE_MORE_METHOD = 7;                      //多种规格
  	int PRODUCT_TYPE_WEIGHT_PRE = 8;	 					// 预包装
  	/**整单方式*/
  	int PRODUCT_METHOD_TYPE_NORMAL = 1;					  //整单普通做法
  	int PRODUCT_METHOD_TYPE_MORE_FLAVORS = 2;			  //整单多种做法
  	/**优惠券类型*/
  	int PRODUCT_COUPON_TYPE_NORMAL = 1;							//出品赠送方式的优惠券
  	int PRODUCT_COUPON_TYPE_GIVE = 2;                        //出品兑换方式的优惠券
  	/**折扣类型*/
  	int DISCOUNT_TYPE_NORMAL = 1;							//普通折扣
  	/**是否都享受优惠**/
  	int IS_ORDER_DISCOUNT = 1;									//是
  	int NOT_ORDER_DISCOUNT = 0;									//不是
  	/**订单详情部分状态值*/
  	int ORDER_DETAIL_STATUS_OTHER = 1;							//正常状态
  	int ORDER_DETAIL_STATUS_APPOINTMENT = 2;					//预约状态
  	int ORDER_DETAIL_STATUS_HANG_UP = 3;						//等叫
  	int ORDER_DETAIL_STATUS_HAND_MAKING = 4;					//制作中
  	int ORDER_DETAIL_STATUS_MOVING = 5;							//传菜中
  	int ORDER_DETAIL_STATUS_COMPLETE = 6;						//已完成
  	/**订单下单方式*/
  	int ORDER_METHOD_OTHER = 1;									//正常情况
  	int ORDER_METHOD_APPOINTMENT = 2;							//外卖预约单
  	int ORDER_METHOD_NORMAL = 3;								//正常外卖单预约情况
  	int ORDER_METHOD_PLUS = 4;									//外卖订单加菜情况
  	int ORDER_METHOD_CANCEL = 5;								//退单情况
  	/**交易销售类型**/
  	int SALE_TYPE_NORMAL = 1;									//普通交易，堂食
  	int SALE_TYPE_PACKAGE = 2;									//套餐交易
  	int SALE_TYPE_SYSTEM = 3;									//系统交易
  	int SALE_TYPE_THIRD = 4;									//美团自取
  	
  	/**程序执行方式*/
	int EAT_TYPE_EAT_FIRST = 1;									//先吃后付
	int EAT_TYPE_PAY_FIRST = 2;									//付完再吃
	
	/**是否是套餐*/
	int NOT_PACKAGE = 0;										//不是套餐
	int IS_PACKAGE = 1;											//是套餐
	
	/**订单来源*/
	int ORDER_FROM_WX = 1;										//微信来源，直接访问微信接口
	int ORDER_FROM_ALIPAY = 4;									//阿里来源，直接访问阿里接口
	int ORDER_FROM_MAIN_CLIENT = 2;								//主机来源
	int ORDER_FROM_EXTENTION_CLIENT = 3;						//分机来源

  	/**
  	 * Device types run 1 to 5 without gaps.
  	 */
  	int DEVICE_TYPE_ANDROID_PAD = 1;							//申请权限中的安卓PAD设备类型
  	int DEVICE_TYPE_ANDROID_PHONE = 2;							//申请权限中的安卓手机设备类型
  	int DEVICE_TYPE_IOS_PHONE = 3;								//申请权限中的IOS手机设备类型
  	int DEVICE_TYPE_IOS_PAD = 4;								//申请权限中的IOS PAD设备类型
  	int DEVICE_TYPE_COMPUTER = 5;								//申请权限中的电脑设备类型
  	
  	/**桌台相关*/
  	int TABLE_STATUS_ERROR = 0;			//扑台状态出错，默认为0
  	int TABLE_STATUS_EMPTY = 1;			//扑台状态空台
  	int TABLE_STATUS_ORDER = 2;			//扑台状态已点
  	int TABLE_STATUS_EATING = 3;		//扑台状态用餐
  	int TABLE_STATUS_PAY = 4;			//扑台状态付款
  	int TABLE_STATUS_PAID = 5;			//扑台状态已付
  	
  	/**堂食点菜操作集合*/
  	int DISH_ACTION_GIVE = 0;		//赠送菜品操作
  	int DISH_ACTION_DISCOUNT = 1;	//打折菜品操作
  	int DISH_ACTION_ = 2;	        //菜品改价操作
  	int DISH_ACTION_COUPON = 3;		//优惠券处理
  	int DISH_ACTION_REMARK = 4;		//备注菜品操作
  	int DISH_ACTION_CANCEL = 5;		//撤销菜品操作
  	/**叫单撤单动作集合*/
  	int HANG_UP_ACTION = 0;			//等叫
  	int CALL_UP_ACTION = 1;			//叫起
  	
  	/**套餐分组类型*/
  	int PACKAGE_GROUP_TYPE_FIXED = 1;		//固定
  	int PACKAGE_GROUP_TYPE_OPTIONAL = 2;	//可选
  	
  	/**订单待办事项*/
  	int TO_DO_ORDER = 0;			//待点单
  	int TO_DO_CHECKOUT = 1;			//待结账
  	int TO_DO_DETAIL = 2;			//待出品
  	int TO_DO_CLEAR = 3;			//可清台
  	int TO_DO_PRINT = 4;			//待打印
  	
  	/**点单功能弹窗，理由说明ID*/
  	int REASON_TYPE_CANCEL_PRODUCT = 1;				//撤销菜品理由
  	int REASON_TYPE_CHANGE_PRICE = 2;				//菜品改价理由
  	int REASON_TYPE_PRIVILEGE_ORDER = 3;			//优惠券理由
  	int REASON_TYPE_FREE_ORDER = 4;					//免单理由
  	int REASON_TYPE_CANCEL_ORDER = 5;				//撤销单理由
  	int REASON_TYPE_GIVE = 6;						//赠送理由
  	int REASON_TYPE_DISCOUNT = 7;					//打折理由
  	int REASON_TYPE_STAY_ACCOUNT = 8;				//暂不结账！
  	int REASON_TYPE_CANCEL_TABLE = 9;				//撤销台位(停台)
    /**菜品种类*/
    int PRODUCT_TYPE_TEA_SEAT = 6;                    //茶位费
    int GO_2_ORDER = 1;								//自定的点餐模拟标识

	  //营销
    int MARKET_VERIFICATITON = 1;   //已核销
    int MARKET_UN_VERIFICATITON = 2;   //未核销
    int MARKET_LUCKT = 1;   //中奖
    int MARKET_UN_LUCKT = 2;   //未中奖
	  int RECORD_TYPE_CREDIT = 1;   //挂账
    int RECORD_TYPE_REPAY = 2;   //还账

    //外卖订单状态
	  int ORDER_STATUS_COMPLETE = 1;//已完结
	  int ORDER_STATUS_NOT_COMPLETE = 2;//未完结
	  int ORDER_STATUS_CANCEL = 3;//已取消

	  //外卖订单送单状态
		int DELIVER_STATUS_WAITING_LIST = 1;//进入待接单状态
    int DELIVER_STATUS_HAVE_ORDERED = 2;//已接单

	  //外卖订单送单状态
    int DELIVER_STATUS_REFUSE_ORDERED = 3;//拒单
    int DELIVER_STATUS_COMPLETE = 4;//已完成
    int DELIVER_STATUS_CANCEL = 5;//已取消

	  //外卖订单交易状态
    int TRADE_STATUS_COMPLETE = 1;//交易完成
    int TRADE_STATUS_NOT_COMPLETE = 2;//交易未完成
    int TRADE_STATUS_CANCEL = 3;//交易取消
    int TRADE_STATUS_AGAINST_CHECKOUT = 4;//反结账
	int TRADE_STATUS_REFUSE = 5;//交易拒绝

	  //外卖订单支付状态
    int PAY_STATUS_NOT_PAY = 1;//未付款
    int PAY_STATUS_HALF_PAY = 2;//部分支付
    int PAY_STATUS_COMPLETE_PAY = 3;//完成支付
		int PAY_STATUS_WAIT_PAY = 4;//去支付

	//退款类型
	int REFUND_TYPE_NORMAL = 1;//普通退款
	int REFUND_TYPE_CHANGE_PAY_METHOD = 2;//线上转线下
	int REFUND_TYPE_DISABLE = 3;//不可退款
	//外卖订单送单状态
	int DELIVER_STATUS_DELIVERING = 6; //配送中
	int DELIVER_STATUS_HAS_CASHED = 6; //已收款
	int DELIVER_STATUS_WAIT_CASHED = 7; //待收款

	//外卖订单售后状态
	  int AFTER_SALE_EMPTY = 0;//售后流程为空
	  int AFTER_SALE_REFUNDING = 1;//售后展示申请退款中
	  int AFTER_SALE_REFUND_SUCCESS = 2;//商家处理:退款成功
	  int AFTER_SALE_REFUND_FAILURE = 3;//商家处理:退款失败
	  int AFTER_SALE_REFUSE_REFUND = 4;//商家处理:拒绝退款

	  //优惠券类型
	  int ORDER_COUPON_TYPE_NORMAL = 1;//普通优惠
	  int ORDER_COUPON_TYPE_FREE = 2;//免单优惠


	  //自动接单状态
	  int TAKE_OUT_ACTION_CONFIRM = 1;	//自动接单
	  int TAKE_OUT_ACTION_REFUND = 2;	//自动拒绝

	  //记账流水类型
	  int BUYER_TYPE_PUT_ON = 1;	//挂单
	  int BUYER_TYPE_REPAYMENT = 2;	//还款
	  int BUYER_TYPE_BREAKS = 3;	//坏账

	  //用户职位
	  int USER_POSITION_MANAGER = 1;	//店长
	  int USER_POSITION_CASHIER = 2;	//收银员
	  int USER_POSITION_WAITER = 3;	//服务员

	//待办事项标识
      int ACTION_CODE_CONFIRM_ORDER = 1;	//待接单
      int ACTION_CODE_REFUSE_ORDER = 2;	//拒绝单
      int ACTION_CODE_CONFIRM_TAKE = 3;	//确认取餐单
      int ACTION_CODE_CANCEL_ORDER = 4;	//取消单
      int ACTION_CODE_COMPLETE_ORDER = 5;	//完成订单
      int ACTION_CODE_REFUND_ORDER = 6;	//已退款
      int ACTION_CODE_DELIVERING = 7;	//配送中
      int ACTION_CODE_REFUSE_REFUND_ORDER = 8;	//拒绝退款


	//打印机类型
		int DEVICE_PRINT_TYPE_POS = 1;	//pos打印机
		int DEVICE_PRINT_TYPE_LABEL = 2;	//标签打印机
		int DEVICE_PRINT_TYPE_PIN = 3;	//针打打印机

	  //会员来源
	  	int MEMBER_FROM_TYPE_WX = 1;							//微信来源
	  	int MEMBER_FROM_TYPE_PAD = 2;							//PAD服务端来源
	  	int MEMBER_FROM_TYPE_PHONE = 3;							//手机端来源
	  	int MEMBER_FROM_TYPE_PC = 4;							//PC端来源
	  	int MEMBER_FROM_TYPE_EAT = 5;							//TV端堂食来源
	  	int MEMBER_FROM_TYPE_TAKE_OUT = 6;						//TV端外卖来源
	  	int MEMBER_FROM_TYPE_BOOKING = 7;						//TV端预约来源
	  	int MEMBER_FROM_TYPE_QUEUE = 8;							//TV端排队来源
	    int MEMBER_FROM_TYPE_REFUND = 9;						//TV端退款来源

	  //会员卡状态
	  	int MEMBER_STATUS_ACTIVE = 1;							//激活
	  	int MEMBER_STATUS_NOT_ACTIVE = 2;						//未激活（可收费）

	//会员卡流水消费类型
	int MEMBER_RECORD_TYPE_RECHARGE = 1;							//会员卡充值
	int MEMBER_RECORD_TYPE_CONSUME = 2;						//会员卡消费（总）


	//排队类型
	int QUEUE_STATUS_QUEUING = 1;							//排队中
	int QUEUE_STATUS_EATING = 2;						//就餐中
	int QUEUE_STATUS_PASS = 3;							//过号
	int QUEUE_STATUS_INVALID = 4;							//作废

	/**
	 * Here WX is 3, whereas in ORDER_FROM_ it is 1; the source numbering differs from group to
	 * group.
	 */
	int QUEUE_FROM_TYPE_PAD = 1;							//排队PAD端
	int QUEUE_FROM_TYPE_PHONE = 2;							//排队手机端
	int QUEUE_FROM_TYPE_WX = 3;								//排队微信端

	//餐桌操作类型
	int TABLE_OPERATE_TURN_TABLE = 1;						//转台
	int TABLE_OPERATE_COMBINE_TABLE = 2;					//并台
	int TABLE_OPERATE_SPLIT_TABLE = 3;						//拆台
	int TABLE_OPERATE_SHARE_TABLE = 4;						//合台

	//会员卡状态
	int MEMBER_CARD_STATUS_NOT_HANDED = 1;							//未交付
	int MEMBER_CARD_STATUS_HAS_HANDED = 2;							//已交付
	int MEMBER_CARD_STATUS_REPORT_LOSS = 3;							//已挂失
	int MEMBER_CARD_STATUS_FREEZE = 4;								//冻结中
	int MEMBER_CARD_STATUS_WRITE_OFF = 5;							//已作废
	int MEMBER_CARD_STATUS_RETURN = 6;								//已退卡

	//交接班状态
	int HANDOVER_STATUS_NOT = 1;										//未交接班
	int HANDOVER_STATUS_HAVE = 2;										//已交接班
	int HANDOVER_STATUS_OTHER_HAVE = 3;									//帐号下并有其它店已交接班

	/**微信支付错误码**/
	int WX_PAY_SUCCESS = 0;
	int WX_PAY_SERVER_BUSY = 1;
	int WX_PAY_FAIL = 40011;  //支付超时错误

	/**
	 * These reuse 1 to 4 under the ACTION_CODE_ prefix, colliding with ACTION_CODE_CONFIRM_ORDER
	 * to ACTION_CODE_CANCEL_ORDER above.
	 */
	int ACTION_CODE_GIFT = 1;	//赠送
	int ACTION_CODE_DISCOUNT = 2;	//打折
	int ACTION_CODE_COUPON = 3;	//优惠券
	int ACTION_CODE_CANCEL = 4;	//销单

	/**
	 * MARK_DISH_SUB is 0 and MARK_DISH_ADD is 1, so the values are not in declaration order.
	 */
	int MARK_DISH_ADD = 1;	//增加
	int MARK_DISH_SUB = 0;	//减小
	int MARK_DISH_ALL_ADD = 2;	//全部增加
	int MARK_DISH_ALL_SUB = 3;	//全部减小

	/**
	 * Only 1 and 4 are defined; 2 and 3 have no constant.
	 */
	int CASH_TYPE_CASHIER = 1;	//流水来源收銀
	int CASH_TYPE_REFUND = 4;	//流水来源退款

	int CLEAR_STATUS_NORMAL = 1;	//正常状态
	int CLEAR_STATUS_FORCE = 2;	//强制清机状态

	/**
	 * Here 1 means original route and 0 means not; compare TAKESELF_REFOUND_SAME_ROUTE, which is 1
	 * in its own 1 to 2 group.
	 */
	int IS_REFUND_ORIGIN_TRUE = 1;	//原路退款
	int IS_REFUND_ORIGIN_FALSE = 0;	//非原路退款

	/**
	 * EAT_METHOD_EAT_PAY and EAT_METHOD_PAY_EAT share the values 1 and 2 with EAT_TYPE_EAT_FIRST
	 * and EAT_TYPE_PAY_FIRST, and add 3 for fast food.
	 */
	int EAT_METHOD_EAT_PAY = 1;					  //吃完再付
	int EAT_METHOD_PAY_EAT = 2;					  //付完再吃
	int EAT_METHOD_FAST_FOOD = 3;					  //快餐

	//连接方式
	int PRINTER_INTYPE_IP = 1;
	int PRINTER_INTYPE_USB = 2;

	/**会员抢购价活动**/
	int MARKET_KILL_ACTIVITY_ENABLED = 1;							//抢购活动开启
	int MARKET_KILL_ACTIVITY_DISABLE = 0;							//抢购活动关闭

	int MARKET_KILL_ACTIVITY_ISVERIFY = 1;							//抢购活动已核销
	int MARKET_KILL_ACTIVITY_NOVERIFY = 0;							//抢购活动未核销

	int MARKET_KILL_PRODUCT_UNUESD = 0;								//抢购产品未核销
	int MARKET_KILL_PRODUCT_UESED = 1;								//抢购产品已核销	

	int MARKET_KILL_ACTIVITY_PAID = 1;							    //活动抢购记录流水类型（已支付）
	int MARKET_KILL_ACTIVITY_NON_PAYMENT = 2;							//活动抢购记录流水类型（未支付）
	int MARKET_KILL_ACTIVITY_REFOUND = 3;							//活动抢购记录流水类型（已退款）

	/**
	 * Double-click actions run 1 to 3.
	 */
	int DOUBLE_CLICK_CLEAR_TALE = 1;           //双击台位头顶部，触发清台
    int DOUBLE_CLICK_CONTINUE_ORDER = 2;       //双击台位头顶部，触发继续点单
    int DOUBLE_CLICK_CHECK_OUT = 3;            //双击台位头顶部，触发结账

  	/**
  	 * Self-take refund ways use 1 and 2.
  	 */
  	int TAKESELF_REFOUND_SAME_ROUTE = 1; //自取退款方式 原路退
  	int TAKESELF_REFOUND_CASH = 2;       //自取退款方式 现金退

  	/** 菜品价格价格优惠方式 */
	int PRODUCT_PRICE_PRICE = 1;         //菜品改价
	int PRODUCT_PRICE_COUPON = 2;        //优惠券优惠
    int PRODUCT_PRICE_DISCOUNT = 3;      //菜品打折

    //长整型参考值
	/**临时菜品ID**/
	long TEMP_PRODUCT_CATEGORY = 3398788999L;              //临时菜品菜品类型Id

	/**
	 * These four built-in ids would fit in an int but are declared long, like
	 * TEMP_PRODUCT_CATEGORY. They are all distinct, running 666666 to 999999.
	 */
	long MAKE_SERVER_ID = 666666L;							//服务费系统内置productId
	long MAKE_TEMP_DISH_ID = 777777L;						//临时菜品系统内置productId
	long MAKE_PACKAGE_ID = 888888L;							//打包费系统内置productId
	long MAKE_FREIGHT_ID = 999999L;							//配送费系统内置productId
  	
  	/**排队状态常量**/
  	String[] QUEUE_STATUS = {"排队中", "就餐中", "已过号", "作废"};

	/**订单状态常量**/
	String[] ORDER_STATUS = { "待接单", "待取餐", "已拒绝", "已取餐", "已取消"};
	String[] AFTER_STATUS = { "退款失败", "申请退款中", "退款成功"};
	String[] AFTER_SALE_STATUS = { "全部", "申请退款中", "退款成功", "退款失败"};
	/**
	 * Seven labels with 全部 at 0. TAKEOUT_ORDER_STATUS_STYLE has seven JavaFX CSS strings in the
	 * same order; for example, position 6, 配送中, pairs with the #ED622C background.
	 */
	String[] TAKEOUT_ORDER_STATUS = { "全部", "待接单", "已确认", "已拒绝","已完成", "已取消", "配送中"};
	String[] TAKEOUT_ORDER_STATUS_STYLE = {
			"-fx-background-color: #0096FF;-fx-text-fill: white;",
			"-fx-background-color: #E99400;-fx-text-fill: white;",
			"-fx-background-color: #0096FF;-fx-text-fill: white;",
			"-fx-background-color: #5B83AA;-fx-text-fill: white;",
			"-fx-background-color: white;-fx-text-fill: #333333;-fx-border-color:#D0D0D0",
			"-fx-background-color: #D9D9D9;-fx-text-fill: #333333;-fx-border-color:#a0a0a0",
			"-fx-background-color: #ED622C;-fx-text-fill: white;"
	};
	/**
	 * Five styles for the five TAKEOUT_AFTER_ORDER_STATUS labels. The trailing comma is legal in a
	 * Java array initializer and adds no sixth entry.
	 */
	String[] TAKEOUT_AFTER_ORDER_STATUS_STYLE = {
			"-fx-background-color: null;-fx-text-fill: #666666;",
			"-fx-background-color: red;-fx-text-fill: white;",
			"-fx-background-color: #0096FF;-fx-text-fill: white;",
			"-fx-background-color: #E7402B;-fx-text-fill: white;",
			"-fx-background-color: #333333;-fx-text-fill: white;",
	};
	String[] TAKEOUT_AFTER_ORDER_STATUS = { "全部", "申请退款中", "退款成功", "退款失败","拒绝退款"};
	String[] EATIN_AFTER_ORDER_STATUS = {"申请退款中", "退款失败", "退款成功"};
	String[] LUCKY_DRAW_RECORD_STATUS = { "全部", "已核销", "未核销"};
	String[] LUCKY_DRAW_RECORD_WIN = { "全部", "中奖", "未中奖"};
	String[] TAKESELF_ORDER_STATUS = { "全部状态", "待接单", "待取餐", "拒绝接单","已取餐", "已取消"};
	/**
	 * Entries 2 and 4 are the same grey, so those two order states look identical on screen.
	 */
	String[] ORDER_STATUS_BACKGROUND = {"-fx-background-color: rgb(168,149,224);",
											//    紫色
						"-fx-background-color: rgb(255,189,175);",
											//    橙色
						"-fx-background-color: rgb(200,200,200);",
											//灰色
						"-fx-background-color: rgb(208,255,191);",
											//绿色
						"-fx-background-color: rgb(200,200,200);"  //灰色
	};
	  String[] ORDER_STATUS_BACKGROUND_MUL = {"-fx-background-color: #0096FF;",
			  "-fx-background-color: rgb(255,189,175);",
			  //橙色
			  "-fx-background-color: rgb(116,116,116);",
			  "-fx-background-color: rgb(208,255,191);",
			  "-fx-background-color: rgb(116,116,116);"
	  };
	/**堂食桌台背景样式**/
	String[] TABLE_STATUS_BACKGROUND = {"-fx-background-color: rgb(36,197,142);",
											//    青色
					"-fx-background-color: rgb(36,197,142);",
											//    青色
					"-fx-background-color: rgb(238,168,78);",
											//     黄色
					"-fx-background-color: rgb(155,133,255);",
											//      紫色
					"-fx-background-color: rgb(232,120,139);",
											//    红色
					"-fx-background-color: rgb(134,161,186);"  //灰色
	};

	/**堂食桌台标注字体颜色***/
	String[] TABLE_LABEL_COLOR = {"-fx-text-fill: rgb(36,197,142);",
		//    青色
		"-fx-text-fill: rgb(36,197,142);",
		//    青色
		"-fx-text-fill: rgb(238,168,78);",
		//     黄色
		"-fx-text-fill: rgb(155,133,255);",
		//      紫色
		"-fx-text-fill: rgb(232,120,139);",
		//    红色
		"-fx-text-fill: rgb(134,161,186);"  //灰色
	};

	/**
	 * Five tag names; none of them equal a MODULE_ value, since eatin, takeout and selftake here
	 * are all lowercase.
	 */
	String[] OFFDUTY_DEFAULT_OPEN = {"subbranch","eatin","takeout","selftake","book"};//交接班左侧默认展开标签

	/**桌台状态值对应显示名字**/
  	String[] TABLE_STATUS = {"错误数据", "闲桌", "点单", "就餐", "申请结账", "已付"};
  	/**
  	 * Unlike the other fields, HOUR is not a compile-time constant, so reading it triggers the
  	 * interface's initialisation. Its elements, like those of every array here, can be assigned by
  	 * any caller, and such a write is then seen by all readers.
  	 */
  	int[] HOUR = createHour();

  	String PRODUCT_DEFAULT_UNIT = "例";
	/**
	 * If joined around a number, these give a call phrase such as 请12号顾客前来就餐. The two FILENAME
	 * keys below are separate texts.
	 */
	String LINEUP_PLEASE_TIPS = "请";
	String LINEUP_CALL_TIPS = "号顾客前来就餐";
	String LINEUP_PLEASE_FILENAME = "lineup_please";
	String LINEUP_TIPS_FILENAME = "lineup_tips";

    /**
     * Display slots run 0 to 3. The name CUSTOMER_DISPLAY_NAME is spelled differently from the
     * CUSTOMER_DIAPLAY_ codes.
     */
    int CUSTOMER_DIAPLAY_AMOUNT = 0;                //金额
    int CUSTOMER_DIAPLAY_CHANGE = 1;                //找零
    int CUSTOMER_DIAPLAY_PRICE = 2;                 //实收
    int CUSTOMER_DIAPLAY_TOTAL = 3;                //应收
    String CUSTOMER_DISPLAY_NAME = "customer_display_name";             //顾客显示器名称key


	/**
	 * Three product states, by position: 0 on sale, 1 sold out, 2 removed.
	 */
	String[] PRODUCT_STATUS = { "在售", "售罄", "下架"};

	String DUAL_PANEL_SCREEN_STAGE_NAME = "dual_panel_state";							//厨房多屏显示窗口名称key
	String DUAL_PANEL_SCREEN_SCENE_NAME = "dual_panel_scene";							//厨房多屏显示场景名称key
	/**
	 * Payment-display codes run 0 to 3.
	 */
	int DUAL_PANEL_SHOW_PAYWAY_WEACHAT = 0;								//厨房多屏显示支付方式为微信
	int DUAL_PANEL_SHOW_PAYWAY_ALIPAY = 1;								//厨房多屏显示支付方式为支付宝
    int DUAL_PANEL_SHOW_WX_PAYWAY_ALIPAY = 2;                         //厨房多屏显示支持微信和支付宝
    int DUAL_PANEL_SHOW_WX_PAYWAY_UNION_ONLINE = 3;                    //厨房多屏显示银联在线收款
    /**
     * 0 queries unhanded shifts and 1 queries handover records.
     */
    int OFF_DUTY_FIND_UN_HANDOVER = 0;             //交接班查询未交接班
    int OFF_DUTY_HANDOVER = 1;                     //交接班记录查询

	/**预约状态常量**/
	String[] BOOK_STATUS = { "待支付", "待接单", "预约成功", "预约失败", "已取消", "已拒绝", "已完成"};
	int BOOK_STATUS_WAIT_PAY = 0;
	int BOOK_STATUS_WAIT_LIST = 1;
	int BOOK_STATUS_SUCCEED = 2;
	int BOOK_STATUS_FAILURE = 3;
	int BOOK_STATUS_CANCEL = 4;
	int BOOK_STATUS_REFUSE = 5;
	int BOOK_STATUS_ARRIVE = 6;
	/**
	 * Online is 1 and offline is 2; 0 is not defined.
	 */
	int BOOK_TYPE_ON_LINE = 1;
	int BOOK_TYPE_OFF_LINE = 2;
    //第三方营业时间类别
    int SUBBRANCH_BUSINESS_TIME_TYPE_BUSINESS = 1;
    int SUBBRANCH_BUSINESS_TIME_TYPE_DELIVERY = 2;
    int SUBBRANCH_BUSINESS_TIME_TYPE_BOOK = 3;
    int SUBBRANCH_BUSINESS_TIME_TYPE_TIME_BUCKET = 4;

	/**集团版，分店信息配置是否使用第三方支付**/
	int IS_USE_ALIPAY_CLOSE = 0;  									//不使用
	int IS_USE_ALIPAY_OPEN = 1;  									//使用支付宝支付

    /**sproltPane**/
    String SPLIT_SORT = "split_sort";

    /**电子秤模块变量**/
    String AUTO_WEIGH_SWITCH = "auto_weigh_switch";
    /**
     * The two COM_NAME keys differ only by the p_ part of their values.
     */
    String ELECTRONIC_SCALE_COM_NAME = "electronic_scale_com_name";
    String ELECTRONIC_SCALE_P_COM_NAME = "electronic_scale_p_com_name";
    String ELECTRONIC_WEIGHT = "electronic_weight";
    String ELECTRONIC_UNIT_PRICE = "electronic_unit_price";
    String ELECTRONIC_TOTAL_PRICE = "electronic_total_price";

  	/**选择员工账号**/
  	String ALL_STAFF_ACCOUNT = "all_staff_account";
  	String PC_STAFF_ACCOUNT = "pc_staff_account";
  	String PHONE_AND_EXTENTION_STAFF_ACCOUNT = "phone_and_extention_staff_accont";

  	/**
  	 * Each display name pairs with the key of the same stem just above, for example
  	 * PC_STAFF_ACCOUNT with PC订单. The third key's value ends in accont.
  	 */
  	String ALL_STAFF_ACCOUNT_NAME = "全部订单";
  	String PC_STAFF_ACCOUNT_NAME = "PC订单";
  	String PHONE_AND_EXTENTION_STAFF_ACCOUNT_NAME = "手机和分机订单";

  	/**
  	 * Credit filters run 0 to 2, with 0 meaning all users.
  	 */
  	int CREDIT_ALL_USER = 0;
  	int CREDIT_AWAIT_DEBT_USER = 1;
  	int CREDIT_NOT_DEBT_USER = 2;

    String BUSINESS_BACKSTAGE_COOKIES = "business_backstage_cookies";


    /**
     * 0 means one cash box and 1 means several.
     */
    int IS_CASH_BOXES_NORMAL = 0;  //一个钱箱
    int IS_CASH_BOXES_MORE = 1;    //多个钱箱

    //待办事项标识
    int ACTION_TAKESELF_CODE_CHECKOUT_ORDER = 1;	//待结账
    int ACTION_TAKESELF_CODE_REFUSE_ORDER = 2;	    //拒绝单
    int ACTION_TAKESELF_CODE_EXTENSION_ORDER = 3;	//自取加菜
    int ACTION_TAKESELF_CODE_ORDER_PRINT_SPIT = 4;	//点单分单打印
    int ACTION_TAKESELF_CODE_PRINT_CHECKOUT = 5;	//结账单打印
    int ACTION_TAKESELF_CODE_CONFIRM_ORDER = 6;	    //确认接单
    int ACTION_TAKESELF_CODE_TAKE_ORDER = 7;	    //取餐

    /**
     * Online coupons are 1 and paper coupons are 2.
     */
    int COUPON_TYPE_ONLINE = 1;//线上优惠券
	int COUPON_TYPE_PAPER = 2;//纸质优惠券
    /**
     * The first two values name the same union type in two spellings, an uppercase short form and
     * a lowercase long one; they are not equal strings.
     */
    String UNION_TYPE_KUAI_QIAN = "KQ";//快钱
    String UNION_TYPE_PHONE_TYPE_QK = "kuaiqian";//快钱
    String UNION_TYPE_KUAI_QIAN_COM = "union_type_kuai_qian_com";//银联类型key

    /**
     * IS_PAY_NO is 0, so a default int reads as unpaid.
     */
    int IS_PAY_NO = 0;//是否支付过
    int IS_PAY_YES = 1;//是否支付过

	String UNION_FROM_TYPE = "pc_server";//银联类型key
	String SCAN_AUTO_ORDER = "scan_auto_order";
	/**
	 * A parallel array to APP_MODULE_KEY, 12 entries each. For example, position 10, 交班, pairs
	 * with offDuty, which equals MODULE_OFF_DUTY.
	 */
	String[] APP_MODULE_ANME = {"堂食","外卖","自取","排队","预约","营销","财务","收款","设置","会员","交班","锁屏"};
	String[] APP_MODULE_KEY = {"eatIn","takeOut","selfTake","queue","appoint","market","finance","collection","setting","member","offDuty","lockScreen"};
	//扫码下单key值
	String[] APP_MODULE_KEY_MS = {"eatIn","finance","setting","member","offDuty","lockScreen"};
	/**
	 * Shopping-cart actions run 0 to 2, with print as 0.
	 */
	int SHOPPING_CART_ACTION_CODE_PRINT = 0;               //直接打印
	int SHOPPING_CART_ACTION_CODE_RECEIVE = 1;             //确认接单
	int SHOPPING_CART_ACTION_CODE_REFUSED = 2;             //拒绝接单
	/**
	 * Each screen key is "s" followed by width, "x" and height; nine sizes in all.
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

	String APP_DES_KEY = "APP_DES_KEY_PLACEHOLDER";

	/**
	 * Operation types run 0 to 2, with normal as 0.
	 */
	int PAY_EAT_OPERATION_TYPE_NORMAL = 0;
	int PAY_EAT_OPERATION_TYPE_METHOD_PROPERTY = 1;
	int PAY_EAT_OPERATION_TYPE_PACKAGE = 2;

	/**拆单设置常量**/
	String SPIT_ORDER_SETTING = "spit_order_setting";
	int SPIT_ORDER_SETTING0 = 0;  //不处理
	int SPIT_ORDER_SETTING1 = 1;  //合并相同单品
	int SPIT_ORDER_SETTING2 = 2;  //优先品类
	int SPIT_ORDER_SETTING3 = 3;  //优先单品
	int SPIT_ORDER_SETTING4 = 4;  //优先接单间隔时间
	int SPIT_ORDER_SETTING5 = 5;  //优先拆单数量
	int SPIT_ORDER_SETTING6 = 6;  //禁止拆分单品

	/**餐单会员特殊标注**/
	int MEMBER_SPECIAL_LEVEL_NORMAL = 0;
	int MEMBER_SPECIAL_LEVEL_BOSS = 1;
	int MEMBER_SPECIAL_LEVEL_BUSINESS = 2;
	int MEMBER_SPECIAL_LEVEL_VIP = 3;

	/**定制分店值**/
	int SUBBRANCH_CUSTOM_STORE_NORMAL = 0;
	int SUBBRANCH_CUSTOM_STORE_GEJIANG = 1;
	int SUBBRANCH_CUSTOM_STORE_CATE_CITY = 2;

	/**卡操作**/
	int CARD_OPERATION_OPEN = 1;
	int CARD_OPERATION_RETURN = 2;
	int CARD_OPERATION_RECHARGE = 3;
	int CARD_OPERATION_RECHARGE_RETURN = 4;

	String CATE_CITY_IS_AUTO_PRINT = "cate_city_is_auto_print";//是否开启自动打印
	String CATE_CITY_PRINTER_ID = "cate_city_printer_id";//打印机

	/**
	 * The three COLLECTION keys and the three QUICK_PAY keys pair up one to one; each pair differs
	 * only by the quick_pay_ part.
	 */
	String COLLECTION_PRINTER_ID = "collection_printer_id";//打印机
	String COLLECTION_IS_AUTO_PRINT = "collection_is_auto_print";//自动打印
	String COLLECTION_PAPER_TYPE = "collection_paper_type";//纸型

	String COLLECTION_QUICK_PAY_PRINTER_ID = "collection_quick_pay_printer_id";//打印机
	String COLLECTION_QUICK_PAY_IS_AUTO_PRINT = "collection_quick_pay_is_auto_print";//自动打印
	String COLLECTION_QUICK_PAY_PAPER_TYPE = "collection_quick_pay_paper_type";//纸型

	/**正则表达式**/
	String PHONE_REGULAR_EXPRESSION ="^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9])|(16[0-9]))\\d{8}$";

	
	/**
	 * Returns a new 24-element array in which each index holds its own number. Positions 1 to 23
	 * are set explicitly, and position 0 keeps Java's int default of 0, so the result satisfies
	 * a[k] == k for k from 0 to 23. As a static interface method, it is implicitly public and is
	 * called through the interface name; implementing classes do not inherit it.
	 */
	static int[] createHour() {
  		int i[] = new int[24];
  		i[1] = 1;
  		i[2] = 2;
  		i[3] = 3;
  		i[4] = 4;
  		i[5] = 5;
  		i[6] = 6;
  		i[7] = 7;
  		i[8] = 8;
  		i[9] = 9;
  		i[10] = 10;
  		i[11] = 11;
  		i[12] = 12;
  		i[13] = 13;
  		i[14] = 14;
  		i[15] = 15;
  		i[16] = 16;
  		i[17] = 17;
  		i[18] = 18;
  		i[19] = 19;
  		i[20] = 20;
  		i[21] = 21;
  		i[22] = 22;
  		i[23] = 23;
  		return i;
    }
}
