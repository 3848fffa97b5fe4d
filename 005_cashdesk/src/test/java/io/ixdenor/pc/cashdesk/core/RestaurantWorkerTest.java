/*
 * Tests RestaurantWorker directly, without the screens, in one registered and logged-in program
 * whose shift has float 200. The tests run in name order and build on each other's data: the 40.00
 * cash checkout of test c and the 18.00 self-take sale of test e together make the 58 cash of the
 * shift figures. Setup starts the cloud, a network printer on port 9100, and a socat pty pair, so
 * the worker's customer display writes to COM9 while the test reads COM9.peer. printed counts
 * queued printer jobs of a type, so a test records the count before an action and waits for it to
 * grow.
 */
package io.ixdenor.pc.cashdesk.core;

import static io.ixdenor.pc.cashdesk.CashdeskRun.*;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.utils.MXUtilsDateTime;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.cloud.CloudServer;
import stubs.printer.NetworkPrinter;

/**
 * The worker's rules, branches and error paths that the screens' tests don't reach, one group each, in one
 * registered and logged-in program with a shift of float 200, against the cloud stand-in, the receipt printer stand-in
 * and a customer display on a socat pty pair (COM9).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestaurantWorkerTest {
    private static CloudServer cloud;
    private static NetworkPrinter printer;
    private static Process display;
    private static CateDatabaseManager db;
    private static CateSerializableManager sm;
    private static RestaurantWorker worker;

    @BeforeClass
    public static void loggedInWithAShift() throws Exception {
        reset();
        cloud = startCloud();
        printer = new NetworkPrinter(Files.createTempDirectory("printer-jobs").toFile());
        printer.start(9100);
        // The peer link is deleted first, so the wait below passes only once this run's socat has
        // created it.
        new File("COM9.peer").delete();
        display = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM9", "pty,raw,echo=0,link=COM9.peer").inheritIO().start();
        waitFor("the display pty", () -> new File("COM9.peer").exists());
        // Lists COM9 to the serial library and saves it as the display port before the program
        // starts, so the worker opens it.
        System.setProperty("gnu.io.rxtx.SerialPorts", "COM9");
        CateXmlConfig.getUserConfig().setValue("customer_display_name", "COM9").saveConfig();
        startBehindSkinCheck();
        toMainPane();
        db = CateAppManager.getInstance().getCateTableManager();
        sm = CateSerializableManager.getInstance();
        worker = CateAppManager.getInstance().getRestaurantWorker();
    }

    @AfterClass
    public static void stop() throws Exception {
        display.destroy();
        printer.stop();
        cloud.stop();
    }

    private static SubbranchTableData table(long id) {
        return sm.findSubbranchTableData(id);
    }

    private static int status(long tableId) {
        return db.getSubbranchTableTable().findDataById(tableId).getStatus();
    }

    private static long printed(String typeName) {
        return db.getPrinterCacheTable().getAllDataList().stream().filter(p -> typeName.equals(p.getTypeName())).count();
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // Both sides are scaled to two places, so "40" equals 40.00; setScale(2) without rounding
        // throws ArithmeticException if actual has more than two decimals.
        assertEquals(new BigDecimal(expected).setScale(2), actual.setScale(2));
    }

    /** A checkout paid in cash, the amount exactly. */
    private static VoidCheckoutData cash(OrderInfoData order, String amount) {
        OrderTradeDetailData cash = new OrderTradeDetailData();
        cash.setPayType("cash");
        cash.setCashType(1);
        cash.setAmount(new BigDecimal(amount));
        VoidCheckoutData data = new VoidCheckoutData();
        // ArrayList copies give the worker modifiable lists. Due and paid both equal the amount,
        // which is an exact payment with no change.
        data.setOrderInfoDatas(new ArrayList<>(List.of(order)));
        data.setTradeDetailDatas(new ArrayList<>(List.of(cash)));
        data.setShouldAmount(cash.getAmount());
        data.setAllPayAmount(cash.getAmount());
        return data;
    }

    /** An order the cloud stand-in takes from a customer and pushes to the cashdesk (4001). */
    private static OrderInfoData online(String moduleKey, long productId) throws Exception {
        // Places the order at the cloud for one unit of the product under the module key; the
        // response's id is the order's id, and the helper waits until the pushed order reaches the
        // local table.
        long id = cloud.placeOrder(JSON.parseObject(String.format("{moduleKey:'%s',nickname:'李四',telephone:'13800138002',"
                + "address:'示例路9号',items:[{productId:%d,count:1}]}", moduleKey, productId))).getLongValue("id");
        waitFor("the pushed order", () -> db.getOrderInfoTable().findDataById(id) != null);
        return db.getOrderInfoTable().findDataById(id);
    }

    @Test
    public void a_deviceKeyConnectionAndThePlatformTokenOfTheLogin() throws Exception {
        // The device uuid is 32 lowercase hex digits; the platform page URL arrives after login,
        // so it is awaited before the token and URL are checked.
        assertTrue(worker.getDeviceUuid().matches("[0-9a-f]{32}"));
        assertFalse(worker.isServerDisconnected());
        waitFor("the platform page", () -> sm.getWaimaiOrderUrl() != null);
        assertEquals(32, sm.getMtAccessTokenData().getAccessToken().length());
        assertTrue(sm.getWaimaiOrderUrl().endsWith("/Server/MtApi/page"));
    }

    @Test
    public void b_aTableOpensOnceIsSharedClearedAndRecovered() throws Exception {
        // Opening table 1 for two people succeeds and sets status 2; a second open of the same
        // table fails, here with zero work-record and user ids.
        assertTrue(worker.founding(table(1), 2, 1, "", sm.getWorkRecordDataId(), sm.getUserId()).isSuccess());
        assertEquals(2, status(1));
        OrderInfoData order = db.getOrderInfoTable().findDataById(table(1).getOrderId());
        assertEquals(2, order.getPeopleCount());
        assertFalse(worker.founding(table(1), 2, 1, "", 0, 0).isSuccess());

        worker.shareTable(table(1), 3, sm.getUserId(), sm.getWorkRecordDataId());
        // The share for three people is the second entry of the table's share list.
        SubbranchTableData share = table(1).getShareTableDataList().get(1);
        assertEquals(3, db.getOrderInfoTable().findDataById(share.getOrderId()).getPeopleCount());

        // Clearing sets the table to status 1 and the order to status 3; recovering reattaches the
        // same order to the table with order status 1.
        worker.clearTable(table(1), false, true);
        assertEquals(1, status(1));
        assertEquals(3, db.getOrderInfoTable().findDataById(order.getId()).getOrderStatus());
        worker.recoveryClearOrder(db.getOrderInfoTable().findDataById(order.getId()));
        assertEquals(order.getId(), table(1).getOrderId());
        assertEquals(1, db.getOrderInfoTable().findDataById(order.getId()).getOrderStatus());
    }

    @Test
    public void c_aCashCheckoutWritesAPaidTradeOnceAndQueuesTheReceipt() throws Exception {
        worker.founding(table(4), 2, 1, "", sm.getWorkRecordDataId(), sm.getUserId());
        OrderInfoData eatIn = table(4).getOrderInfoData();
        // Submits products 1 and 6, one of each, on table 4; together they make the 40.00 payable.
        worker.orderSubmit(true, new ArrayList<>(List.of(eatIn)), new ArrayList<>(List.of(worker.createOrderDetailDataByProduct(
                sm.getProductMap().get(1L), "eatIn", 1), worker.createOrderDetailDataByProduct(sm.getProductMap().get(6L), "eatIn", 1))),
                true, true, true, "", false);
        assertAmount("40", db.getOrderInfoTable().findDataById(eatIn.getId()).getPayableAmount());
        long receipts = printed("checkout");
        // 40 due, 50 tendered, 10 change; the trade's income is the 40, not the 50.
        VoidCheckoutData data = cash(eatIn, "40");
        data.setAllPayAmount(new BigDecimal("50"));
        data.setChangeAmount(BigDecimal.TEN);
        OrderTradeData trade = worker.checkOut(data, true, "", true);
        // The trade has pay status 3 and one detail line, and the order links to it; table 4 moves
        // to status 5.
        assertEquals(3, db.getOrderTradeTable().findDataById(trade.getId()).getPayStatus());
        assertAmount("40", db.getOrderTradeTable().findDataById(trade.getId()).getIncomeAmount());
        assertEquals(1, db.getOrderTradeDetailTable().findDataByTradeId(trade.getId()).size());
        assertEquals(trade.getId(), db.getOrderInfoTable().findDataById(eatIn.getId()).getTradeId());
        assertEquals(5, status(4));
        waitFor("the receipt", () -> printed("checkout") > receipts);
        // A second checkout of the same data returns null.
        assertNull(worker.checkOut(data, true, "", true));
    }

    @Test
    public void d_takeoutOrdersAreAcceptedAndFinishedOrRefused() throws Exception {
        OrderInfoData takeout = online("takeOut", 2);
        worker.meituanOrderDeal(takeout, 1, 0, "", "");
        // The accepted order reaches delivery status 2 asynchronously, so it is awaited; finishing
        // sets 4, and a refused order gets order status 3.
        waitFor("the accepted order", () -> db.getOrderInfoTable().findDataById(takeout.getId()).getDeliverStatus() == 2);
        worker.finishTakeoutOrder(takeout);
        assertEquals(4, db.getOrderInfoTable().findDataById(takeout.getId()).getDeliverStatus());
        OrderInfoData refused = online("takeOut", 3);
        worker.refuseOrder(refused, sm.getCurStaffAccountData());
        assertEquals(3, db.getOrderInfoTable().findDataById(refused.getId()).getOrderStatus());
    }

    @Test
    public void e_theShiftFiguresAddUpTheCashTakenLessTheCashRefunded() throws Exception {
        // a self-take order accepted, paid in cash and refunded 5 in cash
        OrderInfoData selfTake = online("selfTake", 7);
        long kitchen = printed("self_take_split_order");
        // Confirming sets delivery status 2 and queues a self-take kitchen ticket, counted before
        // and after.
        worker.confirmSelfTakeOrder(selfTake, null, sm.getUserId());
        assertEquals(2, db.getOrderInfoTable().findDataById(selfTake.getId()).getDeliverStatus());
        waitFor("the self-take ticket", () -> printed("self_take_split_order") > kitchen);
        worker.takeselfCheckOut(selfTake, db.getOrderDetailTable().findDataListByOrderIdNotPackage(selfTake.getId()),
                sm.getCurStaffAccountData(), sm.getWorkRecordDataId());
        OrderTradeData trade = db.getOrderTradeTable().findDataById(db.getOrderInfoTable().findDataById(selfTake.getId()).getTradeId());
        assertAmount("18", trade.getIncomeAmount());
        // The self-take checkout records 18.00 income; a refund of 5 through pay model 1 lands as
        // that trade's refund fee.
        worker.takeselfRefuond(db.getOrderInfoTable().findDataById(selfTake.getId()), db.getPayModelTable().findDataById(1), "5");
        assertAmount("5", db.getOrderRefundTable().findDataByTradeId(trade.getId()).get(0).getRefundFee());

        WorkRecordData record = sm.getWorkRecordData();
        WorkRecordDetailData all = new WorkRecordDetailData();
        WorkRecordDetailData selfTakes = new WorkRecordDetailData();
        // newOffDuty fills the record and the detail objects passed in; only the all-modules and
        // self-take details are checked, and the rest are blank receivers.
        worker.newOffDuty(record, all, new WorkRecordDetailData(), new WorkRecordDetailData(), selfTakes, new WorkRecordDetailData(),
                new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<String, PayTypeAmount>());
        // Shift cash is 40 from test c plus 18 self-take = 58 over two orders; hand-in is 58 - 5
        // refunded + 200 float = 253.
        assertAmount("58", all.getCashAmount());
        assertAmount("18", selfTakes.getCashAmount());
        assertEquals(2, all.getOrderCount());
        assertAmount("253", record.getHandInAmount());
        assertEquals("253.00", record.getShouldHandCashAmount()); // each module's cash, less its cash refunds, and the float
        assertEquals(2, worker.sumarryWorker(record).get(0).getOrderCount());
        String today = MXUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        // The business figures for all of today, from midnight to 23:59:59, give the same 58 cash.
        assertAmount("58", worker.caculateBusiness(today + " 00:00:00", today + " 23:59:59").getCashAmount());
    }

    @Test
    public void f_productsAreSoldOutAndReset() throws Exception {
        ProductData water = sm.getProductMap().get(10L);
        // Setting status 2 on product 10 makes an abnormal product exist; reset returns it to
        // status 1.
        worker.manageProductStatus(List.of(water), 2);
        assertEquals(2, db.getProductTable().findDataById(10).getStatus());
        assertTrue(worker.isExistAbnormalProduct());
        worker.resetProduct(new ArrayList<>(List.of(water)));
        assertEquals(1, db.getProductTable().findDataById(10).getStatus());
    }

    @Test(timeout = 30000)
    public void g_theCustomerDisplayShowsTheTotal() throws Exception {
        // The peer end is opened before the worker writes to COM9; the 30-second test timeout ends
        // a read that never completes.
        try (InputStream in = new FileInputStream("COM9.peer")) {
            worker.writeCustomerDisplay(3, "36.00");
            // The exact bytes the display must receive for writeCustomerDisplay(3, "36.00"),
            // compared as ASCII.
            String expected = "\u001bb2\u001b@\f\u001bs2\u001bQA36.00\r";
            byte[] bytes = new byte[expected.length()];
            // read may return fewer bytes than asked, so the loop advances i until the buffer is
            // full.
            for (int i = 0; i < bytes.length; ) {
                i += in.read(bytes, i, bytes.length - i);
            }
            assertEquals(expected, new String(bytes, "US-ASCII"));
        }
    }
}
