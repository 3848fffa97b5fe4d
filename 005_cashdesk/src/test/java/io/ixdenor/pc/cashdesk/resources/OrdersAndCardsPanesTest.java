package io.ixdenor.pc.cashdesk.resources;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.resources.EatInPanesTest.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUp;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.io.File;
import java.nio.file.Files;

import javafx.event.Event;
import javafx.scene.Parent;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * A food-court shop's online orders and member cards through their screens (issue 15): an unpaid takeout order
 * cancelled, a self-take order accepted, an issued card returned and another recharged, its slip printed again.
 * One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrdersAndCardsPanesTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static File jobs;
    private static CateDatabaseManager db;

    @BeforeClass
    public static void onAShift() throws Exception {
        reset();
        cloud = startCloud();
        // the back office runs the shop as a food court, whose members pay by issued cards
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("isCustomStore", 2);
        cloud.change("subbranch_setting", setting);
        jobs = Files.createTempDirectory("printer-jobs").toFile();
        printer = new NetworkPrinter(jobs);
        printer.start(9100);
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
        long id = order("takeOut").getLongValue("id");
        waitFor("the order stored", () -> db.getOrderInfoTable().findDataById(id) != null);
        click(mainRoot(), "外卖");
        ListView<OrderInfoData> orders = node(mainRoot(), "#lvTakoutOrder");
        pick(orders, id);
        Parent bar = node(mainRoot(), "#hbTakeoutAction");
        waitFor("the cancel button", () -> shown(onFx(() -> bar.lookup("#btnTakeoutRight"))));
        click(bar, "取消订单");
        waitFor("the order cancelled", () -> db.getOrderInfoTable().findDataById(id).getDeliverStatus() == 5);
    }

    @Test
    public void b_aSelfTakeOrderIsAcceptedByTheButtonItsPaneShowsForIt() throws Exception {
        long id = order("selfTake").getLongValue("id");
        waitFor("the order stored", () -> db.getOrderInfoTable().findDataById(id) != null);
        click(mainRoot(), "自提");
        ListView<OrderInfoData> orders = node(mainRoot(), "#listViewTakeSelfOrder");
        pick(orders, id);
        Parent bar = node(mainRoot(), "#hboxRight");
        waitFor("the accept button", () -> shown(bar));
        click(bar, "确认接单");
        waitFor("the order accepted", () -> db.getOrderInfoTable().findDataById(id).getDeliverStatus() == 2);
        waitFor("the pickup button", () -> onFx(() -> "确认取餐".equals(text(bar, "#buttonTakeSelfLeft"))));
    }

    @Test
    public void c_anIssuedCardIsReturnedAtTheMemberPane() throws Exception {
        click(mainRoot(), "会员");
        Parent cards = node(mainRoot(), "#gpCateCity");
        waitFor("the card pane", () -> shown(cards));
        fx(() -> {
            ((ToggleButton) cards.lookup("#tbReturnCard")).fire();
            return null;
        });
        swipe("0000000001");
        waitFor("the card read", () -> onFx(() -> "读卡成功!".equals(text(cards, "#lbCardStatus"))));
        click(cards, "确定退卡");
        click(waitForDialog(ConfirmController.class).getRoot(), "提交");
        waitFor("the card returned", () -> onFx(() -> "退卡成功!".equals(text(cards, "#lbCardStatus"))));
        assertEquals(6, cloud.getData().find("member_info", 1).getIntValue("cardStatus"));
        assertTrue(shown(onFx(() -> cards.lookup("#btnPrint"))));
    }

    @Test
    public void d_aCardRechargesSlipIsPrintedAgain() throws Exception {
        Parent cards = node(mainRoot(), "#gpCateCity");
        fx(() -> {
            ((ToggleButton) cards.lookup("#tbRecharge")).fire();
            return null;
        });
        swipe("0000000003");
        waitFor("the card read", () -> onFx(() -> "读卡成功!".equals(text(cards, "#lbCardStatus"))));
        int before = count();
        click(cards, "确定充值");
        click(waitForDialog(MemberTopUp.class).getRoot(), "确认充值");
        waitFor("the recharge", () -> onFx(() -> "充值成功!".equals(text(cards, "#lbCardStatus"))));
        waitFor("the recharge slip", () -> count() > before);
        int printed = count();
        click(cards, "重打小票");
        waitFor("the slip again", () -> count() > printed);
    }

    /** A customer's order from the shop's online channel: 宫保鸡丁 for 张三. */
    private static JSONObject order(String moduleKey) {
        JSONObject request = new JSONObject();
        request.put("moduleKey", moduleKey);
        request.put("nickname", "张三");
        request.put("telephone", "13800000001");
        request.put("address", "人民路1号");
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("productId", 1);
        item.put("count", 1);
        items.add(item);
        request.put("items", items);
        return cloud.placeOrder(request);
    }

    /** Selects the order in the list once it shows there. */
    private static void pick(ListView<OrderInfoData> orders, long id) throws Exception {
        waitFor("the order listed", () -> onFx(() -> orders.getItems().stream().anyMatch(o -> o.getId() == id)));
        fx(() -> {
            orders.getItems().stream().filter(o -> o.getId() == id).forEach(orders.getSelectionModel()::select);
            return null;
        });
    }

    /** A card held to the reader: its chip number typed into the window, then Enter. */
    private static void swipe(String chip) throws Exception {
        fx(() -> {
            for (char c : (chip + "\r").toCharArray()) {
                Event.fireEvent(mainRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
                        false, false, false, false));
            }
            return null;
        });
    }

    private static int count() {
        File[] files = jobs.listFiles();
        return files == null ? 0 : files.length;
    }
}
