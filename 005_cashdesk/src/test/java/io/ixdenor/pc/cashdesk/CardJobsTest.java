package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;

import javafx.scene.Parent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The seed shop's member cards in food-court mode (the shop's isCustomStore 2) (issue 14): a card returned with its
 * slip and known as returned when read again, and the day's member settlement printed. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CardJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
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
        click(mainRoot(), "会员");
        cards = node(mainRoot(), "#gpCateCity");
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_aReturnedCardIsKnownAsReturnedWhenReadAgain() throws Exception {
        clickId(cards, "#tbReturnCard");
        scan(mainRoot(), "0000000001");
        waitForText(cards, "#lbCardStatus", "读卡成功!"::equals);
        clickId(cards, "#btnOperation");
        click(waitForDialog(ConfirmController.class).getRoot(), "提交");
        waitForText(cards, "#lbCardStatus", "退卡成功!"::equals);
        String slip = printed("退卡", "张三");
        assertTrue(slip, slip.matches("(?s).*卡号: +10000001.*操作员: +店长.*"));
        clickId(cards, "#tbQuery");
        scan(mainRoot(), "0000000001");
        waitForText(cards, "#lbCardInfoStatus", "已退卡"::equals);
    }

    @Test
    public void b_theDaysMemberSettlementIsPrinted() throws Exception {
        clickId(cards, "#tbSettlement");
        waitForText(cards, "#lbReturnMsg", "1次/￥500.00"::equals);
        clickId(cards, "#btnOperation");
        String settlement = printed("会员结算单");
        assertTrue(settlement, settlement.matches("(?s).*示例小馆.*" + today() + " 00:00:00.*退卡 +1 +500\\.00.*"));
    }
}
