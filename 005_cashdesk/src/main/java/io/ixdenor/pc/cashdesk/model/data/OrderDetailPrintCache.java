package io.ixdenor.pc.cashdesk.model.data;

/**
 * 手机端下单、开台、收银、接购物车时随请求带来的打印缓存；收银端目前不读取其内容。
 */
public class OrderDetailPrintCache {

}
