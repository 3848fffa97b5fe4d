/*
 * Holds string constants shared across the cash desk program: two icon file names, relative cache
 * directory paths under data/cache, and a long list of lowercase keys for settings, data-loading
 * steps and on-screen text. Nothing here runs; other code reads these values by name, so the
 * interface is the single place where each key or path is spelled. Most values equal their
 * constant name in lowercase, but several do not. Because every value is a compile-time constant,
 * Java copies it into each class that uses it. After editing a value, recompile every class that
 * refers to it, or those classes keep the old string.
 */
package io.ixdenor.pc.cashdesk.model;

/**
 * The interface declares only fields. Java makes each one public, static and final even without
 * the modifiers, so a class can use them by implementing the interface or by writing
 * StringResource.NAME. When searching the project for where a key is used, search by value as well
 * as by name, because some values differ from their constant names. For example, RE_DATABASE_EMPTY
 * holds re_database_name_not_empty, GET_CREDIT_RECORD holds get_market_creadit_record, and
 * DIALOG_TIMEOUT_NOT_OFF_DUTY_MULTI holds a value that ends in _multi_shift.
 */
public interface StringResource {
	
	/**
	 * The value is a bare file name with no directory. Where the file is looked up, and what
	 * happens if it is missing, depends on the code that loads it. Renaming the image means
	 * changing this string too, or the lookup will ask for a file that no longer exists.
	 */
	public final static String DEFAULT_ICON = "default_icon.png";// 通知栏图标
	/**
	 * Also a bare file name, so it follows the same lookup as DEFAULT_ICON. It names a different
	 * image, so each of the two icons can be replaced without affecting the other.
	 */
	public final static String DEFAULT_MINI_ICON = "launcher16_icon.png";// 托盘图标
	
	/**
	 * The trailing underscore lets callers build a key by appending a number. For example,
	 * DB_ERROR_ + 1045 gives db_error_1045, which matches DB_ERROR_1045 below, and appending 0 or
	 * 1049 matches the other two error constants. Any other number yields a key that no constant
	 * in this interface defines, so code that builds keys this way needs text available for every
	 * number it can receive.
	 */
	public final static String DB_ERROR_ = "db_error_"; // 数据库错误键前缀
	
	//data
	public final static String DATA_CACHE_PRINTER 			= "data/cache/print" ;
	/**
	 * Cache paths are relative and use forward slashes. A java.io.File or Path built from them is
	 * resolved against the process working directory, not a fixed install folder. Java on Windows
	 * also accepts forward slashes. Every path starts with data/cache, so they all sit under one
	 * shared root.
	 */
	public final static String DATA_CACHE_DOWNLOAD 			= "data/cache/download" ;
	/**
	 * A separate directory from DATA_CACHE_DOWNLOAD, although both sit directly under data/cache.
	 * Files written through one constant do not land in the other's folder unless the calling code
	 * copies them there.
	 */
	public final static String DATA_CACHE_UPDATE 			= "data/cache/update" ;
	/**
	 * Parent of DATA_CACHE_IMAGE_SHOW. Any code that clears or deletes this directory recursively
	 * also removes the show subfolder and its contents.
	 */
	public final static String DATA_CACHE_IMAGE 			= "data/cache/image" ;
	/**
	 * Parent of DATA_CACHE_MEDIA_TEMP, so the same nesting rule as for images applies: recursive
	 * removal here also takes the temp subfolder with it.
	 */
	public final static String DATA_CACHE_MEDIA 			= "data/cache/media" ;
	/**
	 * Equal to DATA_CACHE_IMAGE + "/show", spelled out as a literal rather than built by
	 * concatenation. Changing DATA_CACHE_IMAGE does not move this folder: update both strings
	 * together to keep it nested under the image cache.
	 */
	public final static String DATA_CACHE_IMAGE_SHOW 		= "data/cache/image/show" ;
	/**
	 * Equal to DATA_CACHE_MEDIA + "/temp", written out in full. As with the image show folder, it
	 * must be edited together with DATA_CACHE_MEDIA, or the temp folder stops being a child of the
	 * media cache.
	 */
	public final static String DATA_CACHE_MEDIA_TEMP 		= "data/cache/media/temp" ;
	
	// 数据库服务器IP
	public final static String SERVER_IP = "server_ip";
	// 数据库服务器端口
	public final static String SERVER_PORT = "server_port";
	// 语言选项
	public final static String LANGUAGE = "language";
	// 第一次进来程序，为true,之后为false
	public final static String IS_FIRST = "is_first";
	// 应用编号
	public final static String APP_ID = "app_id";
	// 应用密码
	public final static String APP_SECRET = "app_secret";
	// 是否获取所有数据
	public final static String GET_DATA = "get_data";
	// 数据库版本
	public final static String DATABASE_VERSION = "database_version";

	// 程序抬头标题
	public final static String APP_TITLE = "app_title";
	
	// 数据库连接成功
	public final static String DB_CONNECT = "db_connect";
	// 数据库连接断开
	public final static String DB_DISCONNECT = "db_disconnect";
	// 数据库连接错误
	public final static String DB_ERROR_0 = "db_error_0";
	// 数据库连接错误
	public final static String DB_ERROR_1045 = "db_error_1045";
	// 数据库名字在数据库不存在
	public final static String DB_ERROR_1049 = "db_error_1049";

	// 数据库连接信息
	public final static String DB_MESSAGE = "db_message";

	// 确认数据库名
	public final static String RE_AGREED = "re_agreed";
	// 数据库名称确认框内容
	public final static String RE_AGREED_MESSAGE = "re_agreed_message";
	// 请输入编码框提示信息
	public final static String RE_PLEASE_CODE = "re_please_code";
	// 请输入用户编码
	public final static String RE_CODE = "re_code";
	// 用户编码不能为空
	public final static String RE_CODE_EMPTY = "re_code_empty";
	// 数据库名不能为空
	public final static String RE_DATABASE_EMPTY = "re_database_name_not_empty";
	// 是否离开文本框
	public final static String RE_IF_LEAVE = "re_if_leave";

	// 提示
	public final static String PROMPT = "prompt";
	// 确定
	public final static String CONFIRM = "confirm";
	// 取消
	public final static String CANCEL = "cancel";
	// 下一步
	public final static String GO2NEXT = "go2next";
	// 确定要退出吗？
	public final static String IF_EXIT = "if_exit";

	// 数据页面 获取门店详细信息
	public final static String GET_SUBBRANCH = "get_subbranch";
	// 数据页面 获取门店设置
	public final static String GET_SUBBRANCH_SETTING = "get_subbranch_setting";
	// 数据页面 获取门店模板
	public final static String GET_SUBBRANCH_MODULES = "get_subbranch_modules";
	// 数据页面 获取门店楼层
	public final static String GET_SUBBRANCH_FLOOR = "get_subbranch_floor";
	// 数据页面 获取门店桌台
	public final static String GET_SUBBRANCH_TABLE = "get_subbranch_table";
	// 数据页面 获取门店钱箱
	public final static String GET_SUBBRANCH_CASHBOX = "get_subbranch_cashbox";
	// 数据页面 获取会员信息
	public final static String GET_MEMBER_INFO = "get_member_info";
	// 数据页面 获取会员等级
	public final static String GET_MEMBER_LEVEL = "get_member_level";
	// 数据页面 获取钱包使用记录
	public final static String GET_MEMBER_WALLET_RECORD = "get_member_wallet_record";
	// 数据页面 获取会员充值设置
	public final static String GET_MEMBER_RECHARGE_SETTING = "get_member_recharge_setting";
	// 数据页面 获取会员地址
	public final static String GET_MEMBER_ADDRESS = "get_member_address";
	// 数据页面 获取支付方式
	public final static String GET_PAY_METHOD = "get_pay_method";
	// 数据页面 获取可选的取消原因选项
	public final static String GET_DICT_REASON = "get_dict_reason";
	// 数据页面 获取买家数
	public final static String GET_BUYER_LIST = "get_buyer_list";
	// 数据页面 获取通知
	public final static String GET_NOTIFY_LIST = "get_notify_list";
	// 数据页面 获取公告
	public final static String GET_NOTICE_DATA = "get_notice_data";
	// 数据页面 获取当前桌台排队设置
	public final static String GET_QUEUE_SETTING = "get_queue_setting";
	// 数据页面 获取可排队桌台信息
	public final static String GET_QUEUE_TABLE = "get_queue_table";
	// 数据页面 获取登陆记录详情
	public final static String GET_WORK_RECORD_DETAIL = "get_work_record_detail";
	// 数据页面 获取排队信息
	public final static String GET_QUEUE_ORDER = "get_queue_order";
	// 数据页面 获取Make
	public final static String GET_PRODUCT_MAKE = "get_product_make";
	// 数据页面 获取商品项目
	public final static String GET_PRODUCT_CATEGORY = "get_product_category";
	// 数据页面 获取菜品
	public final static String GET_PRODUCT_DATA = "get_product_data";
	// 数据页面 获取Method
	public final static String GET_PRODUCT_METHOD = "get_product_method";
	// 数据页面 获取店员账号
	public final static String GET_STAFF_ACCOUNT = "get_staff_account";
	// 数据页面 获取登陆记录
	public final static String GET_WORK_RECORD = "get_work_record";
	// 数据页面 获取工作时间
	public final static String GET_WORK_TIME = "get_work_time";
	// 数据页面 获取订单的时间部分
	public final static String GET_ORDER_TIME = "get_order_time";
	// 数据页面 获取订单信息
	public final static String GET_ORDER_INFO = "get_order_info";
	// 数据页面 获取订单地址
	public final static String GET_ORDER_ADDRESS = "get_order_address";
	// 数据页面 获取订单详情
	public final static String GET_ORDER_DETAIL = "get_order_detail";
	// 数据页面 获取订单菜品属性
	public final static String GET_ORDER_DETAIL_PROPERTY = "get_order_detail_property";
	// 数据页面 获取订单菜品做法
	public final static String GET_ORDER_DETAIL_METHOD = "get_order_detail_method";
	// 数据页面 获取订单支付记录
	public final static String GET_ORDER_TRADE = "get_order_trade";
	// 数据页面 获取订单支付记录详情
	public final static String GET_ORDER_TRADE_DETAIL = "get_order_trade_detail";
	// 数据页面 获取订单退款记录
	public final static String GET_ORDER_REFUND = "get_order_refund";
	// 数据页面 获取打印机列表
	public final static String GET_PRINTER_LIST = "get_printer_list";
	// 数据页面 获取打印机模板
	public final static String GET_PRINTER_TEMPLATE = "get_printer_template";
	// 数据页面 获取打印机开关
	public final static String GET_PRINTER_SWITCH = "get_printer_switch";
	// 数据页面 获取打印机设置
	public final static String GET_PRINTER_SETTTING = "get_printer_settting";
	// 数据页面 获取秒杀活动期间
	public final static String GET_MARKET_SECOND_KILL_ACTIVITY = "get_market_second_kill_activity";
	// 数据页面 获取秒杀商品
	public final static String GET_MARKET_SECOND_KILL_PRODUCT = "get_market_second_kill_product";
	// 数据页面 优免促销
	public final static String GET_MARKET_DISCOUNT = "get_market_discount";
	// 数据页面 时段价
	public final static String GET_PRODUCT_PRICE = "get_product_price";
	// 数据页面 可预定的桌台类型
	public final static String GET_BOOK_TABLE_TYPE = "get_book_table_type";
	// 数据页面 预定信息
	public final static String GET_BOOK_RECORD = "get_book_record";
	// 数据页面 预定设置
	public final static String GET_BOOK_SETTING = "get_book_setting";
	// 数据页面 围栏营业时间
	public final static String GET_SUBBRANCH_BUSINESS_TIME = "get_subbranch_business_time";
	// 数据页面 挂账记录
	public final static String GET_CREDIT_RECORD = "get_market_creadit_record";
	// 数据页面 挂账用户
	public final static String GET_CREDIT_USER = "get_market_creadit_user";
	// 数据页面 清台记录
	public final static String GET_SUBBRANCH_CLEAR_TABLE_RECORD = "get_subbranch_clear_table_record";
	// 数据页面 统一支付记录
	public final static String GET_LOG_UNION_RECORD = "get_log_union_record";
	// 数据页面 获取抽奖活动期间
	public final static String GET_MARKET_LUCKY_DRAW_ACTIVITY = "get_market_lucky_draw_activity";
	// 数据页面 获取抽奖商品
	public final static String GET_MARKET_LUCKY_DRAW_PRODUCT = "get_market_lucky_draw_product";
	// 数据页面 获得限定条件时段优免促销设置
	public final static String GET_PRODUCT_PRICE_CONDITION = "get_product_price_condition";
	// 数据页面 获得限定条件时段优免促销规则明细
	public final static String GET_PRODUCT_PRICE_SETTING = "get_product_price_setting";
	// 数据页面 会员积分规则
	public final static String GET_MEMBER_POINT_RULE = "get_member_point_rule";
	// 数据页面 会员积分记录
	public final static String GET_MEMBER_POINT_LOG = "get_member_point_log";
	// 数据页面 获得认证记录
	public final static String GET_LOG_CONFIRM_PAY_RECORD = "get_log_confirm_pay_record";
	// 数据页面 卡券记录
	public final static String GET_COUPON_LOG = "get_coupon_log";
	// 数据页面 卡券
	public final static String GET_COUPON = "get_coupon";
	// 数据页面 收银机设置
	public final static String GET_SUBBRANCH_MACHINE_SETTING = "get_subbranch_machine_setting";
	// 数据页面 推广机打印参数设置
	public final static String GET_EXTENTION_PRINT_SETTING = "get_extention_print_setting";
	// 数据页获取活动期间记录
	public final static String GET_MARKET_LUCKY_DRAW_RECORD = "get_market_lucky_draw_record";
	// 数据页获取活动期间记录--秒杀
	public final static String GET_MARKET_SECOND_KILL_RECORD = "get_market_second_kill_record";
	// 数据页-获取餐饮收银机参数设置
	public final static String GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING = "get_eat_subbranch_cash_register_setting";
	// 数据页-获得订单和支付记录
	public final static String GET_ORDER_AND_TRADE = "get_order_and_trade";

	// 提示文本--打印机端口占用
	public final static String BUTTON_PRINTER_STATUS = "button_printer_status";
	// 提示文本--打印当日历史缓存数
	public final static String BUTTON_PRINTER_CACHE = "button_printer_cache";
	// 实时出单--台位
	public final static String LABEL_CHECKRD_NUM = "label_checkrd_num";
	// 菜品售卖状态--开售
	public final static String BUTTON_SALEING = "button_saleing";
	// 菜品售卖状态--售罄
	public final static String BUTTON_SOLD_OUT = "button_sold_out";
	// 菜品售卖状态--停售
	public final static String BUTTON_SHELVES = "button_shelves";
	// 菜品详情--优免
	public final static String LABEL_FOOD_FAVORABLE = "label_food_favorable";
	// 菜品详情--原价
	public final static String LABEL_FOOD_ORIGINAL_PRICE = "label_food_original_price";
	// 菜品详情--折扣
	public final static String LABEL_FOOD_DISCOUNT = "label_food_discount";
	// 菜品详情--单价
	public final static String LABEL_FOOD_PRICE = "label_food_price";
	// 菜品详情--请选择菜品
	public final static String DIALOG_SELECT_PRODUECT = "dialog_select_produect";
	// 菜品详情--菜品折扣不能低于最小折扣
	public final static String DIALOG_EXCEED_MIN_DISCOUNT = "dialog_exceed_min_discount";
	// 菜品详情--菜品折扣不能大于最大折扣
	public final static String DIALOG_EXCEED_MAX_DISCOUNT = "dialog_exceed_max_discount";

	// 打印管理--商户所有缓存
	public final static String PRINTER_CACHE_ALL = "printer_cache_all";
	// 打印管理--商户已打印缓存
	public final static String PRINTER_CACHE_PRINTED = "printer_cache_printed";
	// 打印管理--商户未打印缓存
	public final static String PRINTER_CACHE_UNPRINTED = "printer_cache_unprinted";

	// PAD叫号--查询标签
	public final static String LABELFILED_QUEUE_QUERY_NO = "labelfiled_queue_query_no";
	// PAD叫号--查询标签
	public final static String LABELFILED_QUEUE_QUERY_PHONE_NUM = "labelfiled_queue_query_phone_num";
	// 排队管理--排队号码
	public final static String LABEL_LINEUP_SUMMARY_LINEUPING = "label_lineup_summary_lineuping";
	// 排队管理--订单入座
	public final static String LABEL_LINEUP_SUMMARY_DINING = "label_lineup_summary_dining";
	// 排队管理--订单作废
	public final static String LABEL_LINEUP_SUMMARY_INVALID = "label_lineup_summary_invalid";
	// 排队取号--请选择信息
	public final static String DIALOG_SELECT_NULL = "dialog_select_null";
	// 排队取号--取号失败
	public final static String DIALOG_TAKE_NO_SUCCEED = "dialog_take_no_succeed";
	// 排队取号--所有会员
	public final static String LABEL_ALL_MEMBER = "label_all_member";
	// 排队取号--查询结果为空
	public final static String DIALOG_RESULT_NULL = "dialog_result_null";
	// 排队取号--激活
	public final static String LABEL_ACTIVATION = "label_activation";
	// 排队取号--未激活
	public final static String LABEL_UNACTIVATION = "label_unactivation";
	// 排队取号--删除成功
	public final static String DIALOG_DEL_SUCCEED = "dialog_del_succeed";
	// 会员中心--卡号
	public final static String TEXTFIELD_MEMBERS_QUERY_NO = "textfield_members_query_no";
	// 会员中心--手机号
	public final static String LABEL_FIELD_QUEUE_PHONE_NUM = "label_field_queue_phone_num";
	// 会员日志--门店充值--现金支付
	public final static String TOP_UP_CASH_PAY = "top_up_cash_pay";
	// 会员日志--门店充值--银联支付
	public final static String TOP_UP_UNIONPAY_PAY = "top_up_unionpay_pay";
	// 会员充值--请输入会员卡或刷卡查询
	public final static String DIALOG_PLEASE_INPUT_MEMBER_NUMBER = "dialog_please_input_member_number";
	// 会员充值--不可提交
	public final static String DIALOG_CANT_COMMIT = "dialog_cant_commit";
	// 会员充值--会员卡不存在
	public final static String DIALOG_MEMBER_NUMBER_INEXISTENCE = "dialog_member_number_inexistence";
	// 会员充值--该卡已使用
	public final static String LABEL_CARD_USED = "label_card_used";
	// 会员充值--刷卡成功
	public final static String LABEL_CARD_READ_SUCCEED = "label_card_read_succeed";
	// 会员充值--在读卡前请把光标放在会员卡号上
	public final static String LABEL_BEFORE_SWIPING_CARD = "label_before_swiping_card";
	// 会员充值--在读卡前请把光标放在会员卡号上
	public final static String DIALOG_BEFORE_READ_CARD = "dialog_before_read_card";
	// 会员充值--手机号码格式错误
	public final static String DIALOG_PHONE_ILLEGAL = "dialog_phone_illegal";
	// 会员充值--支付密码不能为空
	public final static String DIALOG_PAY_PWD_NOT_NULL = "dialog_pay_pwd_not_null";
	// 会员中心--会员卡号
	public final static String COMBOBOX_MUNBER_QUERY = "combobox_munber_query";
	// 会员中心--手机号码
	public final static String COMBOBOX_PHONE_QUERY = "combobox_phone_query";
	// 会员中心--刷卡查询
	public final static String COMBOBOX_SWIPING_CARD_QUERY = "combobox_swiping_card_query";
	// 会员中心--默认输入手机号码
	public final static String PROMPT_TEXT_INPUT_PHONE = "prompt_text_input_phone";
	// 会员中心--查询值不能为空
	public final static String DIALOG_QUERY_VALUE_NOT_NULL = "dialog_query_value_not_null";
	// 会员中心--查询信息不存在请重新输入
	public final static String DIALOG_RESULT_INEXISTENCE_INPUT_AGAIN = "dialog_result_inexistence_input_again";
	// 支付页--使用会员支付
	public final static String DIALOG_UES_MEMBER_PAY = "dialog_ues_member_pay";
	// 支付页--余额不足
	public final static String DIALOG_NOT_SUFFICIENT_FUNDS = "dialog_not_sufficient_funds";
	// 支付页--支付密码错误
	public final static String DIALOG_PAY_PWD_ERROR = "dialog_pay_pwd_error";
	// 更新自助机信息--正在传入信息
	public final static String DIALOG_ENTERING_MEMBER_INFO = "dialog_entering_member_info";
	// 自助会员中心-会员卡不存在
	public final static String DIALOG_MEMBER_CARD_INEXISTENCE = "dialog_member_card_inexistence";
	// PAD叫号-需输入人数
	public final static String DIALOG_INPUT_PEOPLE_COUNT = "dialog_input_people_count";
	// 注册界面-网络异常，稍后更新注册数据
	public final static String DIALOG_NOT_NETWORK_PASS_UPDATE = "dialog_not_network_pass_update";
	// 注册界面-没找到该用户信息
	public final static String DIALOG_NOT_FOUND_MEMBER_INFO = "dialog_not_found_member_info";
	// 注册界面-请输入完整的信息，然后点击注册
	public final static String DIALOG_INPUT_COMPLETION_INFO = "dialog_input_completion_info";
	// 注册界面-手机号输入格式错误
	public final static String DIALOG_PHONE_FORMAT_ERROR = "dialog_phone_format_error";
	// 注册界面-男
	public final static String LABEL_MALE = "label_male";
	// 注册界面-女
	public final static String LABEL_FEMALE = "label_female";
	// 提示密码不能为空
	public final static String DIALOG_PWD_NOT_NULL = "dialog_pwd_not_null";
	// 退出离线下班
	public final static String DIALOG_CONSTRAINT_OFFLINE = "dialog_constraint_offline";
	// 存在双班次情况，下班中断
	public final static String DIALOG_TIMEOUT_NOT_OFF_DUTY_MULTI = "dialog_timeout_not_off_duty_multi_shift";
	// 断网超时，不能下班
	public final static String DIALOG_TIMEOUT_NOT_OFF_DUTY = "dialog_timeout_not_off_duty";
	// 密码错误
	public final static String DIALOG_PWD_ERROR = "dialog_pwd_error";
	// 服务器连接失败
	public final static String DIALOG_SERVER_LINK_FAIL = "dialog_server_link_fail";

	// 遥控开/关--关
	public final static String TB_SWITCH_CLOSE = "tb_switch_close";
	// 遥控开/关--开
	public final static String TB_SWITCH_OPEN = "tb_switch_open";
	// 遥控开/关--未开启
	public final static String TB_SWITCH_NOT_OPEN = "tb_switch_not_open";
	// 遥控开/关--暂未支持
	public final static String TB_SWITCH_DISABLED = "tb_switch_disabled";
	// 默认模式--功能开启
	public final static String TB_SWITCH_DEFAULT_OPEN = "tb_switch_default_open";
	// 暂时不支持的模式
	public final static String DIALOG_NONSUPPORT_TABLE_MODEL = "dialog_nonsupport_table_model";
	// 餐饮单独打带有电话模板
	public final static String PHONE_CONTINUE_ORDER = "phone_continue_order";
	// 餐饮单独打带有电话模板
	public final static String PHONE_CASHIER = "phone_cashier";
	// 未结账地址切换模板
	public final static String UNSETTLED_ACCOUNT_PRINT_MODEL = "unsettled_account_print_model";
	// 缺货异常提醒
	public final static String DIALOG_CURRENT_FOOD_COUNT_ZERO = "dialog_current_food_count_zero";
	
	
	// 公共--是
	public final static String YES = "yes";
	// 公共--否
	public final static String NO = "no";
	// 堂食
	public final static String EAT_IN_CONSUMPTION = "eat_in_consumption";
	// 外卖
	public final static String TAKE_OUT_CONSUMPTION = "take_out_consumption";
	// 预定
	public final static String SUBSCRIBE_CONSUMPTION = "subscribe_consumption";
	// 排队
	public final static String LINEUP_CONSUMPTION = "lineup_consumption";
	//提示需要退款        
	public final static String REFUND_CONSUMPTION = "refund_consumption";

	//订单详情--新订单
	public final static String LABEL_NEW_ORDER = "label_new_order";
	//订单详情--已读
	public final static String TOGGLEBUTTON_READED = "togglebutton_readed";
	//订单详情--未读
	public final static String TOGGLEBUTTON_UNREADED = "togglebutton_unreaded";
	//订单详情--未处理
	public final static String LABEL_UNTREATED = "label_untreated";
	
	// 遥控拉取数据--更新本地数据
	public final static String BUTTON_PULL_DATA = "button_pull_data";
	
	// 遥控拉取数据--未开启
	public final static String BUTTON_NOT_OPEN = "button_not_open";
	
	
	// 结账界面-输入折扣不符合要求范围
	public final static String DIALOG_INPUT_DISCOUNT_ERROR = "dialog_input_discount_error";
	// 结账界面-没有墨零权限
	public final static String DIALOG_MOLING_PERMISSION_DENIED = "dialog_moling_permission_denied";
	// 结账界面-完善问题订单
	public final static String DIALOG_PERFECTING_OUT_OF_RUN = "dialog_perfecting_out_of_run";
	// 结账界面-请选择免单原因
	public final static String DIALOG_CHOICE_FREE_ORDER_REASON = "dialog_choice_free_order_reason";
	// 结账界面-输入应收金额有误
	public final static String DIALOG_INPUT_AMOUNT_RECEIVABLE_ERROR = "dialog_input_amount_receivable_error";
	
	
	
	// 订单详情界面--会员卡余额
	public final static String MEMBER_CARD_BALANCE = "member_card_balance";
	// 订单详情界面--全额退款
	public final static String COMFIRM_REFUND = "comfirm_refund";
	// 订单详情界面--取消退款
	public final static String CANCEL_REFUND = "cancel_refund";
	// 订单详情界面--确认接单
	public final static String COMFIRM_ORDER_RECEIVING = "comfirm_order_receiving";
	// 订单详情界面--拒绝接单
	public final static String DECLINE_ORDER_RECEIVING = "decline_order_receiving";
	// 订单详情界面--打印订单
	public final static String BTN_PRINT_ORDER = "btn_print_order";
	// 订单详情界面--取消订单
	public final static String BTN_CANCEL_ORDER = "btn_cancel_order";
	// 订单详情界面--开始配送
	public final static String BTN_START_DELIVERY = "btn_start_delivery";
	// 订单详情界面--成交
	public final static String BTN_CLOSE_THE_DEAL = "btn_close_the_deal";
	// 订单详情界面--取消订单----微信提示
	public final static String TIPS_CANCEL_ORDER_WX = "tips_cancel_order_wx";
	// 订单详情界面--取消订单----普通提示
	public final static String TIPS_CANCEL_ORDER_NORMAL = "tips_cancel_order_normal";
	
	
	// 下班与交班管理--您已经下班
	public final static String DIALOG_ALREADY_OFF_DUTY = "dialog_already_off_duty";
	// 下班与交班管理--不能下班
	public final static String DIALOG_CAN_NOT_OFF_DUTY = "dialog_can_not_off_duty";
	// 下班与交班管理--存在未处理的自取订单
	public final static String DIALOG_HAVE_TAKESEKF = "dialog_have_takesekf";
	// 下班与交班管理--存在未处理的堂食订单
	public final static String DIALOG_HAVE_EATIN = "dialog_have_eatin";
	// 下班与交班管理--全部未处理完成
	public final static String DIALOG_ALERM_OFF_DUTY = "dialog_alerm_off_duty";
	
	// 其它--正常
	public final static String LABEL_NORMAL = "label_normal";
	// 其它--断开
	public final static String LABEL_DISCONNECT = "label_disconnect";
	
	
	// 顶部标题--订单详情
	public final static String ORDER_SEARCH = "order_search";
	// 顶部标题--订单详情--请输入订单号
	public final static String MEESAGE_INPUT_ORDER_NO = "meesage_input_order_no";
	// 支付页-未结账
	public final static String LABEL_NOT_CHECK_OUT = "label_not_check_out";
	// 支付页-转台或换点解楼层
	public final static String DIALOG_NOT_TURN_TABLE = "dialog_not_turn_table";
	// 支付页-存在未结账订单
	public final static String DIALOG_ORDER_NOT_CHECK_OUT = "dialog_order_not_check_out";
	// 支付页-未结账没有墨零结账权限
	public final static String DIALOG_NOT_CHECK_OUT_PERMISSION = "dialog_not_check_out_permission";
	// 支付页-不可反结账
	public final static String DIALOG_CANT_ANTI_CHECK_OUT = "dialog_cant_anti_check_out";
	
	// 订单详情界面--拒绝接单----微信提示
	public final static String TIPS_DECLINE_ORDER_WX = "tips_decline_order_wx";
	// 订单详情界面--取消订单提示
	public final static String TIPS_CANCEL_ORDER = "tips_cancel_order";

	//按钮文本--处理
	public final static String BUTTON_NOTICE_PROCESSED = "button_notice_processed";

	//按钮文本--未处理
	public final static String BUTTON_NOTICE_UNTREATED = "button_notice_untreated";

}
