/*
 * Answers member-service requests by action number through handle, which, like addPoints, runs
 * under this object's lock, so two member requests never interleave their reads and writes of
 * member, wallet, trade and coupon rows in ShopData. Each handler looks up and checks rows, then
 * answers with an error object from CloudActions or with a reply that starts as a copy of the
 * request and has the changed rows added. Amounts are read through ShopData.money and put into
 * replies as two-decimal text rounded half up. Handlers that move money update the member row and
 * add a member_wallet_record; recharges also store an order_trade with one detail row. A cancel
 * marks the record, and for a recharge also its trade and details, as deleted instead of removing
 * them. Action 6022 recharges only after PayStandIn reports the auth code as paid, and an action
 * missing from the switch gives null.
 */
package stubs.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud server's member service (actions 6002-6022): finds, adds and updates the shop's
 * members, recharges them (and cancels a recharge or a wallet payment), takes wallet payments, keeps points,
 * issues, merges and returns entity cards, checks coupons and counts the day's member money. Replies echo
 * the request's fields (username, userAccount, tradeId, ...) the way the cashdesk's handlers read them.
 * Wallet records (member_wallet_record) carry recordType 1 for money in (remark 充值/开卡/退卡) and 2 for payments.
 */
class Members {

    private final ShopData data;
    private final PayStandIn pay;

    Members(ShopData data, PayStandIn pay) {
        this.data = data;
        this.pay = pay;
    }

    synchronized JSONObject handle(int action, JSONObject request) {
        switch (action) {
            case 6002: return query(request, true);
            case 6003: return walletRecords(request);
            case 6004: return update(request);
            case 6005: return recharge(request, "充值");
            case 6006: return pay(request);
            case 6007: return query(request, false);
            case 6008: return cancel(request);
            case 6009: return withAddresses(request);
            case 6010: return consumption(request);
            case 6011: return coupon(request);
            case 6012: return verifyCoupon(request);
            case 6013: return addCard(request);
            case 6014: return merge(request);
            case 6015: return offDuty(request);
            case 6016: return byBarcode(request);
            case 6019: return issueCard(request);
            case 6020: return returnCard(request);
            case 6021: return calculate(request);
            case 6022:
                if (!pay.isPaid(0, request.getString("authCode"))) {
                    return CloudActions.error(CloudActions.E_STOP, PayStandIn.UNPAID);
                }
                return recharge(request, "充值");
            default: return null;
        }
    }

    private static String text(JSONObject o, String key) {
        return o == null || o.getString(key) == null ? "" : o.getString(key).trim();
    }

    private static String money2(BigDecimal value) {
        return value.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** The reply starts as a copy of the request, with errCode 0. */
    private static JSONObject reply(JSONObject request, String message) {
        JSONObject reply = new JSONObject(new LinkedHashMap<>(request));
        for (String key : new String[]{"username", "userAccount", "ip", "moduleKey"}) {
            reply.putIfAbsent(key, "");
        }
        reply.put("errCode", 0);
        reply.put("errMsg", message);
        return reply;
    }

    private static JSONObject refuse(JSONObject request, int code, String message) {
        JSONObject reply = reply(request, message);
        reply.put("errCode", code);
        return reply;
    }

    private JSONObject member(long id) {
        JSONObject member = data.find("member_info", id);
        return member == null || member.getIntValue("isDelete") != 0 ? null : member;
    }

    private JSONObject save(JSONObject member) {
        member.put("updateTime", ShopData.now());
        return data.put("member_info", member);
    }

    synchronized void addPoints(long memberId, int points) {
        JSONObject member = member(memberId);
        if (member != null) {
            member.put("remainPoint", ShopData.money(member.get("remainPoint")).add(BigDecimal.valueOf(points)));
            save(member);
        }
    }

    private boolean matches(JSONObject m, JSONObject search, boolean like) {
        String[][] exact = {{"chipNumber", "chipNumber"}, {"cardNumber", "cardNumber"}, {"phone", "phone"},
                {"number", "number"}, {"memberId", "id"}, {"memberLevelId", "memberLevelId"}, {"cardStatus", "cardStatus"}};
        for (String[] field : exact) {
            String wanted = text(search, field[0]);
            if (!wanted.isEmpty() && !wanted.equals(text(m, field[1]))) {
                return false;
            }
        }
        if (!like && (!text(search, "chipNumber").isEmpty() || !text(search, "cardNumber").isEmpty())
                && m.getIntValue("cardStatus") == 3) {
            return false;
        }
        if ("1".equals(text(search, "hasMoney")) && ShopData.money(m.get("remainAmount")).signum() <= 0) {
            return false;
        }
        String part = text(search, "like");
        return part.isEmpty() || text(m, "name").contains(part) || text(m, "phone").contains(part)
                || text(m, "number").contains(part) || text(m, "cardNumber").contains(part);
    }

    /** 6002 (paged, with "like") and 6007 (exact): {search, page} -> memberList. */
    private JSONObject query(JSONObject request, boolean paged) {
        JSONObject search = request.getJSONObject("search") == null ? new JSONObject() : request.getJSONObject("search");
        boolean any = paged;
        for (String key : new String[]{"chipNumber", "cardNumber", "phone", "number", "memberId"}) {
            any |= !text(search, key).isEmpty();
            search.putIfAbsent(key, "");
        }
        request.put("search", search);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : data.rows("member_info")) {
            if (any && matches(m, search, paged)) {
                found.add(m);
            }
        }
        JSONObject reply = reply(request, "");
        if (paged) {
            JSONObject page = request.getJSONObject("page") == null ? new JSONObject() : request.getJSONObject("page");
            int size = page.getIntValue("pageNum") > 0 ? page.getIntValue("pageNum") : 15;
            int current = Math.max(1, page.getIntValue("pageCurrent"));
            int from = Math.min(found.size(), (current - 1) * size);
            page.put("pageTotal", Math.max(1, (found.size() + size - 1) / size));
            page.put("pageCurrent", current);
            reply.put("page", page);
            found = found.subList(from, Math.min(found.size(), from + size));
        }
        reply.put("memberList", found);
        return reply;
    }

    /** 6003: {search: {memberId, recordType 1 recharges / 2 payments}, page} -> walletRecordList, newest first. */
    private JSONObject walletRecords(JSONObject request) {
        JSONObject search = request.getJSONObject("search") == null ? new JSONObject() : request.getJSONObject("search");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : data.rows("member_wallet_record")) {
            if (text(r, "memberId").equals(text(search, "memberId"))
                    && (search.getIntValue("recordType") == 0 || r.getIntValue("recordType") == search.getIntValue("recordType"))) {
                JSONObject withTrade = new JSONObject(new LinkedHashMap<>(r));
                withTrade.put("tradeData", data.find("order_trade", r.getLongValue("tradeId")));
                found.add(withTrade);
            }
        }
        Collections.reverse(found);
        JSONObject page = request.getJSONObject("page") == null ? new JSONObject() : request.getJSONObject("page");
        int size = page.getIntValue("pageNum") > 0 ? page.getIntValue("pageNum") : 50;
        int from = Math.min(found.size(), (Math.max(1, page.getIntValue("pageCurrent")) - 1) * size);
        page.put("pageTotal", Math.max(1, (found.size() + size - 1) / size));
        JSONObject reply = reply(request, "");
        reply.put("page", page);
        reply.put("walletRecordList", found.subList(from, Math.min(found.size(), from + size)));
        return reply;
    }

    /** A card number, chip number or phone another member already uses, or null. */
    private String taken(JSONObject m) {
        String[][] fields = {{"phone", "手机号"}, {"cardNumber", "卡号"}, {"chipNumber", "芯片号"}};
        for (String[] field : fields) {
            String value = text(m, field[0]);
            JSONObject other = value.isEmpty() ? null : data.findBy("member_info", field[0], value);
            if (other != null && other.getLongValue("id") != m.getLongValue("id")) {
                return field[1] + value + "已被其他会员使用";
            }
        }
        return null;
    }

    /** 6004: a MemberInfoData; id 0 (or unknown) adds the member, otherwise its profile is updated. Money stays. */
    private JSONObject update(JSONObject request) {
        JSONObject stored = member(request.getLongValue("id"));
        JSONObject m = new JSONObject(new LinkedHashMap<>(stored == null ? new JSONObject() : stored));
        m.putAll(request);
        String[] money = {"remainAmount", "spentAmount", "remainPoint", "spentPoint", "lastDepositAmount"};
        for (String key : money) {
            m.put(key, ShopData.money(stored == null ? 0 : stored.get(key)));
        }
        if (stored == null) {
            m.put("id", 0);
            m.put("createTime", ShopData.now());
            m.putIfAbsent("memberStatus", 2);
        }
        String problem = taken(m);
        if (problem != null) {
            return CloudActions.error(CloudActions.E_QUIET, problem);
        }
        JSONObject reply = CloudActions.ok(stored == null ? "会员添加成功" : "会员信息已更新");
        reply.put("memberInfoData", save(m));
        return reply;
    }

    private String payName(String payType) {
        JSONObject model = data.findBy("pay_model", "payType", payType);
        return model == null ? payType : model.getString("payName");
    }

    /** A paid trade of the member service (moduleKey member) with its one cash detail. */
    private JSONObject trade(JSONObject request, JSONObject member, BigDecimal amount, JSONObject reply) {
        String payType = text(request, "payType").isEmpty() ? "cash" : text(request, "payType");
        JSONObject trade = new JSONObject(new LinkedHashMap<>());
        trade.put("memberId", member.getLongValue("id"));
        trade.put("userId", request.getLongValue("userId"));
        trade.put("userName", text(request, "username"));
        trade.put("moduleKey", "member");
        trade.put("payTypeList", payType);
        trade.put("tradeStatus", 1);
        trade.put("payStatus", 3);
        for (String key : new String[]{"payableAmount", "incomeAmount", "receiveAmount", "paidAmount"}) {
            trade.put(key, amount);
        }
        trade = data.put("order_trade", trade);
        JSONObject cash = new JSONObject(new LinkedHashMap<>());
        cash.put("tradeId", trade.getLongValue("id"));
        cash.put("memberId", member.getLongValue("id"));
        cash.put("payType", payType);
        cash.put("cashType", 1);
        cash.put("amount", amount);
        cash.put("moduleKey", "member");
        JSONArray cashList = new JSONArray();
        cashList.add(data.put("order_trade_detail", cash));
        reply.put("tradeData", trade);
        reply.put("cashDetailList", cashList);
        return trade;
    }

    private JSONObject walletRecord(JSONObject request, JSONObject member, long tradeId, int recordType, String remark,
                                    BigDecimal payCash, BigDecimal baseCash, BigDecimal giftCash) {
        JSONObject subbranch = data.rows("subbranch").isEmpty() ? new JSONObject() : data.rows("subbranch").get(0);
        JSONObject record = new JSONObject(new LinkedHashMap<>());
        record.put("memberId", member.getLongValue("id"));
        record.put("memberLevelId", member.getLongValue("memberLevelId"));
        record.put("subbranchId", subbranch.getLongValue("id"));
        record.put("subbranchName", text(subbranch, "businessName"));
        record.put("userId", request.getLongValue("userId"));
        record.put("username", text(request, "username"));
        record.put("tradeId", tradeId);
        record.put("memberRechargeSettingId", request.getLongValue("memberRechargeSettingId"));
        record.put("recordType", recordType);
        record.put("fromType", 1);
        record.put("remark", remark);
        record.put("payType", text(request, "payType"));
        record.put("payCash", payCash);
        record.put("baseCash", baseCash);
        record.put("giftCash", giftCash);
        return data.put("member_wallet_record", record);
    }

    /** 6005 / 6022 / the money part of 6019: ActionMemberRecharge -> the same with memberInfoData, tradeData, cashDetailList. */
    private JSONObject recharge(JSONObject request, String remark) {
        JSONObject m = member(request.getLongValue("memberId"));
        if (m == null) {
            return CloudActions.error(CloudActions.E_STOP, "会员不存在");
        }
        JSONObject setting = data.find("member_recharge_setting", request.getLongValue("memberRechargeSettingId"));
        BigDecimal base;
        BigDecimal gift;
        BigDecimal receive;
        if (setting != null) {
            base = ShopData.money(setting.get("baseCash"));
            gift = ShopData.money(setting.get("giftCash"));
            receive = text(request, "receiveAmount").isEmpty()
                    ? ShopData.money(base.multiply(ShopData.money(setting.getOrDefault("discount", 1)))) : ShopData.money(request.get("receiveAmount"));
        } else {
            try {
                base = ShopData.money(request.get("rechargeAmount"));
                gift = ShopData.money(request.get("rechargeGiftAmount"));
                receive = text(request, "receiveAmount").isEmpty() ? base : ShopData.money(request.get("receiveAmount"));
            } catch (NumberFormatException e) {
                return CloudActions.error(CloudActions.E_STOP, "充值金额无效");
            }
        }
        BigDecimal deposit = "开卡".equals(remark) ? ShopData.money(request.get("lastDepositAmount")) : BigDecimal.ZERO;
        if (base.signum() < 0 || gift.signum() < 0 || receive.signum() < 0 || (base.signum() == 0 && !"开卡".equals(remark))) {
            return CloudActions.error(CloudActions.E_STOP, "充值金额无效");
        }
        JSONObject reply = reply(request, remark + "成功");
        m.put("remainAmount", ShopData.money(m.get("remainAmount")).add(base).add(gift));
        if ("开卡".equals(remark)) {
            m.put("lastDepositAmount", deposit);
        }
        JSONObject trade = trade(request, m, receive.add(deposit), reply);
        JSONObject record = walletRecord(request, m, trade.getLongValue("id"), 1, remark, receive, base, gift);
        record.put("deposit", deposit);
        data.put("member_wallet_record", record);
        reply.put("memberInfoData", save(m));
        reply.put("rechargeSettingData", setting);
        reply.put("rechargeAmount", money2(base));
        reply.put("rechargeGiftAmount", money2(gift));
        reply.put("receiveAmount", money2(receive));
        return reply;
    }

    /** 6006: ActionMemberPay {memberId, payAmount, tradeId, ...} -> the same with remainAmount; refused when short. */
    private JSONObject pay(JSONObject request) {
        JSONObject m = member(request.getLongValue("memberId"));
        BigDecimal amount = ShopData.money(request.get("payAmount"));
        String problem = m == null ? "会员不存在" : m.getIntValue("cardStatus") == 3 ? "会员卡已挂失"
                : amount.signum() <= 0 ? "支付金额无效"
                : ShopData.money(m.get("remainAmount")).compareTo(amount) < 0 ? "会员余额不足" : null;
        if (problem != null) {
            JSONObject refused = refuse(request, CloudActions.E_QUIET, problem);
            refused.put("remainAmount", m == null ? "0.00" : money2(ShopData.money(m.get("remainAmount"))));
            return refused;
        }
        m.put("remainAmount", ShopData.money(m.get("remainAmount")).subtract(amount));
        m.put("spentAmount", ShopData.money(m.get("spentAmount")).add(amount));
        save(m);
        JSONObject record = walletRecord(request, m, request.getLongValue("tradeId"), 2, "消费", amount, amount, BigDecimal.ZERO);
        record.put("payType", "member_wallet");
        data.put("member_wallet_record", record);
        JSONObject reply = reply(request, "支付成功");
        reply.put("remainAmount", money2(ShopData.money(m.get("remainAmount"))));
        return reply;
    }

    /** 6008: ActionMemberPayCancel {recordId, tradeId, ...}: undoes a recharge (wallet record type 1) or a payment (type 2). */
    private JSONObject cancel(JSONObject request) {
        JSONObject record = data.find("member_wallet_record", request.getLongValue("recordId"));
        JSONObject m = record == null || record.getIntValue("isDelete") != 0 ? null : member(record.getLongValue("memberId"));
        if (m == null || !(text(record, "remark").equals("充值") || text(record, "remark").equals("消费"))) {
            return CloudActions.error(CloudActions.E_STOP, "记录不存在或已撤销");
        }
        BigDecimal base = ShopData.money(record.get("baseCash"));
        BigDecimal gift = ShopData.money(record.get("giftCash"));
        BigDecimal remain = ShopData.money(m.get("remainAmount"));
        boolean recharge = record.getIntValue("recordType") == 1;
        if (recharge && remain.compareTo(base.add(gift)) < 0) {
            return CloudActions.error(CloudActions.E_STOP, "会员余额不足，不能撤销充值");
        }
        JSONObject reply = reply(request, "撤销成功");
        JSONArray cashList = new JSONArray();
        if (recharge) {
            m.put("remainAmount", remain.subtract(base).subtract(gift));
            JSONObject trade = data.find("order_trade", record.getLongValue("tradeId"));
            if (trade != null) {
                trade.put("isDelete", 1);
                reply.put("tradeData", data.put("order_trade", trade));
                for (JSONObject cash : data.rows("order_trade_detail")) {
                    if (cash.getLongValue("tradeId") == trade.getLongValue("id")) {
                        cash.put("isDelete", 1);
                        cashList.add(data.put("order_trade_detail", cash));
                    }
                }
            }
            reply.put("payCash", money2(base.negate()));
            reply.put("giftCash", money2(gift.negate()));
        } else {
            m.put("remainAmount", remain.add(base));
            m.put("spentAmount", ShopData.money(m.get("spentAmount")).subtract(base));
            reply.put("payCash", money2(base));
            reply.put("giftCash", "0.00");
        }
        record.put("isDelete", 1);
        data.put("member_wallet_record", record);
        reply.put("bashCash", reply.get("payCash"));
        reply.put("refundFee", money2(base.add(gift)));
        reply.put("cashDetailList", cashList);
        reply.put("memberInfoData", save(m));
        return reply;
    }

    /** 6009: {phone} -> memberData and its addressList. */
    private JSONObject withAddresses(JSONObject request) {
        JSONObject m = text(request, "phone").isEmpty() ? null : data.findBy("member_info", "phone", text(request, "phone"));
        List<JSONObject> addresses = new ArrayList<>();
        for (JSONObject a : data.rows("member_address")) {
            if (m != null && a.getLongValue("memberId") == m.getLongValue("id")) {
                addresses.add(a);
            }
        }
        JSONObject reply = reply(request, "");
        reply.put("memberData", m);
        reply.put("addressList", addresses);
        return reply;
    }

    /** 6010: {tradeId} -> the trade, its order with orderDetailList, and its cash details. */
    private JSONObject consumption(JSONObject request) {
        long tradeId = request.getLongValue("tradeId");
        JSONObject reply = reply(request, "");
        JSONObject order = data.findBy("order_info", "tradeId", tradeId);
        List<JSONObject> details = new ArrayList<>();
        List<JSONObject> cash = new ArrayList<>();
        for (JSONObject d : data.rows("order_detail")) {
            if (order != null && d.getLongValue("orderId") == order.getLongValue("id")) {
                details.add(d);
            }
        }
        for (JSONObject c : data.rows("order_trade_detail")) {
            if (c.getLongValue("tradeId") == tradeId) {
                cash.add(c);
            }
        }
        reply.put("tradeData", data.find("order_trade", tradeId));
        reply.put("orderData", order);
        reply.put("orderDetailList", details);
        reply.put("cashDetailList", cash);
        return reply;
    }

    private JSONObject findCoupon(String code) {
        for (JSONObject c : data.rows("coupon")) {
            if (!code.isEmpty() && (code.equals(text(c, "couponRelationId")) || code.equals(text(c, "wxCardId")))) {
                return c;
            }
        }
        return null;
    }

    /**
     * 6011: {couponNum | couponQrcode} -> couponData (card info) and memberData; used or expired coupons are refused.
     * A coupon's startTime and expireTime are seconds, as the cashdesk's VerifyCouponsController compares them.
     */
    private JSONObject coupon(JSONObject request) {
        String code = text(request, "couponNum").isEmpty() ? text(request, "couponQrcode") : text(request, "couponNum");
        JSONObject coupon = findCoupon(code);
        JSONObject reply = reply(request, "");
        if (coupon != null && (coupon.getIntValue("couponStatus") != 1
                || (coupon.getLongValue("expireTime") > 0 && coupon.getLongValue("expireTime") < System.currentTimeMillis() / 1000))) {
            return refuse(request, CloudActions.E_QUIET, "卡券已使用或已过期");
        }
        reply.put("couponData", coupon);
        reply.put("memberData", coupon == null ? null : member(coupon.getLongValue("memberId")));
        return reply;
    }

    /** 6012: {couponeRelationId, memberId, orderId}: marks the coupon used. */
    private JSONObject verifyCoupon(JSONObject request) {
        JSONObject coupon = findCoupon(text(request, "couponeRelationId"));
        if (coupon == null || coupon.getIntValue("couponStatus") != 1) {
            return refuse(request, CloudActions.E_QUIET, coupon == null ? "卡券不存在" : "卡券已使用或已失效");
        }
        coupon.put("couponStatus", 3);
        coupon.put("orderId", request.getLongValue("orderId"));
        coupon.put("updateTime", ShopData.now());
        data.put("coupon", coupon);
        return reply(request, "核销成功");
    }

    /** 6013: ActionMemberEntitiyCard {memberId, cardNumber, chipNumber}: gives the member the card. */
    private JSONObject addCard(JSONObject request) {
        JSONObject m = member(request.getLongValue("memberId"));
        if (m == null) {
            return refuse(request, CloudActions.E_QUIET, "会员不存在");
        }
        JSONObject changed = new JSONObject(new LinkedHashMap<>(m));
        changed.put("cardNumber", text(request, "cardNumber"));
        changed.put("chipNumber", text(request, "chipNumber"));
        changed.put("cardStatus", 2);
        String problem = taken(changed);
        if (problem != null) {
            return refuse(request, CloudActions.E_QUIET, problem);
        }
        JSONObject reply = reply(request, "发卡成功");
        reply.put("memberData", save(changed));
        return reply;
    }

    /** 6014: {memberId, cardNumber, chipNumber}: the member holding that card is merged into memberId (money, points, the card). */
    private JSONObject merge(JSONObject request) {
        JSONObject keep = member(request.getLongValue("memberId"));
        JSONObject search = new JSONObject();
        search.put("cardNumber", text(request, "cardNumber"));
        search.put("chipNumber", text(request, "chipNumber"));
        JSONObject other = null;
        for (JSONObject m : data.rows("member_info")) {
            if ((!search.getString("cardNumber").isEmpty() || !search.getString("chipNumber").isEmpty()) && matches(m, search, true)) {
                other = m;
            }
        }
        if (keep == null || other == null || other.getLongValue("id") == keep.getLongValue("id")) {
            return refuse(request, CloudActions.E_QUIET, "找不到要合并的会员");
        }
        for (String key : new String[]{"remainAmount", "spentAmount", "remainPoint", "spentPoint"}) {
            keep.put(key, ShopData.money(keep.get(key)).add(ShopData.money(other.get(key))));
        }
        for (String key : new String[]{"cardNumber", "chipNumber", "cardStatus"}) {
            keep.put(key, other.get(key));
        }
        other.put("isDelete", 1);
        save(other);
        JSONObject reply = reply(request, "合并成功");
        reply.put("memberData", save(keep));
        return reply;
    }

    private List<JSONObject> recordsBetween(JSONObject request) {
        String start = text(request, "startTime");
        String end = text(request, "endTime").isEmpty() ? "9999" : text(request, "endTime");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : data.rows("member_wallet_record")) {
            String created = text(r, "createTime");
            if (r.getIntValue("recordType") == 1 && created.compareTo(start) >= 0 && created.compareTo(end) <= 0) {
                list.add(r);
            }
        }
        return list;
    }

    /** 6015: {startTime, endTime} -> rechargeTotal [{payList, baseCashTotal, giftCashTotal}] by pay type, remainAmountTotal. */
    private JSONObject offDuty(JSONObject request) {
        Map<String, JSONObject> byPay = new LinkedHashMap<>();
        for (JSONObject r : recordsBetween(request)) {
            JSONObject total = byPay.computeIfAbsent(text(r, "payType"), k -> {
                JSONObject t = new JSONObject();
                t.put("payList", k);
                t.put("baseCashTotal", BigDecimal.ZERO);
                t.put("giftCashTotal", BigDecimal.ZERO);
                return t;
            });
            total.put("baseCashTotal", ShopData.money(total.get("baseCashTotal")).add(ShopData.money(r.get("baseCash"))));
            total.put("giftCashTotal", ShopData.money(total.get("giftCashTotal")).add(ShopData.money(r.get("giftCash"))));
        }
        BigDecimal remain = BigDecimal.ZERO;
        for (JSONObject m : data.rows("member_info")) {
            remain = remain.add(ShopData.money(m.get("remainAmount")));
        }
        JSONObject reply = reply(request, "");
        reply.put("rechargeTotal", new ArrayList<>(byPay.values()));
        reply.put("remainAmountTotal", money2(remain));
        return reply;
    }

    /** 6016: {barcode} (the member's number on its payment code) -> memberData. */
    private JSONObject byBarcode(JSONObject request) {
        JSONObject m = text(request, "barcode").isEmpty() ? null : data.findBy("member_info", "number", text(request, "barcode"));
        if (m == null) {
            return refuse(request, CloudActions.E_QUIET, "未找到会员");
        }
        JSONObject reply = reply(request, "");
        reply.put("memberData", m);
        return reply;
    }

    /** 6019: issues a card (a new member when memberId is 0) with its deposit and first recharge. */
    private JSONObject issueCard(JSONObject request) {
        JSONObject m = member(request.getLongValue("memberId"));
        JSONObject card = new JSONObject(new LinkedHashMap<>(m == null ? new JSONObject() : m));
        if (m == null) {
            List<JSONObject> levels = data.rows("member_level");
            card.put("name", "卡" + text(request, "cardNumber"));
            card.put("memberLevelId", levels.isEmpty() ? 0 : levels.get(0).getLongValue("id"));
            card.put("memberStatus", 2);
            card.put("remainAmount", BigDecimal.ZERO);
        }
        card.put("cardNumber", text(request, "cardNumber"));
        card.put("chipNumber", text(request, "chipNumber"));
        card.put("cardStatus", 2);
        String problem = text(request, "chipNumber").isEmpty() ? "芯片号不能为空" : taken(card);
        if (problem != null) {
            return CloudActions.error(CloudActions.E_QUIET, problem);
        }
        JSONObject issued = save(card);
        JSONObject withMember = new JSONObject(new LinkedHashMap<>(request));
        withMember.put("memberId", issued.getLongValue("id"));
        JSONObject reply = recharge(withMember, "开卡");
        if (reply.getIntValue("errCode") != 0 && m == null) {
            issued.put("isDelete", 1);
            save(issued);
        }
        return reply;
    }

    /** 6020: {memberId}: the card's balance and deposit go back to the customer; the card is marked returned (status 6). */
    private JSONObject returnCard(JSONObject request) {
        JSONObject m = member(request.getLongValue("memberId"));
        if (m == null || m.getIntValue("cardStatus") != 2) {
            return CloudActions.error(CloudActions.E_QUIET, "只有已发卡的会员才能退卡");
        }
        BigDecimal remain = ShopData.money(m.get("remainAmount"));
        BigDecimal deposit = ShopData.money(m.get("lastDepositAmount"));
        JSONObject record = walletRecord(request, m, 0, 1, "退卡", remain.add(deposit).negate(), remain.negate(), BigDecimal.ZERO);
        record.put("deposit", deposit.negate());
        data.put("member_wallet_record", record);
        m.put("remainAmount", BigDecimal.ZERO);
        m.put("lastDepositAmount", BigDecimal.ZERO);
        m.put("cardStatus", 6);
        JSONObject reply = reply(request, String.format("退卡成功，退还%s元", money2(remain.add(deposit))));
        reply.put("memberInfoData", save(m));
        return reply;
    }

    /** 6021: {startTime, endTime} -> counts and amounts of cards opened, recharges and cards returned, by pay type. */
    private JSONObject calculate(JSONObject request) {
        String[] kinds = {"开卡", "充值", "退卡"};
        int[] numbers = new int[3];
        BigDecimal[] amounts = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        BigDecimal[] deposits = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        List<Map<String, BigDecimal>> byPay = List.of(new LinkedHashMap<>(), new LinkedHashMap<>());
        for (JSONObject r : recordsBetween(request)) {
            int kind = java.util.Arrays.asList(kinds).indexOf(text(r, "remark"));
            if (kind < 0) {
                continue;
            }
            BigDecimal cash = ShopData.money(r.get("payCash")).abs();
            numbers[kind]++;
            amounts[kind] = amounts[kind].add(kind == 2 ? ShopData.money(r.get("baseCash")).abs() : cash);
            deposits[kind] = deposits[kind].add(ShopData.money(r.get("deposit")).abs());
            if (kind < 2) {
                byPay.get(kind == 0 ? 1 : 0).merge(text(r, "payType"), cash, BigDecimal::add);
            }
        }
        JSONObject reply = reply(request, "");
        String[] prefixes = {"open", "recharge", "return"};
        for (int i = 0; i < 3; i++) {
            reply.put(prefixes[i] + "Number", String.valueOf(numbers[i]));
            reply.put(prefixes[i] + "Amount", money2(amounts[i]));
        }
        reply.put("openCardDeposit", money2(deposits[0]));
        reply.put("returnCardDeposit", money2(deposits[2]));
        String[] lists = {"payTypeDetail", "openPayTypeDetail"};
        for (int i = 0; i < 2; i++) {
            JSONArray details = new JSONArray();
            for (Map.Entry<String, BigDecimal> e : byPay.get(i).entrySet()) {
                JSONObject detail = new JSONObject();
                detail.put("payType", e.getKey());
                detail.put("payName", payName(e.getKey()));
                detail.put("rechargeAmount", money2(e.getValue()));
                details.add(detail);
            }
            reply.put(lists[i], details);
        }
        return reply;
    }
}
