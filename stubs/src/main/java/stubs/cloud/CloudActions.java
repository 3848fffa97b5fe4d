package stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the cloud server's request handling: what each action the cashdesk sends
 * (core/socket/ClientMessageReader4Internet, CateBaseTable, model/SocketAction4Internet) gets back.
 * Registration 1001, login 3, heartbeats 1/2, logout 4 and time 13 are open; everything else needs a login.
 * Pulls answer {listKey: rows after the id asked for, isMore}; uploads store the rows and answer
 * {uploadResultList: [{id, isUpload: 1}]}; 4001-4999 frames from the cashdesk are sync acknowledgements.
 */
class CloudActions {

    /** Shown by the cashdesk, which then stops handling the reply. */
    static final int E_STOP = 1;
    /** Answered before a login: the cashdesk drops the reply silently. */
    static final int E_NOT_LOGGED_IN = 40006;
    /** Refused registration code. */
    static final int E_REGISTER = 40004;
    /** Wrong appId/appSecret: shown by the cashdesk, which stops handling the reply. */
    static final int E_LOGIN = 40014;
    /** A refusal whose errMsg the cashdesk's own handler shows. */
    static final int E_QUIET = 40020;

    static final int PAGE = 50;

    /** Pull action -> {table, listKey}; the key is the table's camel-case name + "List" unless given. */
    static final Map<Integer, String[]> PULLS = pulls(
            "1003 subbranch subbranchInfo,1004 subbranch_setting subbranchSetting,1005 app_module,"
            + "1006 subbranch_floor floorList,1007 subbranch_table tableList,1008 product_make,1009 product_category,"
            + "1010 product,1013 product_method,1014 order_time,1016 printer_device,1017 printer_template,"
            + "1018 printer_switch,1019 printer_setting,1020 pay_model,1021 dict_reason,1022 buyer_record,1023 notify,"
            + "1024 member_info,1025 member_address,1026 order_info,1027 order_detail,1028 order_detail_property,"
            + "1029 order_detail_method,1030 order_address,1031 order_trade,1032 order_trade_detail,"
            + "1033 staff_account,1035 work_record,1036 subbranch_cashbox cashboxList,1037 order_refund,"
            + "1038 work_duty_time,1039 member_level,1040 member_wallet_record,1041 member_recharge_setting,"
            + "1042 queue_setting,1043 queue_table,1044 queue_order,1045 app_notice,1047 work_record_detail,"
            + "1048 market_second_kill_activity,1049 market_second_kill_product,1050 market_second_kill_record,"
            + "1051 market_lucky_draw_activity,1052 market_lucky_draw_product,1053 market_lucky_draw_record,"
            + "1054 eat_subbranch_cash_register_setting subbranchCashRegisterSettingList,1055 product_price,"
            + "1056 market_discount,1057 book_table_type,1058 book_record,1059 book_setting,"
            + "1060 subbranch_business_time,1061 creditRecord,1062 creditUser,1063 subbranch_table_clear_record,"
            + "1064 union_record,1065 member_point_rule,1066 member_point_log,1067 log_confirm_pay_record,"
            + "1068 coupon_log,1069 coupon,1070 product_price_condition,1071 product_price_setting,"
            + "1072 subbranch_machine_setting,1073 extention_print_setting");

    /** Upload action -> table (database/table/*Table's actionServer). */
    static final Map<Integer, String> UPLOADS = invert(codes(
            "10 app_exception,2001 order_info,2002 order_detail,2003 order_detail_method,2004 order_detail_property,"
            + "2005 order_trade,2006 order_trade_detail,2007 subbranch_table,2008 work_record,2009 product,"
            + "2010 buyer_record,2011 order_refund,2012 work_duty_time,2013 member_wallet_record,2014 member_info,"
            + "2015 subbranch_cashbox,2016 subbranch_setting,2017 queue_order,2018 app_notice,2019 order_receipt,"
            + "2020 work_record_detail,2021 printer_device,2022 market_second_kill_record,"
            + "2023 market_second_kill_product,2024 market_lucky_draw_record,2025 book_record,2026 creditRecord,"
            + "2027 creditUser,2028 subbranch_table_clear_record,2029 union_record,2030 member_point_log,"
            + "2031 log_confirm_pay_record,2032 coupon_log,2033 shopping_cart,2035 extention_print_setting,"
            + "2036 staff_authorization_records"));

    private final CloudServer server;
    private final ShopData data;
    private final Members members;

    CloudActions(CloudServer server) {
        this.server = server;
        this.data = server.getData();
        this.members = new Members(data, server.getPay());
    }

    static Map<String, Integer> codes(String list) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String entry : list.split(",")) {
            String[] parts = entry.trim().split(" ");
            map.put(parts[1], Integer.valueOf(parts[0]));
        }
        return map;
    }

    private static Map<Integer, String> invert(Map<String, Integer> map) {
        Map<Integer, String> inverted = new HashMap<>();
        map.forEach((table, action) -> inverted.put(action, table));
        return inverted;
    }

    private static Map<Integer, String[]> pulls(String list) {
        Map<Integer, String[]> map = new HashMap<>();
        for (String entry : list.split(",")) {
            String[] parts = entry.trim().split(" ");
            map.put(Integer.valueOf(parts[0]), new String[]{parts[1], parts.length > 2 ? parts[2] : listKey(parts[1])});
        }
        return map;
    }

    static String listKey(String table) {
        StringBuilder key = new StringBuilder();
        boolean upper = false;
        for (char c : table.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                key.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return key.append("List").toString();
    }

    static JSONObject error(int code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("errCode", code);
        reply.put("errMsg", message);
        return reply;
    }

    static JSONObject ok(String message) {
        return error(0, message);
    }

    /** The reply to one request, or null when none is sent. */
    JSONObject handle(CloudServer.Session session, int action, JSONObject request) {
        switch (action) {
            case 1:
                return null;
            case 2:
                return request;
            case 3:
                return login(session, request);
            case 4:
                session.loggedIn = false;
                return null;
            case 13:
                JSONObject time = new JSONObject();
                time.put("timestamp", System.currentTimeMillis() / 1000);
                return time;
            case 1001:
                return register(request);
            default:
                break;
        }
        if (!session.loggedIn) {
            return error(E_NOT_LOGGED_IN, "未登录");
        }
        if (PULLS.containsKey(action)) {
            String[] pull = PULLS.get(action);
            return page(pull[0], pull[1], request.getLongValue("id"));
        }
        if (UPLOADS.containsKey(action)) {
            return upload(UPLOADS.get(action), request.getJSONArray("uploadDataList"));
        }
        if (action > 4000 && action < 5000) {
            server.acknowledge(request);
            return null;
        }
        if (action > 6001 && action < 7000) {
            return members.handle(action, request);
        }
        switch (action) {
            case 6001:
                return orders(request);
            case 17:
                return lastOrder();
            case 11:
                JSONObject refund = new JSONObject();
                refund.put("order", data.find("order_info", request.getLongValue("orderId")));
                refund.put("refundList", new JSONArray());
                return refund;
            case 12:
                return server.getPay().pay(request, data);
            case 14:
                return server.getPay().query(request);
            case 15:
                return server.getPay().records(request, data);
            case 18:
                JSONObject oem = new JSONObject();
                oem.put("oemItem", new JSONArray());
                return oem;
            case 7001:
                return ok("");
            default:
                return null;
        }
    }

    private JSONObject register(JSONObject request) {
        String code = request.getString("registerCode");
        JSONObject setting = code == null || code.trim().isEmpty() ? null
                : data.findBy("subbranch_setting", "registerCode", code.trim());
        if (setting == null) {
            return error(E_REGISTER, "注册码无效");
        }
        JSONObject reply = ok("注册成功");
        reply.put("appId", setting.getString("appid"));
        reply.put("appSecret", setting.getString("appSecret"));
        return reply;
    }

    private JSONObject login(CloudServer.Session session, JSONObject request) {
        String appId = request.getString("appId");
        JSONObject setting = appId == null ? null : data.findBy("subbranch_setting", "appid", appId);
        if (setting == null || !setting.getString("appSecret").equals(request.getString("appSecret"))) {
            session.loggedIn = false;
            return error(E_LOGIN, "appId或appSecret错误，请重新激活");
        }
        session.loggedIn = true;
        session.deviceUuid = request.getString("deviceUuid");
        return ok("登录成功");
    }

    private JSONObject page(String table, String key, long afterId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : data.rows(table)) {
            if (row.getLongValue("id") > afterId) {
                rows.add(row);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put(key, rows.subList(0, Math.min(PAGE, rows.size())));
        reply.put("isMore", rows.size() > PAGE);
        return reply;
    }

    private JSONObject upload(String table, JSONArray rows) {
        JSONArray results = new JSONArray();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if ("member_point_log".equals(table) && data.find(table, row.getLongValue("id")) == null) {
                members.addPoints(row.getLongValue("memberId"), row.getIntValue("point"));
            }
            data.put(table, row);
            JSONObject result = new JSONObject();
            result.put("id", row.getLongValue("id"));
            result.put("isUpload", 1);
            results.add(result);
        }
        JSONObject reply = new JSONObject();
        reply.put("uploadResultList", results);
        return reply;
    }

    /** 6001: orders created between startTime and endTime, after the id asked for, with their details and trades. */
    private JSONObject orders(JSONObject request) {
        long afterId = request.getLongValue("id");
        String start = request.getString("startTime") == null ? "" : request.getString("startTime");
        String end = request.getString("endTime") == null ? "9999" : request.getString("endTime");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject order : data.rows("order_info")) {
            String created = order.getString("createTime");
            if (order.getLongValue("id") > afterId && created.compareTo(start) >= 0 && created.compareTo(end) <= 0) {
                found.add(order);
            }
        }
        List<JSONObject> page = found.subList(0, Math.min(PAGE, found.size()));
        JSONArray pages = new JSONArray();
        if (!page.isEmpty()) {
            Set<Long> orderIds = new HashSet<>();
            Set<Long> tradeIds = new HashSet<>();
            for (JSONObject order : page) {
                orderIds.add(order.getLong("id"));
                tradeIds.add(order.getLong("tradeId"));
            }
            JSONObject orderData = new JSONObject();
            orderData.put("order", page);
            orderData.put("orderDetail", rowsWith("order_detail", "orderId", orderIds));
            orderData.put("orderTrade", rowsWith("order_trade", "id", tradeIds));
            orderData.put("orderCashDetail", rowsWith("order_trade_detail", "tradeId", tradeIds));
            pages.add(orderData);
        }
        JSONObject reply = new JSONObject();
        reply.put("orderData", pages);
        reply.put("isMore", found.size() > PAGE);
        return reply;
    }

    private List<JSONObject> rowsWith(String table, String field, Set<Long> values) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : data.rows(table)) {
            if (values.contains(row.getLong(field))) {
                list.add(row);
            }
        }
        return list;
    }

    private JSONObject first(String table, String field, long value) {
        List<JSONObject> rows = rowsWith(table, field, java.util.Collections.singleton(value));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** 17: the newest order with (one of each of) its related rows. */
    private JSONObject lastOrder() {
        List<JSONObject> orders = data.rows("order_info");
        JSONObject reply = new JSONObject();
        if (orders.isEmpty()) {
            return reply;
        }
        JSONObject order = orders.get(orders.size() - 1);
        JSONObject detail = first("order_detail", "orderId", order.getLongValue("id"));
        reply.put("order", order);
        reply.put("orderDetail", detail);
        reply.put("orderAddress", first("order_address", "orderId", order.getLongValue("id")));
        if (detail != null) {
            reply.put("orderDetailMethod", first("order_detail_method", "orderDetailId", detail.getLongValue("id")));
            reply.put("orderDetailProperty", first("order_detail_property", "orderDetailId", detail.getLongValue("id")));
        }
        reply.put("orderTrade", data.find("order_trade", order.getLongValue("tradeId")));
        reply.put("orderCashDetail", first("order_trade_detail", "tradeId", order.getLongValue("tradeId")));
        return reply;
    }

    /** See {@link CloudServer#placeOrder}. */
    JSONObject placeOrder(JSONObject request) {
        String moduleKey = request.getString("moduleKey") == null ? "eatIn" : request.getString("moduleKey");
        JSONObject table = data.find("subbranch_table", request.getLongValue("tableId"));
        if ("eatIn".equals(moduleKey) && table == null) {
            throw new IllegalArgumentException("no such table: " + request.get("tableId"));
        }
        JSONArray items = request.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            if (data.find("product", items.getJSONObject(i).getLongValue("productId")) == null) {
                throw new IllegalArgumentException("no such product: " + items.getJSONObject(i).get("productId"));
            }
        }
        long orderId = data.newId();
        String now = ShopData.now();
        List<JSONObject> details = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        int count = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = data.find("product", item.getLongValue("productId"));
            int n = Math.max(1, item.getIntValue("count"));
            BigDecimal price = ShopData.money(product.get("basePrice"));
            JSONObject detail = new JSONObject(new LinkedHashMap<>());
            detail.put("id", data.newId());
            detail.put("orderId", orderId);
            detail.put("productId", product.getLongValue("id"));
            detail.put("categoryId", product.getLongValue("categoryId"));
            detail.put("productMakeId", product.getLongValue("productMakeId"));
            detail.put("productName", product.getString("name"));
            detail.put("productCode", product.getString("code"));
            detail.put("unit", product.getString("unit"));
            detail.put("productType", product.getIntValue("type"));
            detail.put("moduleKey", moduleKey);
            detail.put("count", n);
            detail.put("basePrice", price);
            detail.put("truePrice", price);
            detail.put("trueAmount", price.multiply(BigDecimal.valueOf(n)));
            detail.put("baseDiscount", ShopData.money(1));
            detail.put("remark", item.getString("remark") == null ? "" : item.getString("remark"));
            detail.put("createTime", now);
            details.add(data.put("order_detail", detail));
            amount = amount.add(price.multiply(BigDecimal.valueOf(n)));
            count += n;
        }
        JSONObject order = new JSONObject(new LinkedHashMap<>());
        order.put("id", orderId);
        order.put("moduleKey", moduleKey);
        order.put("orderFrom", 1);
        order.put("orderStatus", 1);
        order.put("payStatus", 1);
        order.put("deliverStatus", 1);
        order.put("outOfRange", 1);
        order.put("tradeId", 0);
        order.put("peopleCount", Math.max(1, request.getIntValue("peopleCount")));
        order.put("productCount", count);
        order.put("productAmount", amount);
        order.put("payableAmount", amount);
        for (String key : new String[]{"remark", "nickname", "telephone", "address"}) {
            order.put(key, request.getString(key) == null ? "" : request.getString(key));
        }
        if ("selfTake".equals(moduleKey)) {
            // the pick-up time the customer chose, or at once
            order.put("bookingTime", request.getString("bookingTime") == null ? now : request.getString("bookingTime"));
        }
        order.put("createTime", now);
        JSONObject sync = new JSONObject(new LinkedHashMap<>());
        if (request.getString("payType") != null) {
            // paid on the channel (wx, alipay, mt_wm_online...): the order comes with its trade
            JSONObject trade = new JSONObject(new LinkedHashMap<>());
            trade.put("id", data.newId());
            trade.put("moduleKey", moduleKey);
            trade.put("payTypeList", request.getString("payType"));
            trade.put("payStatus", 3);
            trade.put("tradeStatus", 1);
            trade.put("productCount", count);
            trade.put("productRealAmount", amount);
            trade.put("payableAmount", amount);
            trade.put("incomeAmount", amount);
            trade.put("createTime", now);
            order.put("tradeId", trade.getLongValue("id"));
            order.put("payStatus", 3);
            sync.put("orderTrade", data.put("order_trade", trade));
        }
        if (table != null) {
            order.put("tableId", table.getLongValue("id"));
            order.put("tableName", table.getString("tableName"));
            order.put("subbranchFloorId", table.getLongValue("floorId"));
            JSONObject busy = new JSONObject();
            busy.put("id", table.getLongValue("id"));
            busy.put("status", 2);
            busy.put("orderId", orderId);
            sync.put("table", data.put("subbranch_table", merge(table, busy)));
        }
        JSONObject saved = data.put("order_info", order);
        sync.put("order", saved);
        sync.put("orderDetail", details);
        sync.put("isQuickPay", 0);
        List<JSONObject> list = new ArrayList<>();
        list.add(sync);
        server.push(4001, list);
        return saved;
    }

    /** Pushes an order the platforms changed (accepted, cancelled, refund handled) as a 4001 record. */
    JSONObject pushOrder(JSONObject order) {
        JSONObject sync = new JSONObject(new LinkedHashMap<>());
        sync.put("order", order);
        sync.put("orderTrade", data.find("order_trade", order.getLongValue("tradeId")));
        sync.put("orderDetail", rowsWith("order_detail", "orderId", java.util.Collections.singleton(order.getLong("id"))));
        sync.put("isQuickPay", 0);
        List<JSONObject> list = new ArrayList<>();
        list.add(sync);
        server.push(4001, list);
        return order;
    }

    static JSONObject merge(JSONObject row, JSONObject changes) {
        JSONObject merged = new JSONObject(new LinkedHashMap<>(row));
        merged.putAll(changes);
        merged.put("updateTime", ShopData.now());
        return merged;
    }
}
