/*
 * Shows the details of one booking record and drives its status changes from the cash desk.
 * setBookRecordInfo fills the labels from a record, picks a status badge and the action buttons,
 * and keeps the record in a field that the button handlers then read and change in place. Handlers
 * write the changed record back through the book record table and call syncCurrentControl. An
 * observer on that table, registered in onControl, swaps in the newer copy of the shown record by
 * id and redraws it. onCreate must run before any display call, because it caches the label texts
 * used as format templates.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.OrderInfoDetailBarController;
import io.ixdenor.pc.cashdesk.controller.dialog.BookAllocationTableController;
import io.ixdenor.pc.cashdesk.controller.dialog.BookArriveTipsController;
import io.ixdenor.pc.cashdesk.controller.dialog.BookOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.view.OrderInfoDetailBar;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class BookRecordInfoController extends MXController {

    public static String PANE_NAME = "main/child/book_record_info";

    private CateAppManager cateApp;

    private CateDatabaseManager db;

    @FXML
    private HBox      hboxButton;
    @FXML
    private Button    btnConfirmArrive;
    @FXML
    private Button    btnAllocationTable;
    @FXML
    private Button    btnOrderReceiving;
    @FXML
    private Button    btnRefuseOrder;
    @FXML
    private Button    buttonCancel;
    @FXML
    private Button    btnUpdateOrder;

    @FXML
    private OrderInfoDetailBar orderInfoDetailBar;
    private OrderInfoDetailBarController orderInfoDetailBarController;

    @FXML
    private VBox      vboxDetails;

    @FXML
    private Label     lbBookPhone;
    @FXML
    private Label     lbBookName;
    @FXML
    private Label     lbBookTable;
    @FXML
    private Label     lbBookBookTime;
    @FXML
    private Label     lbBookOrderId;
    @FXML
    private Label     lbBookTradeId;
    @FXML
    private Label     lbBookOrderAmount;
    @FXML
    private Label     lbBookCoupon;
    @FXML
    private Label     lbBookCouponDetail;
    @FXML
    private Label     lbBookMoLing;
    @FXML
    private Label     lbBookPayableAmount;
    @FXML
    private Label     lbBookIncomeAmount;
    @FXML
    private Label     lbBookChangeAmount;
    @FXML
    private Label     lbBookPayList;
    @FXML
    private Label     lbBookPayTime;
    @FXML
    private Label     lbBookRemark;
    @FXML
    private Label     lbBookCerateTime;

    @FXML
    private Label     lbOrderStatus;

    /**
     * Format templates read once from the FXML label texts in onCreate. Each display formats from
     * these rather than from the label itself, whose text an earlier call has already replaced.
     */
    private String    lbBookBookTimeText;
    private String    lbBookOrderIdText;
    private String    lbBookTradeIdText;
    private String    lbBookOrderAmountText;
    private String    lbBookCouponText;
    private String    lbBookCouponDetailText;
    private String    lbBookMoLingText;
    private String    lbBookPayableAmountText;
    private String    lbBookIncomeAmountText;
    private String    lbBookChangeAmountText;
    private String    lbBookPayListText;
    private String    lbBookPayTimeText;
    private String    lbBookRemarkText;
    private String    lbBookCerateTimeText;

    /**
     * Record currently shown, or null until setBookRecordInfo first receives a non-null record.
     * Handlers change this object in place before writing it back to the table.
     */
    private BookRecordData bookRecordData;

    @Override
    protected void onCreate() {
        // The embedded detail bar's controller, reset on every display.
        orderInfoDetailBarController = orderInfoDetailBar.getController();
        cateApp = CateAppManager.getInstance();
        db = cateApp.getCateTableManager();

        // Captured before any setText call, so later displays still have the original placeholders
        // to format into.
        lbBookBookTimeText = lbBookBookTime.getText();
        lbBookOrderIdText = lbBookOrderId.getText();
        lbBookTradeIdText = lbBookTradeId.getText();
        lbBookOrderAmountText = lbBookOrderAmount.getText();
        lbBookCouponText = lbBookCoupon.getText();
        lbBookCouponDetailText = lbBookCouponDetail.getText();
        lbBookMoLingText = lbBookMoLing.getText();
        lbBookPayableAmountText = lbBookPayableAmount.getText();
        lbBookIncomeAmountText = lbBookIncomeAmount.getText();
        lbBookChangeAmountText = lbBookChangeAmount.getText();
        lbBookPayListText = lbBookPayList.getText();
        lbBookPayTimeText = lbBookPayTime.getText();
        lbBookRemarkText = lbBookRemark.getText();
        lbBookCerateTimeText = lbBookCerateTime.getText();
    }

    @Override
    protected void onControl() {
        // The cast gives the method reference a target type, so it can be passed to addObservable
        // as a typed table observer.
        addObservable(db.getBookRecordTable().getTableObservable(), (MXDataObserverFx<BookRecordData>)this::updateCurRecordList);
    }

    /**
     * Scans every entry instead of stopping at the first match, so if several entries share the
     * shown record's id, the last one is the one left displayed.
     */
    private void updateCurRecordList(List<BookRecordData> bookRecordDatas){
        for (BookRecordData bookRecordData : bookRecordDatas){
            if (bookRecordData.getId() == this.bookRecordData.getId()){
                this.bookRecordData = bookRecordData;
                setBookRecordInfo(this.bookRecordData);
            }
        }
    }

    public void setBookRecordInfo(BookRecordData bookRecordData){
        // A null record leaves both the previous record and its display untouched.
        if (bookRecordData == null){
            return;
        }
        this.bookRecordData = bookRecordData;

        lbBookPhone.setText(bookRecordData.getCellphone());
        lbBookName.setText(bookRecordData.getContacts());

        // A table id of 0 means no table is assigned yet; arrival and allocation also test this.
        // Otherwise the label reads type(table), for example type "Hall" with table "A3" gives
        // "Hall(A3)".
        if (bookRecordData.getTableId() == 0){
            lbBookTable.setText(String.format("%s(未分配)", bookRecordData.getTableTypeName()));
        }else{
            lbBookTable.setText(String.format("%s(%s)", bookRecordData.getTableTypeName(), bookRecordData.getTableName()));
        }
        // The booking time is taken as epoch milliseconds and shown to the minute.
        lbBookBookTime.setText(String.format(lbBookBookTimeText, MXUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd HH:mm")));
        // A null or empty remark is replaced by a placeholder, so the template never shows "null"
        // or a blank.
        lbBookRemark.setText(String.format(lbBookRemarkText, (bookRecordData.getRemark()!=null&&!bookRecordData.getRemark().isEmpty())?bookRecordData.getRemark():"无"));

        // Each status picks a badge image and the action buttons. Status 0 offers no buttons, so the
        // button row is emptied. Status 1 offers accept or
        // refuse.
        switch (bookRecordData.getBookStatus()){//2-已预约，3-预约失败，4-已取消，5-已拒绝，6-已完成
            // A status that matches no case leaves the badge and buttons of the previously shown
            // record in place.
            case ApplicationConfig.BOOK_STATUS_WAIT_PAY:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_waiting_silver_label.png")));
                changeButton();
                break;
            case ApplicationConfig.BOOK_STATUS_WAIT_LIST:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_waiting_ordering_label.png")));
                changeButton(btnOrderReceiving, btnRefuseOrder);
                break;
            // An accepted booking offers arrival, table allocation, editing and cancelling.
            case ApplicationConfig.BOOK_STATUS_SUCCEED:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_reservations_label.png")));
                changeButton(btnConfirmArrive, btnAllocationTable, btnUpdateOrder, buttonCancel);
                break;
            case ApplicationConfig.BOOK_STATUS_FAILURE:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_reservations_failure_label.png")));
                changeButton();
                break;
            case ApplicationConfig.BOOK_STATUS_CANCEL:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_canceled_label.png")));
                changeButton();
                break;
            case ApplicationConfig.BOOK_STATUS_REFUSE:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_refused_label.png")));
                changeButton();
                break;
            // Once the guest has arrived, cancelling is the only action left.
            case ApplicationConfig.BOOK_STATUS_ARRIVE:
                lbOrderStatus.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("order_detail_status_finished_label.png")));
                changeButton(buttonCancel);
                break;
        }

        // The detail bar receives setValue(false, null) on every display, whatever the status.
        orderInfoDetailBarController.setValue(false, null);

        // The order section is always filled with zero amounts and placeholders; none of it comes
        // from the booking record.
        lbBookOrderId.setText(String.format(lbBookOrderIdText, "0"));
        lbBookTradeId.setText(String.format(lbBookTradeIdText, "0"));
        lbBookOrderAmount.setText(String.format(lbBookOrderAmountText, "0.00"));
        lbBookCoupon.setText(String.format(lbBookCouponText, "0.00"));
        // Hiding the label and making it unmanaged removes it from the layout so it takes no
        // space. Its text is still formatted, and this template takes two values.
        lbBookCouponDetail.setVisible(false);
        lbBookCouponDetail.setManaged(false);
        lbBookCouponDetail.setText(String.format(lbBookCouponDetailText, "0.00", "0.00"));
        lbBookMoLing.setText(String.format(lbBookMoLingText, "0.00"));
        lbBookPayableAmount.setText(String.format(lbBookPayableAmountText, "0.00"));
        lbBookIncomeAmount.setText(String.format(lbBookIncomeAmountText, "0.00"));
        lbBookChangeAmount.setText(String.format(lbBookChangeAmountText, "0.00"));
        lbBookPayList.setText(String.format(lbBookPayListText, "未下单"));
        lbBookPayTime.setText(String.format(lbBookPayTimeText, "未下单"));
        lbBookCerateTime.setText(String.format(lbBookCerateTimeText, "未下单"));

    }

    private void changeButton(Button... buttons){
        // Clearing first leaves exactly the given buttons in the row, in argument order. A JavaFX
        // node has only one parent, so the same button instances can be added again on every call.
        // Passing no buttons leaves the row empty.
        hboxButton.getChildren().clear();
        for (Button button : buttons){
            hboxButton.getChildren().add(button);
        }
    }

    @FXML
    public void onClose(){ cateApp.initRootPaneByFxmlName(BookSearchController.PANE_NAME); }
    
    @FXML
    public void onConfirmArrice(){
        // Arrival needs an assigned table. Without one, a toast explains this and the allocation
        // flow opens in its place; the status does not change.
        if (bookRecordData != null){
            if (bookRecordData.getTableId() == 0){
                CateDialogHelper.showToastDialog("请先分配餐台再确认到店", 1);
                onAllocationTable();
            }else{
                // The status is written and synced before the tips dialog opens, so that dialog
                // shows over the refreshed view.
                updateBookRecord(ApplicationConfig.BOOK_STATUS_ARRIVE);
                CateDialogHelper.showDialog(BookArriveTipsController.class).showTableName(bookRecordData.getTableName() );
            }
        }
    }

    @FXML
    public void onAllocationTable(){
        if (bookRecordData != null){
            // If a table is already assigned, the user must confirm before choosing another.
            // Declining leaves the current table unchanged.
            if (bookRecordData.getTableId() != 0){
                CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", String.format("当前预约已经分配了【%s】餐台，", bookRecordData.getTableName()), "是否重新分配餐台？", true, true, false).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
                    @Override
                    public void onListener(boolean isConfrim) {
                        if (isConfrim){
                            allocationTable();
                        }
                    }
                });
            }else{
                allocationTable();
            }
        }
    }

    private void allocationTable(){
        // The dialog gets the record so it can offer tables for it. The listener runs only when a
        // table is confirmed, and then changes the shared record field.
        CateDialogHelper.showDialog(BookAllocationTableController.class).setBookRecordData(bookRecordData).setAllocationTableConfirmListenner(new BookAllocationTableController.AllocationTableConfirmListenner() {
            @Override
            public void onConfirm(SubbranchTableData subbranchTableData) {
                // The table id and name are copied onto the record together, so the label and the
                // later arrival check agree.
                bookRecordData.setTableId(subbranchTableData.getId());
                bookRecordData.setTableName(subbranchTableData.getTableName());
                cateApp.getCateTableManager().getBookRecordTable().update(bookRecordData);
                CateDialogHelper.showToastDialog(String.format("分配餐台为%s",subbranchTableData.getTableName()), 1);
                // Persisting alone does not redraw this pane; the sync refreshes the current
                // control.
                CateAppManager.getInstance().syncCurrentControl();
            }
        });
    }

    @FXML
    public void onOrderReceiving(){
        // Accepting takes no confirmation and moves the booking straight to the accepted status.
        updateBookRecord(ApplicationConfig.BOOK_STATUS_SUCCEED);
    }

    @FXML
    public void onRefuseOrder(){
        // The refusal status is written only if the user confirms; a declined dialog changes
        // nothing.
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", "", "是否要拒绝接单？", false, true, false).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
            @Override
            public void onListener(boolean isConfrim) {
                if (isConfrim){
                    updateBookRecord(ApplicationConfig.BOOK_STATUS_REFUSE);
                }
            }
        });
    }

    @FXML
    public void onCancelOrder(){
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("", "", "", "是否要取消订单？", false, true, false);
        // Here the listener is attached by looking up the dialog's controller after showing it,
        // not by chaining on showDialog's result as the other handlers do.
        MXController.getController(CheckoutRepayWarningController.class).setCheckoutRepayWarningListener(new CheckoutRepayWarningController.CheckoutRepayWarningListener() {
            @Override
            public void onListener(boolean isConfrim) {
                if (isConfrim){
                    updateBookRecord(ApplicationConfig.BOOK_STATUS_CANCEL);
                }
            }
        });
    }

    @FXML
    public void onUpdateOrder(){
        if(bookRecordData != null){
            // Opens the booking dialog with the shown record so its fields can be edited there.
            CateDialogHelper.showDialog(BookOrderController.class).showBookRecordData(bookRecordData);
        }
    }

    /**
     * Sets the new status on the shared record, persists it through the book record table, then
     * syncs the current control. With no record shown, nothing happens.
     */
    private void updateBookRecord(int status){
        if (bookRecordData != null){
            bookRecordData.setBookStatus(status);
            cateApp.getCateTableManager().getBookRecordTable().update(bookRecordData);
            cateApp.syncCurrentControl();
        }
    }


}
