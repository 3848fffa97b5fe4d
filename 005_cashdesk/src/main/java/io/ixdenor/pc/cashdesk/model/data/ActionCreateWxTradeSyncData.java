package io.ixdenor.pc.cashdesk.model.data;

/**
 * 微信下单同步列表里的一项；收银端目前不读取其内容。
 */
public class ActionCreateWxTradeSyncData {

}
