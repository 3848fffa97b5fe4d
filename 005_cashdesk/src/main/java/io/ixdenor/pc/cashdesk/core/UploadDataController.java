/*
 * Pushes locally stored cashier data for 33 database tables up to the server. uploadAllData2Server
 * builds a fresh controller; its constructor fetches each table from the CateDatabaseManager held
 * by CateAppManager and wraps it in an UploadDataRunnable, and uploadData2Server_ then hands each
 * runnable to MXThreadManager.executeSingle. No state survives between calls, so every upload
 * fetches the tables again. Adding a table takes three matching edits: a field, a wrap in the
 * constructor and a submit call.
 */
package io.ixdenor.pc.cashdesk.core;

import com.drasatro.frame.thread.MXThreadManager;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;

/**
 * Holds only per-instance runnables, and each instance serves a single upload pass.
 */
public class UploadDataController {

    /**
     * One runnable per table, each submitted exactly once by uploadData2Server_; several field
     * names differ from the table getter used, so check the constructor before going by a name.
     */
    private UploadDataRunnable appExceptionRunnable;
    private UploadDataRunnable orderInfoRunnable;
    private UploadDataRunnable orderDetailRunnable;
    private UploadDataRunnable orderMethodRunnable;
    private UploadDataRunnable orderPropertyRunnable;
    private UploadDataRunnable orderTradeRunnable;
    private UploadDataRunnable tradeDetailRunnable;
    private UploadDataRunnable subbranchTableRunnable;
    private UploadDataRunnable workRecordRunnable;
    private UploadDataRunnable productRunnable;
    private UploadDataRunnable buyerRecordRunnable;
    private UploadDataRunnable orderRefundRunnable;
    private UploadDataRunnable workTimeRunnable;
    private UploadDataRunnable subbranchCashboxRunnable;
    private UploadDataRunnable subbranchSettingRunnable;
    private UploadDataRunnable queueOrderRunnable;
    private UploadDataRunnable noticeRunnable;
    private UploadDataRunnable receiptRunnable;
    private UploadDataRunnable workRecordDetailRunnable;
    private UploadDataRunnable printerDeviceRunnable;
    private UploadDataRunnable marketSecondKillRecord;
    private UploadDataRunnable marketSecondKillProduct;
    private UploadDataRunnable bookRecordRunnable;
    private UploadDataRunnable creditRecordRunnable;
    private UploadDataRunnable creditUserRunnable;
    private UploadDataRunnable subbranchClearTableRecordRunnable;
    private UploadDataRunnable unionRecordRunnable;
    private UploadDataRunnable memberPointLogRunnable;
    private UploadDataRunnable logConfirmPayRecordRunnable;
    private UploadDataRunnable cardInfoLogTableRunnable;
    private UploadDataRunnable shoppingCartTableRunnable;
    private UploadDataRunnable extentionPrintSettingRunable;
    private UploadDataRunnable staffAuthorizationRecordsRunable;

    /**
     * Private, so instances come only from uploadAllData2Server; every line below calls into the
     * manager fetched here.
     */
    private UploadDataController() {
        CateDatabaseManager cateDatabaseManager = CateAppManager.getInstance().getCateTableManager();
        appExceptionRunnable = new UploadDataRunnable(cateDatabaseManager.getAppExceptionTable());
        orderInfoRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderInfoTable());
        orderDetailRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderDetailTable());
        // orderMethodRunnable wraps the order detail method table.
        orderMethodRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderDetailMethodTable());
        orderPropertyRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderDetailPropertyTable());
        orderTradeRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderTradeTable());
        tradeDetailRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderTradeDetailTable());
        subbranchTableRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchTableTable());
        workRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getWorkRecordTable());
        productRunnable = new UploadDataRunnable(cateDatabaseManager.getProductTable());
        buyerRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getBuyerRecordTable());
        orderRefundRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderRefundTable());
        // workTimeRunnable wraps the work duty time table.
        workTimeRunnable = new UploadDataRunnable(cateDatabaseManager.getWorkDutyTimeTable());
        subbranchCashboxRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchCashboxTable());
        subbranchSettingRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchSettingTable());
        queueOrderRunnable = new UploadDataRunnable(cateDatabaseManager.getQueueOrderTable());
        // noticeRunnable wraps the app notice table, and receiptRunnable below wraps the order
        // receipt table.
        noticeRunnable = new UploadDataRunnable(cateDatabaseManager.getAppNoticeTable());
        receiptRunnable = new UploadDataRunnable(cateDatabaseManager.getOrderReceiptTable());
        workRecordDetailRunnable = new UploadDataRunnable(cateDatabaseManager.getWorkRecordDetailTable());
        printerDeviceRunnable = new UploadDataRunnable(cateDatabaseManager.getPrinterDeviceTable());
        marketSecondKillRecord = new UploadDataRunnable(cateDatabaseManager.getMarketSecondKillRecordTable());
        marketSecondKillProduct = new UploadDataRunnable(cateDatabaseManager.getMarketSecondKillProductTable());
        bookRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getBookRecordTable());
        creditRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getCreditRecordTable());
        creditUserRunnable = new UploadDataRunnable(cateDatabaseManager.getCreditUserTable());
        subbranchClearTableRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getSubbranchTableClearRecordTable());
        unionRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getUnionRecordTable());
        memberPointLogRunnable = new UploadDataRunnable(cateDatabaseManager.getMemberPointLogTable());
        logConfirmPayRecordRunnable = new UploadDataRunnable(cateDatabaseManager.getLogConfirmPayRecordTable());
        // Despite its name, cardInfoLogTableRunnable wraps the coupon log table.
        cardInfoLogTableRunnable = new UploadDataRunnable(cateDatabaseManager.getCouponLogTable());
        shoppingCartTableRunnable = new UploadDataRunnable(cateDatabaseManager.getShoppingCartTable());
        extentionPrintSettingRunable = new UploadDataRunnable(cateDatabaseManager.getExtentionPrintSettingTable());
        staffAuthorizationRecordsRunable = new UploadDataRunnable(cateDatabaseManager.getStaffAuthorizationRecordsTable());
    }

    /**
     * Submits all 33 runnables in the order written here, which differs from the field order; any
     * ordering or concurrency between the uploads is decided by executeSingle, not by this method.
     */
    public void uploadData2Server_() {
        MXThreadManager.executeSingle(appExceptionRunnable);
        MXThreadManager.executeSingle(orderInfoRunnable);
        MXThreadManager.executeSingle(orderDetailRunnable);
        MXThreadManager.executeSingle(orderMethodRunnable);
        MXThreadManager.executeSingle(orderPropertyRunnable);
        MXThreadManager.executeSingle(orderTradeRunnable);
        // orderRefundRunnable follows the order trade runnable directly, earlier than its field
        // position.
        MXThreadManager.executeSingle(orderRefundRunnable);
        MXThreadManager.executeSingle(workRecordRunnable);
        MXThreadManager.executeSingle(workTimeRunnable);
        MXThreadManager.executeSingle(subbranchTableRunnable);
        MXThreadManager.executeSingle(subbranchCashboxRunnable);
        MXThreadManager.executeSingle(subbranchSettingRunnable);
        // tradeDetailRunnable comes only after the branch table, cashbox and setting runnables.
        MXThreadManager.executeSingle(tradeDetailRunnable);
        MXThreadManager.executeSingle(productRunnable);
        MXThreadManager.executeSingle(buyerRecordRunnable);
        MXThreadManager.executeSingle(queueOrderRunnable);
        MXThreadManager.executeSingle(noticeRunnable);
        MXThreadManager.executeSingle(receiptRunnable);
        MXThreadManager.executeSingle(workRecordDetailRunnable);
        MXThreadManager.executeSingle(printerDeviceRunnable);
        MXThreadManager.executeSingle(marketSecondKillRecord);
        MXThreadManager.executeSingle(marketSecondKillProduct);
        MXThreadManager.executeSingle(bookRecordRunnable);
        MXThreadManager.executeSingle(creditRecordRunnable);
        MXThreadManager.executeSingle(creditUserRunnable);
        MXThreadManager.executeSingle(subbranchClearTableRecordRunnable);
        MXThreadManager.executeSingle(unionRecordRunnable);
        MXThreadManager.executeSingle(memberPointLogRunnable);
        MXThreadManager.executeSingle(logConfirmPayRecordRunnable);
        MXThreadManager.executeSingle(cardInfoLogTableRunnable);
        MXThreadManager.executeSingle(shoppingCartTableRunnable);
        MXThreadManager.executeSingle(extentionPrintSettingRunable);
        // Last submission; a new table's runnable belongs here as well as in the constructor and
        // the field list.
        MXThreadManager.executeSingle(staffAuthorizationRecordsRunable);
    }

    /**
     * Static entry point: builds a throwaway controller and returns once every runnable has been
     * handed to executeSingle; whether the uploads have finished by then depends on
     * MXThreadManager.
     */
    public static void uploadAllData2Server() {
        new UploadDataController().uploadData2Server_();
    }

}
