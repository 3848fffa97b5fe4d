/*
 * Drives the cashdesk program with the shop set up as a food court (isCustomStore 2 in the cloud's
 * subbranch setting). It checks takeout cancelling and the member card screens against the stub
 * cloud, the printed slips and the local tables. Tests run in name order: b_ opens the member
 * screen and keeps its card pane in cards, which c_ and d_ keep using, and d_'s settlement counts
 * the card returned in b_.
 */
package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import javafx.scene.Parent;
import javafx.scene.control.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * A food court (the shop's isCustomStore 2), whose members pay by issued cards, through its screens:
 * an unpaid takeout order cancelled by the button its pane shows for it, a card returned with its slip and known as
 * returned when read again, another card's recharge slip printed again, and the day's member settlement. One program
 * run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FoodCourtJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static CateDatabaseManager db;
    private static Parent cards;

    @BeforeClass
    public static void onAShiftOfAFoodCourt() throws Exception {
        reset();
        cloud = startCloud();
        // the back office runs the shop as a food court, whose members pay by issued cards
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("isCustomStore", 2);
        cloud.change("subbranch_setting", setting);
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_anUnpaidTakeoutOrderIsCancelledByTheButtonItsPaneShowsForIt() throws Exception {
        // The stub cloud places the order and returns it with its id, by which the stored order is
        // looked up.
        long id = cloud.placeOrder(JSON.parseObject("{moduleKey:'takeOut',nickname:'张三',telephone:'13800000001',"
                + "address:'人民路1号',items:[{productId:1,count:1}]}")).getLongValue("id");
        waitFor("the order stored", () -> db.getOrderInfoTable().findDataById(id) != null);
        click(mainRoot(), "外卖");
        ListView<OrderInfoData> orders = node(mainRoot(), "#lvTakoutOrder");
        waitFor("the order listed", () -> orders.getItems().stream().anyMatch(o -> o.getId() == id));
        fx(() -> {
            orders.getItems().stream().filter(o -> o.getId() == id).forEach(orders.getSelectionModel()::select);
            return null;
        });
        // The test waits until the right button shows 取消订单 for the selected unpaid order before
        // clicking it.
        waitForText(mainRoot(), "#btnTakeoutRight", "取消订单"::equals);
        clickId(mainRoot(), "#btnTakeoutRight");
        // The test expects deliverStatus 5 on the cancelled takeout order.
        waitFor("the order cancelled", () -> db.getOrderInfoTable().findDataById(id).getDeliverStatus() == 5);
    }

    @Test
    public void b_aReturnedCardIsKnownAsReturnedWhenReadAgain() throws Exception {
        click(mainRoot(), "会员");
        cards = node(mainRoot(), "#gpCateCity");
        clickId(cards, "#tbReturnCard");
        scan(mainRoot(), "0000000001");
        waitForText(cards, "#lbCardStatus", "读卡成功!"::equals);
        clickId(cards, "#btnOperation");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitForText(cards, "#lbCardStatus", "退卡成功!"::equals);
        // After the return is confirmed, the cloud's member 1 has cardStatus 6.
        assertEquals(6, cloud.getData().find("member_info", 1).getIntValue("cardStatus"));
        String slip = printed("退卡", "张三");
        // (?s) lets .* span the slip's lines; the slip must show the card number and the operator
        // 店长.
        assertTrue(slip, slip.matches("(?s).*卡号: +10000001.*操作员: +店长.*"));
        clickId(cards, "#tbQuery");
        scan(mainRoot(), "0000000001");
        // Reading the same card on the query tab shows it as returned.
        waitForText(cards, "#lbCardInfoStatus", "已退卡"::equals);
    }

    @Test
    public void c_aCardsRechargeSlipIsPrintedAgain() throws Exception {
        clickId(cards, "#tbRecharge");
        scan(mainRoot(), "0000000003");
        waitForText(cards, "#lbCardStatus", "读卡成功!"::equals);
        clickId(cards, "#btnOperation");
        click(waitForDialog(MemberTopUp.class).getRoot(), "确认充值");
        waitForText(cards, "#lbCardStatus", "充值成功!"::equals);
        printed("充值", "王五");
        // #btnPrint prints the recharge slip again, so the same slip is checked twice.
        clickId(cards, "#btnPrint");
        printed("充值", "王五");
    }

    @Test
    public void d_theDaysMemberSettlementIsPrinted() throws Exception {
        clickId(cards, "#tbSettlement");
        // The settlement tab sums the day's returns: the one ¥500.00 return from b_.
        waitForText(cards, "#lbReturnMsg", "1次/￥500.00"::equals);
        clickId(cards, "#btnOperation");
        String settlement = printed("会员结算单");
        // The slip must carry the shop name, today's date from midnight, and the return line with
        // count 1 and 500.00.
        assertTrue(settlement, settlement.matches("(?s).*示例小馆.*" + today() + " 00:00:00.*退卡 +1 +500\\.00.*"));
    }
}
