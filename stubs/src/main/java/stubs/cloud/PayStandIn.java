package stubs.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the online payment service behind the cloud server (WeChat/Alipay scan pay: action 12,
 * member online recharge 6022). The service is not rebuilt: every pay request is answered unpaid, and the
 * trade fails with that message. Only code among the tests may make a trade paid, by calling
 * {@link #markTradePaid} or {@link #markCodePaid} before the cashdesk asks. Each request is kept as a pay
 * record (table pay_record) for actions 14 and 15.
 */
public class PayStandIn {

    static final String UNPAID = "支付未完成：在线支付服务未收到付款";

    private final Set<Long> paidTrades = ConcurrentHashMap.newKeySet();
    private final Set<String> paidCodes = ConcurrentHashMap.newKeySet();

    /** For tests: the payment service reports this trade paid. */
    public void markTradePaid(long tradeId) {
        paidTrades.add(tradeId);
    }

    /** For tests: the payment service accepts this customer payment code. */
    public void markCodePaid(String authCode) {
        paidCodes.add(authCode);
    }

    boolean isPaid(long tradeId, String authCode) {
        return paidTrades.contains(tradeId) || (authCode != null && paidCodes.contains(authCode));
    }

    private static String text(JSONObject request, String key) {
        return request.getString(key) == null ? "" : request.getString(key);
    }

    /** 12: OnlinePayData {tradeId, orderId, wxPayTotal, authCode, username, payType, moduleKey} -> OnlinePayResultData. */
    JSONObject pay(JSONObject request, ShopData data) {
        long tradeId = request.getLongValue("tradeId");
        boolean paid = isPaid(tradeId, request.getString("authCode"));
        JSONObject subbranch = data.rows("subbranch").isEmpty() ? new JSONObject() : data.rows("subbranch").get(0);
        JSONObject record = new JSONObject();
        record.put("subbranchId", subbranch.getLongValue("id"));
        record.put("orderId", request.getLongValue("orderId"));
        record.put("tradeId", tradeId);
        record.put("payType", text(request, "payType"));
        record.put("payAmount", ShopData.money(request.get("wxPayTotal")));
        record.put("errorCode", paid ? 0 : CloudActions.E_QUIET);
        record.put("tipsStr", paid ? "支付成功" : UNPAID);
        data.put("pay_record", record);
        JSONObject reply = CloudActions.error(paid ? 0 : CloudActions.E_QUIET, record.getString("tipsStr"));
        reply.put("tradeId", tradeId);
        reply.put("orderId", request.getLongValue("orderId"));
        reply.put("payType", record.getString("payType"));
        reply.put("username", text(request, "username"));
        reply.put("moduleKey", text(request, "moduleKey"));
        return reply;
    }

    /** 14: ActionQueryOrderRes {tradeId, payType, username} with the trade's status. */
    JSONObject query(JSONObject request) {
        JSONObject reply = new JSONObject();
        reply.put("tradeId", request.getLongValue("tradeId"));
        reply.put("payType", text(request, "payType"));
        reply.put("username", text(request, "username"));
        reply.put("tradeStatusZh", isPaid(request.getLongValue("tradeId"), null) ? "支付成功" : "未支付");
        return reply;
    }

    /** 15: ActionQueryPayRecord {orderId, payType, moduleKey, username} with recordList, the pay requests of that order. */
    JSONObject records(JSONObject request, ShopData data) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : data.rows("pay_record")) {
            if (record.getLongValue("orderId") == request.getLongValue("orderId")) {
                list.add(record);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("orderId", request.getLongValue("orderId"));
        reply.put("payType", text(request, "payType"));
        reply.put("moduleKey", text(request, "moduleKey"));
        reply.put("username", text(request, "username"));
        reply.put("recordList", list);
        return reply;
    }
}
