package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindCardController;
import io.ixdenor.pc.cashdesk.controller.dialog.VerifyCouponsController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The counter (快餐, the shop's onlineMethod 3) on the seed shop (issue 14): a coupon of the shop taken off a counter
 * order. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CounterCouponJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;

    @BeforeClass
    public static void onAShiftAtTheCounter() throws Exception {
        reset();
        cloud = startCloud();
        // the shop's back office sells at a counter
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("onlineMethod", 3);
        cloud.change("subbranch_setting", setting);
        printer = startPrinter();
        startBehindSkinCheck();
        toMainPane();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        cloud.stop();
    }

    @Test
    public void a_aCashCouponOfTheShopIsVerifiedAtTheCounterAndTakenOffTheOrder() throws Exception {
        clickCell(mainRoot(), "#flowProduct", "宫保鸡丁");
        clickCell(mainRoot(), "#flowProduct", "鱼香肉丝");
        click(mainRoot(), "验券");
        ScanCodeFindCardController scan = waitForDialog(ScanCodeFindCardController.class);
        click(scan.getRoot(), "输入");
        type(scan.getRoot(), "880001");
        click(scan.getRoot(), "查询");
        VerifyCouponsController coupon = waitForDialog(VerifyCouponsController.class);
        assertEquals("代金券", text(coupon.getRoot(), "#lbCardType"));
        click(coupon.getRoot(), "确定");
        click(waitForDialog(ConfirmController.class).getRoot(), "提交");
        waitFor("the coupon used", () -> cloud.getData().find("coupon", 1).getIntValue("couponStatus") == 3);
        waitForText(mainRoot(), "#lbNeedPay", need -> need.contains("60.00"));
    }
}
