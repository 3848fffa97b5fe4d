/*
 * Builds the cash-desk summary of one work shift: order income split by dining channel and payment
 * type, member top-ups, and credit repayments. initWorkRecordData clears the pay-type maps, then a
 * cached worker thread fills detail records and maps. For an open shift it computes live figures;
 * for a closed shift it reads stored detail rows. It then posts a single Platform.runLater block
 * that writes every label. The fields it assigns (current record, per-channel detail data and
 * pay-type lists) are what the reprint, detail-dialog and "other pay" click handlers read later,
 * so those handlers depend on a load having completed. Prev/next navigation is handed to a
 * BusinessActionListener, and a callback reports the shift's cash total.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.alibaba.fastjson.JSON;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.cashdesk.controller.dialog.BusinessCheckDetailController;
import io.ixdenor.pc.cashdesk.controller.dialog.OtherPayDetailController;
import io.ixdenor.pc.cashdesk.controller.main.MainOffDutyController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.data.ActionStatisticMember;
import io.ixdenor.pc.cashdesk.model.data.PayTypeAmount;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import static com.drasatro.frame.utils.MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
import static com.drasatro.frame.utils.MXUtilsBigDecimal.bigDecimal2String_2;
import static com.drasatro.frame.utils.MXUtilsDateTime.getCurrentDate;
import static io.ixdenor.pc.cashdesk.core.CateDialogHelper.showInformationDialog;

public class BusinessPaneController implements Initializable {
    /**
     * Format pattern read from the resource bundle key label_unit_rmb; every amount label passes
     * one formatted amount string into it through String.format.
     */
    private String formatRMB;
    private ResourceBundle rb;
    /**
     * Receives the prev/next button clicks; it must be set through setBusinessActionListener
     * before either button is pressed, because buttonNext and buttonLast call it without a null
     * check.
     */
    private BusinessActionListener BusinessActionListener;
    @FXML
    private Label labelAllIncome;//总计收入
    @FXML
    private Label labelOrderIncome;//点餐收入
    @FXML
    private Label labelTopUpIncome;//充值收入
    @FXML
    private Label labelHangRepayment;//挂账还款
    @FXML
    private Label lbMemberRemainTotal;


    @FXML
    private Label lbCreditRefundTotal;
    @FXML
    private GridPane gdIncomeRight;
    @FXML
    private Button lbExpandIncome;
    @FXML
    private Button lbExpandTopUp;
    @FXML
    private Button lbExpandCredit;

    @FXML
    private Label lbIncomeTitle;
    @FXML
    private Label lbOrderTotalAmount;
    @FXML
    private GridPane gdOrderIncomeDetail;
    @FXML
    private GridPane gdEatDetail;
    @FXML
    private GridPane gdTakeoutDetail;
    @FXML
    private GridPane gdTakeSelfDetail;
    @FXML
    private GridPane gdBookDetail;
    @FXML
    private GridPane gdTotalDetail;

    @FXML
    private Label lbCashEat;
    @FXML
    private Label lbUnionEat;
    @FXML
    private Label lbFreeEat;
    @FXML
    private Label lbWalletEat;
    @FXML
    private Label lbCreditEat;
    @FXML
    private Label lbWxEat;
    @FXML
    private Label lbAliEat;
    @FXML
    private Label lbOtherEat;
    @FXML
    private Label lbTotalEat;

    @FXML
    private Label lbCashTakeout;
    @FXML
    private Label lbUnionTakeout;
    @FXML
    private Label lbFreeTakeout;
    @FXML
    private Label lbWalletTakeout;
    @FXML
    private Label lbCreditTakeout;
    @FXML
    private Label lbWxTakeout;
    @FXML
    private Label lbAliTakeout;
    @FXML
    private Label lbOtherTakeout;
    @FXML
    private Label lbTotalTakeout;

    @FXML
    private Label lbCashTakeSelf;
    @FXML
    private Label lbUnionTakeSelf;
    @FXML
    private Label lbFreeTakeSelf;
    @FXML
    private Label lbWalletTakeSelf;
    @FXML
    private Label lbCreditTakeSelf;
    @FXML
    private Label lbWxTakeSelf;
    @FXML
    private Label lbAliTakeSelf;
    @FXML
    private Label lbOtherTakeSelf;
    @FXML
    private Label lbTotalTakeSelf;

    @FXML
    private Label lbCashBook;
    @FXML
    private Label lbUnionBook;
    @FXML
    private Label lbFreeBook;
    @FXML
    private Label lbWalletBook;
    @FXML
    private Label lbCreditBook;
    @FXML
    private Label lbWxBook;
    @FXML
    private Label lbAliBook;
    @FXML
    private Label lbOtherBook;
    @FXML
    private Label lbTotalBook;

    @FXML
    private Label lbCashTotal;
    @FXML
    private Label lbUnionTotal;
    @FXML
    private Label lbFreeTotal;
    @FXML
    private Label lbWalletTotal;
    @FXML
    private Label lbCreditTotal;
    @FXML
    private Label lbWxTotal;
    @FXML
    private Label lbAliTotal;
    @FXML
    private Label lbOtherTotal;
    @FXML
    private Label lbTotalTotal;

    @FXML
    private Label lbTopupIncomeTitle;
    @FXML
    private Label lbTopupTotalAmount;
    @FXML
    private GridPane gdWalletTopupDetail;
    @FXML
    private Label lbCashTopup;
    @FXML
    private Label lbUnionTopup;
    @FXML
    private Label lbAliTopup;
    @FXML
    private Label lbWxTopup;
    @FXML
    private Label lbOtherTopup;

    @FXML
    private Label lbCreditIncomeTitle;
    @FXML
    private Label lbCreditTotalAmount;
    @FXML
    private GridPane gdCreditDetail;
    @FXML
    private Label lbCashCredit;
    @FXML
    private Label lbUnionCredit;
    @FXML
    private Label lbAliCredit;
    @FXML
    private Label lbWxCredit;
    @FXML
    private Label lbWalletCredit;





    @FXML
    private Label lbOnDutyMan;
    @FXML
    private Label lbBackCash;
    @FXML
    private Label labelOnDutyTime;
    @FXML
    Button btnRePrint;
    @FXML
    Button btnLast;
    @FXML
    Button btnNext;



    /**
     * The record most recently passed to initWorkRecordData; it is assigned inside the worker
     * thread, so until that runs it still holds the previous record.
     */
    private WorkRecordData workRecordData;
    /**
     * Points at the same object as subbranchWorkRecordDetailData once the UI block runs; the
     * income-detail dialog is opened with it.
     */
    private WorkRecordDetailData curWorkRecordDetailData;
    /**
     * Whole-shift detail row; the per-channel rows below hold dine-in, takeout, self-pickup and
     * booking figures.
     */
    private WorkRecordDetailData subbranchWorkRecordDetailData;
    private WorkRecordDetailData eatInWorkRecordDetailData;
    private WorkRecordDetailData takeOutWorkRecordDetailData;
    private WorkRecordDetailData selfTakeWorkRecordDetailData;
    private WorkRecordDetailData bookWorkRecordDetailData;


    /**
     * Filled in place by the restaurant worker (newOffDuty or statisticDutyData), keyed by String
     * with one PayTypeAmount value per entry; each map is copied into the matching list after it
     * is filled.
     */
    private HashMap<String,PayTypeAmount> subbranchHashMap;
    private HashMap<String,PayTypeAmount> eatInHashMap;
    private HashMap<String,PayTypeAmount> takeOutHashMap;
    private HashMap<String,PayTypeAmount> selfTakeHashMap;
    private HashMap<String,PayTypeAmount> bookHashMap;
    private HashMap<String,PayTypeAmount> rechargeHashMap;



    /**
     * Sum of the amounts in curPayTypeAmounts; initOtherAmount recomputes it and it is added into
     * the order income.
     */
    private BigDecimal otherAmount=BIG_DECIMAL_ZERO;
    /**
     * Same list as subbranchPayTypeAmounts after each load, passed to initOtherAmount.
     */
    private ArrayList<PayTypeAmount> curPayTypeAmounts;
    private ArrayList<PayTypeAmount> subbranchPayTypeAmounts;
    private ArrayList<PayTypeAmount> eatInPayTypeAmounts;
    private ArrayList<PayTypeAmount> takeOutPayTypeAmounts;
    private ArrayList<PayTypeAmount> selfTakePayTypeAmounts;
    private ArrayList<PayTypeAmount> bookPayTypeAmounts;
    /**
     * Recharge other-pay entries; rechargeOther opens its dialog with this list.
     */
    private ArrayList<PayTypeAmount> rechargePayTypeAmounts;
    private InitWorkRecordDataCallBack onInitWorkRecordDataCallBack;
    /**
     * Cash + union + WeChat + Alipay + other amounts of the current detail row, computed in the UI
     * block and handed to the income-detail dialog.
     */
    private BigDecimal orderIncomeAmount = BIG_DECIMAL_ZERO;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        rb=MXUtilsResources.getDefaultResourceBundle();
        init();
        subbranchHashMap =new HashMap<>();
        eatInHashMap =new HashMap<>();
        takeOutHashMap =new HashMap<>();
        selfTakeHashMap =new HashMap<>();
        bookHashMap =new HashMap<>();
        rechargeHashMap =new HashMap<>();
    }

    /**
     * Must run after rb is assigned, since the unit format comes from it.
     */
    private void init() {
        formatRMB=rb.getString("label_unit_rmb");
    }


    /**
     * Loads and displays one shift; a null argument only shows an information dialog and leaves
     * the current display as it is.
     */
    public void initWorkRecordData(WorkRecordData workRecordDataTemp) {

        // Showing these controls undoes initFirstIn, which hides them before any record is loaded.
        if(workRecordDataTemp!=null){
            this. btnLast.setVisible(true);
            this. btnNext.setVisible(true);
            this. btnRePrint.setVisible(true);
            this.lbOnDutyMan.setVisible(true);
            this.lbBackCash.setVisible(true);
            this.labelOnDutyTime.setVisible(true);
            // The maps are emptied on the calling thread before the worker refills them, so
            // figures from the previously shown shift do not carry over.
            subbranchHashMap.clear();
            eatInHashMap.clear();
            takeOutHashMap.clear();
            selfTakeHashMap.clear();
            bookHashMap.clear();
            rechargeHashMap.clear();
            // The progress indicator stays up until the final UI block closes it, or until the
            // early-return path closes it.
            MXProgressIndicator.showProgress();
            MXThreadManager.executeCached(new Runnable() {
                @Override
                public void run() {
                    workRecordData=workRecordDataTemp;
                    // Fresh empty detail objects: the open-shift path has newOffDuty fill them,
                    // while the closed-shift path replaces them with rows read from the detail
                    // table.
                    subbranchWorkRecordDetailData=new WorkRecordDetailData();
                    eatInWorkRecordDetailData=new WorkRecordDetailData();
                    takeOutWorkRecordDetailData=new WorkRecordDetailData();
                    selfTakeWorkRecordDetailData=new WorkRecordDetailData();
                    bookWorkRecordDetailData=new WorkRecordDetailData();
                    // Statistic request object; it is sent to the socket server only on the
                    // open-shift path.
                    ActionStatisticMember actionStatisticMember=new ActionStatisticMember();
                    actionStatisticMember.setStartTime(MXUtilsDateTime.date2String(workRecordData.getStartTime()));
                    Platform.runLater(()-> {
                        lbOnDutyMan.setText(String.format("当班人:%s",workRecordData.getUsername()));
                        lbBackCash.setText(String.format("备用金:￥%s",workRecordData.getBackupAmount()));

                    });

                    // Open shift (handover not done): figures are computed live up to the current
                    // time, and the reprint button stays hidden because there is no stored
                    // handover to print.
                    if (workRecordData.getHandoverStatus() == WorkRecordData.HANDOVER_STATUS_NOT) {
                        Platform.runLater(()-> {
                            btnRePrint.setVisible(false);
                            gdIncomeRight.setVisible(true);
                            gdIncomeRight.setManaged(true);
                        });
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps the first 16 characters of the start time's toString; for
                                // a "yyyy-MM-dd HH:mm:ss..." form that cuts the seconds off, and a
                                // shorter string would throw here.
                                labelOnDutyTime.setText(String.format("当班时间:%s 至今",workRecordData.getStartTime().toString().substring(0,16)));
                            }
                        });
                        // For an open shift the statistic window ends at the current time, in the
                        // same seconds-level pattern.
                        actionStatisticMember.setEndTime(getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                        // Fills the five detail objects and the six maps in place, so the list
                        // copies on the following lines must come after this call.
                        CateAppManager.getInstance().getRestaurantWorker().newOffDuty(workRecordData, subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData, subbranchHashMap, eatInHashMap, takeOutHashMap, selfTakeHashMap, bookHashMap,rechargeHashMap);
                        subbranchPayTypeAmounts =new ArrayList<>( subbranchHashMap.values());
                        eatInPayTypeAmounts=new ArrayList<>(eatInHashMap.values());
                        takeOutPayTypeAmounts=new ArrayList<>(takeOutHashMap.values());
                        selfTakePayTypeAmounts=new ArrayList<>(selfTakeHashMap.values());
                        bookPayTypeAmounts=new ArrayList<>(bookHashMap.values());
                        rechargePayTypeAmounts=new ArrayList<>(rechargeHashMap.values());
                        // The recharge other-pay breakdown is stored as JSON on the record itself;
                        // only this open-shift path does that.
                        workRecordData.setRechargeOtherPayType(JSON.toJSONString(rechargePayTypeAmounts));

                        // Each detail row keeps its other-pay breakdown twice: as a JSON string in
                        // otherAmount and as the list in payTypeAmounts.
                        subbranchWorkRecordDetailData.setOtherAmount(JSON.toJSONString(subbranchPayTypeAmounts));
                        eatInWorkRecordDetailData.setOtherAmount(JSON.toJSONString(eatInPayTypeAmounts));
                        takeOutWorkRecordDetailData.setOtherAmount(JSON.toJSONString(takeOutPayTypeAmounts));
                        selfTakeWorkRecordDetailData.setOtherAmount(JSON.toJSONString(selfTakePayTypeAmounts));
                        bookWorkRecordDetailData.setOtherAmount(JSON.toJSONString(bookPayTypeAmounts));

                        subbranchWorkRecordDetailData.setPayTypeAmounts(subbranchPayTypeAmounts);
                        eatInWorkRecordDetailData.setPayTypeAmounts(eatInPayTypeAmounts);
                        takeOutWorkRecordDetailData.setPayTypeAmounts(takeOutPayTypeAmounts);
                        selfTakeWorkRecordDetailData.setPayTypeAmounts(selfTakePayTypeAmounts);
                        bookWorkRecordDetailData.setPayTypeAmounts(bookPayTypeAmounts);


                        workRecordData.setRechargePayTypeAmounts(rechargePayTypeAmounts);

                        // Off-duty flag 1 sends the handover figures to the off-duty screen and
                        // flag 0 to the daily report, in each case only when that controller is
                        // registered; runLater moves the call onto the FX thread.
                        if(CateSerializableManager.getInstance().getOffDutyFlag()==1&&MXController.getController(MainOffDutyController.class)!=null) {
                            Platform.runLater(()->MXController.getController(MainOffDutyController.class).initHandOverInfo(workRecordData, subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData));

                        }

                        if(CateSerializableManager.getInstance().getOffDutyFlag()==0&&MXController.getController(DailyReportControllerNew.class)!=null) {
                            Platform.runLater(()->   MXController.getController(DailyReportControllerNew.class).initHandOverInfo(workRecordData, subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData));
                        }

                        // Asks the "server" socket client to compute member statistics for the
                        // window, and skips the request when that client has no worker.
                        if(MixunSocketMain.getInstance().getClient("server").getWorker()!=null){
                            MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(SocketAction4Internet.MEMBER_OFF_DUTY_STATISTIC).setData(actionStatisticMember));

                        }

                    } else {
                        // Closed shift: the reprint button is shown and the right-hand income grid
                        // is hidden and unmanaged, so it takes no layout space.
                        Platform.runLater(()-> {
                            btnRePrint.setVisible(true);
                            gdIncomeRight.setVisible(false);
                            gdIncomeRight.setManaged(false);
                        });
                        Platform.runLater(()->         labelOnDutyTime.setText(String.format("当班时间:%s 至 %s",workRecordData.getStartTime().toString().substring(0,16),workRecordData.getEndTime().toString().substring(0,16))));
                        // A closed shift uses its recorded end time rather than now.
                        actionStatisticMember.setEndTime(MXUtilsDateTime.date2String(workRecordData.getEndTime()));
                        // Only the maps are filled here; the detail rows come from the stored
                        // table on the next lines.
                        CateAppManager.getInstance().getRestaurantWorker().statisticDutyData( workRecordData, subbranchHashMap, eatInHashMap, takeOutHashMap, selfTakeHashMap, bookHashMap,rechargeHashMap);
                        // The whole-shift row is looked up with the "%" type argument; each
                        // channel is looked up with its own type name and the record id.
                        subbranchWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().findData("%", workRecordData.getId());
                        eatInWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().findData("eatIn", workRecordData.getId());
                        takeOutWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().findData("takeOut", workRecordData.getId());
                        selfTakeWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().findData("selfTake", workRecordData.getId());
                        bookWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().findData("appoint", workRecordData.getId());
                        // Booking rows are tried under "appoint" first and then under "book", so
                        // rows stored under either name are found.
                        if(bookWorkRecordDetailData==null){
                            bookWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable().findData("book", workRecordData.getId());
                        }

                        // A missing row is replaced by an empty detail object because the UI block
                        // calls getters on every row without null checks.
                        if (null==subbranchWorkRecordDetailData){
                            subbranchWorkRecordDetailData=new WorkRecordDetailData();
                        }
                        if (null==eatInWorkRecordDetailData){
                            eatInWorkRecordDetailData=new WorkRecordDetailData();
                        }
                        if (null==takeOutWorkRecordDetailData){
                            takeOutWorkRecordDetailData=new WorkRecordDetailData();
                        }
                        if (null==selfTakeWorkRecordDetailData){
                            selfTakeWorkRecordDetailData=new WorkRecordDetailData();
                        }
                        if (null==bookWorkRecordDetailData){
                            bookWorkRecordDetailData=new WorkRecordDetailData();
                        }

                        subbranchPayTypeAmounts=new ArrayList<>( subbranchHashMap.values());
                        eatInPayTypeAmounts=new ArrayList<>(eatInHashMap.values());
                        takeOutPayTypeAmounts=new ArrayList<>(takeOutHashMap.values());
                        selfTakePayTypeAmounts=new ArrayList<>(selfTakeHashMap.values());
                        bookPayTypeAmounts=new ArrayList<>(bookHashMap.values());
                        rechargePayTypeAmounts=new ArrayList<>(rechargeHashMap.values());

                        if (subbranchWorkRecordDetailData==null){
                            Platform.runLater(()-> MXProgressIndicator.closeProgress());
                            return;
                        }
                        subbranchWorkRecordDetailData.setOtherAmount(JSON.toJSONString(subbranchPayTypeAmounts));
                        eatInWorkRecordDetailData.setOtherAmount(JSON.toJSONString(eatInPayTypeAmounts));
                        takeOutWorkRecordDetailData.setOtherAmount(JSON.toJSONString(takeOutPayTypeAmounts));
                        selfTakeWorkRecordDetailData.setOtherAmount(JSON.toJSONString(selfTakePayTypeAmounts));
                        bookWorkRecordDetailData.setOtherAmount(JSON.toJSONString(bookPayTypeAmounts));

                        subbranchWorkRecordDetailData.setPayTypeAmounts(subbranchPayTypeAmounts);
                        eatInWorkRecordDetailData.setPayTypeAmounts(eatInPayTypeAmounts);
                        takeOutWorkRecordDetailData.setPayTypeAmounts(takeOutPayTypeAmounts);
                        selfTakeWorkRecordDetailData.setPayTypeAmounts(selfTakePayTypeAmounts);
                        bookWorkRecordDetailData.setPayTypeAmounts(bookPayTypeAmounts);


                        workRecordData.setRechargePayTypeAmounts(rechargePayTypeAmounts);

                        if(CateSerializableManager.getInstance().getOffDutyFlag()==1&&MXController.getController(MainOffDutyController.class)!=null){
                            Platform.runLater(()->MXController.getController(MainOffDutyController.class).initHandOverInfo(workRecordData, subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData));

                        }
                        if(CateSerializableManager.getInstance().getOffDutyFlag()==0&&MXController.getController(DailyReportControllerNew.class)!=null){
                            Platform.runLater(()-> MXController.getController(DailyReportControllerNew.class).initHandOverInfo(workRecordData, subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData));
                        }

                    }
                    // Every label update runs in this single FX-thread block after the worker has
                    // finished computing, so all figures are written together.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            // The header totals and the other-pay sum are always taken from the
                            // whole-shift row, not from any single channel.
                            curWorkRecordDetailData = subbranchWorkRecordDetailData;
                            curPayTypeAmounts =subbranchPayTypeAmounts;
                            initOrderPayDetail(subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData, subbranchPayTypeAmounts, eatInPayTypeAmounts, takeOutPayTypeAmounts, selfTakePayTypeAmounts, bookPayTypeAmounts);
                            //统计其他支付的总和显示到总计中。
                            initOtherAmount(curPayTypeAmounts);
                            // Example: cash 100, union 20, WeChat 30, Alipay 50 and other 10 give
                            // an order income of 210; free, member-wallet and credit amounts are
                            // left out here.
                            orderIncomeAmount = (curWorkRecordDetailData.getCashAmount().add(curWorkRecordDetailData.getUnionAmount()).add(curWorkRecordDetailData.getWxPayAmount()).add(curWorkRecordDetailData.getAlipayAmount())).add(otherAmount);
                            workRecordData.setOrderIncomeAmount(orderIncomeAmount);
                            lbIncomeTitle.setText(String.format("￥%s", bigDecimal2String_2(orderIncomeAmount)));

                            // Adds free, member and credit amounts on top of the income; with free
                            // 5, member 40 and credit 15, the 210 above becomes an order total of
                            // 270.
                            BigDecimal orderTotal=(curWorkRecordDetailData.getCashAmount().add(curWorkRecordDetailData.getUnionAmount()).add(curWorkRecordDetailData.getWxPayAmount()).add(curWorkRecordDetailData.getAlipayAmount())).add(otherAmount).add(curWorkRecordDetailData.getFreeAmount()).add(curWorkRecordDetailData.getMemberAmount()).add(curWorkRecordDetailData.getCreditAmount());
                            lbOrderTotalAmount.setText(String.format("点餐收银：￥%s", bigDecimal2String_2(orderTotal)));

                            // Overall income = order income + recharge income + credit repayments;
                            // for example 210 + 300 + 50 = 560.
                            String allTotal =bigDecimal2String_2(orderIncomeAmount.add(workRecordData.getRechargeIncome()).add(workRecordData.getCreditBack()));
                            labelAllIncome.setText(String.format(formatRMB, allTotal));
                            labelOrderIncome.setText(String.format(formatRMB, bigDecimal2String_2(orderIncomeAmount)));
                            labelTopUpIncome.setText(String.format(formatRMB, bigDecimal2String_2(workRecordData.getRechargeIncome())));
                            labelHangRepayment.setText(String.format(formatRMB, bigDecimal2String_2(workRecordData.getCreditBack())));
                            lbCreditRefundTotal.setText(String.format(formatRMB, bigDecimal2String_2(workRecordData.getCreditRefunddingAmount()) )); //挂账退款
                            // Reports cash in hand as order cash + credit-repayment cash +
                            // recharge cash; for example 100 + 25 + 60 = 185.
                            if (onInitWorkRecordDataCallBack != null){
                                onInitWorkRecordDataCallBack.callBack(curWorkRecordDetailData.getCashAmount().add(workRecordData.getCreditCashAmount()).add(workRecordData.getRechargeCashAmount()));
                            }

                            lbTopupIncomeTitle.setText(String.format("￥%s",bigDecimal2String_2(workRecordData.getRechargeIncome())));
                            lbTopupTotalAmount.setText(String.format("会员充值合计：￥%s",bigDecimal2String_2(workRecordData.getRechargeIncome())));

                            lbCashTopup.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getRechargeCashAmount()) ));
                            lbUnionTopup.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getRechargeUnionAmount()) ));
                            lbAliTopup.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getRechargeAlipayAmount()) ));
                            lbWxTopup.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getRechargeWxpayAmount()) ));
                            // The red tip icon marks the other-pay top-up amount; initUnitValue
                            // attaches it only when that amount is positive.
                            initUnitValue(lbOtherTopup, workRecordData.getRechargeOtherAmount(), new ImageView(MXResourcesManager.getDataImage("tips_red18_icon.png")));


                            lbCreditIncomeTitle.setText(String.format("￥%s",bigDecimal2String_2(workRecordData.getCreditBack())));
                            // The heading shows creditBack alone, while this total adds
                            // creditOtherAmount, the same value shown in the wallet credit cell
                            // below.
                            lbCreditTotalAmount.setText(String.format("挂账还款合计：￥%s",bigDecimal2String_2(workRecordData.getCreditBack().add(workRecordData.getCreditOtherAmount()))));

                            lbCashCredit.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getCreditCashAmount()) ));
                            lbUnionCredit.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getCreditUnionAmount()) ));
                            lbAliCredit.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getCreditAliAmount()) ));
                            lbWxCredit.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getCreditWxpayAmount()) ));
                            lbWalletCredit.setText(String.format(formatRMB,bigDecimal2String_2(workRecordData.getCreditOtherAmount()) ));
                            // Normal end of the load; the progress indicator shown before the
                            // worker started is closed here.
                            MXProgressIndicator.closeProgress();
                        }

                        // For each channel it sums the other-pay entries and shows that channel's
                        // grid only when the stored total plus the other sum is strictly positive
                        // (compareTo returns 1). A sum of zero or below hides the grid and removes
                        // it from layout. The whole-shift row is always written.
                        private void initOrderPayDetail(WorkRecordDetailData subbranchWorkRecordDetailData, WorkRecordDetailData eatInWorkRecordDetailData, WorkRecordDetailData takeOutWorkRecordDetailData, WorkRecordDetailData selfTakeWorkRecordDetailData, WorkRecordDetailData bookWorkRecordDetailData, ArrayList<PayTypeAmount> subbranchPayTypeAmounts, ArrayList<PayTypeAmount> eatInPayTypeAmounts, ArrayList<PayTypeAmount> takeOutPayTypeAmounts, ArrayList<PayTypeAmount> selfTakePayTypeAmounts, ArrayList<PayTypeAmount> bookPayTypeAmounts) {

                            BigDecimal curOtherAmount=BIG_DECIMAL_ZERO;
                            // Other-pay entries are not part of getTotalAmount, so the loop sums
                            // them separately and the channel total below is getTotalAmount plus
                            // this sum.
                            for(PayTypeAmount payTypeAmount:eatInPayTypeAmounts){
                                curOtherAmount= curOtherAmount.add(payTypeAmount.getAmount());
                            }
                            // A single template image is shared by all channels; initUnitValue
                            // builds a new ImageView from its image each time, because a JavaFX
                            // node can be shown in only one place.
                            ImageView redTips = new ImageView(MXResourcesManager.getDataImage("tips_red18_icon.png"));
                            //添加数据
                            if(eatInWorkRecordDetailData.getTotalAmount().add(curOtherAmount).compareTo(BIG_DECIMAL_ZERO)==1){
                                gdEatDetail.setVisible(true);
                                gdEatDetail.setManaged(true);
                                initUnitValue(lbCashEat,eatInWorkRecordDetailData.getCashAmount(),null);
                                initUnitValue(lbUnionEat,eatInWorkRecordDetailData.getUnionAmount(),null);
                                initUnitValue(lbFreeEat,eatInWorkRecordDetailData.getFreeAmount(),null);
                                initUnitValue(lbWalletEat,eatInWorkRecordDetailData.getMemberAmount(),null);
                                initUnitValue(lbCreditEat,eatInWorkRecordDetailData.getCreditAmount(),null);
                                initUnitValue(lbWxEat,eatInWorkRecordDetailData.getWxPayAmount(),null);
                                initUnitValue(lbAliEat,eatInWorkRecordDetailData.getAlipayAmount(),null);
                                initUnitValue(lbOtherEat,curOtherAmount, redTips);
                                initUnitValue(lbTotalEat,eatInWorkRecordDetailData.getTotalAmount().add(curOtherAmount),null);
                            }else{
                                gdEatDetail.setVisible(false);
                                gdEatDetail.setManaged(false);
                            }


                            // The running sum is reset before every channel so amounts do not
                            // accumulate from the channel before it.
                            curOtherAmount=BIG_DECIMAL_ZERO;
                            for(PayTypeAmount payTypeAmount:takeOutPayTypeAmounts){
                                curOtherAmount= curOtherAmount.add(payTypeAmount.getAmount());
                            }
                            //添加数据
                            if(takeOutWorkRecordDetailData.getTotalAmount().add(curOtherAmount).compareTo(BIG_DECIMAL_ZERO)==1){
                                gdTakeoutDetail.setVisible(true);
                                gdTakeoutDetail.setManaged(true);
                                initUnitValue(lbCashTakeout,takeOutWorkRecordDetailData.getCashAmount(),null);
                                initUnitValue(lbUnionTakeout,takeOutWorkRecordDetailData.getUnionAmount(),null);
                                initUnitValue(lbFreeTakeout,takeOutWorkRecordDetailData.getFreeAmount(),null);
                                initUnitValue(lbWalletTakeout,takeOutWorkRecordDetailData.getMemberAmount(),null);
                                initUnitValue(lbCreditTakeout,takeOutWorkRecordDetailData.getCreditAmount(),null);
                                initUnitValue(lbWxTakeout,takeOutWorkRecordDetailData.getWxPayAmount(),null);
                                initUnitValue(lbAliTakeout,takeOutWorkRecordDetailData.getAlipayAmount(),null);
                                initUnitValue(lbOtherTakeout,curOtherAmount, redTips);
                                initUnitValue(lbTotalTakeout,takeOutWorkRecordDetailData.getTotalAmount().add(curOtherAmount),null);
                            }else{
                                gdTakeoutDetail.setVisible(false);
                                gdTakeoutDetail.setManaged(false);
                            }

                            curOtherAmount=BIG_DECIMAL_ZERO;
                            for(PayTypeAmount payTypeAmount:selfTakePayTypeAmounts){
                                curOtherAmount= curOtherAmount.add(payTypeAmount.getAmount());
                            }
                            //添加数据
                            if(selfTakeWorkRecordDetailData.getTotalAmount().add(curOtherAmount).compareTo(BIG_DECIMAL_ZERO)==1){
                                gdTakeSelfDetail.setVisible(true);
                                gdTakeSelfDetail.setManaged(true);
                                initUnitValue(lbCashTakeSelf,selfTakeWorkRecordDetailData.getCashAmount(),null);
                                initUnitValue(lbUnionTakeSelf,selfTakeWorkRecordDetailData.getUnionAmount(),null);
                                initUnitValue(lbFreeTakeSelf,selfTakeWorkRecordDetailData.getFreeAmount(),null);
                                initUnitValue(lbWalletTakeSelf,selfTakeWorkRecordDetailData.getMemberAmount(),null);
                                initUnitValue(lbCreditTakeSelf,selfTakeWorkRecordDetailData.getCreditAmount(),null);
                                initUnitValue(lbWxTakeSelf,selfTakeWorkRecordDetailData.getWxPayAmount(),null);
                                initUnitValue(lbAliTakeSelf,selfTakeWorkRecordDetailData.getAlipayAmount(),null);
                                initUnitValue(lbOtherTakeSelf,curOtherAmount, redTips);
                                initUnitValue(lbTotalTakeSelf,selfTakeWorkRecordDetailData.getTotalAmount().add(curOtherAmount),null);
                            }else{
                                gdTakeSelfDetail.setVisible(false);
                                gdTakeSelfDetail.setManaged(false);
                            }

                            curOtherAmount=BIG_DECIMAL_ZERO;
                            for(PayTypeAmount payTypeAmount:bookPayTypeAmounts){
                                curOtherAmount= curOtherAmount.add(payTypeAmount.getAmount());
                            }
                            //添加数据
                            if(bookWorkRecordDetailData.getTotalAmount().add(curOtherAmount).compareTo(BIG_DECIMAL_ZERO)==1){
                                gdBookDetail.setVisible(true);
                                gdBookDetail.setManaged(true);
                                initUnitValue(lbCashBook,bookWorkRecordDetailData.getCashAmount(),null);
                                initUnitValue(lbUnionBook,bookWorkRecordDetailData.getUnionAmount(),null);
                                initUnitValue(lbFreeBook,bookWorkRecordDetailData.getFreeAmount(),null);
                                initUnitValue(lbWalletBook,bookWorkRecordDetailData.getMemberAmount(),null);
                                initUnitValue(lbCreditBook,bookWorkRecordDetailData.getCreditAmount(),null);
                                initUnitValue(lbWxBook,bookWorkRecordDetailData.getWxPayAmount(),null);
                                initUnitValue(lbAliBook,bookWorkRecordDetailData.getAlipayAmount(),null);
                                initUnitValue(lbOtherBook,curOtherAmount, redTips);
                                initUnitValue(lbTotalBook,bookWorkRecordDetailData.getTotalAmount().add(curOtherAmount),null);
                            }else{
                                gdBookDetail.setVisible(false);
                                gdBookDetail.setManaged(false);
                            }

                            // This sum covers the same list that initOtherAmount later sums into
                            // otherAmount, so the total cell here agrees with the header income.
                            curOtherAmount=BIG_DECIMAL_ZERO;
                            for(PayTypeAmount payTypeAmount:subbranchPayTypeAmounts){
                                curOtherAmount= curOtherAmount.add(payTypeAmount.getAmount());
                            }
                            initSetValue(lbCashTotal,subbranchWorkRecordDetailData.getCashAmount());
                            initSetValue(lbUnionTotal,subbranchWorkRecordDetailData.getUnionAmount());
                            initSetValue(lbFreeTotal,subbranchWorkRecordDetailData.getFreeAmount());
                            initSetValue(lbWalletTotal,subbranchWorkRecordDetailData.getMemberAmount());
                            initSetValue(lbCreditTotal,subbranchWorkRecordDetailData.getCreditAmount());
                            initSetValue(lbWxTotal,subbranchWorkRecordDetailData.getWxPayAmount());
                            initSetValue(lbAliTotal,subbranchWorkRecordDetailData.getAlipayAmount());
                            initSetValue(lbOtherTotal,curOtherAmount);
                            initSetValue(lbTotalTotal,subbranchWorkRecordDetailData.getTotalAmount().add(curOtherAmount));

                        }
                        // Sets the formatted amount. A positive amount with an image gets a copy
                        // of that icon, blue text and a hand cursor, which marks it as clickable.
                        // A positive amount without an image gets black text. Zero or a negative
                        // amount gets gray text and no graphic.
                        private void initUnitValue(Label label, BigDecimal amount, ImageView image) {
                            label.setText(String.format(formatRMB, bigDecimal2String_2(amount)));
                            label.setGraphic(amount.compareTo(BIG_DECIMAL_ZERO) == 1 && image != null ? new ImageView(image.getImage()) : null);
                            if (label.getGraphic() == null) {
                                label.setStyle(amount.compareTo(BIG_DECIMAL_ZERO) == 1 ? "-fx-text-fill: black;" : "-fx-text-fill: gray;");
                            }else {
                                if (amount.compareTo(BIG_DECIMAL_ZERO) == 1) {
                                    label.setStyle("-fx-text-fill: blue;-fx-cursor: hand ;");
                                }
                            }

                        }

                        // Writes the whole-shift cells without icons or colour; only the
                        // grand-total cell gets a second line with the order-cashier caption.
                        private void initSetValue(Label label, BigDecimal amount) {
                            label.setText(String.format(formatRMB, bigDecimal2String_2(amount)));
                            if (lbTotalTotal == label)
                                label.setText(String.format("￥%s\n(点餐收银)",bigDecimal2String_2(amount)));
                        }
                    });
                }
            });
        }else{
            // Reached when initWorkRecordData is given null.
            showInformationDialog("已经没有更多的记录了");
        }





    }

    /**
     * Overwrites the shared otherAmount field, so it has to run before the order income at the
     * income calculation above is computed.
     */
    private void initOtherAmount(ArrayList<PayTypeAmount> curPayTypeAmounts) {
        otherAmount=BIG_DECIMAL_ZERO;
        for(PayTypeAmount payTypeAmount:curPayTypeAmounts){
            otherAmount= otherAmount.add(payTypeAmount.getAmount());
        }
    }


    public void setOnInitWorkRecordDataCallBack(InitWorkRecordDataCallBack onInitWorkRecordDataCallBack) {
        this.onInitWorkRecordDataCallBack = onInitWorkRecordDataCallBack;
    }

    /**
     * Asks the printer manager to print the stored handover again by record id; it does nothing
     * until a record has been loaded.
     */
    @FXML
    public void onRePrint(){
        if (workRecordData != null) {
            CateAppManager.getInstance().getCatePrinterManager().printV3OffDutyAgain(workRecordData.getId());
        }
    }

    /**
     * Toggles visible and managed together so a collapsed grid also gives up its layout space,
     * then swaps the arrow icon and the collapse/expand text to match.
     */
    @FXML
    public void expandIncome(){
        gdOrderIncomeDetail.setVisible(!gdOrderIncomeDetail.isVisible());
        gdOrderIncomeDetail.setManaged(!gdOrderIncomeDetail.isManaged());
        if (gdOrderIncomeDetail.isVisible()){
            lbExpandIncome.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_up_icon.png")));
            lbExpandIncome.setText("收起");
        }else {
            lbExpandIncome.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_down_icon.png")));
            lbExpandIncome.setText("展开");
        }
    }
    /**
     * Same toggle as expandIncome, applied to the member top-up breakdown.
     */
    @FXML
    public void expandTopup(){
        gdWalletTopupDetail.setVisible(!gdWalletTopupDetail.isVisible());
        gdWalletTopupDetail.setManaged(!gdWalletTopupDetail.isManaged());
        if (gdWalletTopupDetail.isVisible()){
            lbExpandTopUp.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_up_icon.png")));
            lbExpandTopUp.setText("收起");
        }else {
            lbExpandTopUp.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_down_icon.png")));
            lbExpandTopUp.setText("展开");
        }
    }
    /**
     * Same toggle as expandIncome, applied to the credit repayment breakdown.
     */
    @FXML
    public void expandCredit(){
        gdCreditDetail.setVisible(!gdCreditDetail.isVisible());
        gdCreditDetail.setManaged(!gdCreditDetail.isManaged());
        if (gdCreditDetail.isVisible()){
            lbExpandCredit.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_up_icon.png")));
            lbExpandCredit.setText("收起");
        }else {
            lbExpandCredit.setGraphic(new ImageView(MXResourcesManager.getDataImage("arrows_down_icon.png")));
            lbExpandCredit.setText("展开");
        }
    }
    /**
     * Opens the income-detail dialog with the whole-shift row and the order income from the last
     * load.
     */
    @FXML
    public void orderDetailIncomeDetail(){
        CateDialogHelper.showDialog(BusinessCheckDetailController.class).initdata(curWorkRecordDetailData,orderIncomeAmount);
    }
    /**
     * The list is assigned only by initWorkRecordData's worker; an empty list returns without
     * opening a dialog.
     */
    @FXML
    public void eatOther(){
        if(eatInPayTypeAmounts.size()==0){
            return;
        }
        CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("堂食收银",eatInPayTypeAmounts);
    }
    @FXML
    public void takeoutOther(){
        if(takeOutPayTypeAmounts.size()==0){
            return;
        }
        CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("外卖收银",takeOutPayTypeAmounts);
    }
    @FXML
    public void takeselfOther(){
        if(selfTakePayTypeAmounts.size()==0){
            return;
        }
        CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("自取收银",selfTakePayTypeAmounts);
    }
    @FXML
    public void bookOther(){
        if(bookPayTypeAmounts.size()==0){
            return;
        }
        CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("预约收银",bookPayTypeAmounts);
    }

    /**
     * Same as the channel handlers, using the recharge breakdown list.
     */
    @FXML
    public void rechargeOther(){
        if(rechargePayTypeAmounts.size()==0){
            return;
        }
        CateDialogHelper.showDialog(OtherPayDetailController.class).initdata("充值收银",rechargePayTypeAmounts);
    }


    /**
     * Fills the member balance label from a caller-supplied, already formatted string, using the
     * same bundle key as formatRMB.
     */
    public void initMemberRechargeData(String remainTotal) {
        lbMemberRemainTotal.setText(String.format(rb.getString("label_unit_rmb"),remainTotal));
    }

    /**
     * Navigation is passed straight to the listener; this controller does not load the next record
     * itself.
     */
    @FXML
    public void buttonNext(){
        BusinessActionListener.buttonNext();
    };

    @FXML
    public void buttonLast(){
        BusinessActionListener.buttonLast();
    };

    public void setBusinessActionListener(BusinessActionListener businessActionListener) {
        BusinessActionListener = businessActionListener;
    }

    public BusinessActionListener getBusinessActionListener() {
        return BusinessActionListener;
    }

    /**
     * Hides the header controls until initWorkRecordData is given a record and shows them again.
     */
    public void initFirstIn() {
        btnLast.setVisible(false);
        btnNext.setVisible(false);
        btnRePrint.setVisible(false);
        lbOnDutyMan.setVisible(false);
        lbBackCash.setVisible(false);
        labelOnDutyTime.setVisible(false);
    }

    /**
     * Implemented by the pane's owner to step through shift records.
     */
    public interface BusinessActionListener{
        public void buttonNext();
        public void buttonLast();
    }
    /**
     * Receives the shift's cash total each time a record finishes loading.
     */
    public interface InitWorkRecordDataCallBack {
        public void callBack(BigDecimal amount);
    }
}
