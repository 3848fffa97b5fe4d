/*
 * Drives the shift-handover screen. Each time it is shown, it asks the server over the socket
 * client for the current work record's statistics, and showWorkRecordData later fills three label
 * grids and a column of cash totals from the reply. onCreate must run first because it builds the
 * grids that showWorkRecordData writes into and saves the FXML label texts used as format
 * templates. Previous/next buttons and showWorkRecordId request other records, and the shown
 * record is kept in workRecordData. Only a record whose id matches the session's current record is
 * also kept in curWorkRecordData, which goHandOver completes and sends. The amount field is
 * guarded by a text listener and fed by an on-screen keypad.
 */
package io.ixdenor.pc.extend.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.OffDutyBusinessDetailController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OffDutyProductSalesController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.OtherPayDetailController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetDutyData;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOnOrOffDuty;
import io.ixdenor.pc.extend.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.extend.cashdesk.view.TextFieldDecimalImagePane;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

public class MainOffDutyController extends MXController {

    public static String PANE_NAME = "main/main_off_duty";
    @FXML
    private Label lbCurTime, lbOpreateName, lbDutyTime, lbSpareMoney;
    /**
     * Original FXML texts of the header labels, read once in onCreate and reused as String.format
     * templates. Every refresh formats from the template, not from text already filled in.
     */
    private String lbOpreateNameText, lbDutyTimeText, lbSpareMoneyText;
    private CateSerializableManager cateSM;
    @FXML
    private GridPane gpBusinessStatistics, gpPayStatistics, gpOtherStatistics;
    /**
     * workRecordData is whatever record is displayed and may be an earlier shift after navigation.
     * curWorkRecordData is set only when a delivered record has the session's current id, and it
     * stays null until that happens.
     */
    private WorkRecordData workRecordData, curWorkRecordData;
    /**
     * Product summary delivered together with the shown record and handed unchanged to the product
     * sales dialog; null before the first delivery.
     */
    private ArrayList<OrderDetailData> productSumarryList;
    /**
     * Sized to match the loops in onCreate. Labels are stored at [row-1][col-1] because those
     * loops leave row 0 and column 0 of each GridPane unfilled.
     */
    private Label bsLabel[][] = new Label[4][7];
    private Label psLabel[][] = new Label[4][8];
    private Label osLabel[][] = new Label[2][5];
    @FXML
    private Label lbEatinCash, lbTakeoutCash, lbTakeselfCash, lbRechargeCash, lbCreditCash, lbBackUpCash, lbTotalCash;
    @FXML
    private TextFieldDecimalImagePane tfAmount;
    @FXML
    private Button btnPoint, btnDel;
    /**
     * Working copy for onClick. It is re-read from the field on every click, so it carries nothing
     * from one click to the next.
     */
    private String keyboardValue = "";

    @Override
    protected void onCreate() {

        // Start every cash summary label at zero so the screen shows a value before any statistics
        // arrive.
        lbEatinCash.setText("￥0.00");
        lbTakeoutCash.setText("￥0.00");
        lbTakeselfCash.setText("￥0.00");
        lbRechargeCash.setText("￥0.00");
        lbCreditCash.setText("￥0.00");
        lbBackUpCash.setText("￥0.00");
        lbTotalCash.setText("￥0.00");

        // The templates must be captured before any setText on these labels. Otherwise later
        // String.format calls would run on text that no longer has its placeholders.
        lbOpreateNameText = lbOpreateName.getText();
        lbDutyTimeText = lbDutyTime.getText();
        lbSpareMoneyText = lbSpareMoney.getText();
        cateSM = CateSerializableManager.getInstance();

        // Fill GridPane rows 1-4 and columns 1-7 with zero labels, giving the fourth row the total
        // style. For example, i=2 and j=5 places a label at column 5, row 2 and stores it in
        // bsLabel[1][4].
        for (int i = 1; i < 5; i++) {
            for (int j = 1; j < 8; j++) {
                Label child = new Label("￥0.00");
                if (i == 4) {
                    child.getStyleClass().add("label-title-total-style");
                } else {
                    child.getStyleClass().add("label-amount-style");
                }
                gpBusinessStatistics.add(child, j, i);
                bsLabel[i - 1][j - 1] = child;
            }
        }

        // Same layout for the payment grid but with eight columns. Column 8, stored at
        // psLabel[*][7], later shows the summed other payment types.
        for (int i = 1; i < 5; i++) {
            for (int j = 1; j < 9; j++) {
                Label child = new Label("￥0.00");
                if (i == 4) {
                    child.getStyleClass().add("label-title-total-style");
                } else {
                    child.getStyleClass().add("label-amount-style");
                }
                gpPayStatistics.add(child, j, i);
                psLabel[i - 1][j - 1] = child;
            }
        }


        // Two rows of five with no total row. showWorkRecordData puts recharge amounts in the
        // first row and credit amounts in the second.
        for (int i = 1; i < 3; i++) {
            for (int j = 1; j < 6; j++) {
                Label child = new Label("￥0.00");
                child.getStyleClass().add("label-amount-style");
                gpOtherStatistics.add(child, j, i);
                osLabel[i - 1][j - 1] = child;
            }
        }

    }

    @Override
    protected void onControl() {

        // revert input that is negative, a lone dot, or above 100000000
        tfAmount.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            try {
                if (newValue == null || newValue.isEmpty()) {
                    return;
                }
                if (newValue.contains("-") || newValue.equals(".")) {
                    tfAmount.getTextField().setText(oldValue);
                    return;
                }
                // compareTo == 1 means strictly greater, so 100000000 itself is accepted and
                // 100000000.01 is reverted. The field's current text equals newValue at this
                // point.
                if (MXUtilsBigDecimal.getBigDecimal(tfAmount.getTextField().getText().trim()).compareTo(MXUtilsBigDecimal.getBigDecimal("100000000")) == 1) {
                    tfAmount.getTextField().setText(oldValue);
                }
            } catch (Exception ex) {
            }
        });

    }

    @Override
    protected void onStartRepeat() {
        // The date label is refreshed on every display, not only once in onCreate.
        lbCurTime.setText(MXUtilsDateTime.getCurrentDate("yyyy年MM月dd日"));

        // With a current work record, the header is filled at once from cached data and fresh
        // statistics are then requested. Without one, placeholders are shown, no request is sent,
        // and the grids keep whatever they already showed.
        if (cateSM.getCurWorkRecordData() != null) {
            initWorkRecordData(cateSM.getCurWorkRecordData());
            ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
            actionGetDutyData.setWorkrecordId(cateSM.getCurWorkRecordData().getId());
            startSumarring(actionGetDutyData);
        } else {
            lbOpreateName.setText(String.format(lbOpreateNameText, "无"));
            lbDutyTime.setText("当班时间:无");
            lbSpareMoney.setText(String.format(lbSpareMoneyText, "0.00"));
        }

    }

    /**
     * Opens the loading dialog with a 10000 ms timeout before sending action 4001, so a fast reply
     * cannot arrive before the dialog exists. If the timeout fires, the callback moves to the FX
     * thread with Platform.runLater and asks whether to retry. Confirming calls this method again
     * with the same request object, so retries can repeat as often as the user confirms.
     * showWorkRecordData closes the dialog when it runs.
     */
    final void startSumarring(ActionGetDutyData actionGetDutyData) {

        CateAppManager.getInstance().showTimeoutLoadingDialog("统计中...", () -> {
            Platform.runLater(() -> {
                CateDialogHelper.showConfirmDialog("交班统计失败，此时交班将导致全店统计错误，是否重新统计？", new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        startSumarring(actionGetDutyData);
                    }
                });
            });
        }, 10000);

        MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(4001).setData(actionGetDutyData));

    }

    /**
     * Closes the loading dialog, then renders the delivered record into the header, the three
     * grids and the cash column. In the business and payment grids, rows 0-3 come from eat-in,
     * take-out, self-take and subbranch detail data, in that order. The fields are overwritten
     * even for a past record, so later button actions work on the shown record.
     */
    public void showWorkRecordData(WorkRecordData workRecordData, ArrayList<OrderDetailData> productSumarryList) {

        CateAppManager.getInstance().closeTimeoutLoadingDialogOnUIThread();

        // Only the session's current record becomes curWorkRecordData and pre-fills the amount
        // field, so browsing to older records never changes what gets handed over.
        if (workRecordData.getId() == cateSM.getCurWorkRecordData().getId()) {
            curWorkRecordData = workRecordData;
            // This setText passes through the amount listener, so a value above 100000000 would be
            // reverted to the previous text.
            tfAmount.getTextField().setText(workRecordData.getShouldHandCashAmount());
        }

        this.workRecordData = workRecordData;
        this.productSumarryList = productSumarryList;

        initWorkRecordData(workRecordData);

        // Column 0 is order amount plus cancel amount, while column 2 shows the cancel amount
        // alone. For example, order 80.00 and cancel 20.00 display as 100.00 and 20.00.
        String[][] businessStatistics = new String[4][7];
        businessStatistics[0][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getOrderAmount().add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount()));
        businessStatistics[0][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCouponAmount());
        businessStatistics[0][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCancelAmount());
        businessStatistics[0][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getZeroAmount());
        businessStatistics[0][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
        businessStatistics[0][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
        businessStatistics[0][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());

        businessStatistics[1][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount().add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount()));
        businessStatistics[1][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount());
        businessStatistics[1][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount());
        businessStatistics[1][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount());
        businessStatistics[1][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
        businessStatistics[1][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
        businessStatistics[1][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());

        businessStatistics[2][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount().add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount()));
        businessStatistics[2][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount());
        businessStatistics[2][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount());
        businessStatistics[2][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount());
        businessStatistics[2][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
        businessStatistics[2][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
        businessStatistics[2][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());

        businessStatistics[3][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getOrderAmount().add(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount()));
        businessStatistics[3][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCouponAmount());
        businessStatistics[3][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount());
        businessStatistics[3][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getZeroAmount());
        businessStatistics[3][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
        businessStatistics[3][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
        businessStatistics[3][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());

        // Every business cell is plain text with the currency sign prefixed; no cell in this grid
        // is clickable.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 7; j++) {
                bsLabel[i][j].setText(String.format("￥%s", businessStatistics[i][j]));
            }
        }

        String[][] payStatistics = new String[4][8];
        payStatistics[0][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCashAmount());
        payStatistics[0][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getUnionAmount());
        payStatistics[0][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
        payStatistics[0][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
        payStatistics[0][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getWxPayAmount());
        payStatistics[0][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getAlipayAmount());
        payStatistics[0][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
        // The other-payments column is the sum of every PayTypeAmount in the row's list, starting
        // from zero, so an empty list shows 0.00. For example, amounts 12.50 and 7.50 give 20.00.
        BigDecimal eatinOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
            eatinOtherAmount = eatinOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[0][7] = MXUtilsBigDecimal.bigDecimal2String_2(eatinOtherAmount);


        payStatistics[1][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCashAmount());
        payStatistics[1][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getUnionAmount());
        payStatistics[1][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
        payStatistics[1][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
        payStatistics[1][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getWxPayAmount());
        payStatistics[1][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getAlipayAmount());
        payStatistics[1][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
        BigDecimal takeoutOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
            takeoutOtherAmount = takeoutOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[1][7] = MXUtilsBigDecimal.bigDecimal2String_2(takeoutOtherAmount);


        payStatistics[2][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCashAmount());
        payStatistics[2][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getUnionAmount());
        payStatistics[2][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
        payStatistics[2][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
        payStatistics[2][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getWxPayAmount());
        payStatistics[2][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getAlipayAmount());
        payStatistics[2][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
        BigDecimal takeselfOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
            takeselfOtherAmount = takeselfOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[2][7] = MXUtilsBigDecimal.bigDecimal2String_2(takeselfOtherAmount);


        payStatistics[3][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCashAmount());
        payStatistics[3][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getUnionAmount());
        payStatistics[3][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
        payStatistics[3][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
        payStatistics[3][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getWxPayAmount());
        payStatistics[3][5] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getAlipayAmount());
        payStatistics[3][6] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());
        BigDecimal subbranchOtherAmount = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts()) {
            subbranchOtherAmount = subbranchOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[3][7] = MXUtilsBigDecimal.bigDecimal2String_2(subbranchOtherAmount);
        // Column 7 of rows 0-2 gets the icon treatment from initUnitValue and a click handler. The
        // fourth row's column 7 and every other cell only get text. setOnMouseClicked replaces any
        // earlier handler, so each render leaves one handler per cell. That handler reads the
        // record passed to this call and opens the detail dialog only when its list is non-empty.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                if (i != 3 && j == 7) {
                    initUnitValue(psLabel[i][j], MXUtilsBigDecimal.getBigDecimal(payStatistics[i][j]), new ImageView(MXResourcesManager.getDataImage("tips_red18_icon.png")));
                    switch (i) {
                        case 0:
                            psLabel[i][j].setOnMouseClicked(event -> {
                                if (workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts().size() > 0) {
                                    CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("堂食收银", workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts());
                                }
                            });
                            break;

                        case 1:
                            psLabel[i][j].setOnMouseClicked(event -> {
                                if (workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts().size() > 0) {
                                    CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("外卖收银", workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts());
                                }
                            });
                            break;
                        case 2:
                            psLabel[i][j].setOnMouseClicked(event -> {
                                if (workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts().size() > 0) {
                                    CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("自取收银", workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts());
                                }
                            });
                            break;
                    }
                } else {
                    psLabel[i][j].setText(String.format("￥%s", payStatistics[i][j]));
                }
            }
        }

        // Recharge amounts go in row 0 and credit amounts in row 1, each split into five payment
        // columns. Only the recharge other-payments cell (0,4) gets the icon and a detail dialog;
        // the credit other cell is plain text.
        String[][] otherStatistics = new String[2][5];
        otherStatistics[0][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeCashAmount());
        otherStatistics[0][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeUnionAmount());
        otherStatistics[0][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeWxpayAmount());
        otherStatistics[0][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeAlipayAmount());
        otherStatistics[0][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeOtherAmount());
        otherStatistics[1][0] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditCashAmount());
        otherStatistics[1][1] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditUnionAmount());
        otherStatistics[1][2] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditWxpayAmount());
        otherStatistics[1][3] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditAliAmount());
        otherStatistics[1][4] = MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditOtherAmount());
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                if (i == 0 && j == 4) {
                    initUnitValue(osLabel[i][j], MXUtilsBigDecimal.getBigDecimal(otherStatistics[i][j]), new ImageView(MXResourcesManager.getDataImage("tips_red18_icon.png")));
                    osLabel[i][j].setOnMouseClicked(event -> {
                        if (workRecordData.getRechargePayTypeAmounts().size() > 0) {
                            CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("充值收银", workRecordData.getRechargePayTypeAmounts());
                        }
                    });
                } else {
                    osLabel[i][j].setText(String.format("￥%s", otherStatistics[i][j]));
                }

            }
        }

        // Per-channel cash amounts are reformatted to two places. The total uses
        // getShouldHandCashAmount as is, the same string placed in the amount field.
        lbEatinCash.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInCashAmount())));
        lbTakeoutCash.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutCashAmount())));
        lbTakeselfCash.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeCashAmount())));
        lbCreditCash.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditCashAmount())));
        lbRechargeCash.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeCashAmount())));
        lbBackUpCash.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2((workRecordData.getBackupAmount()))));
        lbTotalCash.setText(String.format("￥%s", workRecordData.getShouldHandCashAmount()));
    }

    /**
     * Writes the amount with two decimals and attaches the icon only when the amount is above
     * zero. In that case the text turns blue with a hand cursor. Otherwise the amount is zero or
     * negative and the text turns gray. The style is set on every call, so a cell that drops to
     * zero goes from blue back to gray. A new ImageView is passed on each call.
     */
    private void initUnitValue(Label label, BigDecimal amount, ImageView image) {
        label.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(amount)));
        label.setGraphic(amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? image : null);
        if (label.getGraphic() == null) {
            label.setStyle(amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? "-fx-text-fill: black;" : "-fx-text-fill: gray;");
        } else {
            if (amount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                label.setStyle("-fx-text-fill: blue;-fx-cursor: hand ;");
            }
        }
    }

    /**
     * A null record changes nothing. The operator name comes from the logged-in staff account, not
     * from the record. Times show the first 16 characters of their toString. Handover status 1
     * formats the start time into the saved template; any other status prints start and end, so
     * the end time must be set then.
     */
    private void initWorkRecordData(WorkRecordData workRecordData) {
        if (workRecordData != null) {
            lbOpreateName.setText(String.format(lbOpreateNameText, cateSM.getStaffAccount().getRealName()));
            lbSpareMoney.setText(String.format(lbSpareMoneyText, workRecordData.getBackupAmount()));
            if (workRecordData.getHandoverStatus() == 1) {
                lbDutyTime.setText(String.format(lbDutyTimeText, workRecordData.getStartTime().toString().substring(0, 16)));
            } else {
                lbDutyTime.setText(String.format("当班时间:%s 至 %s", workRecordData.getStartTime().toString().substring(0, 16), workRecordData.getEndTime().toString().substring(0, 16)));
            }
        }
    }

    @FXML
    public void onConfirmOffDuty() {

        // Only emptiness is checked here; the listener is what limits the field's content.
        if (tfAmount.getTextField().getText().trim().isEmpty()) {
            CateDialogHelper.showToastDialog("请输入应交现金", 1);
            return;
        }

        // A non-empty message from the restaurant worker must be confirmed before the handover
        // proceeds. An empty message hands over immediately.
        String message = CateAppManager.getInstance().getRestaurantWorker().getNotCheckoutOrderByOnduty();
        if (!message.isEmpty()) {
            CateDialogHelper.showConfirmDialog(message, new ConfirmController.ConfirmListener() {
                @Override
                public void onSubmit() {
                    goHandOver();
                }
            });
        } else {
            goHandOver();
        }
    }

    /**
     * Sets the end time, the amount from the field after bigDecimalFloor_2, the handover user and
     * status 2 on curWorkRecordData, then sends it as action 24023. The record is changed before
     * the send, so with no worker it stays changed but nothing goes out. If statistics for the
     * current record were never delivered, curWorkRecordData is null and a re-login is offered
     * instead.
     */
    private void goHandOver() {

        if (curWorkRecordData != null) {

            curWorkRecordData.setEndTime(MXUtilsDateTime.getCurrentTimestamp());
            curWorkRecordData.setHandInAmount(MXUtilsBigDecimal.bigDecimalFloor_2(MXUtilsBigDecimal.getBigDecimal(tfAmount.getTextField().getText().trim())));
            curWorkRecordData.setHandoverUserId(CateSerializableManager.getInstance().getStaffAccount().getId());
            curWorkRecordData.setHandoverUsername(CateSerializableManager.getInstance().getStaffAccount().getRealName());
            curWorkRecordData.setHandoverStatus(2);

            ActionOnOrOffDuty actionOnOrOffDuty = new ActionOnOrOffDuty();
            // The printer target is set only when a print setting named shift_records exists;
            // otherwise the ip is left unset on the request.
            if (cateSM.existPrintSetting("shift_records")) {
                actionOnOrOffDuty.setIp("local_printer");
            }
            actionOnOrOffDuty.setWorkRecordData(curWorkRecordData);

            MixunClientWorker worker = MixunSocketMain.getInstance().getClient("cate").getWorker();
            if (worker != null) {
                worker.writeJsonData(new MixunSocketData().setData(actionOnOrOffDuty).setAction(24023));
            }
        } else {
            CateDialogHelper.showConfirmDialog("上班数据异常，是否重新登录？", () -> {
                logOut();
            });
        }
    }

    private void logOut() {
        // Resends the stored login message as action 4. Nothing is sent when either the worker or
        // the stored login is missing.
        MixunClientWorker worker = MixunSocketMain.getInstance().getClient("cate").getWorker();
        ActionMessageLogin actionMessageLogin = CateSerializableManager.getInstance().getActionMessageLogin();
        if (worker != null && actionMessageLogin != null) {
            worker.writeJsonData(new MixunSocketData().setData(actionMessageLogin).setAction(4));
        }
    }

    @FXML
    public void onProductSales() {
        // Passes whatever record is displayed; both arguments are null before the first delivery.
        CateDialogHelper.showDialog(OffDutyProductSalesController.class).showOrderDetails(productSumarryList, workRecordData);
    }

    @FXML
    public void onLastRecord() {
        // Sends action 4002 with lastOrNext false to step back from the shown record. Unlike
        // startSumarring, no loading dialog or timeout is used. The toast appears only when no
        // record has been shown yet.
        if (workRecordData != null) {
            ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
            actionGetDutyData.setWorkrecordId(workRecordData.getId());
            actionGetDutyData.setLastOrNext(false);
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(4002).setData(actionGetDutyData));
        } else {
            CateDialogHelper.showToastDialog("没有更多记录了!", 1);
        }
    }

    @FXML
    public void onNextRecord() {
        // Navigation forward stops at the session's current record, since nothing newer exists.
        // The same toast covers a missing shown or current record. Otherwise action 4002 is sent
        // with lastOrNext true.
        if (workRecordData == null || cateSM.getCurWorkRecordData() == null || workRecordData.getId() == cateSM.getCurWorkRecordData().getId()) {
            CateDialogHelper.showToastDialog("没有更多记录了!", 1);
        } else {
            ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
            actionGetDutyData.setWorkrecordId(workRecordData.getId());
            actionGetDutyData.setLastOrNext(true);
            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(4002).setData(actionGetDutyData));
        }
    }

    /**
     * Loads any record by id through the same loading dialog and retry path used for the current
     * record.
     */
    public void showWorkRecordId(long id) {
        ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
        actionGetDutyData.setWorkrecordId(id);
        startSumarring(actionGetDutyData);
    }

    @FXML
    public void onBusiness() {
        CateDialogHelper.showDialog(OffDutyBusinessDetailController.class).showBusinessData(workRecordData);
    }

    @FXML
    public void onClick(ActionEvent btn) {

        keyboardValue = tfAmount.getTextField().getText().trim();

        Button button = ((Button) btn.getSource());
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        tfAmount.getTextField().setText(keyboardValue.trim());
        tfAmount.getTextField().requestFocus();
        tfAmount.getTextField().selectEnd();
    }
}
