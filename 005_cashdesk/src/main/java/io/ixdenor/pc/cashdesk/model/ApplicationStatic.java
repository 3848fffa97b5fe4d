/*
 * Builds most server endpoints when the class loads, from one host chosen out of the user XML
 * config. The static block comes first in the text, so it runs before the field initialisers below
 * and SERVER_URL already sees the chosen host. INTERNET_SERVER_IP is not final, so the URLs are
 * computed once at load, and later changes to it do not reach them.
 */
package io.ixdenor.pc.cashdesk.model;

import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

/**
 * Callers fill the %s placeholders in order: three each for QUEUE_URL and BIND_QRCODE, and six for
 * PAY_URL. PRINT_URL is the only endpoint that ignores the configured host.
 */
public class ApplicationStatic {
	/**
	 * Starts empty and holds the final host, which may include a port, once the static block has
	 * run.
	 */
	public static String INTERNET_SERVER_IP = "";
	static {
		// The debug flag defaults to false when absent and chooses between the two built-in hosts.
		if(CateXmlConfig.getUserConfig().getBoolean("debug", false)){
			INTERNET_SERVER_IP = "debug-server.example";
		}else{
			INTERNET_SERVER_IP = "server.example";
		}
		// A set server_host (host:port) points every server address at that machine.
		INTERNET_SERVER_IP = CateXmlConfig.getUserConfig().getString("server_host", "").isEmpty() ? INTERNET_SERVER_IP : CateXmlConfig.getUserConfig().getString("server_host", "");
	}
	// 服务器站点
	public static final String SERVER_URL = "http://"+INTERNET_SERVER_IP;
	// 获取access_token
	public static final String GET_ACESSTOKEN = SERVER_URL + "/Server/Base/getAccessToken";
	// 饿了么接单地址
	public static final String CONFIRM_ELEME_ORDER = SERVER_URL + "/Server/ElemeApi/confirmOrder";
	// 饿了么取消订单地址
	public static final String CANCEL_ELEME_ORDER = SERVER_URL + "/Server/ElemeApi/cancelOrder";
	// 获取美团的url地址
	public static final String GET_MT_URL = SERVER_URL + "/Server/MtApi/getUrl";
	// 长链接
	public static final String RUN_MT_HEARTBEAT = SERVER_URL + "/Server/MtApi/heartbeat";
	// 网页更新地址
	public static final String UPDATE_WEB_STRING = SERVER_URL + "/Front/App/update";
	// 上传数据库文件地址
	public static final String UPLOAD_DATABASE_FILE = SERVER_URL + "/Front/App/uploadPadDb";
	// 上传打印的缓存
	public static final String UPLOAD_PRINT_CACHE_FILE = SERVER_URL + "/Front/App/uploadPrint";
	// 叫号请求地址
	public static final String QUEUE_URL = SERVER_URL + "/Mobile/Queue/bindingQrcode/subbranchId/%s/appId/%s/queueId/%s";
	// 获取动态配置数据
	public static final String GET_OEM_DATA = SERVER_URL + "/Front/App/getOemData";
	// 后台登录
	public static final String MANAGER_LOGIN = SERVER_URL + "/ManagerV3/User/login";
	// 图片站点
	public static final String IMAGE_SITE = SERVER_URL + "/Uploads/";
	// 客户端支付地址
	public static final String PAY_URL = SERVER_URL + "/MobileV3/Pay/index?mxAppid=%s&orderId=%s&params=%s_%s_%s_%s";
	// 二维码绑定
	public static final String BIND_QRCODE = SERVER_URL + "/Mobile/Queue/bindingQrcode/subbranchId/%s/appId/%s/queueId/%s";
	// 打印地址
	public static final String PRINT_URL = "http://print.example/Rest/Print/printBill";
	// 获取美团的分店信息
	public static final String QUERY_MEITUAN_POI_INFO = SERVER_URL + "/Server/MtApi/queryPoiInfo";
	// 更新美团的分店信息
	public static final String UPDATE_MEITUAN_POI_STATUS = SERVER_URL + "/Server/MtApi/changePoiStatus";
	//	处理订单
	public static final String MEITUAN_ORDER_DEAL = SERVER_URL + "/Server/MtApi/orderDeal";
	// 处理退单
	public static final String MEITUAN_ORDER_REFUND_DEAL = SERVER_URL + "/Server/MtApi/orderRefundDeal";

}
