package io.ixdenor.pc.cashdesk;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static io.ixdenor.pc.cashdesk.Screens.*;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.CancelProductReasonController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutInfoConfirmController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutOrderFoodBackController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodWeighProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.ModuleLockController;
import io.ixdenor.pc.cashdesk.controller.dialog.SettingAmountController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.cashdesk.controller.main.child.FastFoodAllOrderController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.SettingAmountData;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The fast-food counter (online method 3) with a scale on a socat pty pair (COM7) that weighs 1.25 at
 * 20.00 a unit: a weighed product, a cash checkout that opens the drawer, and the day's order checked out
 * again. One program run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CounterJobsTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static Process scalePort;
    private static CateDatabaseManager db;

    @BeforeClass
    public static void counterOnShift() throws Exception {
        reset();
        cloud = startCloud();
        JSONObject setting = cloud.getData().find("subbranch_setting", 1);
        setting.put("onlineMethod", 3); // the back office sets the shop to the counter
        cloud.change("subbranch_setting", setting);
        printer = startPrinter();
        scalePort = scaleOnPty();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
    }

    @AfterClass
    public static void stop() throws Exception {
        printer.stop();
        scalePort.destroy();
        cloud.stop();
    }

    private static String orderCount() throws Exception {
        return text(mainRoot(), "#lbOrderCount");
    }

    @Test
    public void a_theScalesReadingReachesTheWeighDialogAndPricesTheLine() throws Exception {
        scaleInSettings();
        weighedProduct(cloud);
        click(mainRoot(), "堂食");
        clickCell(mainRoot(), "称重鲈鱼");
        Parent weigh = waitForDialog(FastFoodWeighProductController.class).getRoot();
        waitFor("the reading", () -> "1.25KG".equals(((Label) weigh.lookup("#lbWeigh")).getText()));
        click(weigh, "确定");
        waitForText(mainRoot(), "#lbOrderCount", "共1项，金额：￥25.00"::equals);
    }

    @Test
    public void b_aCashCheckoutOpensTheDrawerAndSendsTheWeighedLineToTheKitchen() throws Exception {
        clickCell(node(mainRoot(), "#flowPanePayment"), "现金");
        Node payment = node(mainRoot(), "#lfPayment");
        fx(() -> {
            payment.lookup(".text-field").requestFocus();
            return null;
        });
        type(mainRoot(), "30");
        click(mainRoot(), "结账");
        clickId(waitForDialog(CheckoutInfoConfirmController.class).getRoot(), "#buttonSure");
        assertTrue(printed("\u001bp\u0000").startsWith("\u001bp\u0000"));
        assertTrue(printed("斤/份(").contains("1.25斤/份(20.00元/斤)"));
        assertTrue(printed("结账单").matches("(?s).*称重鲈鱼 +1 25\\.00.*"));
        assertEquals(1, db.getOrderTradeTable().getAllDataList().size());
    }

    @Test
    public void c_theDaysOrderIsFoundAndTakenBackToTheCounter() throws Exception {
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "全部订单");
        waitForRoot(FastFoodAllOrderController.class);
        select(mainRoot(), "#listviewEatInTrade", 0);
        waitFor("its order", () -> ((ListView<?>) mainRoot().lookup("#listviewEatOrder")).getItems().size() == 1);
        click(mainRoot(), "反结账");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitForRoot(MainPaneController.class);
        waitFor("the order back on the counter", () -> {
            try {
                return orderCount().equals("共1项，金额：￥25.00");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("应付金额：0.00", text(mainRoot(), "#labelPayableAmount"));
    }

    @Test
    public void d_aDishLaidOnTheScaleBeforeItIsTappedIsWeighed() throws Exception {
        scaleFrames.interrupt(); // the 1.25 is taken off; 0.8 at 20.00 is laid on, and the scale repeats it
        try (OutputStream scale = new FileOutputStream("COM7.peer")) {
            for (int i = 0; i < 3; i++) {
                scale.write(String.format("%7d%7d%7d", 800, 2000, 1600).getBytes(US_ASCII));
                Thread.sleep(500);
            }
        }
        clickCell(mainRoot(), "称重鲈鱼");
        Parent weigh = waitForDialog(FastFoodWeighProductController.class).getRoot();
        assertEquals("0.8KG", text(weigh, "#lbWeigh"));
        click(weigh, "确定");
        waitForText(mainRoot(), "#lbOrderCount", "共2项，金额：￥41.00"::equals);
    }

    @Test
    public void e_aReturnKeepsTheReasonPickedWhenItsLineIsScrolledAwayAndBack() throws Exception {
        for (String dish : new String[]{"宫保鸡丁", "鱼香肉丝", "麻婆豆腐", "拍黄瓜", "凉拌木耳", "米饭", "扬州炒饭", "酸梅汤"}) {
            clickCell(mainRoot(), dish);
        }
        clickCell(node(mainRoot(), "#flowPanePayment"), "现金");
        Node payment = node(mainRoot(), "#lfPayment");
        fx(() -> {
            payment.lookup(".text-field").requestFocus();
            return null;
        });
        type(mainRoot(), "200");
        Thread.sleep(3000); // the checkout button takes one click in three seconds
        click(mainRoot(), "结账");
        clickId(waitForDialog(CheckoutInfoConfirmController.class).getRoot(), "#buttonSure");
        waitForText(mainRoot(), "#lbOrderCount", "共0项，金额：￥0.00"::equals); // the counter's next order, once the checkout is done
        click(mainRoot(), "全部订单");
        waitForRoot(FastFoodAllOrderController.class);
        ListView<OrderTradeData> trades = node(mainRoot(), "#listviewEatInTrade");
        waitFor("the new trade", () -> trades.getItems().stream().anyMatch(t -> t.getTradeStatus() == 1));
        fx(() -> {
            trades.getItems().stream().filter(t -> t.getTradeStatus() == 1).forEach(trades.getSelectionModel()::select);
            return null;
        });
        ListView<?> itsLines = node(mainRoot(), "#listviewEatOrder");
        waitFor("its lines", () -> itsLines.getItems().size() == 10);
        click(mainRoot(), "反结账");
        click(waitForDialog(ConfirmController.class).getRoot(), "确定");
        waitForRoot(MainPaneController.class);
        click(mainRoot(), "退菜");
        CheckoutOrderFoodBackController back = waitForDialog(CheckoutOrderFoodBackController.class);
        clickInRow(back.getRoot(), "#listViewOrder", "宫保鸡丁", "选择原因");
        CancelProductReasonController reason = waitForDialog(CancelProductReasonController.class);
        click(reason.getRoot(), "菜品质量问题");
        click(reason.getRoot(), "确定");
        clickInRow(back.getRoot(), "#listViewOrder", "宫保鸡丁", "增加");
        ListView<OrderDetailData> lines = node(back.getRoot(), "#listViewOrder");
        for (int row : new int[]{lines.getItems().size() - 1, 0}) { // the cashier scrolls down the lines and back up
            fx(() -> {
                lines.scrollTo(row);
                lines.layout();
                return null;
            });
        }
        click(back.getRoot(), "确定");
        waitFor("the return", () -> db.getOrderDetailTable().getAllDataList().stream().anyMatch(d -> d.getProductName().equals("宫保鸡丁") && d.getCancelCount() == 1));
        assertEquals("菜品质量问题", db.getOrderDetailTable().getAllDataList().stream().filter(d -> d.getProductName().equals("宫保鸡丁")).findFirst().get().getCancelReasonText());
    }

    @Test
    public void f_aDishNotYetSentStaysInTheBillWhenAReturnIsCalledOff() throws Exception {
        clickCell(mainRoot(), "米饭");
        String amount = text(mainRoot(), "#lbOrderAmount");
        click(mainRoot(), "退菜");
        click(waitForDialog(CheckoutOrderFoodBackController.class).getRoot(), "取消");
        clickCell(node(mainRoot(), "#flowPanePayment"), "现金"); // the bill is worked out again for the pay type
        assertEquals(amount, text(mainRoot(), "#lbOrderAmount"));
    }

    @Test
    public void g_twoQuickAmountsEnteredOneAfterTheOtherAreBothAdded() throws Exception {
        click(mainRoot(), "首页设置");
        click(mainRoot(), "模块锁定");
        ModuleLockController lock = waitForDialog(ModuleLockController.class);
        clickCell(lock.getRoot(), "#flowModuleLock", (AppModuleData m) -> m.getModuleKey().equals("collection"));
        click(lock.getRoot(), "确定");
        clickId(mainRoot(), "#btnCollection");
        waitFor("the collection pane", () -> MXController.getController(MainCollectionController.class) != null);
        click(mainRoot(), "快捷金额设置");
        SettingAmountController amounts = waitForDialog(SettingAmountController.class);
        ListView<SettingAmountData> list = node(amounts.getRoot(), "#lvSettingAmount");
        for (String amount : new String[]{"15", "16"}) {
            int listed = list.getItems().size();
            type(amounts.getRoot(), amount);
            click(amounts.getRoot(), "确定");
            waitFor("the amount listed", () -> list.getItems().size() > listed);
        }
        assertEquals("[15.00, 16.00]", db.getSettingAmountTable().getAllDataListNotDelete().stream()
                .map(a -> a.getSettingAmount().setScale(2).toString()).sorted().collect(Collectors.toList()).toString());
        click(amounts.getRoot(), "取消");
    }
}
