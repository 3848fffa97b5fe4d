/*
 * Handles the JSON messages that reach the cash desk over its client socket. doWithJson first
 * drops error replies and shift-bound actions, then sends each message by action number to a
 * method tagged with MixunReadLogic. On first activation, register stores the app credentials and
 * sets isNew. login then swaps in a broken-connection listener and starts a chained download:
 * actionGetData clears one local table, pages through its rows and requests the next table, until
 * getOrderAndTradInfo, getLastOrderAndTradInfo and registerEnd restore the listener and open the
 * login pane. After that, sync handlers upsert pushed rows into the CateDatabaseManager tables,
 * refresh the CateSerializableManager caches and acknowledge the batch through end, while upload
 * handlers apply the server's per-row results. Member, payment and coupon replies update open PC
 * screens on the FX thread or, when they carry a username, go to the matching worker of the LAN
 * server named "server".
 */
package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.excetion.MXExceptionHandler;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDES;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.print.MXPrintManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunSocketWorker;
import com.drasatro.socket.core.MixunStatusListenerThrowable;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.DailyReportControllerNew;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ActivateStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.FastFoodMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.FindMemberInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.InputTakeoutInfoDialog;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.dialog.MergeMemberController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlineOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.cashdesk.controller.dialog.PayEatCheckoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PopupDialogController;
import io.ixdenor.pc.cashdesk.controller.dialog.RepaymentController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeMemberPayController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShoppingCartProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowPayInfoController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeoutController;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeselfController;
import io.ixdenor.pc.cashdesk.controller.dialog.system.InformationController;
import io.ixdenor.pc.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.cashdesk.controller.main.MainFastFoodController;
import io.ixdenor.pc.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.controller.main.MainOffDutyController;
import io.ixdenor.pc.cashdesk.controller.main.MultiShiftOffDutyController;
import io.ixdenor.pc.cashdesk.controller.main.child.OrderInfoController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.UploadDataController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.UploadResultData;
import io.ixdenor.pc.cashdesk.model.data.ActionCreateWxTrade;
import io.ixdenor.pc.cashdesk.model.data.ActionDownloadWxOrder;
import io.ixdenor.pc.cashdesk.model.data.ActionDownloadWxOrderSyncData;
import io.ixdenor.pc.cashdesk.model.data.ActionGetCoupons;
import io.ixdenor.pc.cashdesk.model.data.ActionGetLastOrder;
import io.ixdenor.pc.cashdesk.model.data.ActionGetMemberByBarcode;
import io.ixdenor.pc.cashdesk.model.data.ActionMemberCalculate;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.cashdesk.model.data.ActionStatisticMember;
import io.ixdenor.pc.cashdesk.model.data.ActionUpdateDataFromServer;
import io.ixdenor.pc.cashdesk.model.data.ActionVerifyCard;
import io.ixdenor.pc.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.cashdesk.model.data.MemberPayData;
import io.ixdenor.pc.cashdesk.model.data.MemberRechargeData;
import io.ixdenor.pc.cashdesk.model.data.MemberSearch;
import io.ixdenor.pc.cashdesk.model.data.OnlineOrderPrintCache;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayResultData;
import io.ixdenor.pc.cashdesk.model.data.OrderData;
import io.ixdenor.pc.cashdesk.model.data.RechargeDetial;
import io.ixdenor.pc.cashdesk.model.data.RegisterData;
import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.cashdesk.model.data.SyncData;
import io.ixdenor.pc.cashdesk.model.data.SyncMemberRechargeData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionLoadMemberInfoAddress;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberEntitiyCard;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPay;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberPayCancel;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberRecharge;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberComsume;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberExactly;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberTimely;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryWalletRecordTimely;
import io.ixdenor.pc.cashdesk.model.socket4server.ActionSyncResult;
import io.ixdenor.pc.cashdesk.model.socket4server.DownLoadDataCondition;
import io.ixdenor.pc.cashdesk.model.table.AppModuleData;
import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.BookSettingData;
import io.ixdenor.pc.cashdesk.model.table.BookTableTypeData;
import io.ixdenor.pc.cashdesk.model.table.BuyerRecordData;
import io.ixdenor.pc.cashdesk.model.table.CouponData;
import io.ixdenor.pc.cashdesk.model.table.CouponLogData;
import io.ixdenor.pc.cashdesk.model.table.CreditRecordData;
import io.ixdenor.pc.cashdesk.model.table.CreditUserData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.cashdesk.model.table.LogConfirmPayRecordData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.cashdesk.model.table.MemberAddressData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.MemberPointLog;
import io.ixdenor.pc.cashdesk.model.table.MemberPointRule;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PreventRepeatAction;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSwitchData;
import io.ixdenor.pc.cashdesk.model.table.PrinterTemplateData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceConditionData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceSettingData;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.cashdesk.model.table.QueueSettingData;
import io.ixdenor.pc.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.cashdesk.model.table.ShoppingCartData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchBusinessTimeData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchCashboxData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchMachineSettingData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableClearRecordData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.model.table.UploadFileData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordDetailData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.cashdesk.utils.AppUtilFileZip;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import io.ixdenor.pc.cashdesk.utils.SystemTimeUtill;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import javafx.application.Platform;
import javafx.scene.media.AudioClip;
import javafx.stage.Stage;
import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * Reader bound to the cloud connection; one instance carries the download state (isNew, index, the
 * saved listener and the order paging condition) across many separate messages, so the activation
 * steps only work when they arrive at the same object. Besides the worker passed in, many handlers
 * reach the LAN server registered as "server" through MixunSocketMain to answer devices connected
 * there, matching them by unique key against the username or account carried in the reply.
 */
public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {

    /**
     * SOCKET结束
     */
    public static final int ACTION_SOCKET_END = -1;

    /**
     * 心跳包：服务器 ----> 客户端
     */
    public static final int ACTION_HEART_SERVER2CLIENT = 1;

    /**
     * 心跳包：客户端 ----> 服务器
     */
    public static final int ACTION_HEART_CLIENT2SERVER = 2;

    /**
     * 客户端 ----> 服务器 登录到服务器
     */
    public static final int ACTION_MESSAGE_LOGIN = 3;

    /**
     * 客户端 ----> 服务器 退出服务器
     */
    public static final int ACTION_MESSAGE_LOGOUT = 4;

    /**
     * STEP1:客户端 ----> 服务器 申请登录到文件服务器
     */
    public static final int ACTION_FILE_LOGIN = 5;

    /**
     * 客户端 ----> 服务器 退出文件服务器
     */
    public static final int ACTION_FILE_LOGOUT = 6;

    /**
     * STEP2:服务器 ----> 客户端 向客户端发送文件
     */
    public static final int ACTION_FILE_FROM_SERVER = 7;

    /**
     * STEP3:客户端 ----> 服务器 从客户端上传文件
     */
    public static final int ACTION_FILE_FROM_CLIENT = 8;


    /**
     * 单例
     */
    private static ClientMessageReader4Internet instance = null;

    /**
     * 是第一次
     */
    private boolean isNew = false;

    //所有需要获得的数据
    private CateAppManager applicationManager;
    /**
     * Table manager taken from CateAppManager at construction; every download, sync and upload
     * handler reads and writes local tables through it, so the handlers depend on CateAppManager
     * having been set up before this reader is built.
     */
    CateDatabaseManager cateTableManager;
    /**
     * Session and cache holder: current staff, current work record id, subbranch settings, table
     * and floor maps, member maps and waiting carts. Handlers read it to decide what to do and
     * call its create methods after syncs so the caches follow the tables.
     */
    CateSerializableManager cateSM;
    /**
     * Paging condition for the order step of the download. actionGetData creates it when the chain
     * reaches ACTION_GET_EXCEED_7_DAY_INFO, and getOrderAndTradInfo keeps moving its id forward
     * with the same date window, so it is null until that step has started.
     */
    private DownLoadDataCondition dlOrderAndTradCondition;

    //进度
    private float index = 0;
    /**
     * Denominator of the activation progress bar: the percent shown is (int)(index / all * 100),
     * so after 11 finished steps the dialog reads 20, after 33 it reads 60. index is a float, so
     * the division keeps its fraction before it is scaled and cut to an int.
     */
    private float all = 55;

    //先保存原来的监听器
    private MixunStatusListenerThrowable<MixunClientWorker> brokenListener;

    /**
     * Self-pickup dialog last opened by syncWxOrder. While it is still showing, new self-pickup
     * orders are appended to the shared list and the dialog is re-initialised instead of a second
     * dialog being opened.
     */
    private ShowUntreatedTakeselfController takeselfDialog;

    /**
     * Building a reader replaces the static instance returned by getInstance and caches the two
     * managers every handler uses; nothing else is set up here, so isNew starts false and index
     * starts at 0.
     */
    public ClientMessageReader4Internet() {
        instance = this;
        applicationManager = CateAppManager.getInstance();
        cateTableManager = applicationManager.getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
    }

    /**
     * Raw string frames go straight to the base reader; this class adds no checks of its own for
     * them, unlike the JSON path below.
     */
    @Override
    public void doWithString(MixunClientWorker worker, String data) {
        super.doWithString(worker, data);
    }


    /**
     * Gate in front of every JSON handler. It parses the payload once as SocketDetailData to read
     * the error code, shows a warning for codes outside the accepted list, stops messages with
     * codes 1, 40006 or 40014 (except card issue and return), and stops actions between 4000 and
     * 5000 while nobody is on duty, before handing the rest to the base dispatcher.
     */
    @Override
    protected void doWithJson(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // An absent or empty payload is dropped before parsing, so no handler runs and no warning
        // is shown for it.
        if (socketData.getData() == null || socketData.getData().isEmpty()) {
            return;
        }
        /**
         * 判断异常
         */
        SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);
        // Codes listed in these cases, and 0, pass without a dialog. Any other code closes a
        // running progress indicator and shows a warning of the form code：message on the FX
        // thread, and dispatch still goes on below unless the code is also a stop code. For
        // example 40014 is not listed, so it both shows the warning and is then dropped by the
        // next check.
        switch (socketDetailData.getErrCode()) {
            case 40006:
            case 40012:
            case 40011:
            case 40021:
            case 40022:
            case 40023:
            case 40018:
            case 40019:
            case 40020:
            case 40015:
            case 6020:
            case 6019:
            case 0:
                break;
            default:
                //统一处理其他情况的异常
                Platform.runLater(() -> {
                    // The progress indicator is closed first so the warning is not hidden behind a
                    // waiting spinner started by the request that failed.
                    MXProgressIndicator.closeProgress();
                    CateDialogHelper.showWaringDialog(String.format("%s：%s", socketDetailData.getErrCode(), socketDetailData.getErrMsg()));
                });
                break;
        }
        // Codes 1, 40006 and 40014 end processing here for every action except card issue and card
        // return; those two handlers read the error code themselves and show the server's message
        // in their own warning.
        if (socketData.getAction() != SocketAction4Internet.MEMBER_ISSUING_CARD && socketData.getAction() != SocketAction4Internet.MEMBER_RETURN_CARD) {
            if (socketDetailData.getErrCode() == 1 || socketDetailData.getErrCode() == 40006 || socketDetailData.getErrCode() == 40014) {
                return;
            }
        }
        //如果是工作历史有关的，并且没有上班
        if (socketData.getAction() > 4000 && socketData.getAction() < 5000 && cateSM.getWorkRecordDataId() == 0) {
            if (!(MXAppManager.getRootController() instanceof LoginController) || socketData.getAction() != SocketAction4Internet.ACTION_SYNC_ACCOUNT) {
                return;
            }
        }
        // Dispatch to the handler whose MixunReadLogic value equals the action; anything that
        // returned above never reaches a handler.
        super.doWithJson(worker, socketData);
    }

    /**
     * Calls the base dispatcher directly, skipping every check in doWithJson, so a message passed
     * here reaches its handler whatever its error code or duty state.
     */
    protected void dosomething(MixunClientWorker worker, MixunSocketData<String> socketData) {
        super.doWithJson(worker, socketData);
    }

    /**
     * The server heartbeat is answered on the worker it came from with the same frame, so the
     * reply carries the server's action number and data unchanged; nothing is stored or checked.
     */
    @MixunReadLogic(ACTION_HEART_SERVER2CLIENT)
    public void returnServerHeartbeat(MixunClientWorker worker, MixunSocketData<String> socketData) {
        //把心跳包原样回传
        worker.writeJsonData(socketData);
    }

    /**
     * Reply to the login request. During first activation (isNew) it replaces the
     * broken-connection listener, empties the subbranch table and asks for subbranch data from id
     * 0, which starts the download chain; on any later login it only triggers the upload of
     * locally pending data.
     */
    @MixunReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(MixunClientWorker worker, MixunSocketData<String> socketData) {
        if (isNew) {
            // The previous listener is kept in a field so registerEnd can put it back when the
            // download ends; until then a dropped link goes to onBrokenConnection.
            brokenListener = worker.getController().getBrokenListener();
            worker.getController().setBrokenListener(ClientMessageReader4Internet::onBrokenConnection);
            //清空下数据库
            cateTableManager.getSubbranchTable().clearTable();
            //登录后获取这里的数据
            worker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                    .setAction(SocketAction4Internet.ACTION_GET_SUBBRANCH)
                    .setData(new DownLoadDataCondition().setId(0L)));
        } else {
            //通知去上传数据
            UploadDataController.uploadAllData2Server();
        }
    }


    /**
     * Result of an online scan payment. The pending checkout is looked up in cateSM by trade id.
     * The username decides who is told: the staff member on this PC (compared by real name) or a
     * client device, which receives an ActionWxPay over the LAN server.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_ONLINE_PAY)
    public void onlinePay(MixunClientWorker worker, MixunSocketData<String> socketData) {
        OnlinePayResultData onlinePayResultData = JSON.parseObject(socketData.getData(), OnlinePayResultData.class);
        // The pending-checkout map is filled elsewhere when the payment is started; a missing
        // entry means there is no local checkout to settle for this trade id.
        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(onlinePayResultData.getTradeId());

        // Without a pending checkout the PC user gets a toast asking to pay again, while a client
        // user, found by unique key on the "server" socket, gets a reply with success false and no
        // message; an unknown user gets nothing.
        if (wxVoidCheckoutData == null) {
            if (onlinePayResultData.getUsername().equals(cateSM.getCurStaffAccountData().getRealName())) {
                Platform.runLater(() -> CateDialogHelper.showToastDialog("数据出错，请重新支付", 1));
            } else {
                //发给客户端
                MixunServerWorker serverWorker = MixunSocketMain.getInstance().getServer("server")
                        .findWorkerByUniqueKey(onlinePayResultData.getUsername());
                if (serverWorker != null) {
                    ActionWxPay actionWxPay = new ActionWxPay();
                    actionWxPay.setSuccess(false);
                    serverWorker.writeJsonData(new MixunSocketData<ActionWxPay>()
                            .setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY)
                            .setData(actionWxPay));
                }
            }
            return;
        }
        // The scheduled task named wxPay is cancelled only once a result for a known checkout
        // arrives, whether that result is a success or a failure.
        MXThreadManager.cancelScheduledTask("wxPay");
        // Error code 0 means paid. Only a checkout whose isQueried flag is still FALSE is settled;
        // otherwise a success does nothing more here.
        if (onlinePayResultData.getErrCode() == 0) {
            if (wxVoidCheckoutData.getIsQueried() == MixunTableData.FALSE) {
                //微信，支付宝收款报备
                if (onlinePayResultData != null && onlinePayResultData.getUsername().equals(cateSM.getCurStaffAccountData().getRealName())) {
                    String payType = wxVoidCheckoutData.getPayType();
                    if (payType.equals("alipay")) {
                        CateAppManager.getInstance().getRestaurantWorker().wxReportByCollection(String.format("支付宝收款%s元", wxVoidCheckoutData.getShouldAmount()));
                    } else if (payType.equals("wx")) {
                        CateAppManager.getInstance().getRestaurantWorker().wxReportByCollection(String.format("微信收款%s元", wxVoidCheckoutData.getShouldAmount()));
                    }
                }
                // A non-empty module key other than eatIn goes to that module's handler, and only
                // credit has one here; an empty key or eatIn is settled as a dine-in scan payment.
                if (!onlinePayResultData.getModuleKey().isEmpty() && !onlinePayResultData.getModuleKey().equals("eatIn")) {
                    if (onlinePayResultData.getModuleKey().equals("credit")) {
                        CateAppManager.getInstance().getRestaurantWorker().creditScanCodePaySuccess(wxVoidCheckoutData, onlinePayResultData);
                    }
                } else {
                    // The total receipt is printed by this path unless the checkout's totalOrderIp
                    // is exactly local_printer; any other value, including an empty string, gives
                    // isPrintTotal true.
                    boolean isPrintTotal = !wxVoidCheckoutData.getTotalOrderIp().equals("local_printer");
                    CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(wxVoidCheckoutData, onlinePayResultData, "", isPrintTotal);
                }
            }
        } else {
            // On failure the checkout is marked failed first. If the payer is the PC user, the
            // status dialog shows the failure when it exists, and nothing is shown otherwise; a
            // client user found through the restaurant worker receives success false with the
            // server's error message.
            CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(wxVoidCheckoutData);
            if (onlinePayResultData != null && onlinePayResultData.getUsername().equals(cateSM.getCurStaffAccountData().getRealName())) {
                if (MXController.getController(OnlinePayStatusController.class) != null) {
                    // Dialog changes are queued on the FX application thread because they cannot
                    // run on the thread that delivers socket messages.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            MXController.getController(OnlinePayStatusController.class).intPayFailure(onlinePayResultData, wxVoidCheckoutData);
                        }
                    });
                }
            } else {
                //发给客户端
                MixunServerWorker clientWorker = CateAppManager.getInstance().getRestaurantWorker().findClientWorker(onlinePayResultData.getUsername());
                if (clientWorker != null) {
                    ActionWxPay actionWxPay = new ActionWxPay();
                    actionWxPay.setSuccess(false);
                    actionWxPay.setMessage(onlinePayResultData.getErrMsg());
                    clientWorker.writeJsonData(new MixunSocketData<ActionWxPay>()
                            .setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY).setData(actionWxPay));
                }
            }
        }
    }

    /**
     * 获取线上支付的支付记录
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_QUERY_PAY_RECORD)
    public void getPayRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // The reply is for this PC when its username is empty or equals the current staff account
        // (compared by account here, not by real name). In that case the record dialog, only if it
        // is showing, receives the list, or switches to its network-error state when the list is
        // empty.
        ActionQueryPayRecord actionQueryPayRecord = JSON.parseObject(socketData.getData(), ActionQueryPayRecord.class);
        if (actionQueryPayRecord.getUsername().isEmpty() || actionQueryPayRecord.getUsername().equals(cateSM.getCurStaffAccountData().getAccount())) {
            OnlinePayStatusRecord onlinePayStatusRecord = MXController.getController(OnlinePayStatusRecord.class);
            if (onlinePayStatusRecord != null && onlinePayStatusRecord.isShowing()) {
                //客户端
                Platform.runLater(() -> {
                    if (actionQueryPayRecord.getRecordList().size() > 0) {
                        onlinePayStatusRecord.intRecordData(actionQueryPayRecord.getRecordList());
                    } else {
                        onlinePayStatusRecord.intNetErr();
                    }
                });
            }
        } else {
            //服务器
            MixunServerWorker clientWorker = CateAppManager.getInstance().getRestaurantWorker().findClientWorker(actionQueryPayRecord.getUsername());
            //发给客户端
            if (clientWorker != null) {
                // Any other username is relayed unchanged to that client as
                // ACTION_QUERY_PAY_RECORDS; when no client has that unique key the reply is
                // dropped.
                clientWorker.writeJsonData(new MixunSocketData<ActionQueryPayRecord>()
                        .setAction(SocketAction4Android.ACTION_QUERY_PAY_RECORDS).setData(actionQueryPayRecord));
            }
        }
    }


    /**
     * 刷新支付状态
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_QUERY_ORDER_RESULT)
    public void freshPayStatus(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // Same routing as getPayRecord: an empty or matching account refreshes the showing record
        // dialog and toasts that the state was refreshed, while other accounts get the result
        // relayed as ACTION_REFRESH_PAY_RECORD. A payload that parses to null is ignored.
        ActionQueryOrderRes actionQueryOrderRes = JSON.parseObject(socketData.getData(), ActionQueryOrderRes.class);
        if (actionQueryOrderRes != null) {
            //如果是服务器，就转发到客户端那里
            if (actionQueryOrderRes.getUsername().isEmpty() || actionQueryOrderRes.getUsername().equals(cateSM.getCurStaffAccountData().getAccount())) {
                //客户端,刷新
                if (MXController.getController(OnlinePayStatusRecord.class) != null && MXController.getController(OnlinePayStatusRecord.class).isShowing()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            MXController.getController(OnlinePayStatusRecord.class).freshRecordData(actionQueryOrderRes);
                            CateDialogHelper.showToastDialog("状态已刷新！", 1);
                        }
                    });
                }
            } else {
                MixunServerWorker clientWorker = CateAppManager.getInstance().getRestaurantWorker().findClientWorker(actionQueryOrderRes.getUsername());
                //发给客户端
                if (clientWorker != null) {
                    clientWorker.writeJsonData(new MixunSocketData<ActionQueryOrderRes>()
                            .setAction(SocketAction4Android.ACTION_REFRESH_PAY_RECORD).setData(actionQueryOrderRes));
                }
            }
        }
    }


    /**
     * Reply to activation. It saves the app id and secret when both are present, returns at once
     * for error code 40004, and otherwise opens the activation status dialog at 0 percent, marks
     * the reader as new and sends the login whose reply starts the download chain.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_REGISTER)
    public void register(MixunClientWorker worker, MixunSocketData<String> socketData) {
        //关闭提示激活中那个等待
        Platform.runLater(MXProgressIndicator::closeProgress);
        RegisterData registerData = JSON.parseObject(socketData.getData(), RegisterData.class);
        // Both values pass through MXUtilsDES.encrypt with the same key string before they are
        // written, and saveConfig writes the user config at once, so the credentials are kept even
        // if the download later breaks off.
        if (registerData != null && registerData.getAppId() != null && registerData.getAppSecret() != null) {
            CateXmlConfig.getUserConfig()
                    .setValue("app_id", MXUtilsDES.encrypt(registerData.getAppId(), "APP_DES_KEY_PLACEHOLDER"))
                    .setValue("app_secret", MXUtilsDES.encrypt(registerData.getAppSecret(), "APP_DES_KEY_PLACEHOLDER"))
                    .saveConfig();
        }
        // For 40004 the method stops after the config write, so no status dialog opens, isNew
        // keeps its value and no login is sent.
        if (registerData.getErrCode() == 40004) {
            return;
        }
        Platform.runLater(() -> {
            CateDialogHelper.<ActivateStatusController>showDialog(ActivateStatusController.class).setActivateStatus("0", "正在拉取数据...");
        });
        // Set before the login goes out so that the login reply takes the first-activation branch;
        // registerEnd clears it again.
        isNew = true;
        //发送登录消息
        ClientMessageWriter4Internet.login(registerData.getAppId(), registerData.getAppSecret());
    }

    /**
     * First link of the download chain: rows under subbranchInfo fill the subbranch table, then
     * the subbranch setting list is requested. Each get handler below follows the same pattern
     * with its own list key, table, next action and progress message key, so the chain order is
     * set by the nextAction values alone.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH)
    public void getSubbranch(MixunClientWorker worker, MixunSocketData<String> socketData) {
        actionGetData(worker, socketData, "subbranchInfo", SubbranchData.class,
                cateTableManager.getSubbranchTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_SETTING, "get_subbranch_setting");
    }

    /**
     * Acknowledges a processed sync batch. The reply is built from the incoming message with
     * MixunSocketData.getNewInstance, with an ActionSyncResult holding the record id and isSync
     * TRUE as its data. The sync handlers call it even when they store nothing (syncMember,
     * syncLockOrder), and an id of 0 is sent unchanged.
     */
    private void end(MixunSocketWorker fastSocketWorker, MixunSocketData<String> data, int id) {
        //通知服务器，更新这个数据的同步标识
        ActionSyncResult actionSyncResult = new ActionSyncResult();
        actionSyncResult.setRecordId(id);
        actionSyncResult.setIsSync(MixunTableData.TRUE);
        fastSocketWorker.writeJsonData(MixunSocketData
                .getNewInstance(data, ActionSyncResult.class)
                .setData(actionSyncResult));
    }

    /**
     * Shared step of the first download and of manual resyncs. It clears the target table on the
     * first page of a step, stores the page's rows and updates the status text. During activation
     * it then asks for the next page or moves on to nextAction (or calls registerEnd at
     * ACTION_END). Outside activation, a finished list runs syncSomethingData on the session cache
     * and writes -1 to get_data to mark the download done.
     */
    public <E extends CateTableData> void actionGetData(MixunClientWorker mixunSocketWorker, MixunSocketData<String> socketData,
                                                        String listKey, Class<E> entityClass,
                                                        CateBaseTable<E> baseTable,
                                                        int nextAction, String messageKey) {

        // get_data holds the nextAction of the last step started. When it differs from this step's
        // nextAction the table is cleared and, unless cateSM reports a manual sync, the new value
        // is saved. Example: the table list saves the cashbox action, so its second page finds the
        // value equal and keeps the rows of page one.
        if (CateXmlConfig.getUserConfig().getInt("get_data", 0) != nextAction) {
            baseTable.clearTable();
            //如果不是手动同步
            if (!cateSM.isGetData()) {
                //保存这次的ACTION
                CateXmlConfig.getUserConfig().setValue("get_data", nextAction);
            }
        }
        // The payload is parsed untyped because the list key changes per table; isMore may be
        // absent, and a null isMore counts as no more pages in the test below.
        JSONObject jsonObject = JSON.parseObject(socketData.getData());
        JSONArray jsonArray = jsonObject.getJSONArray(listKey);
        Boolean isMore = jsonObject.getBoolean("isMore");
        long lastDataId = 0;
        // lastDataId stays 0 for a missing or empty list; otherwise it is the id of the last row
        // in the page, which becomes the cursor for the next request. initDataList stores the
        // parsed rows after the cursor is taken.
        if (jsonArray != null && !jsonArray.isEmpty()) {
            List<E> dataList = JSON.parseArray(jsonArray.toJSONString(), entityClass);
            lastDataId = dataList.get(dataList.size() - 1).getId();
            baseTable.initDataList(dataList);
        }
        // The status line shows the table's total row count after this page. MXOptions.IfNotNullT
        // skips the update when no ActivateStatusController exists.
        Platform.runLater(() -> {
            MXOptions.IfNotNullT(MXController.getController(ActivateStatusController.class)).then_(next -> next
                    .setActivateStatusInfo(String.format("正在拉取服务数据,已经拉取%s条数据", baseTable.getAllCount())));
        });
        // More pages: the same action is sent again with DownLoadDataCondition id set to
        // lastDataId, e.g. a page ending at id 250 requests with id 250. An empty page with isMore
        // true sends id 0.
        if (isMore != null && isMore) {
            mixunSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                    .setAction(socketData.getAction())
                    .setData(new DownLoadDataCondition().setId(lastDataId)));
        } else if (isNew) {
            // A finished step during activation advances index. For every nextAction except
            // ACTION_END it sets the percent from index/all and the text stored in the default
            // resource bundle under messageKey, then requests the next table.
            index++;
            if (nextAction != SocketAction4Internet.ACTION_END) {
                Platform.runLater(() -> MXController.<ActivateStatusController>getController(ActivateStatusController.class)
                        .setActivateStatus(String.valueOf((int) ((index / all) * 100)), MXUtilsResources.getDefaultResourceBundle().getString(messageKey)));
                //为了获得数据的简单处理，这里对orderAndTrade特殊处理
                if (nextAction == SocketAction4Internet.ACTION_GET_EXCEED_7_DAY_INFO) {
                    // The order step is bounded by dates: the start is now minus 604800000 ms
                    // (seven days) formatted as yyyy-MM-dd, the end is now with the time of day.
                    // The condition object is kept in the field so getOrderAndTradInfo can page
                    // with the same window.
                    dlOrderAndTradCondition = new DownLoadDataCondition();
                    dlOrderAndTradCondition.setId(0L);
                    dlOrderAndTradCondition.setStartTime(MXUtilsDateTime.date2String(System
                            .currentTimeMillis() - 604800000L, "yyyy-MM-dd"));
                    dlOrderAndTradCondition.setEndTime(MXUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    mixunSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                            .setAction(nextAction)
                            .setData(dlOrderAndTradCondition));
                } else {
                    // Every other step starts its table from id 0.
                    mixunSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                            .setAction(nextAction)
                            .setData(new DownLoadDataCondition().setId(0L)));
                }
            } else {
                // A step that names ACTION_END as its next action ends activation here instead of
                // sending another request.
                registerEnd(mixunSocketWorker);
            }
        } else {
            //手动同步的话
            CateSerializableManager.getInstance().syncSomethingData();
            //获取数据已经完成，记录下来
            CateXmlConfig.getUserConfig().setValue("get_data", -1);
        }
    }

    /**
     * Applies the server's answers for rows this PC uploaded: each UploadResultData under
     * uploadResultList is passed to the table's update. It does nothing during first activation,
     * when the key is absent, or when its text is empty.
     */
    private void doWithUploadResult(MixunSocketData<String> data, CateBaseTable<? extends CateTableData> baseTable) {
        if (isNew) {
            return;
        }
        // The payload is parsed again for each lookup; the null check keeps toString from being
        // called on a missing key.
        if (JSONObject.parseObject(data.getData()).get("uploadResultList") == null) {
            return;
        }
        String transData = JSONObject.parseObject(data.getData()).get("uploadResultList").toString();
        if (transData == null || transData.isEmpty()) {
            return;
        }
        // Each result is handed to update in the order the server sent it; an empty JSON array
        // gives no updates.
        List<UploadResultData> dataList = JSONObject.parseArray(transData, UploadResultData.class);
        for (UploadResultData uploadResultData : dataList) {
            baseTable.update(uploadResultData);
        }
    }

    /**
     * Chain step after the subbranch: rows under subbranchSetting fill the subbranch setting
     * table, then floors are requested with progress text get_subbranch_floor.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_SETTING)
    public void getSubbranchSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
        actionGetData(worker, socketData, "subbranchSetting", SubbranchSettingData.class,
                cateTableManager.getSubbranchSettingTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_FLOOR, "get_subbranch_floor");
    }

    /**
     * Chain step: floorList rows fill the floor table, then the dining table list is requested
     * with progress text get_subbranch_table.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_FLOOR)
    public void getFloor(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "floorList", SubbranchFloorData.class,
                cateTableManager.getSubbranchFloorTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_TABLE, "get_subbranch_table");
    }

    /**
     * Chain step: tableList rows fill the dining table table, then cash boxes are requested with
     * progress text get_subbranch_cashbox.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_TABLE)
    public void getTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "tableList", SubbranchTableData.class,
                cateTableManager.getSubbranchTableTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_CASHBOX, "get_subbranch_cashbox");
    }

    /**
     * Chain step: cashboxList rows fill the cash box table, then member levels are requested with
     * progress text get_member_level.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_CASHBOX)
    public void getCashBox(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "cashboxList", SubbranchCashboxData.class,
                cateTableManager.getSubbranchCashboxTable(), SocketAction4Internet.ACTION_GET_MEMBER_LEVEL, "get_member_level");
    }

    // The first data pull goes on from 1039 through every table the cloud holds to 1050.
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_LEVEL)
    public void getMemberLevel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Chain step: memberLevelList fills the member level table, then recharge settings are
        // requested with progress text get_member_recharge_setting.
        actionGetData(fastSocketWorker, data, "memberLevelList", MemberLevelData.class, cateTableManager.getMemberLevelTable(), SocketAction4Internet.ACTION_GET_MEMBER_RECHARGE_SETTING, "get_member_recharge_setting");
    }

    /**
     * Chain step: memberRechargeSettingList fills the recharge setting table, then queue settings
     * are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_RECHARGE_SETTING)
    public void getMemberRechargeSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "memberRechargeSettingList", MemberRechargeSettingData.class, cateTableManager.getMemberRechargeSettingTable(), SocketAction4Internet.ACTION_GET_QUEUE_SETTING, "get_queue_setting");
    }

    /**
     * Chain step: queueSettingList fills the queue setting table, then queue tables are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_QUEUE_SETTING)
    public void getQueueSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "queueSettingList", QueueSettingData.class, cateTableManager.getQueueSettingTable(), SocketAction4Internet.ACTION_GET_QUEUE_TABLE, "get_queue_table");
    }

    /**
     * Chain step: queueTableList fills the queue table table, then queue orders are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_QUEUE_TABLE)
    public void getQueueTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "queueTableList", QueueTableData.class, cateTableManager.getQueueTableTable(), SocketAction4Internet.ACTION_GET_QUEUE_ORDER, "get_queue_order");
    }

    /**
     * Chain step: queueOrderList fills the queue order table, then notices are requested with
     * progress text get_notice_data.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_QUEUE_ORDER)
    public void getQueueOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "queueOrderList", QueueOrderData.class, cateTableManager.getQueueOrderTable(), SocketAction4Internet.ACTION_GET_NOTICE_DATA, "get_notice_data");
    }

    /**
     * Chain step: appNoticeList fills the notice table, then work record details are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_NOTICE_DATA)
    public void getNotice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "appNoticeList", AppNoticeData.class, cateTableManager.getAppNoticeTable(), SocketAction4Internet.ACTION_GET_WORK_RECORD_DETAIL, "get_work_record_detail");
    }

    /**
     * Chain step: workRecordDetailList fills the work record detail table, then second-kill
     * activities are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_WORK_RECORD_DETAIL)
    public void getWorkRecordDetail(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "workRecordDetailList", WorkRecordDetailData.class, cateTableManager.getWorkRecordDetailTable(), SocketAction4Internet.ACTION_GET_MARKET_SECOND_KILL_ACTIVITY, "get_market_second_kill_activity");
    }

    /**
     * Chain step: marketSecondKillActivityList fills its table, then second-kill products are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_SECOND_KILL_ACTIVITY)
    public void getSecondKillActivity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "marketSecondKillActivityList", MarketSecondKillActivityData.class, cateTableManager.getMarketSecondKillActivityTable(), SocketAction4Internet.ACTION_GET_MARKET_SECOND_KILL_PRODUCT, "get_market_second_kill_product");
    }

    /**
     * Chain step: marketSecondKillProductList fills its table, then the subbranch modules are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_SECOND_KILL_PRODUCT)
    public void getSecondKillProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "marketSecondKillProductList", MarketSecondKillProductData.class, cateTableManager.getMarketSecondKillProductTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_MODULES, "get_subbranch_modules");
    }

    /**
     * Chain step: appModuleList fills the module table, then production (make) rows are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_MODULES)
    public void getAppModule(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "appModuleList", AppModuleData.class, cateTableManager.getAppModuleTable(), SocketAction4Internet.ACTION_GET_PRODUCT_MAKE, "get_product_make");
    }

    /**
     * Chain step: productMakeList fills its table, then product categories are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_MAKE)
    public void getProductMake(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productMakeList", ProductMakeData.class, cateTableManager.getProductMakeTable(), SocketAction4Internet.ACTION_GET_PRODUCT_CATEGORY, "get_product_category");
    }

    /**
     * Chain step: productCategoryList fills the category table, then products are requested with
     * progress text get_product_data.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_CATEGORY)
    public void getProductCategory(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productCategoryList", ProductCategoryData.class, cateTableManager.getProductCategoryTable(), SocketAction4Internet.ACTION_GET_PRODUCT_DATA, "get_product_data");
    }

    /**
     * Chain step: productList fills the product table, then product methods are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_DATA)
    public void getProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productList", ProductData.class, cateTableManager.getProductTable(), SocketAction4Internet.ACTION_GET_PRODUCT_METHOD, "get_product_method");
    }

    /**
     * Chain step: productMethodList fills the method table, then printer devices are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_METHOD)
    public void getProductMethod(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productMethodList", ProductMethodData.class, cateTableManager.getProductMethodTable(), SocketAction4Internet.ACTION_GET_PRINTER_LIST, "get_printer_list");
    }

    /**
     * Chain step: printerDeviceList fills the device table, then printer templates are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRINTER_LIST)
    public void getPrinterDevice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "printerDeviceList", PrinterDeviceData.class, cateTableManager.getPrinterDeviceTable(), SocketAction4Internet.ACTION_GET_PRINTER_TEMPLATE, "get_printer_template");
    }

    /**
     * Chain step: printerTemplateList fills the template table, then printer switches are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRINTER_TEMPLATE)
    public void getPrinterTemplate(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "printerTemplateList", PrinterTemplateData.class, cateTableManager.getPrinterTemplateTable(), SocketAction4Internet.ACTION_GET_PRINTER_SWITCH, "get_printer_switch");
    }

    /**
     * Chain step: printerSwitchList fills the switch table, then printer settings are requested;
     * the progress key is used as spelled, get_printer_settting.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRINTER_SWITCH)
    public void getPrinterSwitch(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "printerSwitchList", PrinterSwitchData.class, cateTableManager.getPrinterSwitchTable(), SocketAction4Internet.ACTION_GET_PRINTER_SETTING, "get_printer_settting");
    }

    /**
     * Chain step: printerSettingList fills the printer setting table, then pay methods are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRINTER_SETTING)
    public void getPrinterSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "printerSettingList", PrinterSettingData.class, cateTableManager.getPrinterSettingTable(), SocketAction4Internet.ACTION_GET_PAY_METHOD, "get_pay_method");
    }

    /**
     * Chain step: payModelList fills the pay model table, then reason dictionary rows are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PAY_METHOD)
    public void getPayModel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "payModelList", PayModelData.class, cateTableManager.getPayModelTable(), SocketAction4Internet.ACTION_GET_DICT_REASON, "get_dict_reason");
    }

    /**
     * Chain step: dictReasonList fills the reason table, then buyer records are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_DICT_REASON)
    public void getDictReason(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "dictReasonList", DictReasonData.class, cateTableManager.getDictReasonTable(), SocketAction4Internet.ACTION_GET_BUYER_LIST, "get_buyer_list");
    }

    /**
     * Chain step: buyerRecordList fills the buyer table, then notify rows are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_BUYER_LIST)
    public void getBuyerRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "buyerRecordList", BuyerRecordData.class, cateTableManager.getBuyerRecordTable(), SocketAction4Internet.ACTION_GET_NOTIFY_LIST, "get_notify_list");
    }

    /**
     * Chain step: notifyList fills the notify table, then member addresses are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_NOTIFY_LIST)
    public void getNotify(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "notifyList", NotifyData.class, cateTableManager.getNotifyTable(), SocketAction4Internet.ACTION_GET_MEMBER_ADDRESS, "get_member_address");
    }

    /**
     * Chain step: memberAddressList fills the address table, then staff accounts are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_ADDRESS)
    public void getMemberAddress(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "memberAddressList", MemberAddressData.class, cateTableManager.getMemberAddressTable(), SocketAction4Internet.ACTION_GET_STAFF_ACCOUNT, "get_staff_account");
    }

    /**
     * Chain step: staffAccountList fills the staff table, then work records are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_STAFF_ACCOUNT)
    public void getStaffAccount(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "staffAccountList", StaffAccountData.class, cateTableManager.getStaffAccountTable(), SocketAction4Internet.ACTION_GET_WORK_RECORD, "get_work_record");
    }

    /**
     * Chain step: workRecordList fills the work record table, then order refunds are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_WORK_RECORD)
    public void getWorkRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "workRecordList", WorkRecordData.class, cateTableManager.getWorkRecordTable(), SocketAction4Internet.ACTION_GET_ORDER_REFUND, "get_order_refund");
    }

    /**
     * Chain step: orderRefundList fills the refund table, then duty times are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_ORDER_REFUND)
    public void getOrderRefund(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "orderRefundList", OrderRefundData.class, cateTableManager.getOrderRefundTable(), SocketAction4Internet.ACTION_GET_WORK_TIME, "get_work_time");
    }

    /**
     * Chain step: workDutyTimeList fills the duty time table, then lucky-draw activities are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_WORK_TIME)
    public void getWorkDutyTime(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "workDutyTimeList", WorkDutyTimeData.class, cateTableManager.getWorkDutyTimeTable(), SocketAction4Internet.ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY, "get_market_lucky_draw_activity");
    }

    /**
     * Chain step: marketLuckyDrawActivityList fills its table, then lucky-draw products are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY)
    public void getLuckyDrawActivity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "marketLuckyDrawActivityList", MarketLuckyDrawActivityData.class, cateTableManager.getMarketLuckyDrawActivityTable(), SocketAction4Internet.ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT, "get_market_lucky_draw_product");
    }

    /**
     * Chain step: marketLuckyDrawProductList fills its table, then lucky-draw records are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT)
    public void getLuckyDrawProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "marketLuckyDrawProductList", MarketLuckyDrawProductData.class, cateTableManager.getMarketLuckyDrawProductTable(), SocketAction4Internet.ACTION_GET_MARKET_LUCKY_DRAW_RECORD, "get_market_lucky_draw_record");
    }

    /**
     * Chain step: marketLuckyDrawRecordList fills its table, then product prices are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_LUCKY_DRAW_RECORD)
    public void getLuckyDrawRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "marketLuckyDrawRecordList", MarketLuckyDrawRecordData.class, cateTableManager.getMarketLuckyDrawRecordTable(), SocketAction4Internet.ACTION_GET_PRODUCT_PRICE, "get_product_price");
    }

    /**
     * Chain step: productPriceList fills the price table, then market discounts are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_PRICE)
    public void getProductPrice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productPriceList", ProductPriceData.class, cateTableManager.getProductPriceTable(), SocketAction4Internet.ACTION_GET_MARKET_DISCOUNT, "get_market_discount");
    }

    /**
     * Chain step: marketDiscountList fills the discount table, then book table types are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_DISCOUNT)
    public void getMarketDiscount(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "marketDiscountList", MarketDiscountData.class, cateTableManager.getMarketDiscountTable(), SocketAction4Internet.ACTION_GET_BOOK_TABLE_TYPE, "get_book_table_type");
    }

    /**
     * Chain step: bookTableTypeList fills its table, then book records are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_BOOK_TABLE_TYPE)
    public void getBookTableType(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "bookTableTypeList", BookTableTypeData.class, cateTableManager.getBookTableTypeTable(), SocketAction4Internet.ACTION_GET_BOOK_RECORD, "get_book_record");
    }

    /**
     * Chain step: bookRecordList fills its table, then book settings are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_BOOK_RECORD)
    public void getBookRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "bookRecordList", BookRecordData.class, cateTableManager.getBookRecordTable(), SocketAction4Internet.ACTION_GET_BOOK_SETTING, "get_book_setting");
    }

    /**
     * Chain step: bookSettingList fills its table, then business times are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_BOOK_SETTING)
    public void getBookSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "bookSettingList", BookSettingData.class, cateTableManager.getBookSettingTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_BUSINESS_TIME, "get_subbranch_business_time");
    }

    /**
     * Chain step: subbranchBusinessTimeList fills its table, then credit records are requested;
     * the progress key is used as spelled, get_market_creadit_record.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_BUSINESS_TIME)
    public void getSubbranchBusinessTime(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "subbranchBusinessTimeList", SubbranchBusinessTimeData.class, cateTableManager.getSubbranchBusinessTimeTable(), SocketAction4Internet.ACTION_GET_CREDIT_RECORD, "get_market_creadit_record");
    }

    /**
     * Chain step: creditRecordList fills its table, then credit users are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_CREDIT_RECORD)
    public void getCreditRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "creditRecordList", CreditRecordData.class, cateTableManager.getCreditRecordTable(), SocketAction4Internet.ACTION_GET_CREDIT_USER, "get_market_creadit_user");
    }

    /**
     * Chain step: creditUserList fills its table, then table clear records are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_CREDIT_USER)
    public void getCreditUser(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "creditUserList", CreditUserData.class, cateTableManager.getCreditUserTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_CLEAR_TABLE_RECORD, "get_subbranch_clear_table_record");
    }

    /**
     * Chain step: subbranchTableClearRecordList fills its table, then union records are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_CLEAR_TABLE_RECORD)
    public void getClearTableRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "subbranchTableClearRecordList", SubbranchTableClearRecordData.class, cateTableManager.getSubbranchTableClearRecordTable(), SocketAction4Internet.ACTION_GET_LOG_UNION_RECORD, "get_log_union_record");
    }

    /**
     * Chain step: unionRecordList fills its table, then member point rules are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_LOG_UNION_RECORD)
    public void getUnionRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "unionRecordList", UnionRecordData.class, cateTableManager.getUnionRecordTable(), SocketAction4Internet.ACTION_GET_MEMBER_POINT_RULE, "get_member_point_rule");
    }

    /**
     * Chain step: memberPointRuleList fills its table, then member point logs are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_POINT_RULE)
    public void getMemberPointRule(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "memberPointRuleList", MemberPointRule.class, cateTableManager.getMemberPointRuleTable(), SocketAction4Internet.ACTION_GET_MEMBER_POINT_LOG, "get_member_point_log");
    }

    /**
     * Chain step: memberPointLogList fills its table, then confirm-pay log records are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_POINT_LOG)
    public void getMemberPointLog(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "memberPointLogList", MemberPointLog.class, cateTableManager.getMemberPointLogTable(), SocketAction4Internet.ACTION_GET_LOG_CONFIRM_PAY_RECORD, "get_log_confirm_pay_record");
    }

    /**
     * Chain step: logConfirmPayRecordList fills its table, then coupon logs are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_LOG_CONFIRM_PAY_RECORD)
    public void getLogConfirmPayRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "logConfirmPayRecordList", LogConfirmPayRecordData.class, cateTableManager.getLogConfirmPayRecordTable(), SocketAction4Internet.ACTION_GET_COUPON_LOG, "get_coupon_log");
    }

    /**
     * Chain step: couponLogList fills its table, then coupons are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_COUPON_LOG)
    public void getCouponLog(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "couponLogList", CouponLogData.class, cateTableManager.getCouponLogTable(), SocketAction4Internet.ACTION_GET_COUPON, "get_coupon");
    }

    /**
     * Chain step: couponList fills the coupon table, then price conditions are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_COUPON)
    public void getCoupon(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "couponList", CouponData.class, cateTableManager.getCouponTable(), SocketAction4Internet.ACTION_GET_PRODUCT_PRICE_CONDITION, "get_product_price_condition");
    }

    /**
     * Chain step: productPriceConditionList fills its table, then price settings are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_PRICE_CONDITION)
    public void getProductPriceCondition(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productPriceConditionList", ProductPriceConditionData.class, cateTableManager.getProductPriceConditionTable(), SocketAction4Internet.ACTION_GET_PRODUCT_PRICE_SETTING, "get_product_price_setting");
    }

    /**
     * Chain step: productPriceSettingList fills its table, then machine settings are requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_PRODUCT_PRICE_SETTING)
    public void getProductPriceSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "productPriceSettingList", ProductPriceSettingData.class, cateTableManager.getProductPriceSettingTable(), SocketAction4Internet.ACTION_GET_SUBBRANCH_MACHINE_SETTING, "get_subbranch_machine_setting");
    }

    /**
     * Chain step: subbranchMachineSettingList fills its table, then extension print settings are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SUBBRANCH_MACHINE_SETTING)
    public void getSubbranchMachineSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "subbranchMachineSettingList", SubbranchMachineSettingData.class, cateTableManager.getSubbranchMachineSettingTable(), SocketAction4Internet.ACTION_GET_EXTENTION_PRINT_SETTING, "get_extention_print_setting");
    }

    /**
     * Chain step: extentionPrintSettingList fills its table, then second-kill records are
     * requested.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_EXTENTION_PRINT_SETTING)
    public void getExtentionPrintSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "extentionPrintSettingList", ExtentionPrintSettingData.class, cateTableManager.getExtentionPrintSettingTable(), SocketAction4Internet.ACTION_GET_MARKET_SECOND_KILL_RECORD, "get_market_second_kill_record");
    }

    /**
     * 拉取秒杀数据
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MARKET_SECOND_KILL_RECORD)
    public void getSecondKillRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Chain step: marketSecondKillRecordList fills its table, then cash register settings are
        // requested.
        actionGetData(fastSocketWorker, data, "marketSecondKillRecordList", MarketSecondKillRecordData.class, cateTableManager.getMarketSecondKillRecordTable(), SocketAction4Internet.ACTION_GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING, "get_eat_subbranch_cash_register_setting");
    }

    /**
     * 拉取门店收银机设置数据
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING)
    public void getEatSubbranchCashRegisterSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Last table step: its next action is ACTION_GET_EXCEED_7_DAY_INFO, which makes
        // actionGetData build the seven-day date window instead of a plain id-0 request.
        actionGetData(fastSocketWorker, data, "subbranchCashRegisterSettingList", EatSubbranchCashRegisterSettingData.class, cateTableManager.getEatSubbranchCashRegisterSettingTable(), SocketAction4Internet.ACTION_GET_EXCEED_7_DAY_INFO, "get_order_and_trade");
    }

    /**
     * 订单和订单详情和订单付款方式数据
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_EXCEED_7_DAY_INFO)
    public void getOrderAndTradInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Order step of the download, paged by dlOrderAndTradCondition and not cleared beforehand.
        // The first element of orderData carries orders, details, trades and trade cash details,
        // each stored with initDataList when present. isMore true repeats the request from the
        // last order id. Every other end (no payload, no orderData, empty list, null first element
        // or isMore false) advances progress and requests ACTION_GET_LAST_ORDER.
        if (data.getData() != null) {
            // Only element 0 of the orderData array is read; any further elements are ignored.
            if (JSONObject.parseObject(data.getData()).get("orderData") != null) {

                String transData = JSONObject.parseObject(data.getData()).get("orderData").toString();
                Boolean isMore = (Boolean) JSONObject.parseObject(data.getData()).get("isMore");
                List<OrderData> orderDatas = JSONArray.parseArray(transData, OrderData.class);
                if (!orderDatas.isEmpty() && orderDatas.get(0) != null) {
                    OrderData orderData = orderDatas.get(0);
                    if (orderData.getOrder() != null) {
                        // The status text counts all order rows stored so far, so it keeps growing
                        // across pages of this step.
                        cateTableManager.getOrderInfoTable().initDataList(orderData.getOrder());
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatusInfo(String.format("正在拉取服务数据,已经拉取%s条数据", cateTableManager.getOrderInfoTable().getAllCount()));
                            }
                        });
                    }
                    if (orderData.getOrderDetail() != null) {

                        cateTableManager.getOrderDetailTable().initDataList(orderData.getOrderDetail());
                    }
                    if (orderData.getOrderTrade() != null) {

                        cateTableManager.getOrderTradeTable().initDataList(orderData.getOrderTrade());
                    }
                    if (orderData.getOrderCashDetail() != null) {

                        cateTableManager.getOrderTradeDetailTable().initDataList(orderData.getOrderCashDetail());
                    }


                    // The cursor is the id of the last order in this page, so paging follows the
                    // order list even though details and trades come alongside it; the same date
                    // window is sent again.
                    if (isMore) {
                        // continue paging from the id of the last order received
                        dlOrderAndTradCondition.setId(orderData.getOrder().get(orderData.getOrder().size() - 1).getId());
                        fastSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>().setAction(SocketAction4Internet.ACTION_GET_EXCEED_7_DAY_INFO).setData(dlOrderAndTradCondition));
                    } else {
                        // Here index is advanced inside the FX task rather than on the handler
                        // thread as actionGetData does, so the new percent is computed when the
                        // task runs.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                index++;
                                MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                            }
                        });
                        // ACTION_GET_LAST_ORDER is sent with no data; its reply finishes the
                        // download.
                        fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(SocketAction4Internet.ACTION_GET_LAST_ORDER));
                    }
                } else {
                    // An empty orderData list or a null first element ends the step the same way
                    // as the last page.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            index++;
                            MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                        }
                    });
                    fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(SocketAction4Internet.ACTION_GET_LAST_ORDER));
                }

            } else {
                // A payload without orderData also ends the step and moves on to the last-order
                // request.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        index++;
                        MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                    }
                });
                fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(SocketAction4Internet.ACTION_GET_LAST_ORDER));
            }
        } else {
            // A null payload ends the step as well, so every branch that does not ask for another
            // page goes on to the last-order request.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    index++;
                    MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), MXUtilsResources.getDefaultResourceBundle().getString("get_order_and_trade"));
                }
            });
            fastSocketWorker.writeJsonData(new MixunSocketData<String>().setAction(SocketAction4Internet.ACTION_GET_LAST_ORDER));
        }
    }

    /**
     * 最新订单数据
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_LAST_ORDER)
    public void getLastOrderAndTradInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Final data step. It writes -1 to get_data before anything else, the same done marker a
        // manual resync writes. It merges recent orders, detail methods and properties, addresses,
        // details, trades and cash details with initOrUpdate, unlike the initDataList used by the
        // order step. It then shows the final status and calls registerEnd whether or not data
        // came.
        ActionGetLastOrder actionGetLastOrder;
        CateXmlConfig.getUserConfig().setValue("get_data", -1);
        if (data.getData() != null) {
            actionGetLastOrder = JSONObject.parseObject(data.getData(), ActionGetLastOrder.class);
            if (actionGetLastOrder.getOrder() != null) {
                cateTableManager.getOrderInfoTable().initOrUpdate(actionGetLastOrder.getOrder());
            }
            if (actionGetLastOrder.getOrderDetailMethod() != null) {
                cateTableManager.getOrderDetailMethodTable().initOrUpdate(actionGetLastOrder.getOrderDetailMethod());
            }
            if (actionGetLastOrder.getOrderDetailProperty() != null) {
                cateTableManager.getOrderDetailPropertyTable().initOrUpdate(actionGetLastOrder.getOrderDetailProperty());
            }
            if (actionGetLastOrder.getOrderAddress() != null) {
                cateTableManager.getOrderAddressTable().initOrUpdate(actionGetLastOrder.getOrderAddress());
            }
            if (actionGetLastOrder.getOrderDetail() != null) {
                cateTableManager.getOrderDetailTable().initOrUpdate(actionGetLastOrder.getOrderDetail());
            }
            if (actionGetLastOrder.getOrderTrade() != null) {
                cateTableManager.getOrderTradeTable().initOrUpdate(actionGetLastOrder.getOrderTrade());
            }

            if (actionGetLastOrder.getOrderCashDetail() != null) {
                cateTableManager.getOrderTradeDetailTable().initOrUpdate(actionGetLastOrder.getOrderCashDetail());
            }
            // Both branches show the same final status text and call registerEnd; only the merge
            // above differs.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    index++;
                    MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), "完成数据拉取，正在初始化收银系统...");
                }
            });
            registerEnd(fastSocketWorker);
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    index++;
                    MXController.<ActivateStatusController>getController(ActivateStatusController.class).setActivateStatus(String.valueOf((int) (index / all * 100)), "完成数据拉取，正在初始化收银系统...");
                }
            });
            registerEnd(fastSocketWorker);
        }
    }

    /**
     * Closes activation. It saves the config and restores the listener kept by login. On the FX
     * thread it closes the status dialog, stores the first subbranch's id as subbranch_id, opens
     * the login pane and, if a dual_panel_state scene manager exists, loads the dual main pane
     * there. isNew is cleared on the calling thread, before that FX task runs.
     */
    private void registerEnd(MixunClientWorker mixunSocketWorker) {
        CateXmlConfig.getUserConfig().saveConfig();
        mixunSocketWorker.getController().setBrokenListener(brokenListener);
        Platform.runLater(() -> {
            MXController.<ActivateStatusController>getController(ActivateStatusController.class).close();
            // The subbranch table must hold a row here; it was filled by the first chain step.
            SubbranchData subbranchData = cateTableManager.getSubbranchTable().getFirstData();
            CateXmlConfig.getUserConfig().setValue("subbranch_id", String.valueOf(subbranchData.getId())).saveConfig();
            applicationManager.initRootPaneByFxmlName(LoginController.PANE_NAME);
            if (MXStateManager.findSceneManager("dual_panel_state") != null) {
                MXStateManager.findSceneManager("dual_panel_state").getCurrentRootManager().initRootPaneByFxmlName("dual_panel/dual_main_pane");
            }
        });
        // Clearing isNew makes later login replies upload pending data and lets doWithUploadResult
        // apply upload results again.
        isNew = false;

    }
	
	/**
	 * 处理下载的线上订单(微信、外卖、自提): 保存订单、交易和详情, 打印小票并播放提示音
	 */
	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_WX_ORDER)
	public void syncWxOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

		// Online orders are handled only while someone is on duty: with work record id 0 the
		// method returns before end, so this batch is not acknowledged.
		if (cateSM.getWorkRecordDataId() == 0) {
			return;
		}

		WorkRecordData workRecordData = cateTableManager.getWorkRecordTable().findDataById(cateSM.getWorkRecordDataId());
		// A current work record whose handover status is anything but HANDOVER_STATUS_NOT also
		// returns without acknowledging; a record id missing from the table lets processing go on.
		if (workRecordData != null && workRecordData.getHandoverStatus() != WorkRecordData.HANDOVER_STATUS_NOT) {
			return;
		}

		ActionDownloadWxOrder actionDownloadWxOrder = JSONObject.parseObject(data.getData(),
			ActionDownloadWxOrder.class);
		
		// Duplicate guard: the message uuid is looked up with this action type. A hit skips the
		// whole body but still reaches end below, so a resent batch is acknowledged again without
		// storing, printing or sounding twice.
		PreventRepeatAction repeatAction = isRepeatAction(data, SocketAction4Internet.ACTION_SYNC_WX_ORDER);
		if (repeatAction != null) {}
		else {
			// The uuid is recorded, with an empty json, before any entry is processed, so an
			// exception part-way through still leaves it marked as seen.
			addPreventRepeatAction(data, SocketAction4Internet.ACTION_SYNC_WX_ORDER, "");

			// Flags gathered over the whole batch choose the sounds played once after the loop:
			// containWx for new dine-in orders from ORDER_FROM_WX, containTakeout and
			// containSelfTake for new takeout and self-pickup orders from that source, and
			// isMeituan and isAotuMeituan for orders whose trade pay types contain mt_wm_online or
			// mt_wm_cash.
			boolean containWx =false;
			boolean containTakeout=false;
			boolean containSelfTake=false;
			boolean isMeituan=false;
			// 美团自动接单
			boolean isAotuMeituan=false;
			// A null sync list skips straight to the sounds and the acknowledgement; null entries
			// inside the list are skipped.
			if (actionDownloadWxOrder.getSyncList() != null) {
				for (ActionDownloadWxOrderSyncData syncData : actionDownloadWxOrder.getSyncList()) {
					if (syncData == null) {
						continue;
					}
					// isQuickPay (IsQuickPay equal to TRUE) switches on automatic confirmation and
					// changes the voice wording and printing further down.
					boolean isQuickPay = syncData.getIsQuickPay() == MixunTableData.TRUE;
					OrderTradeData tradeData = syncData.getOrderTrade();

					if(tradeData!=null)
					{
						// A trade id already stored locally makes this entry an update of an
						// existing trade. Only takeout orders whose pay types contain elemepay,
						// mt_wm_online or mt_wm_cash are acted on; every other known trade is
						// skipped by the continue at the end of this block.
						OrderTradeData oldTradeData= cateTableManager.getOrderTradeTable().findDataById(tradeData.getId());

						if(oldTradeData != null) {
							// 饿了么外卖订单
							if (tradeData.getPayTypeList().contains("elemepay") && syncData.getOrder() != null && syncData.getOrder().getModuleKey().equals("takeOut")) {

								// Update of an elemepay takeout order. Order and trade are saved:
								// a work record id of 0 is filled with the current one and saved
								// with update, while rows that already carry an id are saved with
								// updateNotUpload.
								OrderInfoData elemeOrder = syncData.getOrder();
								elemeOrder.setOrderDetailDatas(syncData.getOrderDetail());
								// The stored copy is fetched before the new state is saved, for
								// the deliver-status comparisons below.
								OrderInfoData oldElemeOrder = cateTableManager.getOrderInfoTable().findDataById(syncData.getOrder().getId());

								if (elemeOrder.getWorkRecordId() == 0) {
									elemeOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
									cateTableManager.getOrderInfoTable().update(elemeOrder);
								}
								else {
									cateTableManager.getOrderInfoTable().updateNotUpload(elemeOrder);
								}

								if (tradeData.getWorkRecordId() == 0) {
									tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
									cateTableManager.getOrderTradeTable().update(tradeData);
								}
								else {
									cateTableManager.getOrderTradeTable().updateNotUpload(tradeData);
								}

								// 接单
								if(oldElemeOrder != null && oldElemeOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST
										&& elemeOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED)
								{
									// Going from DELIVER_STATUS_WAITING_LIST to
									// DELIVER_STATUS_HAVE_ORDERED finishes the takeout order. The
									// takeout ticket prints only when the stored order already had
									// a trade id, with details reloaded from the detail table.
									if(oldElemeOrder.getTradeId() != 0){

										elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(elemeOrder.getId()));
										CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(elemeOrder,tradeData,"");
									}
									applicationManager.getRestaurantWorker().finishTakeoutOrder(elemeOrder);
								}

								// 取消订单操作打印
								if(oldElemeOrder != null && (oldElemeOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED
										|| oldElemeOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE)
										&& elemeOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL)
								{
									// Going from have-ordered or complete to DELIVER_STATUS_CANCEL
									// prints a cancel slip with the details reloaded from the
									// detail table.
									elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(elemeOrder.getId()));

									CateAppManager.getInstance().getRestaurantWorker().printCancelOrder(elemeOrder);
								}

							}
							// 美团线上支付与到店付款订单
							else if((tradeData.getPayTypeList().contains("mt_wm_online")||tradeData.getPayTypeList().contains("mt_wm_cash"))
									&&syncData.getOrder()!=null&&syncData.getOrder().getModuleKey().equals("takeOut"))
							{
								// Update of an mt_wm_online or mt_wm_cash takeout order: the
								// stored copy is fetched first, then order and trade are saved
								// with update after any missing work record id is filled with the
								// current one.
								OrderInfoData oldMeituanOrder = cateTableManager.getOrderInfoTable().findDataById(syncData.getOrder().getId());

								OrderInfoData meituanOrder = syncData.getOrder();
								meituanOrder.setOrderDetailDatas(syncData.getOrderDetail());
								if (meituanOrder.getWorkRecordId() == 0) {
									meituanOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
								}
								cateTableManager.getOrderInfoTable().update(meituanOrder);

								if (tradeData.getWorkRecordId() == 0) {
									tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
								}
								cateTableManager.getOrderTradeTable().update(tradeData);

								// 商家接单
								if(oldMeituanOrder != null && oldMeituanOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST
										&& meituanOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED)
								{

									// The accepted order prints its takeout ticket only if the
									// stored order had a trade id, and is finished either way.
									if(oldMeituanOrder.getTradeId() != 0){
										meituanOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(meituanOrder.getId()));
										CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(meituanOrder,tradeData,"");
									}

									CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(meituanOrder);
								}
								// 美团申请退款
								if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
									if (oldTradeData != null) {
										// With switch_voice on, a trade whose after-sale status
										// moves from AFTER_SALE_EMPTY or AFTER_SALE_REFUND_SUCCESS
										// to AFTER_SALE_REFUNDING plays data/media/refundsound.wav
										// through sun.audio; a missing or unreadable file only
										// prints a stack trace.
										if (((oldTradeData.getAfterSaleStatus() == ApplicationConfig.AFTER_SALE_EMPTY
												|| oldTradeData.getAfterSaleStatus() == ApplicationConfig.AFTER_SALE_REFUND_SUCCESS)
												&& tradeData.getAfterSaleStatus() == ApplicationConfig.AFTER_SALE_REFUNDING)) {

											try {
												AudioStream refundReceive = new AudioStream(new FileInputStream("data/media/refundsound.wav"));
												AudioPlayer.player.start(refundReceive);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
								}
								// 取消订单操作打印
								if(oldMeituanOrder != null && (oldMeituanOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED
										|| oldMeituanOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_COMPLETE)
										&& meituanOrder.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL)
								{
									// A cancelled order prints its cancel slip from the stored
									// details; the after-sale check below runs only when this
									// cancel did not.
									meituanOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(meituanOrder.getId()));

									CateAppManager.getInstance().getRestaurantWorker().printCancelOrder(meituanOrder);

								}
								// 退货申请
								else if(oldTradeData != null && oldTradeData.getAfterSaleStatus() == 1
										&& tradeData.getAfterSaleStatus() == 2)
								{
									// After-sale status 1 moving to 2 saves the pushed details and
									// rebuilds them as a tree: rows with parentId 0 become top
									// level, the others are appended to their parent's list when
									// that parent is in the same batch.
									if(syncData.getOrderDetail() != null && syncData.getOrderDetail().size() > 0) {
										cateTableManager.getOrderDetailTable().update(syncData.getOrderDetail());
										ArrayList<OrderDetailData> orderDetailDataArrayList=new ArrayList<>();
										// Keying by id first lets a child find its parent whatever
										// the list order; HashMap iteration leaves the top-level
										// rows in no fixed order, and a child whose parent is
										// missing is left out of the tree.
										HashMap<Long,OrderDetailData> dataHashMap=new HashMap<>();
										for(OrderDetailData orderDetailData:syncData.getOrderDetail())
										{
											dataHashMap.put(orderDetailData.getId(),orderDetailData);
										}
										for(OrderDetailData orderDetailData:dataHashMap.values())
										{
											if(orderDetailData.getParentId()==0)
											{
												orderDetailDataArrayList.add(orderDetailData);
											}else {
												if(dataHashMap.get(orderDetailData.getParentId())!=null)
												dataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
											}
										}
										meituanOrder.setOrderDetailDatas(orderDetailDataArrayList);
									}
									// Every detail with cancelCount above 0 is printed on one
									// cancel-product slip, with applyCancelCount copied from
									// cancelCount and the order attached. Example: cancel counts
									// 0, 2 and 1 print two lines. The operator shown is the
									// current staff's real name.
									if(syncData.getOrderDetail() != null && syncData.getOrderDetail().size() > 0){
										ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();
										for(OrderDetailData cancelDetailData :syncData.getOrderDetail()){
											if(cancelDetailData != null && cancelDetailData.getCancelCount() > 0){
												cancelDetailData.setOrderInfoData(meituanOrder);
												cancelDetailData.setApplyCancelCount(cancelDetailData.getCancelCount());
												cancelDetailDatas.add(cancelDetailData);
											}
										}
										applicationManager.getCatePrinterManager().printCancelProduct(cancelDetailDatas, cateSM.getCurStaffAccountData().getRealName());
									}

								}

							}
							// Known trades never reach the new-order path below, whatever branch
							// ran above.
							continue;
						}
					}

					SubbranchTableData downTableData = syncData.getTable();
					OrderInfoData downLoadOrder = syncData.getOrder();

					// isOnlyCheckout is set for a dine-in order already stored locally and later
					// enables the onlineMethod 2 checkout printing; isExitOrder is filled in
					// further down, after the order has been saved.
					boolean isOnlyCheckout = false;
					boolean isExitOrder = false;
					// 订单已存在, 更新订单信息
					if (downLoadOrder != null &&cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null) {
						// For a stored dine-in order the subbranch setting onlineMethod picks
						// where the details come from. With 1 they come from the open table order,
						// or from the detail table when none is open, and the saved state is
						// copied back into that table order. With 2 the downloaded details are
						// used. Other modules take the downloaded details when present.
						if(downLoadOrder.getModuleKey().equals("eatIn")) {
							isOnlyCheckout = true;
							if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
							{
								OrderInfoData tableOrder = cateSM.findTableOrder(downLoadOrder.getId());
								if(tableOrder!=null)
								{
									downLoadOrder.setOrderDetailDatas(tableOrder.getOrderDetailDatas());
								}else {
									downLoadOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(downLoadOrder.getId()));
								}
								cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
								if(tableOrder!=null)
								{
									// convertBean2Bean copies the downloaded order's fields onto
									// the cached table order, so the cache matches what was just
									// saved.
									MXClassParser.convertBean2Bean(downLoadOrder,tableOrder);
								}
							}
							else if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
								if(syncData.getOrderDetail()!=null) {
									downLoadOrder.setOrderDetailDatas(syncData.getOrderDetail());
								}
								cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
							}
						}
						else {
							if(syncData.getOrderDetail()!=null) {
								downLoadOrder.setOrderDetailDatas(syncData.getOrderDetail());
							}
							cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
						}
					}

					// 更新桌号状态信息
					if(downTableData!=null)
					{
						// Only the cached table object is changed; the downloaded table supplies
						// the new status and its id.
						SubbranchTableData tableData=cateSM.getSubbranchTableDataMap().get(downTableData.getId());
						// If the current order is this table's order, the current-order pointer is
						// set to the table's order object.
						if(cateSM.getCurrOrderInfoData() != null && tableData != null && cateSM.getCurrOrderInfoData().getId() == tableData.getOrderId()){
							cateSM.setCurrOrderInfoData(tableData.getOrderInfoData());
						}
						// Tables that are unknown, empty or already paid are left alone. Otherwise
						// the downloaded status is applied: TABLE_STATUS_PAID runs the
						// after-checkout routine, and any other status just saves the table.
						if(!(tableData==null||tableData.getStatus()==ApplicationConfig.TABLE_STATUS_EMPTY||tableData.getStatus()==ApplicationConfig.TABLE_STATUS_PAID))
						{
							tableData.setStatus(downTableData.getStatus());
							if(tableData.getStatus()==ApplicationConfig.TABLE_STATUS_PAID)
							{
								CateAppManager.getInstance().getRestaurantWorker().tableAfterCheckout(tableData);
							}
							else{
								cateTableManager.getSubbranchTableTable().update(tableData);
							}
						}
					}

					// 更新CashDetail
					if(syncData.getOrderCashDetail()!=null)
					{
						// Cash details are stored with initDataList whenever present, before the
						// trade itself is stored.
						cateTableManager.getOrderTradeDetailTable().initDataList(syncData.getOrderCashDetail());
					}

					OrderTradeData downLoadTradeData = syncData.getOrderTrade();
					if (downLoadOrder != null) {
						// isExitOrder is checked after the update above, so it is true for every
						// order that was already stored when this message came.
						isExitOrder = cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null;
					}
					if (downLoadTradeData != null) {
						// 工作记录
						if(cateSM.isMultiShif()) {
							if (downLoadOrder != null && downLoadOrder.getWorkRecordId() > 0) {
								downLoadTradeData.setWorkRecordId(downLoadOrder.getWorkRecordId());
							} else {
								downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
							}
						}else{
							downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
						}

						// 更新已有订单的详情
						if(isExitOrder && syncData.getOrderDetail() != null ) {
							// Details of an order that already existed are updated here; details
							// of new orders are stored by the loop further down instead.
							cateTableManager.getOrderDetailTable().updateNotUpload(syncData.getOrderDetail());
						}
						cateTableManager.getOrderTradeTable().initAndUploadData(downLoadTradeData);

						// Dine-in trades print at once. With onlineMethod 1 a checkout receipt
						// goes to the printer of the table's floor. With onlineMethod 2, an order
						// that already existed and has a trade id prints both the order ticket and
						// the checkout receipt, and each non-null cash detail then goes through
						// syncData2Client.
						if(downLoadTradeData.getModuleKey().equals("eatIn")) {
							OrderInfoData printOrder = syncData.getOrder();

							if(printOrder != null) {
								printOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderId(printOrder.getId()));
								if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
								{
									String customerIp=checkPrintIp(downTableData);
									CateAppManager.getInstance().getCatePrinterManager()
											.printCheckout(downLoadTradeData, printOrder,customerIp,syncData.getMemberData(),null);
								}
								else if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2 &&
										isOnlyCheckout&&printOrder.getTradeId()!=0)
								{
									String customerIp=checkPrintIp(downTableData);
									CateAppManager.getInstance().getCatePrinterManager().printOrder(printOrder, printOrder.getOrderDetailDatas(),"",customerIp,true,true);
									CateAppManager.getInstance().getCatePrinterManager()
											.printCheckout(downLoadTradeData, printOrder,customerIp,syncData.getMemberData(),null);
									if(syncData.getOrderCashDetail()!=null)
									{
										for(OrderTradeDetailData orderTradeDetailData:syncData.getOrderCashDetail())
										{
											if(orderTradeDetailData!=null)
											{
												cateTableManager.getOrderTradeDetailTable().syncData2Client(orderTradeDetailData);
											}
										}

									}
								}
							}
						}
						// 显示支付信息
						if(!cateSM.isMultiShif()&& !downLoadTradeData.getModuleKey().equals("kill") &&downLoadTradeData.getTradeStatus()==ApplicationConfig.TRADE_STATUS_COMPLETE && downLoadTradeData.getPayStatus()==ApplicationConfig.PAY_STATUS_COMPLETE_PAY)
						{
							// The pay info popup appears only outside multi-shift mode, for trades
							// whose module is not kill and whose trade and pay status are both
							// complete. An open popup is reused, otherwise a new one opens, and
							// the income is shown with two decimals.
							OrderInfoData order=syncData.getOrder();
							Platform.runLater(()->{

								ShowPayInfoController controller=MXController.getController(ShowPayInfoController.class);
								if(controller != null && controller.isShowing()) {
									controller.showInfo(downLoadTradeData.getPayTypeList(), MXUtilsBigDecimal.bigDecimal2String_2(downLoadTradeData.getIncomeAmount()),order);
								}else {
									CateDialogHelper.showDialog(ShowPayInfoController.class).showInfo(downLoadTradeData.getPayTypeList(),
											MXUtilsBigDecimal.bigDecimal2String_2(downLoadTradeData.getIncomeAmount()),order);
								}

							});
						}

					}

					// 语音播报与结账提醒
					if (downLoadOrder != null) {

						// Voice reports for dine-in orders when switch_voice is on. Under
						// onlineMethod 1 only an order with a table name and a trade of pay type
						// wx, alipay or member_wallet is announced; other pay types stay silent
						// because payType remains empty.
						if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
							if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1){
								if(downLoadOrder.getModuleKey().equals("eatIn")){
									String payType = "";
									if (downLoadTradeData!=null){
										// The switch compares the whole pay type list string, so
										// only a value that is exactly wx, alipay or member_wallet
										// picks a wording.
										switch (downLoadTradeData.getPayTypeList()){
											// 微信支付单
											case "wx":
												payType = "已用微信支付结账";
												break;
											//支付宝支付单
											case "alipay":
												payType = "已用支付宝结账";
												break;
											case "member_wallet":
												payType = "已用会员钱包结账";
												break;
										}
									}
									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty() && !payType.isEmpty()){
										CateAppManager.getInstance().getRestaurantWorker().wxReport(downLoadOrder.getTableName(), payType);
									}
								}

							}else if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2){
								// Under onlineMethod 2 the wording depends on isQuickPay and
								// isExitOrder. An online pay gives a collection report with the
								// income, e.g. a wx trade of 36.50 announces the wx label with
								// 36.50. Otherwise the table name, or a fallback phrase, is
								// reported for an existing order, or for a new one only when
								// switch_un_receive is on.
								if(downLoadTradeData!=null&&downLoadOrder.getModuleKey().equals("eatIn")){
									String payType = "";
									switch (downLoadTradeData.getPayTypeList()){
										// 微信支付单
										case "wx":
											if (isQuickPay) {
												payType = "微信";
											}else{
												if(isExitOrder)
													payType = "已用微信支付结账";
												else
													payType = "已用微信支付自助下单并支付";
											}
											break;
										//支付宝支付单
										case "alipay":
											if (isQuickPay) {
												payType = "支付宝";
											}else{
												if(isExitOrder)
													payType = "已用支付宝结账";
												else
													payType = "已用支付宝自助下单并支付";
											}
											break;
										case "member_wallet":
											if (isQuickPay) {
												payType = "会员钱包";
											}else{
												if(isExitOrder)
													payType = "已用会员钱包结账";
												else
													payType = "已用会员钱包自助下单并支付";
											}
											break;
									}
									String message = "";

									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()){
										message = downLoadOrder.getTableName();
									}else
										message = "有客户";

									if(isQuickPay) {
										if (!payType.isEmpty()) {
											CateAppManager.getInstance().getRestaurantWorker().wxReportByCollection(String.format("%s收款%s元", payType, downLoadTradeData.getIncomeAmount()));
										}
									}
									else if(!message.isEmpty() && !payType.isEmpty() &&
											(isExitOrder||CateXmlConfig.getUserConfig().getBoolean("switch_un_receive",false))) {
										CateAppManager.getInstance().getRestaurantWorker().wxReport(message,payType);
									}
								}
							}
						}

						// An order that already existed ends here after one possible notice: when
						// the pushed table is in TABLE_STATUS_PAY, a checkout request is spoken
						// (if voice is on) and shown in the information dialog, using the table
						// name or the fallback text for a nameless order.
						if(isExitOrder)
						{
							if(syncData.getTable()!=null&&syncData.getTable().getStatus()==ApplicationConfig.TABLE_STATUS_PAY)
							{
								String message="";

									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()){
										message = downLoadOrder.getTableName();
									}else
										message = "有客户";

									if(!message.isEmpty()) {
										if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
											CateAppManager.getInstance().getRestaurantWorker().wxReport(String.format("%s申请结账", message));
										}
										Platform.runLater(()->{
											InformationController controller=MXController.getController(InformationController.class);
											if(controller != null && controller.isShowing()) {
												controller.setMessage(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}else {
												CateDialogHelper.showInformationDialog(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}
										});

									}
							}
							// So the new-order steps below (serial number, detail storage,
							// confirmation, printing and dialogs) run only for orders not stored
							// before this message.
							continue; // 已存在的订单不再继续处理
						}
					}

					if (downLoadOrder != null) {
						// New order: its order count is raised and a work record id of 0 is filled
						// with the current one.
						downLoadOrder.plusOrderCount();

						if (downLoadOrder.getWorkRecordId() == 0) {
							downLoadOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
						}
						if (downLoadOrder.getModuleKey().equals("eatIn")) {
							//更新每日取号
							if (CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false)) {
								// The daily serial number has four digits. With no server pad work
								// record it is 0001, or take_number_starting plus 1 when
								// switch_take_number_starting is on. Otherwise it is the dine-in
								// count under that record plus 1, plus the start value when the
								// switch is on: 7 orders and start 100 give 0108.
								if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")) + 1)));
								} else {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1) + Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0"))));
								}
							} else {
								if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (1)));
								} else {
									downLoadOrder.setDailySerialNumber(String.format("%04d", (cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1)));
								}
							}
							// Only dine-in orders from ORDER_FROM_WX count toward containWx.
							if (downLoadOrder.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX) {
								containWx=true;
							}
							// 弹出窗口收银
							if(!isQuickPay&&cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2)
							{
								// 未收款订单接单提示
								if(!CateXmlConfig.getUserConfig().getBoolean("switch_un_receive",false))
									{
									// For an order not paid online under onlineMethod 2 with
									// switch_un_receive off, the new-order sound plays if voice is
									// on. Then an open online order dialog is refreshed, or a new
									// one opens unless switch_online_order_dialog is off or the
									// lock screen is the root. With that switch off,
									// onlineOrderTips gives a spoken reminder instead.
									Platform.runLater(() -> {
										if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
											try {
												AudioClip audioClip;
												audioClip= new AudioClip(new File("data/media/new_order.mp3").toURI().toString());
												audioClip.play();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										OnlineOrderController onlineOrderController=MXController.getController(OnlineOrderController.class);
										if(onlineOrderController != null && onlineOrderController.isShowing()){
											onlineOrderController.refresh1();
										}else{
											if(CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)&& !(MXAppManager.getRootController() instanceof MainLockScreenController)) {
												CateDialogHelper.showDialog(OnlineOrderController.class).initOrderInfo(downLoadOrder);
											}
										}
										//用户未开启弹窗，则启动语音播报
										if(!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)){
											CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
										}

									});
								}else if(downLoadTradeData==null){

									// With switch_un_receive on and no trade attached, the order
									// is announced as a checkout request by voice, when enabled
									// and not paid online, and shown in the information dialog.
									String message="";

									if(downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()){
										message = downLoadOrder.getTableName();
									}else
										message = "有客户";
									if(!message.isEmpty()) {
									//如果是线上支付订单不播报语音
										if(!isQuickPay&&CateXmlConfig.getUserConfig().getBoolean("switch_voice", true))
											CateAppManager.getInstance().getRestaurantWorker().wxReport(String.format("%s申请结账", message));

										Platform.runLater(()->{
											InformationController controller=MXController.getController(InformationController.class);
											if(controller != null && controller.isShowing()) {
												controller.setMessage(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}else {
												CateDialogHelper.showInformationDialog(String.format("%s申请结账", downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty()?downLoadOrder.getTableName():"有客户"));
											}
										});

									}
								}

							}
						}
						else if (downLoadOrder.getModuleKey().equals("takeOut")) {
							// Takeout and self-pickup orders only set their flag when they come
							// from ORDER_FROM_WX; kill orders set nothing.
							if(downLoadOrder.getOrderFrom()==ApplicationConfig.ORDER_FROM_WX)
								containTakeout=true;

						} else if (downLoadOrder.getModuleKey().equals("selfTake")) {
							if(downLoadOrder.getOrderFrom()==ApplicationConfig.ORDER_FROM_WX)
								containSelfTake=true;

						} else if (downLoadOrder.getModuleKey().equals("kill")) {
						}
						// 美团
						if(tradeData!=null) {
							// tradeData is the same trade as downLoadTradeData below. mt_wm pay
							// types set isMeituan while the order waits in
							// DELIVER_STATUS_WAITING_LIST and isAotuMeituan otherwise, which picks
							// the sound after the loop.
							if(tradeData.getPayTypeList().contains("mt_wm_online")||
									tradeData.getPayTypeList().contains("mt_wm_cash")){
								if(downLoadOrder.getDeliverStatus()==ApplicationConfig.DELIVER_STATUS_WAITING_LIST)
								isMeituan=true;// 美团语音提醒（手动）
								else
								isAotuMeituan=true;// 美团自动接单
							}
						}
					}


					// mainOrderDetailList collects this entry's top-level details; it stays empty
					// when no details came, which stops automatic confirmation below.
					ArrayList<OrderDetailData> mainOrderDetailList = new ArrayList<>();
					ArrayList<OrderDetailData> downLoadOrderDetailDataList = syncData.getOrderDetail();
					// 更新订单详情
					if (downLoadOrderDetailDataList != null) {
						HashMap<Long,OrderDetailData> orderDetailDataHashMap=new HashMap<>();
						for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
							// Stocked products count the ordered quantity as sold, and a product
							// whose sold count reaches its stock becomes STATUS_SELLOUT. Example:
							// stock 10, sold 8, ordered 3 gives 11 sold and the product sells out.
							final ProductData productData = cateSM.getProductMap().get(orderDetailData.getProductId());

							if (productData!=null&&productData.getIsStock() == MixunTableData.TRUE){
								productData.setSaleNum(productData.getSaleNum() + orderDetailData.getCount());
								if (productData.getSaleNum() >= productData.getStockNum()){
									productData.setStatus(ProductData.STATUS_SELLOUT);
								}

								cateTableManager.getProductTable().update(productData);
							}
							// printCount is set equal to count before the row is stored with
							// initData.
							orderDetailData.setPrintCount(orderDetailData.getCount());
							cateTableManager.getOrderDetailTable().initData(orderDetailData);
							// Only top-level rows (parentId 0) go into the map; the second pass
							// appends each child to its parent when the parent is in this batch.
							if(orderDetailData.getParentId()==0)
								orderDetailDataHashMap.put(orderDetailData.getId(),orderDetailData);
						}

						for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
							if(orderDetailData.getParentId()!=0 && orderDetailDataHashMap.get(orderDetailData.getParentId())!=null)
								orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
						}

						// The map's values form the top-level list, in no fixed order.
						mainOrderDetailList.addAll(orderDetailDataHashMap.values());
						// 追加到已有桌台订单
						if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && !mainOrderDetailList.isEmpty()) {
							// With onlineMethod 1 and at least one top-level detail, the new items
							// join the open table order of the first detail's order id. The
							// order's counts and amounts grow, a table in TABLE_STATUS_ORDER
							// becomes TABLE_STATUS_EATING, and the added items print on the floor
							// printer. Without an open table order, or with another method, the
							// items become the downloaded order's details.
							OrderInfoData orderInfoData = cateSM.findTableOrder(mainOrderDetailList.get(0).getOrderId());
							if (orderInfoData != null) {
								orderInfoData.getOrderDetailDatas().addAll(mainOrderDetailList);

								SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
								if (tableData != null && tableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER) {
									tableData.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
									cateTableManager.getSubbranchTableTable().update(tableData);
								}
								// The product count adds every downloaded row, children included,
								// while amount, coupon and discount totals use only the top-level
								// rows.
								orderInfoData.plusProductCount(OrderInfoData.getAllCount(downLoadOrderDetailDataList));
								orderInfoData.plusProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(mainOrderDetailList));
								orderInfoData.plusProductCouponAmount(OrderInfoData.getAllCouponAmount(mainOrderDetailList));
								orderInfoData.plusProductDiscountAmount(OrderInfoData.getAllDiscountAmount(mainOrderDetailList));

								cateTableManager.getOrderInfoTable().update(orderInfoData);

								String customerIp=checkPrintIp(downTableData);
								CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, mainOrderDetailList,"",customerIp,true,true);
							}else{
								if(downLoadOrder!=null&&mainOrderDetailList!=null)
									downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
							}
						}else{
							if(downLoadOrder!=null&&mainOrderDetailList!=null)
								downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
						}

					}
					if (downLoadOrder != null) {
						// The order row is stored after its details, and is stored even when no
						// details came.
						cateTableManager.getOrderInfoTable().initAndUploadData(downLoadOrder);
					}
					// 更新做法
					if(syncData.getOrderDetailMethod()!=null)
					{
						// Detail methods and properties are stored whenever present, for new and
						// existing entries alike.
						cateTableManager.getOrderDetailMethodTable().initDataList(syncData.getOrderDetailMethod());
					}
					// 更新属性
					if(syncData.getOrderDetailProperty()!=null)
					{
						cateTableManager.getOrderDetailPropertyTable().initDataList(syncData.getOrderDetailProperty());
					}
					// 如果在线支付了，或者未收款订单接单提醒，直接结单
					if (isQuickPay || CateXmlConfig.getUserConfig().getBoolean("switch_un_receive",false)) {
						if (downLoadOrder != null && (!downLoadOrder.getModuleKey().equals("takeOut"))
								&&(!downLoadOrder.getModuleKey().equals("selfTake"))){

							// 订单未点菜,不结单
							if (mainOrderDetailList.size() == 0) {
								continue;
							}
							downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
							// The confirming staff id is 0 when nobody is logged in, otherwise the
							// current staff id.
							if (cateSM.getCurStaffAccountData() == null) {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder,downLoadTradeData,0L,0L);
							}else {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData,cateSM.getCurStaffAccountData().getId(),0L);
							}
							
							//添加桌台打印机相关操作
							String customerIp=checkPrintIp(downTableData);

							// Extension printers, used only for orders not paid online. Each
							// connected client with level above 0 whose unique key differs from
							// its base key is matched against the enabled settings by bound device
							// id. A checkout, total_order2c or split_order match sends that client
							// an OnlineOrderPrintCache, and the flags record what was covered.
							ArrayList<ExtentionPrintSettingData> extentionPrintSettingDatas = cateTableManager.getExtentionPrintSettingTable().getEnableDataLis();
							boolean isFindPrintDevice = false;
							boolean isFindTradePrintDevice = false;
							boolean isFindCustomerOrderPrintDevice = false;
							if(!isQuickPay&&extentionPrintSettingDatas.size() > 0) {
								MixunServerWorker[] mixunServerWorkers = MixunSocketMain.getInstance().getServer("server").getAllClients();

								for (MixunServerWorker socketWorker : mixunServerWorkers) {
										if (socketWorker == null || socketWorker.getLevel() <= 0
												|| socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {
											continue;
										}

										for (ExtentionPrintSettingData printSetting : extentionPrintSettingDatas) {
											isFindPrintDevice = false;
											OnlineOrderPrintCache cache = new OnlineOrderPrintCache();

											if(CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting,"checkout",downLoadOrder.getTableId()) && printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))){
												isFindPrintDevice = true;
												isFindTradePrintDevice = true;
												cache.setOrderTradeData(downLoadTradeData);
												cache.setOrderInfoData(downLoadOrder);
												cache.setPayMember(syncData.getMemberData());
												cache.setRefundAmount(MXUtilsBigDecimal.BIG_DECIMAL_ZERO);
												ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<>();
												// The cache carries this trade's details combined by
												// findCombineDataByTradeId and a refund amount of
												// zero.
												for(OrderTradeDetailData orderTradeDetailData : cateTableManager.getOrderTradeDetailTable().findCombineDataByTradeId(cache.getOrderTradeData().getId()).values()){
													tradeDetailDatas.add(orderTradeDetailData);
												}
												cache.setTradeDetailDatas(tradeDetailDatas);
												cache.setOrderDetailDatas(mainOrderDetailList);
												cache.setPrintTrade(true);
											}
											if(CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting,"total_order2c",downLoadOrder.getTableId()) && printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))){
												isFindPrintDevice = true;
												isFindCustomerOrderPrintDevice = true;
												cache.setOrderInfoData(downLoadOrder);
												cache.setOrderDetailDatas(mainOrderDetailList);
												cache.setPrintOrder(true);
											}
											if(printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
												if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "split_order", downLoadOrder.getTableId())) {
													isFindPrintDevice = true;
													cache.setOrderDetailDatas(mainOrderDetailList);
													cache.setPrintOrderDetail(true);
												}
											}

											if(isFindPrintDevice){
												MixunSocketData<OnlineOrderPrintCache> socketData = new MixunSocketData<OnlineOrderPrintCache>()
													.setAction(SocketAction4Android.ACTION_PRINT_ONLINE_ORDER).setData(cache);
												socketWorker.writeJsonData(socketData);
											}
										}

								}

								// Whatever no extension printer covered is printed locally: a
								// checkout receipt for paid dine-in orders without a checkout
								// match, and the order ticket in full for paid dine-in orders, or
								// with its last flag false when a customer order printer took it.
								if (!isFindTradePrintDevice && downLoadOrder.getTradeId() != 0 && downLoadOrder.getModuleKey().equals("eatIn")) {

									String chooseIp="";
									CateAppManager.getInstance().getCatePrinterManager()
											.printCheckout(downLoadTradeData, downLoadOrder, chooseIp,syncData.getMemberData(),null);
								}
								if (!isFindCustomerOrderPrintDevice) {
									if (downLoadOrder.getTradeId() != 0 && downLoadOrder.getModuleKey().equals("eatIn")) {
										String chooseIp="";

										CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList,chooseIp,customerIp,true,true);
									}
								}else {
									CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList,"",customerIp,true,false);
								}

							}

							else {
								// 已支付
								if(downLoadOrder.getTradeId()!=0) {
									// Without extension settings, or for online-paid orders: a
									// paid online order prints a collection checkout with the
									// member's remaining balance (0 without a member) in mode 2,
									// and a paid dine-in order prints ticket and checkout.
									if (isQuickPay) {
										ArrayList<OrderInfoData> orderInfoDatas=new ArrayList<>();
										orderInfoDatas.add(downLoadOrder);
										BigDecimal RemainAmount=syncData.getMemberData()==null? MXUtilsBigDecimal.BIG_DECIMAL_ZERO :syncData.getMemberData().getRemainAmount();
										CateAppManager.getInstance().getCatePrinterManager().printCollectionCheckout(downLoadTradeData, orderInfoDatas, MXUtilsBigDecimal.BIG_DECIMAL_ZERO,
												MXUtilsBigDecimal.bigDecimal2String_2(RemainAmount), customerIp, syncData.getMemberData(),null,2);
									} else {
										if(downLoadOrder.getModuleKey().equals("eatIn")) {
											CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList, "", customerIp, true, true);
											CateAppManager.getInstance().getCatePrinterManager().printCheckout(downLoadTradeData, downLoadOrder, customerIp, syncData.getMemberData(), null);
										}
									}
								}
								// 未付款 未结 默认不打印
								else {
									// An unpaid dine-in order prints its ticket only when
									// switch_un_check_print is on.
									if(downLoadOrder.getModuleKey().equals("eatIn")&&CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false))
										CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList,"",customerIp,true,true);
								}

							}
							}
						
					}
					// Automatic takeout acceptance needs switch_auto_receive_takeout, outOfRange
					// equal to 1 and a trade. elemepay goes to confirmElemeOrder, mt_wm pay types
					// wait two seconds and then call meituanOrderDeal, and any other takeout is
					// confirmed, finished and, when it has a trade id, printed.
					if(downLoadOrder!=null&&downLoadOrder.getModuleKey().equals("takeOut")&&CateXmlConfig.getUserConfig().getBoolean("switch_auto_receive_takeout", false)
							&& downLoadOrder.getOutOfRange() == 1 && tradeData != null) {
						if(tradeData.getPayTypeList().contains("elemepay")){
							// 饿了么
							CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(downLoadOrder);
						}else if(tradeData != null && ( tradeData.getPayTypeList().contains("mt_wm_online")
								|| tradeData.getPayTypeList().contains("mt_wm_cash"))){
							try {
								// The sleep holds this handler's thread for two seconds for each
								// such order, delaying the rest of the batch.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 美团
							CateAppManager.getInstance().getRestaurantWorker().meituanOrderDeal(downLoadOrder,MixunTableData.TRUE,0,"","");
						}else{
							// 订单未点菜,不结单
							if (mainOrderDetailList.size() == 0) {
								// A takeout with no top-level details is neither confirmed nor
								// shown in the popup.
								continue;
							}
							downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
							if (cateSM.getCurStaffAccountData() == null) {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder,downLoadTradeData,0L,0L);
							}else {
								CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData,cateSM.getCurStaffAccountData().getId(),0L);
							}
						
						applicationManager.getRestaurantWorker().finishTakeoutOrder(downLoadOrder);
						
						if(downLoadOrder.getTradeId()!=0)
							CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(downLoadOrder,downLoadTradeData,"");
						
						}

					}
					// Self-pickup orders are confirmed automatically per pay type when the
					// matching switch is on and there are top-level details:
					// switch_selftake_order_wechat for wx, switch_selftake_order_aliPay for
					// alipay, switch_selftake_order_member for member_wallet. The self-pickup
					// checkout then prints. Without a trade, switch_selftake_order_cash confirms
					// through the overload without the last flag.
					if(downLoadOrder!=null&&downLoadOrder.getModuleKey().equals("selfTake") )
					{
						ArrayList<OrderInfoData> orderInfoDatas  = new ArrayList<>();
						orderInfoDatas.add(downLoadOrder);
						if(downLoadTradeData != null ) {
							switch (downLoadTradeData.getPayTypeList()){
								// 微信支付单
								case "wx":
									if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_wechat", false) && mainOrderDetailList.size() != 0 && downLoadOrder != null)
									{
										downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
										if (cateSM.getCurStaffAccountData() == null) {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L,true);
										} else {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(),true);
										}
										CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, "");
									}
									break;
								//支付宝支付单
								case "alipay":
									if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_aliPay", false) && mainOrderDetailList.size() != 0 && downLoadOrder != null)
									{
										downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
										if (cateSM.getCurStaffAccountData() == null) {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L,true);
										} else {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(),true);
										}
										CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, "");
									}
									break;
								case "member_wallet":
									if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_member", false) && mainOrderDetailList.size() != 0 && downLoadOrder != null)
									{
										downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
										if (cateSM.getCurStaffAccountData() == null) {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L,true);
										} else {
											CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(),true);
										}
										CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, "");

									}
									break;
							}
						}else{
							if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_cash", false) )
							{
								// A cash self-pickup order with no details skips the popup below
								// as well.
								if (mainOrderDetailList.size() == 0 || downLoadOrder == null) {
									continue;
								}
								downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
								if(cateSM.getCurStaffAccountData()==null) {
									CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0L);
								}else {
									CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
								}
								CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData,orderInfoDatas, "");
							}
						}

					}

					// Popup for new takeout or self-pickup orders on the FX thread, outside
					// multi-shift mode. An open list dialog gets the order appended and is
					// re-initialised; otherwise the shared list is reset to this order alone and a
					// dialog opens. The self-pickup dialog is tracked through takeselfDialog
					// rather than looked up.
					if(downLoadOrder!=null){
						Platform.runLater(()->{
							if(CateXmlConfig.getUserConfig().getBoolean("switch_takeout_weachat_dialog", true)&&downLoadOrder.getModuleKey().equals("takeOut")) {
								if(mainOrderDetailList.size()>0)
									downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
								if(!cateSM.isMultiShif()) {
								if(MXController.getController(ShowUntreatedTakeoutController.class) != null && MXController.getController(ShowUntreatedTakeoutController.class).isShowing()) {
									cateSM.getShowTakeOutOrderinfoDatas().add(downLoadOrder);
									MXController.getController(ShowUntreatedTakeoutController.class).initData();
								}else {
									ArrayList<OrderInfoData> datas=new ArrayList<>();
									datas.add(downLoadOrder);
									cateSM.setShowTakeOutOrderinfoDatas(datas);
									CateDialogHelper.showDialog(ShowUntreatedTakeoutController.class);
								}
								}
							}else if(CateXmlConfig.getUserConfig().getBoolean("switch_takeself_weachat_dialog", true)&&downLoadOrder.getModuleKey().equals("selfTake")){
								if(mainOrderDetailList.size()>0)
								downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
								if(!cateSM.isMultiShif()) {
									if(takeselfDialog != null && takeselfDialog.isShowing()) {
										cateSM.getShowTakeselfOrderinfoDatas().add(downLoadOrder);
										takeselfDialog.initData();
									}
									else{
										ArrayList<OrderInfoData> datas=new ArrayList<>();
										datas.add(downLoadOrder);
										cateSM.setShowTakeselfOrderinfoDatas(datas);
										takeselfDialog = CateDialogHelper.showDialog(ShowUntreatedTakeselfController.class);
									}
								}
							}
						});
					}

				}

			}
			// The current screen is refreshed once after the whole batch rather than per order.
			CateAppManager.getInstance().syncCurrentControl();
			
			// With voice on, the takeout tip plays when the batch held new takeout orders from
			// ORDER_FROM_WX but no such dine-in orders and no mt_wm orders. The two mt_wm flags
			// pick their own sound, automatic acceptance first. Self-pickup has its own switch,
			// switch_selftake_voice.
			if(CateXmlConfig.getUserConfig().getBoolean("switch_voice", true))	{
					try {

						if(!containWx&&containTakeout&&!isMeituan&&!isAotuMeituan) {
							AudioStream in=new AudioStream(new FileInputStream("data/media/takeout_tips.wav"));
							AudioPlayer.player.start(in);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
					try {

						if(isAotuMeituan){
							AudioStream in=new AudioStream(new FileInputStream("data/media/autoOrderSound1.wav"));
							AudioPlayer.player.start(in);
						}else if(isMeituan) {
							AudioStream in=new AudioStream(new FileInputStream("data/media/mtsound.wav"));
							AudioPlayer.player.start(in);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
			if(CateXmlConfig.getUserConfig().getBoolean("switch_selftake_voice",true))	{

				if(containSelfTake) {
					try {
						AudioStream in = new AudioStream(new FileInputStream("data/media/selftake_tips.wav"));
						AudioPlayer.player.start(in);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

		// Reached for duplicates and new batches alike, so every batch that passed the duty checks
		// is acknowledged.
		this.end(fastSocketWorker, data, actionDownloadWxOrder.getRecordId());
	}

    /**
     * Printer IP for a table, followed through the caches: table id → cached table → its floor →
     * the floor's device id → printer device row. Any missing link, or device id 0, returns an
     * empty string, which callers pass on as the customer IP.
     */
    private String checkPrintIp(SubbranchTableData downTableData) {
        String ip = "";
        if (downTableData != null && cateSM.getSubbranchTableDataMap().get(downTableData.getId()) != null) {
            SubbranchFloorData floor = cateSM.getSubbranchFloorDataMap().get(cateSM.getSubbranchTableDataMap().get(downTableData.getId()).getFloorId());
            if (floor != null) {
                if (floor.getDeviceId() != 0) {
                    PrinterDeviceData printer = cateTableManager.getPrinterDeviceTable().findDataById(floor.getDeviceId());
                    if (printer != null) {
                        ip = printer.getIp();
                    }
                }
            }
        }
        return ip;
    }

    /**
     * Nothing is stored for a locked order; the record is only acknowledged.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_LOCK_ORDER_FOR_CHECKOUT)
    public void syncLockOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionCreateWxTrade actionCreateWxTrade = JSONObject.parseObject(data.getData(), ActionCreateWxTrade.class);
        end(fastSocketWorker, data, actionCreateWxTrade.getRecordId());
    }

    /**
     * Upserts pushed products. A changed video URL raises the stored video version by one, e.g. 3
     * becomes 4. The stored isPadShow value replaces the pushed one, so that flag keeps its local
     * value.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT)
    public void syncProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductData>>() {
        });
        for (ProductData syncDataTemp : syncData.getSyncList()) {
            ProductData checkData = cateTableManager.getProductTable().findDataById(syncDataTemp.getId());
            if (checkData != null && !checkData.getProductVideoUrl().equals(syncDataTemp.getProductVideoUrl())) {
                syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
            }
            if (checkData != null && checkData.getIsPadShow() != syncDataTemp.getIsPadShow()) {
                syncDataTemp.setIsPadShow(checkData.getIsPadShow());
            }
            cateTableManager.getProductTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts categories one by one and refreshes the current screen before acknowledging.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_CATEGORY)
    public void syncCategory(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductCategoryData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductCategoryData>>() {
        });
        for (ProductCategoryData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getProductCategoryTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts production rows; this handler does not refresh the screen.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_MAKE)
    public void syncProductMake(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductMakeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductMakeData>>() {
        });
        for (ProductMakeData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getProductMakeTable().initOrUpdate(syncDataTemp);
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Rows without a choose list are not stored, and the product method cache is rebuilt with
     * createProductMethodDatas after the loop, before the screen refresh.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_METHOD)
    public void syncProductMethod(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductMethodData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductMethodData>>() {
        });
        for (ProductMethodData syncDataTemp : syncData.getSyncList()) {
            if (syncDataTemp.getChooseList() != null) {
                cateTableManager.getProductMethodTable().initOrUpdate(syncDataTemp);
            }
        }
        cateSM.createProductMethodDatas();
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Each device is upserted and then deleted when its isDelete flag is TRUE, so a deleted device
     * leaves the table. The print manager restarts with the IPs of the devices left, and an
     * existing printer settings screen is told to check printers again.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRINT_DEVICE)
    public void syncPrintDevice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PrinterDeviceData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PrinterDeviceData>>() {
        });
        for (PrinterDeviceData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getPrinterDeviceTable().initOrUpdate(syncDataTemp);
            if (syncDataTemp.getIsDelete() == MixunTableData.TRUE) {
                cateTableManager.getPrinterDeviceTable().deleteData(syncDataTemp);
            }
        }
        MXPrintManager.restart(cateTableManager.getPrinterDeviceTable().getAllDeviceIp());
        PrinterSettingController controller = MXController.getController(PrinterSettingController.class);
        if (controller != null) {
            controller.setNeedCheckPrinter(true);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts printer switches and refreshes the current screen.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRINT_SWITCH)
    public void syncPrintSwitch(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PrinterSwitchData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PrinterSwitchData>>() {
        });
        for (PrinterSwitchData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getPrinterSwitchTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Printer settings go through initOrUpdateAll rather than initOrUpdate, one call per pushed
     * setting.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRINT_SETTING)
    public void syncPrintSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PrinterSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PrinterSettingData>>() {
        });
        for (PrinterSettingData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getPrinterSettingTable().initOrUpdateAll(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Tables are upserted, then the table cache is rebuilt with createSubbranchTableDatas before
     * the screen refresh, so the refresh reads the rebuilt cache.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SUBBRANCH_TABLE)
    public void syncTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchTableData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchTableData>>() {
        });
        for (SubbranchTableData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getSubbranchTableTable().initOrUpdate(syncDataTemp);
        }
        cateSM.createSubbranchTableDatas();
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Floors follow the same order: upsert, rebuild the floor cache, refresh.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SUBBRANCH_FLOOR)
    public void syncFloor(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchFloorData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchFloorData>>() {
        });
        for (SubbranchFloorData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getSubbranchFloorTable().initOrUpdate(syncDataTemp);
        }
        cateSM.createSubbranchFloorDatas();
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts reason dictionary rows and refreshes the current screen.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_REASON)
    public void syncReason(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<DictReasonData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<DictReasonData>>() {
        });
        for (DictReasonData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getDictReasonTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts staff accounts and reacts when the logged-in account is among them. A deleted
     * account is replaced by the first remaining one after that account is forced off connected
     * clients. A changed password logs the user out after an error dialog. Otherwise the session
     * copy is replaced. Afterwards every running client gets the client login accounts, and
     * screens showing staff refresh.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_ACCOUNT)
    public void syncAccount(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<StaffAccountData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<StaffAccountData>>() {
        });
        // The current account is read once before the loop; rows are matched to it by account
        // name.
        StaffAccountData curStaffAccount = cateSM.getCurStaffAccountData();
        for (StaffAccountData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getStaffAccountTable().initOrUpdate(syncDataTemp);
            if (curStaffAccount != null && syncDataTemp.getAccount().equals(curStaffAccount.getAccount())) {
                if (syncDataTemp.getIsDelete() == MixunTableData.TRUE) {
                    // If no undeleted account remains, nothing is switched and the session user
                    // stays as it was.
                    ArrayList<StaffAccountData> accountlist = cateTableManager.getStaffAccountTable().getAllDataListNotDelete();
                    if (accountlist.size() > 0) {
                        // The replacement is the first undeleted account in the order the table
                        // returns them.
                        StaffAccountData firstData = cateTableManager.getStaffAccountTable().getAllDataListNotDelete().get(0);
                        // force the replacement account off any connected client where it is logged in
                        for (MixunServerWorker clientWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                            if (clientWorker.getLevel() > 0 && clientWorker.isRunning() && clientWorker.getUniqueKey().equals(firstData.getAccount())) {
                                ActionMessageLogin aml = new ActionMessageLogin();
                                aml.setUsername(firstData.getAccount());
                                aml.setLogined(false);
                                aml.setMessage("您的账号在收银系统登录，您已经被强制下线！");
                                clientWorker.writeJsonData(new MixunSocketData().setData(aml).setAction(ServerMessageWriter4Android.ACTION_MESSAGE_LOGOUT));
                                // Dropping the level to 0 and resetting the unique key to the base
                                // key detaches the account from that connection, so lookups by
                                // account no longer find it.
                                clientWorker.setLevel(0);
                                clientWorker.setUniqueKey(clientWorker.getBaseKey());
                            }
                        }
                        // The error dialog names the replacement by real name; the session changes
                        // happen in its confirm callback.
                        Platform.runLater(() -> {
                            CateDialogHelper.showErrorDialog(String.format("当前登录用户在后台管理系统已经被删除，收銀系统登录用户自动切换为【%s】！", firstData.getRealName()), () -> {
                                    // The current work record is moved to the replacement account
                                    // at confirmation time.
                                    cateSM.getWorkRecordData().setUserId(firstData.getId());
                                    cateSM.getWorkRecordData().setUsername(firstData.getRealName());
                                    cateTableManager.getWorkRecordTable().update(cateSM.getWorkRecordData());
                                    cateSM.setCurStaffAccountData(firstData);
                                    if (MXAppManager.getRootController() instanceof LoginController) {
                                        MXAppManager.getRootController().onShow();
                                    }
                                    PermissionVerificationController controller = MXController.getController(PermissionVerificationController.class);
                                    if (controller != null && controller.isShowing()) {
                                        controller.initStaffData();
                                    }
                            });
                        });
                    }
                    continue;
                }
                // A password change is found by comparing the stored pwd strings; the session user
                // is cleared only after the dialog is confirmed.
                if (!curStaffAccount.getPwd().equals(syncDataTemp.getPwd())) {
                    Platform.runLater(() -> {
                        CateDialogHelper.showErrorDialog("当前用户密码已经发生改变，请重新登陆！", () -> {
                                cateSM.setCurStaffAccountData(null);
                                if (MXAppManager.getRootController() instanceof LoginController) {
                                    MXAppManager.getRootController().onShow();
                                }
                        });
                    });
                    // Neither the delete case nor the password case replaces the session copy
                    // below.
                    continue;
                }
                // Otherwise the pushed row becomes the session account, so later changes such as
                // real name take effect at once.
                cateSM.setCurStaffAccountData(syncDataTemp);
            }
        }
        // The LAN server is null-checked here; each running client receives the full list of
        // client login accounts.
        MixunServerController server = MixunSocketMain.getInstance().getServer("server");
        if (server != null) {
            for (MixunServerWorker mixunServerWorker : server.getAllClients()) {
                if (mixunServerWorker != null && mixunServerWorker.isRunning()) {
                    mixunServerWorker.writeJsonData(new MixunSocketData()
                            .setData(cateTableManager.getStaffAccountTable().getAllClientLoginAccount())
                            .setAction(SocketAction4Android.ACTION_SYNC_LOGIN_USERNAME));
                }
            }
        }

        // After the broadcast, the login pane, an open permission dialog and an open repayment
        // dialog are refreshed.
        Platform.runLater(() -> {
            if (MXAppManager.getRootController() instanceof LoginController) {
                MXAppManager.getRootController().onShow();
            }
            PermissionVerificationController controller = MXController.getController(PermissionVerificationController.class);
            if (controller != null && controller.isShowing()) {
                controller.initStaffData();
            }
            RepaymentController repaymentController = MXController.getController(RepaymentController.class);
            if (repaymentController != null && repaymentController.isShowing()) {
                repaymentController.showDiscount();
            }
        });
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Refund rows are stored as one list with updateNotUpload; a null list skips the store but
     * still refreshes and acknowledges.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_ORDER_REFUND)
    public void syncOrderRefund(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<OrderRefundData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<OrderRefundData>>() {
        });
        List<OrderRefundData> orderRefundDatas = syncData.getSyncList();
        if (orderRefundDatas != null) {
            cateTableManager.getOrderRefundTable().updateNotUpload(orderRefundDatas);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Notices are added with initDataList instead of being upserted one by one, and the screen
     * refreshes only when a list came.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_NOTICE)
    public void syncNotice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<AppNoticeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<AppNoticeData>>() {
        });
        List<AppNoticeData> noticeDataList = syncData.getSyncList();
        if (noticeDataList != null) {
            cateTableManager.getAppNoticeTable().initDataList(noticeDataList);
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts queue tables and refreshes only when a list came; the batch is acknowledged either
     * way.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_QUEUE_TABLE)
    public void syncQueueTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<QueueTableData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<QueueTableData>>() {
        });
        List<QueueTableData> queueTableDataList = syncData.getSyncList();
        if (queueTableDataList != null) {
            for (QueueTableData syncDataTemp : queueTableDataList) {
                cateTableManager.getQueueTableTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Upserts pay models and refreshes only when a list came.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PAY_MODEL)
    public void syncPayModel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PayModelData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PayModelData>>() {
        });
        List<PayModelData> payModelDataList = syncData.getSyncList();
        if (payModelDataList != null) {
            for (PayModelData syncDataTemp : payModelDataList) {
                cateTableManager.getPayModelTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * An id of 0 or an unknown id is a new queue ticket. Its code is today's count for the same
     * code prefix plus 1 (14 earlier tickets give 15), the call number is set, and the ticket
     * prints before it is stored with initAndUploadData. Known tickets are saved with
     * updateNotUpload.
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_QUEUE_ORDER)
    public void syncQueueOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<QueueOrderData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<QueueOrderData>>() {
        });
        List<QueueOrderData> queueTableDataList = syncData.getSyncList();
        if (queueTableDataList != null) {
            for (QueueOrderData syncDataTemp : queueTableDataList) {
                if (syncDataTemp.getId() == 0 || !cateTableManager.getQueueOrderTable().isExit(syncDataTemp.getId())) {
                    // new queue order: number it after today's orders with the same prefix and print it
                    int orderCountToday = cateTableManager.getQueueOrderTable().findOrderCountToday(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), String.valueOf(syncDataTemp.getCodePrefix()));
                    orderCountToday += 1;
                    syncDataTemp.setCode(orderCountToday);
                    syncDataTemp.setCallNumber();
                    CateAppManager.getInstance().getCatePrinterManager().startQueue(syncDataTemp, "");
                    // updateTime is now plus 5000 ms, formatted as text and parsed back, which
                    // also drops the milliseconds.
                    syncDataTemp.setUpdateTime(Timestamp.valueOf(MXUtilsDateTime.date2String(MXUtilsDateTime.getCurrentTimestamp().getTime() + 5000, "yyyy-MM-dd HH:mm:ss")));
                    cateTableManager.getQueueOrderTable().initAndUploadData(syncDataTemp);
                } else {
                    cateTableManager.getQueueOrderTable().updateNotUpload(syncDataTemp);
                }
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4029 同步请求过来的服务器控制数据
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SOMETHING_DATA)
    public void syncSomethingData(final MixunClientWorker fastSocketWorker, final MixunSocketData<String> data) {
        // Acknowledges first, so the batch counts as handled even if the replay fails. If the
        // client registered as "server" (getClient, not the getServer lookup used for relays) has
        // a running worker, each listed action number is sent on it as an empty request from the
        // FX thread. Example: an actionList of "1021" and "1022" sends two requests.
        SyncData<ActionUpdateDataFromServer> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ActionUpdateDataFromServer>>() {
        }, new Feature[0]);
        end(fastSocketWorker, data, syncData.getRecordId());
        final List<ActionUpdateDataFromServer> dataList = syncData.getSyncList();

        if (dataList != null) {
            MixunClientWorker worker_ = MixunSocketMain.getInstance().getClient("server").getWorker();
            if (worker_ != null && worker_.isRunning()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // Integer.parseInt runs inside the FX task, so a non-numeric entry throws
                        // there and stops the entries after it.
                        for (ActionUpdateDataFromServer actionData : dataList) {
                            for (String st : actionData.getActionList()) {
                                MixunSocketMain.getInstance().getClient("server").getWorker().writeJsonData(new MixunSocketData().setAction(Integer.parseInt(st)));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 4025 同步会员
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_MEMBER_INFO)
    public void syncMember(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Member rows are parsed but not stored; the batch is only acknowledged.
        SyncData<MemberInfoData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberInfoData>>() {
        }, new Feature[0]);
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4026 分店信息
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SUBBRANCH_INFO)
    public void syncSubbranch(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts subbranch rows, then runs syncSomethingData on the session cache and refreshes
        // the screen.
        SyncData<SubbranchData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchData>>() {
        }, new Feature[0]);
        List<SubbranchData> subbranchDataList = syncData.getSyncList();
        if (subbranchDataList != null) {
            for (SubbranchData syncDataTemp : subbranchDataList) {
                cateTableManager.getSubbranchTable().initOrUpdate(syncDataTemp);
            }
            cateSM.syncSomethingData();
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4027 分店设置信息
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SUBBRANCH_SETTING_INFO)
    public void syncSubbranchSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // A changed teaching video URL, compared with Objects.equals so nulls are handled, raises
        // the video version. Each pushed row also becomes the current setting, so with several
        // rows the last one wins.
        SyncData<SubbranchSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchSettingData>>() {
        }, new Feature[0]);
        List<SubbranchSettingData> subbranchSettingDatas = syncData.getSyncList();
        if (subbranchSettingDatas != null) {
            for (SubbranchSettingData syncDataTemp : subbranchSettingDatas) {
                SubbranchSettingData checkData = cateTableManager.getSubbranchSettingTable().findDataById(syncDataTemp.getId());
                if (checkData != null && !Objects.equals(checkData.getTeachingVideoUrl(), syncDataTemp.getTeachingVideoUrl())) {
                    syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
                }
                cateTableManager.getSubbranchSettingTable().initOrUpdate(syncDataTemp);
                cateSM.setCurSubbranchSettingData(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4028 上传DB文件
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_DATABASE)
    public void uploadDB(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Zips the local db directory into upload/pc_database.zip, creating upload/ when needed,
        // and hands the zip to the restaurant worker for upload. Without a db directory nothing is
        // sent; the request is acknowledged in every case.
        SyncData<UploadFileData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {
        }, new Feature[0]);
        String databasePath = "db";
        File file = new File(databasePath);
        File zipFile = new File("upload/pc_database.zip");
        File dirFile = new File("upload/");
        if (file.exists()) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            AppUtilFileZip.zipFile(zipFile, "", file);
            if (zipFile.exists()) {
                CateAppManager.getInstance().getRestaurantWorker().upLoadDBFile2Server(zipFile);
            }
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4030 同步分店钱箱
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SUBBRANCH_CASHBOX)
    public void syncSubbranchCashbox(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchCashboxData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchCashboxData>>() {
        }, new Feature[0]);
        List<SubbranchCashboxData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (SubbranchCashboxData syncDataTemp : dataList) {
                cateTableManager.getSubbranchCashboxTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4031 上传打印数据
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_PRINT_CACHE)
    public void uploadPrintCache(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // For each requested print date, data/cache/print/<date> is zipped into
        // upload/pc_print_cache_<date>.zip and uploaded. The date comes from the message, so both
        // paths must pass isInside: a date such as ../../x resolves outside data/cache/print and
        // is skipped.
        SyncData<UploadFileData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {
        }, new Feature[0]);
        for (UploadFileData uploadFile : syncData.getSyncList()) {
            String printFilePath = String.format("data/cache/print/%s", uploadFile.getPrintDate());
            File file = new File(printFilePath);
            File zipFile = new File(String.format("upload/pc_print_cache_%s.zip", uploadFile.getPrintDate()));
            File dirFile = new File("upload/");
            if (file.exists() && isInside(new File("data/cache/print"), file) && isInside(dirFile, zipFile)) {
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                AppUtilFileZip.zipFile(zipFile, "", file);
                if (zipFile.exists()) {
                    CateAppManager.getInstance().getRestaurantWorker().upLoadPrintCacheFile2Server(zipFile);
                }
            }
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Canonical paths resolve .. and links first, so the prefix test sees the real location. The
     * separator is appended so that data/cache/print2 does not count as inside data/cache/print.
     * An IOException counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * 4032 同步抽奖活动
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_LUCKY_DRAW_ACTIVITY)
    public void syncLuckyDrawActivity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts lucky-draw activities and refreshes the screen when a list came.
        SyncData<MarketLuckyDrawActivityData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawActivityData>>() {
        }, new Feature[0]);
        List<MarketLuckyDrawActivityData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawActivityData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawActivityTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4034 同步Luckdraw的中奖纪录
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_LUCKY_DRAW_RECORD)
    public void syncLuckydrawRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts lucky-draw records and refreshes the screen when a list came.
        SyncData<MarketLuckyDrawRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawRecordData>>() {
        }, new Feature[0]);
        List<MarketLuckyDrawRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawRecordData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4033 同步抽奖Luckydraw商品
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_LUCKY_DRAW_PRODUCT)
    public void syncLuckDrawProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts lucky-draw products and refreshes the screen when a list came.
        SyncData<MarketLuckyDrawProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawProductData>>() {
        }, new Feature[0]);
        List<MarketLuckyDrawProductData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawProductData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawProductTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4035 同步秒杀活动
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_SECOND_KILL_ACTIVITY)
    public void syncSecondKillActivity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts second-kill activities and refreshes the screen when a list came.
        SyncData<MarketSecondKillActivityData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillActivityData>>() {
        }, new Feature[0]);
        List<MarketSecondKillActivityData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillActivityData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillActivityTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4036 同步秒杀商品
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_SECOND_KILL_PRODUCT)
    public void syncSecondKillProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts second-kill products and refreshes the screen when a list came.
        SyncData<MarketSecondKillProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillProductData>>() {
        }, new Feature[0]);
        List<MarketSecondKillProductData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillProductData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillProductTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4037 同步秒杀活动纪录
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_SECOND_KILL_RECORD)
    public void syncSecondKillRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts second-kill records and refreshes the screen when a list came.
        SyncData<MarketSecondKillRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillRecordData>>() {
        }, new Feature[0]);
        List<MarketSecondKillRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillRecordData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4038 同步会员等级
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_MEMBER_LEVEL)
    public void syncMemberLevel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Besides the upsert, sets cateSM's needRefreshMemberLevel when a
        // MainMemberManageController exists.
        SyncData<MemberLevelData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberLevelData>>() {
        }, new Feature[0]);
        List<MemberLevelData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberLevelData syncDataTemp : dataList) {
                cateTableManager.getMemberLevelTable().initOrUpdate(syncDataTemp);
            }
            if (MXController.getController(MainMemberManageController.class) != null) cateSM.setNeedRefreshMemberLevel(true);
            CateAppManager.getInstance().syncCurrentControl();

        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4039 同步充值设置Recharge_Setting
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_RECHARGE_SETTING)
    public void syncRechargeSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Upserts recharge settings and refreshes the screen when a list came.
        SyncData<MemberRechargeSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberRechargeSettingData>>() {
        }, new Feature[0]);
        List<MemberRechargeSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberRechargeSettingData syncDataTemp : dataList) {
                cateTableManager.getMemberRechargeSettingTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * 4040同步会员充值流水
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_MEMBER_RECHARGE_RECORD)
    public void syncMemberRechageRecord(MixunClientWorker worker, MixunSocketData<String> data) {
        // For each recharge whose trade is not stored yet and whose error code is 0, a slip prints
        // with the pay name of the trade's pay type list. The trade is then stored under the
        // current work record, its cash details are stored and the screen refreshes. Stored trades
        // are skipped, so a resent record prints nothing.
        SyncMemberRechargeData<ActionMemberRecharge> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncMemberRechargeData<ActionMemberRecharge>>() {
        }, new Feature[0]);
        List<ActionMemberRecharge> syncList = syncData.getSyncList();
        if (syncList != null) {
            for (ActionMemberRecharge actionMemberRecharge : syncList) {
                if (actionMemberRecharge != null) {
                    OrderTradeData tradeData = actionMemberRecharge.getTradeData();
                    if (tradeData != null) {
                        boolean exist = cateTableManager.getOrderTradeTable().isExit(tradeData.getId());
                        //如果数据库不存在就打印小票
                        if (!exist) {
                            //还要判断下errCode
                            if (actionMemberRecharge.getErrCode() == 0) {
                                String payName = "";
                                if (tradeData!=null){
                                    payName = cateTableManager.getPayModelTable().getPayName(tradeData.getPayTypeList());
                                }
                                // The slip prints before the trade is stored, with empty operator
                                // and IP.
                                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberRecharge.getMemberInfoData(), actionMemberRecharge.getMemberInfoData().getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payName,"","");
                                tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                                cateTableManager.getOrderTradeTable().initAndUploadData(tradeData);
                                for (OrderTradeDetailData orderTradeDetailData : actionMemberRecharge.getCashDetailList()) {
                                    cateTableManager.getOrderTradeDetailTable().initAndUploadData(orderTradeDetailData);
                                }
                                CateAppManager.getInstance().syncCurrentControl();
                            }
                        }
                    }
                }
            }
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * 4042 同步MarketDiscount
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_MARKET_DISCOUNT)
    public void syncMarketDiscount(MixunClientWorker worker, MixunSocketData<String> data) {
        // Upserts market discounts and refreshes the screen when a list came.
        SyncData<MarketDiscountData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketDiscountData>>() {
        }, new Feature[0]);
        List<MarketDiscountData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketDiscountData syncDataTemp : dataList) {
                cateTableManager.getMarketDiscountTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * 4043 同步ProductPrice
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_PRICE)
    public void syncProductPrice(MixunClientWorker worker, MixunSocketData<String> data) {
        // Upserts product prices and refreshes the screen when a list came.
        SyncData<ProductPriceData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceData>>() {
        }, new Feature[0]);
        List<ProductPriceData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (ProductPriceData syncDataTemp : dataList) {
                cateTableManager.getProductPriceTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * 4044 同步BookTableType
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_BOOK_TABLE_TYPE)
    public void syncBookTableType(MixunClientWorker worker, MixunSocketData<String> data) {
        // Upserts book table types and refreshes the screen when a list came.
        SyncData<BookTableTypeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<BookTableTypeData>>() {
        }, new Feature[0]);
        List<BookTableTypeData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookTableTypeData syncDataTemp : dataList) {
                cateTableManager.getBookTableTypeTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * 4045 同步BookRecord
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_BOOK_RECORD)
    public void syncBookRecord(MixunClientWorker worker, MixunSocketData<String> data) {
        // Upserts book records and refreshes the screen when a list came.
        SyncData<BookRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<BookRecordData>>() {
        }, new Feature[0]);
        List<BookRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookRecordData syncDataTemp : dataList) {
                cateTableManager.getBookRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * 4046 同步BookSetting
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_SYNC_BOOK_SETTING)
    public void syncBookSetting(MixunClientWorker worker, MixunSocketData<String> data) {
        // Upserts book settings and refreshes the screen when a list came.
        SyncData<BookSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<BookSettingData>>() {
        }, new Feature[0]);
        List<BookSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookSettingData syncDataTemp : dataList) {
                cateTableManager.getBookSettingTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

	/******************************** 同步数据 **************************************/
	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_MEMBER_POINT_RULE)
	public void syncMemberPointRule(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upserts member point rules and refreshes the screen when a list came.
		SyncData<MemberPointRule> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberPointRule>>() {
		});
		List<MemberPointRule> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (MemberPointRule syncDataTemp : dataList) {
				cateTableManager.getMemberPointRuleTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_COUPON)
	public void syncCardInfo(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upserts coupons and refreshes the screen when a list came.
		SyncData<CouponData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<CouponData>>() {
		});
		List<CouponData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (CouponData syncDataTemp : dataList) {
				cateTableManager.getCouponTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_NOTIFY)
	public void syncProductNotify(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upserts product notify rows and refreshes the screen when a list came.
		SyncData<NotifyData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<NotifyData>>() {
		});
		List<NotifyData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (NotifyData syncDataTemp : dataList) {
				cateTableManager.getNotifyTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SEND_COMMAND_GET_UPDATE)
	public void senCommandGetUpdate(MixunClientWorker worker, MixunSocketData<String> data) {

	}

	/**
	 * Stores pushed shopping carts and rebuilds the waiting-cart data, then either places carts
	 * straight into table orders (switch_un_receive on) or shows the cart dialog with a new-order
	 * sound.
	 */
	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SHOPPING_CART)
	public void syncShoppingCart(MixunClientWorker worker, MixunSocketData<String> data) {
		SyncData<ShoppingCartData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ShoppingCartData>>() {
		});
		final List<ShoppingCartData> dataList = syncData.getSyncList();
		if (dataList != null) {
			// Saved and rebuilt on the FX thread, so the panes that hear the cart table's change
			// (notices, floor) read the rebuilt waiting tables.
			CateAppManager.getInstance().getRestaurantWorker().runAndWait(() -> {
				for (ShoppingCartData syncDataTemp : dataList) {
					cateTableManager.getShoppingCartTable().initOrUpdate(syncDataTemp);
				}
				cateSM.createShoppingCartData();
			});

			boolean isShowShoppingCart = false;
			boolean isPlayNewOrder = false;

			// With switch_un_receive on, each cart in status 0 whose table is known and has
			// waiting details is placed straight into the table's order, provided the table has at
			// most one share entry and is in ORDER or EATING status. Other such carts fall back to
			// the dialog.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_un_receive", false)) {
				ArrayList<String> audios = new ArrayList<>();
				for (ShoppingCartData shoppingCartData : dataList) {
					if (shoppingCartData != null && shoppingCartData.getStatus() == 0) {
						// 已下单修改为已支付
						SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(shoppingCartData.getTableId());
						if (tableData != null) {
							// The waiting-detail map must hold an entry for the cart id here;
							// createShoppingCartData above builds it.
							if (cateSM.getWaitTableOrderDetailMap().get(shoppingCartData.getId()).size() > 0) {
								if (tableData.getShareTableDataList().size() <= 1
										&& (tableData.getStatus() == ApplicationConfig.TABLE_STATUS_ORDER || tableData.getStatus() == ApplicationConfig.TABLE_STATUS_EATING)) {

									// A positive people count from the cart overwrites both the
									// order's and the table's count.
									if (shoppingCartData.getPeopleNum()>0){
										tableData.getOrderInfoData().setPeopleCount(shoppingCartData.getPeopleNum());
										tableData.setPeopleCount(shoppingCartData.getPeopleNum());
										cateTableManager.getSubbranchTableTable().update(tableData);
									}

									// 查找外置打印机
									ArrayList<ExtentionPrintSettingData> extentionPrintSettingDatas = cateTableManager.getExtentionPrintSettingTable().getEnableDataLis();
									// 是否有外置打印机
									boolean isFindPrintDevice = false;
									// The first pass over extension printers only finds out
									// whether a customer order printer exists for this table; when
									// one does, orderSubmit receives false in its fifth argument.
									boolean isFindCustomerOrderPrintDevice = false;
									// 有设置则查找
									if (extentionPrintSettingDatas.size() > 0) {
										for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
											if (socketWorker == null) {
												continue;
											}
											// 去掉两个开的主机,去掉子母版
											if (socketWorker.getLevel() > 0 && !socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {

												for (ExtentionPrintSettingData printSetting : extentionPrintSettingDatas) {
													isFindPrintDevice = false;
													if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "total_order2c", shoppingCartData.getTableId())) {
														if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
															isFindPrintDevice = true;
															isFindCustomerOrderPrintDevice = true;
														}
													}
													// 同时检测是否有加菜出单
													if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
														if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "split_order", shoppingCartData.getTableId())) {
															isFindPrintDevice = true;
														}
													}
												}
											}
										}
									}

									ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
									orderInfoDatas.add(tableData.getOrderInfoData());

									ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
									orderDetailDatas.addAll(cateSM.getWaitTableOrderDetailMap().get(shoppingCartData.getId()));

									// The waiting details are copied into a new list and submitted
									// into the table order.
									CateAppManager.getInstance().getRestaurantWorker().orderSubmit(true, orderInfoDatas, orderDetailDatas, true, !isFindCustomerOrderPrintDevice, true, "", false);

									// 查找打印机是否要发消息过去
									if (extentionPrintSettingDatas.size() > 0) {
										// The second pass, now after orderSubmit, sends each
										// matching client a print cache with the order and the
										// submitted details.
										for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
											if (socketWorker == null) {
												continue;
											}
											// 去掉两个开的主机,去掉子母版
											if (socketWorker.getLevel() > 0 && !socketWorker.getUniqueKey().equals(socketWorker.getBaseKey())) {

												for (ExtentionPrintSettingData printSetting : extentionPrintSettingDatas) {
													isFindPrintDevice = false;
													OnlineOrderPrintCache cache = new OnlineOrderPrintCache();
													if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "total_order2c", shoppingCartData.getTableId())) {
														if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
															isFindPrintDevice = true;
															isFindCustomerOrderPrintDevice = true;

															cache.setOrderInfoData(tableData.getOrderInfoData());
															cache.setOrderDetailDatas(orderDetailDatas);
															cache.setPrintOrder(true);
														}
													}

													// 同时检测是否有加菜出单
													if (printSetting.getBindDeviceId().equals(cateSM.getExtentionDeviceUUIDMap().get(socketWorker.getUniqueKey()))) {
														if (CateAppManager.getInstance().getRestaurantWorker().existPrintSetting(printSetting, "split_order", shoppingCartData.getTableId())) {
															isFindPrintDevice = true;

															cache.setOrderDetailDatas(orderDetailDatas);
															cache.setPrintOrderDetail(true);
														}
													}

													if (isFindPrintDevice) {
														MixunSocketData<OnlineOrderPrintCache> socketData = new MixunSocketData<OnlineOrderPrintCache>()
																.setAction(SocketAction4Android.ACTION_PRINT_ONLINE_ORDER).setData(cache);
														socketWorker.writeJsonData(socketData);
													}
												}
											}
										}
									}

									// Status 1 is saved on the cart; only carts still in status 0
									// are picked up by this loop.
									shoppingCartData.setStatus(1);
									cateTableManager.getShoppingCartTable().update(shoppingCartData);
									// Each placed cart adds its table name and a fixed sentence to
									// one spoken report made after the loop.
									audios.add(tableData.getTableName());
									audios.add("已经扫码下单了，请关注订单动态。");
								} else {
									isShowShoppingCart = true;
								}
							}
						}
					}
				}
				// Placed carts rebuild the cart data and are announced together. If none were
				// placed but some need the dialog, the new-order sound plays instead.
				if (audios.size() > 0) {
					cateSM.createShoppingCartData();
					CateAppManager.getInstance().getRestaurantWorker().wxReport(audios.toArray(new String[audios.size()]));
				} else {
					if (isShowShoppingCart) {
						isPlayNewOrder = true;
					}
				}
			} else {
				// With switch_un_receive off, every push shows the cart dialog and plays the
				// sound.
				isShowShoppingCart = true;
				isPlayNewOrder = true;
			}

			// The cart dialog never opens over the lock screen. An open dialog refreshes;
			// otherwise one opens for the first pushed cart when waiting tables exist and
			// switch_online_order_dialog is on. With that switch off, a spoken tip is given.
			if (isShowShoppingCart) {
				if (!(MXAppManager.getRootController() instanceof MainLockScreenController)) {
					Platform.runLater(new Runnable() {
						@Override
						public void run() {

							if (MXController.getController(ShoppingCartProductController.class) != null && MXController.getController(ShoppingCartProductController.class).isShowing()) {
								MXController.getController(ShoppingCartProductController.class).refresh1();
							} else if (cateSM.getWaitTableList().size() > 0 && dataList.size() > 0) {
								if (CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
									CateDialogHelper.showDialog(ShoppingCartProductController.class).initShoppingCartData(dataList.get(0));
								}
							}
							if (!CateXmlConfig.getUserConfig().getBoolean("switch_online_order_dialog", true)) {
								CateAppManager.getInstance().getRestaurantWorker().onlineOrderTips();
							}

						}
					});
				}
			}

			// The sound is started from the handler thread, not inside runLater.
			if (isPlayNewOrder) {
				// 播放音乐
				AudioClip audioClip;
				try {
					audioClip = new AudioClip(new File("data/media/new_order.mp3").toURI().toString());
					audioClip.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The refresh and acknowledgement also run when the pushed list is null.
		CateAppManager.getInstance().syncCurrentControl();
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_PRICE_CONDITION)
	public void syncProductPriceCondition(MixunClientWorker worker, MixunSocketData<String> data) {
		// Price conditions are upserted, then the price cache is rebuilt with
		// createProductPriceData before the refresh.
		SyncData<ProductPriceConditionData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceConditionData>>() {
		});
		List<ProductPriceConditionData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ProductPriceConditionData syncDataTemp : dataList) {
				cateTableManager.getProductPriceConditionTable().initOrUpdate(syncDataTemp);
			}
			cateSM.createProductPriceData();
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_PRODUCT_PRICE_SETTING)
	public void syncProductPriceSetting(MixunClientWorker worker, MixunSocketData<String> data) {
		// Price settings also rebuild the price cache with createProductPriceData after the
		// upsert.
		SyncData<ProductPriceSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceSettingData>>() {
		});
		List<ProductPriceSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ProductPriceSettingData syncDataTemp : dataList) {
				cateTableManager.getProductPriceSettingTable().initOrUpdate(syncDataTemp);
			}
			cateSM.createProductPriceData();
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}
	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_SUBBRANCH_MACHINE_SETTING)
	public void syncSubbranchMachineSetting(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upserts machine settings and refreshes the screen when a list came.
		SyncData<SubbranchMachineSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchMachineSettingData>>() {
		});
		List<SubbranchMachineSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (SubbranchMachineSettingData syncDataTemp : dataList) {
				cateTableManager.getSubbranchMachineSettingTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_EXTENTION_PRINT_SETTING)
	public void syncExtentionPrintSetting(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upserts extension print settings; the enabled list is read from the table each time an
		// order prints.
		SyncData<ExtentionPrintSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ExtentionPrintSettingData>>() {
		});
		List<ExtentionPrintSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (ExtentionPrintSettingData syncDataTemp : dataList) {
				cateTableManager.getExtentionPrintSettingTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(worker, data, syncData.getRecordId());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_SYNC_EAT_SUBBRANCH_CASH_REGISTER_SETTING)
	public void syncEatSubbranchCashRegisterSetting(final MixunClientWorker worker, MixunSocketData<String> data) {
		// Stores the settings, then waits on the latch returned by
		// createEatSubbranchCashRegisterSettingData (if any) before asking the dual panel to
		// re-initialise, so initDual runs after that work has counted down. An interrupt skips the
		// re-initialisation, but the batch is still acknowledged.
		final SyncData<EatSubbranchCashRegisterSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<EatSubbranchCashRegisterSettingData>>() {
		});
		final List<EatSubbranchCashRegisterSettingData> dataList = syncData.getSyncList();
		if (dataList != null) {
			for (EatSubbranchCashRegisterSettingData syncDataTemp : dataList) {
				cateTableManager.getEatSubbranchCashRegisterSettingTable().initOrUpdate(syncDataTemp);
			}
			try {
				ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cateTableManager.getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete();
				CountDownLatch countDown = cateSM.createEatSubbranchCashRegisterSettingData(settingDatas);
				if (countDown != null) {
					// await has no timeout, so this handler waits as long as the latch stays open.
					countDown.await();
				}
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						if (MXController.getController(DualMainPaneController.class) != null) {
							MXController.getController(DualMainPaneController.class).initDual();
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		end(worker, data, syncData.getRecordId());
	}

	/******************************** 上传数据结果 **************************************/
	@MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_BOOK_RECORD)
	public void updateBookRecord(MixunClientWorker worker, MixunSocketData<String> data) {
		// Upload results for book records. This handler and the upload handlers below each pass
		// the payload to doWithUploadResult with their own table, so none of them do anything
		// during first activation.
		doWithUploadResult(data, cateTableManager.getBookRecordTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_EXCEPTION)
	public void uploadException(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		// Results for uploaded exception reports go to the exception table.
		doWithUploadResult(data, cateTableManager.getAppExceptionTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_INFO_DATA)
	public void uploadOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		// Results for uploaded orders go to the order info table.
		doWithUploadResult(data, cateTableManager.getOrderInfoTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_DETAIL_DATA)
	public void uploadOrderDetail(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		// Results for uploaded order details go to the detail table.
		doWithUploadResult(data, cateTableManager.getOrderDetailTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_METHOD_DATA)
	public void uploadOrderMethod(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderDetailMethodTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_PROPERTY_DATA)
	public void uploadOrderProperty(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderDetailPropertyTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_TRADE_DATA)
	public void uploadTrade(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		// Results for uploaded trades go to the trade table; trade details have their own action
		// below.
		doWithUploadResult(data, cateTableManager.getOrderTradeTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_TRADE_DETAIL_DATA)
	public void uploadTradeDetail(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderTradeDetailTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_SUBBRANCH_TABLE)
	public void uploadTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getSubbranchTableTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_WORK_RECORD)
	public void uploadWorkRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		// Results for uploaded work records go to the work record table.
		doWithUploadResult(data, cateTableManager.getWorkRecordTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_PRODUCT)
	public void uploadProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		// Results for uploaded products go to the product table.
		doWithUploadResult(data, cateTableManager.getProductTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_BUYER_RECORD)
	public void uploadBuyerRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getBuyerRecordTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_REFUND)
	public void uploadOrderRefund(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getOrderRefundTable());
	}

	@MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_WORK_TIME)
	public void uploadWorkTime(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
		doWithUploadResult(data, cateTableManager.getWorkDutyTimeTable());
	}


    /**
     *
     *               upload Table Or Notice Data
     *
     */

    /*** 会员钱包同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_MEMBER_WALLET)
    public void uploadMemberWallet(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
    }

    /*** 会员信息同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_MEMBER_INFORMATION)
    public void uploadMember(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_SUBBRANCH_CASHBOX)
    public void uploadCashbox(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Results for uploaded cash boxes go to the cash box table.
        doWithUploadResult(data, cateTableManager.getSubbranchCashboxTable());
    }

    /*** 门店信息同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_SUBBRANCH_SETTING)
    public void uploadSubbranchSetting(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getSubbranchSettingTable());
    }

    /*** 同步顾客排号信息*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_QUEUE_ORDER)
    public void uploadQueueOrder(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Results for uploaded queue orders go to the queue order table.
        doWithUploadResult(data, cateTableManager.getQueueOrderTable());
    }

    /*** 通知信息同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_APP_NOTICE)
    public void uploadNotice(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getAppNoticeTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_ORDER_RECEIPT)
    public void uploadReceipt(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Results for uploaded receipts go to the receipt table.
        doWithUploadResult(data, cateTableManager.getOrderReceiptTable());
    }

    /*** 工作交接详细信息同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_WORK_RECORD_DETAIL)
    public void uploadWorkRecordDetail(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getWorkRecordDetailTable());
    }

    /*** 打印设备信息同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_PRINTER_DEVICE)
    public void uploadPrinterDevice(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getPrinterDeviceTable());
    }

    /*** 秒杀活动记录同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_MARKET_SECOND_KILL_RECORD)
    public void uploadSecondKillRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMarketSecondKillRecordTable());
    }

    /*** 秒杀活动设置同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_MARKET_KILL_PRODUCT)
    public void uploadSecondKillProduct(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMarketSecondKillProductTable());
    }

    /*** 抽奖活动记录同步*/
    @MixunReadLogic(SocketAction4Internet.ACTION_UPLOAD_MARKET_LUCKY_DRAW_RECORD)
    public void uploadLuckyDrawRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMarketLuckyDrawRecordTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_CREDIT_RECORD)
    public void uploadCreditRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Credit records, credit users, clear-table records and union records each send their
        // results through their own ACTION_UPDATE action.
        doWithUploadResult(data, cateTableManager.getCreditRecordTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_CREDIT_USER)
    public void uploadCreditUser(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getCreditUserTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_SUBBRANCH_CLEAR_TABLE_RECORD)
    public void uploadSubbranchClearTableRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getSubbranchTableClearRecordTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_LOG_UNION_RECORD)
    public void uploadLogUnionRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getUnionRecordTable());
    }

    // 同步扫码记录
    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_LOG_CONFIRM_PAY_RECORD)
    public void uploadLogConfirmPayRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getLogConfirmPayRecordTable());
    }

    // 同步优惠券日志
    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_COUPON_LOG)
    public void uploadCouponLog(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getCouponLogTable());
    }

    // 同步购物车
    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_SHOPPING_CART)
    public void uploadShoppingCart(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Results for uploaded shopping carts go to the cart table.
        doWithUploadResult(data, cateTableManager.getShoppingCartTable());
    }

    // 同步扩展打印设置
    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_EXENTION_PRINT_SETTING)
    public void uploadExentionPrintSetting(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getExtentionPrintSettingTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_STAFF_AUTHORIZATION_RECORDS)
    public void uploadStaffAuthorizationRecords(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Results for uploaded staff authorization records go to their table.
        doWithUploadResult(data, cateTableManager.getStaffAuthorizationRecordsTable());
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_UPDATE_MEMBER_POING_LOG)
    public void uploadMemberPointLog(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMemberPointLogTable());
    }

    /*******************************************************************************************************************
     *
     *               request members and wallet
     *
     ******************************************************************************************************************/

    /**
     * 获取会员相关信息
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_TIMELY)
    public void getMemberInfoTimely(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        // A non-empty username means a client asked: the result goes to the first running client
        // with that unique key, and is dropped when none matches. An empty username means the PC
        // asked, and the member list below is loaded for it.
        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(data.getData(), ActionQueryMemberTimely.class);

        if (!actionQueryMemberTimely.getUsername().isEmpty()) {//用户名不为空，转发给用户

            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberTimely.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_GET_MEMBER_TIMELY).setData(actionQueryMemberTimely));
                    return;
                }
            }
            return;

        } else {//用户名为空，是查询会员

            // The member map is cleared first, so it holds only this page, keyed by member id.
            cateSM.getCurMemberMap().clear();

            if (actionQueryMemberTimely.getMemberList() != null) {
                for (MemberInfoData member : actionQueryMemberTimely.getMemberList()) {
                    cateSM.getCurMemberMap().put(member.getId(), member);
                }
            }

            // The PC path needs the page object in the reply; its total becomes the page maximum,
            // an empty page shows a no-result toast, and the screen refreshes.
            cateSM.setCurMemberPageMax(actionQueryMemberTimely.getPage().getPageTotal());

            Platform.runLater(() -> {
                if (cateSM.getCurMemberMap().size() == 0) {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_result_null"), 1);
                }
            });

            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * 获取会员钱包记录信息
     */
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_MEMBER_WALLET_RECORD_TIMELY)
    public void getMemberWalletRecordTimely(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        /***接收请求到的数据*/
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSON.parseObject(data.getData(), ActionQueryWalletRecordTimely.class);

        // Client requests are relayed the same way as member queries. For the PC, the member
        // information pane must be the root: consume or recharge records are sorted and replace
        // the matching list, and the pane shows page 1.
        if (!actionQueryWalletRecordTimely.getUsername().isEmpty()) {//用户名不为空，转发给用户

            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker != null && socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryWalletRecordTimely.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_GET_MEMBER_WALLET_RECORD_TIMELY).setData(actionQueryWalletRecordTimely));
                    return;
                }
            }
            return;

        } else {//用户名为空，是查询消费记录或充值记录

            MemberInformationController controller = MXController.getController(MemberInformationController.class);
            if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {

                /**消费记录类型*/
                if (actionQueryWalletRecordTimely.getSearch().getRecordType() == ApplicationConfig.MEMBER_RECORD_TYPE_CONSUME) {

                    cateSM.getMemberConsumeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        // Collections.sort orders the records by the record type's own compareTo.
                        Collections.sort(actionQueryWalletRecordTimely.getWalletRecordList());
                        cateSM.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }
                    Platform.runLater(() -> controller.initPageData(1));

                    /**充值记录类型 */
                } else if (actionQueryWalletRecordTimely.getSearch().getRecordType() == ApplicationConfig.MEMBER_RECORD_TYPE_RECHARGE) {

                    cateSM.getMemberRechargeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        Collections.sort(actionQueryWalletRecordTimely.getWalletRecordList());
                        cateSM.getMemberRechargeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }
                    Platform.runLater(() -> controller.initPageData(1));
                }
            }

            MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
            MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
            // In isCateCity mode with the member tab of the main pane showing, the whole reply
            // also goes to the member manage screen.
            if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                Platform.runLater(() -> memberManageController.initRechargeRecordData(actionQueryWalletRecordTimely));
            }
        }
    }


    /**
     * 会员线下充值
     */
    @MixunReadLogic(SocketAction4Internet.MEMBER_RECHARGE_TIMELY)
    public void memberRecharge(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        /***接收请求到的数据*/
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);

        /***获取更新后的会员数据, 保存并更新ui数据*/
        MemberInfoData memberInfoData = actionMemberRecharge.getMemberInfoData();
        // Offline member recharge result. The member map entry is replaced only when that member
        // is already listed. A trade not yet stored is saved, with its cash details, a slip unless
        // the IP is local_printer, and the staff authorization; a trade already stored skips all
        // of this.
        if (cateSM.getCurMemberMap().get(memberInfoData.getId()) != null) {
            cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
        }
        CateAppManager.getInstance().syncCurrentControl();

        /** 保存订单 */
        OrderTradeData tradeData = actionMemberRecharge.getTradeData();
        // With multi-shift on and a pad account, the trade takes that user's last pad work record
        // for the current duty time, or the current id when that record's id is 0; if no record is
        // found the trade keeps its own id. Otherwise the current work record id is used.
        if (cateTableManager.getOrderTradeTable().findDataById(tradeData.getId()) == null) {
            //1.工作交接是否开启
            if (CateSerializableManager.getInstance().isMultiShif()) {
                //2.是否是Pad充值:是
                if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                    //3.根据Pad关联的员工查询员工拥有的最后工作交接
                    long userId = cateTableManager.getStaffAccountTable().findUserId(actionMemberRecharge.getUserAccount());
                    WorkRecordData lastPadWorkRecord = cateTableManager.getWorkRecordTable().findClientPadLastData(userId, cateSM.getWorkDutyTimeId());
                    if (lastPadWorkRecord != null) {
                        tradeData.setWorkRecordId(lastPadWorkRecord.getId() == 0 ? cateSM.getWorkRecordDataId() : lastPadWorkRecord.getId());
                    }
                } else {//4.是否是Pad充值:否
                    //5.拿到当前工作交接id
                    tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                }
            } else {
                //6.拿到当前工作交接id
                tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
            }

            cateTableManager.getOrderTradeTable().initAndUploadData(tradeData);
            cateTableManager.getOrderTradeDetailTable().initDataList(actionMemberRecharge.getCashDetailList());

            //获取支付名称
            String operatorName = "";
            // The pay name comes from the first cash detail's pay type, so the cash detail list
            // must hold at least one row.
            String payName = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getCashDetailList().get(0).getPayType());

            /**查询账号信息*/
            if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                operatorName = cateTableManager.getStaffAccountTable().findStaffAccountByAccount(actionMemberRecharge.getUserAccount()).getRealName();

                //Pad充值
                for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberRecharge.getUserAccount())) {
                        socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_MEMBER_RECHARGE_TIMELY).setData(actionMemberRecharge));
                        break;
                    }
                }
            } else {
                operatorName = cateSM.getCurStaffAccountData().getRealName();

                //PC充值
                Platform.runLater(() -> {
                    LoadingDialog.closeTimeoutLoading();
                    CateDialogHelper.showDialog(MemberTopUpResult.class).initData(actionMemberRecharge);
                });

                Platform.runLater(() -> {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                    if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                        memberManageController.cardOperationSucceed(memberInfoData);
                    }
                });
            }


            //ip不是local_printer时才在这里打印
            if (!actionMemberRecharge.getIp().equals("local_printer")) {

                //没有充值规则时，按充值金额和赠送金额生成
                if (actionMemberRecharge.getRechargeSettingData() == null) {

                    // Without a recharge rule the slip gets one built from the recharge and gift
                    // amounts, e.g. 100 and 20 print base 100 and gift 20. Both share one try, so
                    // an unparsable recharge amount also leaves the gift unset.
                    MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();

                    try {
                        if (!actionMemberRecharge.getRechargeAmount().isEmpty()) {
                            memberRechargeSettingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeAmount()));
                        }
                        if (!actionMemberRecharge.getRechargeGiftAmount().isEmpty()) {
                            memberRechargeSettingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeGiftAmount()));
                        }
                    } catch (NumberFormatException ignored) {
                    }

                    actionMemberRecharge.setRechargeSettingData(memberRechargeSettingData);
                }

                // Print mode 3 is passed in isCateCity mode, otherwise 0.
                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(memberInfoData, memberInfoData.getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payName, operatorName, actionMemberRecharge.getIp(), cateSM.isCateCity() ? 3 : 0);
            }

            // 保存员工授权信息
            if (actionMemberRecharge.getAuthorizationData() != null) {
                // The authorization record is tied to the stored trade's id before it is saved.
                actionMemberRecharge.getAuthorizationData().setTradeId(tradeData.getId());
                CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(actionMemberRecharge.getAuthorizationData());
            }
        }
    }


    /*** 会员在线充值*/
    @MixunReadLogic(SocketAction4Internet.MEMBER_ONLINE_PAY_TIMELY)
    public void memberOnlineRecharge(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        /***接收请求到的数据*/
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);

        /***获取更新后的会员数据, 保存并更新ui数据*/
        MemberInfoData memberInfoData = actionMemberRecharge.getMemberInfoData();
        // Online recharge follows the same steps as memberRecharge, with three differences: it
        // relays CLIENT_MEMBER_ONLINE_RECHARGE_TIMELY, prints in mode 0, and leaves the member
        // manage screen untouched on the PC path.
        if (cateSM.getCurMemberMap().get(memberInfoData.getId()) != null) {
            cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
        }
        CateAppManager.getInstance().syncCurrentControl();

        /** 保存订单 */
        OrderTradeData tradeData = actionMemberRecharge.getTradeData();
        if (cateTableManager.getOrderTradeTable().findDataById(tradeData.getId()) == null) {
            //1.工作交接是否开启
            if (CateSerializableManager.getInstance().isMultiShif()) {
                //2.是否是Pad充值:是
                if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                    //3.根据Pad关联的员工查询员工拥有的最后工作交接
                    long userId = cateTableManager.getStaffAccountTable().findUserId(actionMemberRecharge.getUserAccount());
                    WorkRecordData lastPadWorkRecord = cateTableManager.getWorkRecordTable().findClientPadLastData(userId, cateSM.getWorkDutyTimeId());
                    if (lastPadWorkRecord != null) {
                        tradeData.setWorkRecordId(lastPadWorkRecord.getId() == 0 ? cateSM.getWorkRecordDataId() : lastPadWorkRecord.getId());
                    }
                } else {//4.是否是Pad充值:否
                    //5.拿到当前工作交接id
                    tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                }
            } else {
                //6.拿到当前工作交接id
                tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
            }

            cateTableManager.getOrderTradeTable().initAndUploadData(tradeData);
            cateTableManager.getOrderTradeDetailTable().initDataList(actionMemberRecharge.getCashDetailList());

            //获取支付名称
            String operatorName = "";
            String payName = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getCashDetailList().get(0).getPayType());

            /**查询账号信息*/
            if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                operatorName = cateTableManager.getStaffAccountTable().findStaffAccountByAccount(actionMemberRecharge.getUserAccount()).getRealName();

                //Pad充值
                for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberRecharge.getUserAccount())) {
                        socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_MEMBER_ONLINE_RECHARGE_TIMELY).setData(actionMemberRecharge));
                        break;
                    }
                }
            } else {
                operatorName = cateSM.getCurStaffAccountData().getRealName();

                //PC充值
                Platform.runLater(() -> {
                    LoadingDialog.closeTimeoutLoading();
                    CateDialogHelper.showDialog(MemberTopUpResult.class).initData(actionMemberRecharge);
                });

            }


            //ip不是local_printer时才在这里打印
            if (!actionMemberRecharge.getIp().equals("local_printer")) {

                //没有充值规则时，按充值金额和赠送金额生成
                if (actionMemberRecharge.getRechargeSettingData() == null) {

                    MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();

                    try {
                        if (!actionMemberRecharge.getRechargeAmount().isEmpty()) {
                            memberRechargeSettingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeAmount()));
                        }
                        if (!actionMemberRecharge.getRechargeGiftAmount().isEmpty()) {
                            memberRechargeSettingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeGiftAmount()));
                        }
                    } catch (NumberFormatException ignored) {
                    }

                    actionMemberRecharge.setRechargeSettingData(memberRechargeSettingData);
                }

                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(memberInfoData, memberInfoData.getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payName, operatorName, actionMemberRecharge.getIp(), 0);
            }

            // 保存员工授权信息
            if (actionMemberRecharge.getAuthorizationData() != null) {
                actionMemberRecharge.getAuthorizationData().setTradeId(tradeData.getId());
                CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(actionMemberRecharge.getAuthorizationData());
            }
        }
    }
    
    /**
     * 会员充值退款
     */
    @MixunReadLogic(SocketAction4Internet.MEMBER_PAY_CANCEL)
    public void memberPayCancel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        
        // Refund of a member recharge; a reply without member data is ignored.
        ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(data.getData(), ActionMemberPayCancel.class);
        
        if (actionMemberPayCancel == null || actionMemberPayCancel.getMemberInfoData() == null) {
            return;
        }
        
        MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();
        
        // In isCateCity mode the slip uses absolute amounts and mode 4, so a payCash of -50.00
        // prints as 50.00; otherwise the raw amounts print. A missing amount is read as 0.00 in
        // both cases.
        if (cateSM.isCateCity()) {
            
            BigDecimal baseCashAmount = MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getPayCash() == null ? "0.00" : actionMemberPayCancel.getPayCash());
            
            if (baseCashAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                baseCashAmount = baseCashAmount.abs();
            }
            
            memberRechargeSettingData.setBaseCash(baseCashAmount);
            
            BigDecimal giftCashAmount = MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getGiftCash() == null ? "0.00" : actionMemberPayCancel.getGiftCash());
                                                            
            if (giftCashAmount.compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                giftCashAmount = giftCashAmount.abs();
            }
                
            memberRechargeSettingData.setGiftCash(giftCashAmount);
            
            CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberPayCancel.getMemberInfoData(), actionMemberPayCancel.getMemberInfoData().getUpdateTime(), 
                                                                                        memberRechargeSettingData, 
                                                                                        "退款", cateSM.getCurStaffAccountData().getRealName(), "", 4);
        } else {
            
            memberRechargeSettingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getPayCash() == null ? "0.00" : actionMemberPayCancel.getPayCash()));
            memberRechargeSettingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getGiftCash() == null ? "0.00" : actionMemberPayCancel.getGiftCash()));
            
            CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberPayCancel.getMemberInfoData(), actionMemberPayCancel.getMemberInfoData().getUpdateTime(), 
                                                                                    memberRechargeSettingData, 
                                                                                    "退款", cateSM.getCurStaffAccountData().getRealName(), "");
        }
        
        
        // The session member is replaced only when it is the refunded member.
        if (cateSM.getCurMemberInfoData() != null && cateSM.getCurMemberInfoData().getId() == actionMemberPayCancel.getMemberInfoData().getId()) {
            cateSM.setCurMemberInfoData(actionMemberPayCancel.getMemberInfoData());
        }
        
        if (actionMemberPayCancel.getTradeData() != null) {
            OrderTradeData tradeData = cateTableManager.getOrderTradeTable().findDataById(actionMemberPayCancel.getTradeData().getId());
            
            if (tradeData != null) {
                // Only isDelete is copied onto the stored trade; its other fields stay as they
                // are.
                tradeData.setIsDelete(actionMemberPayCancel.getTradeData().getIsDelete());
                
                cateTableManager.getOrderTradeTable().update(tradeData);
            
                if (actionMemberPayCancel.getAuthorizationData() != null) {
                    actionMemberPayCancel.getAuthorizationData().setTradeId(tradeData.getId());
                    CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(actionMemberPayCancel.getAuthorizationData());
                }
            }
        }
        
        // The cash detail list is looped without a null check, so replies must carry it; only
        // isDelete is copied onto each stored detail.
        ArrayList<OrderTradeDetailData> cashDetailList = actionMemberPayCancel.getCashDetailList();
        
        for (OrderTradeDetailData orderTradeDetailData : cashDetailList) {
            
            if (orderTradeDetailData != null) {
                
                OrderTradeDetailData tradeDetailData = cateTableManager.getOrderTradeDetailTable().findDataById(orderTradeDetailData.getId());
                
                if (tradeDetailData != null) {
                    tradeDetailData.setIsDelete(orderTradeDetailData.getIsDelete());
                    
                    cateTableManager.getOrderTradeDetailTable().update(tradeDetailData);
                }
            }
        }
        
        // A user account relays the result to that client. Without one, the server's message is
        // toasted and the screen refreshes. In either case the member manage screen is told in
        // isCateCity mode.
        if(!actionMemberPayCancel.getUserAccount().isEmpty()) {
            for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if(socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPayCancel.getUserAccount())){
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(SocketAction4Android.CLIENT_CANCEL_MEMBER_RECHARGE_RECORD)
                            .setData(actionMemberPayCancel));
                    break;
                }
            }
        } else {
            Platform.runLater(() -> {
                CateDialogHelper.showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
            });
            
            CateAppManager.getInstance().syncCurrentControl();
        }
        
        Platform.runLater(() -> {
            
            MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
            MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
            
            if (cateSM.isCateCity() && mainPaneController != null && (MXAppManager.getRootController() instanceof MainPaneController) && 
                    mainPaneController.isMember() && memberManageController != null) {
                
                memberManageController.rechargeReturnSucceed(actionMemberPayCancel.getMemberInfoData());
            }
        });
    }
    
    /**
     * 加载会员信息及地址
     */
    @MixunReadLogic(SocketAction4Internet.LOAD_MEMBER_INFO_ADDRESS)
    public void loadMember(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
            
        // Acts only while the takeout info dialog exists: a missing member or member id 0 shows a
        // not-found toast, otherwise the member and address list fill the dialog.
        ActionLoadMemberInfoAddress loadMemberInfoAddress = JSON.parseObject(data.getData(), ActionLoadMemberInfoAddress.class);
        
        if (MXController.getController(InputTakeoutInfoDialog.class) != null) {
            
            Platform.runLater(new Runnable() {
                
                @Override
                public void run() {
                    
                    if (loadMemberInfoAddress.getMemberData() == null) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_found_member_info"), 1);
                    } else if (loadMemberInfoAddress.getMemberData().getId() == 0L) {
                        CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_not_found_member_info"), 1);
                    } else {
                        MXController.getController(InputTakeoutInfoDialog.class).loadMemberInfo(loadMemberInfoAddress.getMemberData(), 
                                                loadMemberInfoAddress.getAddressList());
                    }
                }
            });
            
        }
    }
    
    /**
     * 查询会员消费记录
     */
    @MixunReadLogic(SocketAction4Internet.QUERY_MEMBER_CONSUMPTION)
    public void queryMemberConsumption(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
                        
    	// Any open popup dialog is closed first, whoever asked.
    	Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				
				if (MXController.getController(PopupDialogController.class) != null) {
					
					MXController.getController(PopupDialogController.class).close();
				}
			}
		});
    	
    	
    	ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(data.getData(), ActionQueryMemberComsume.class);
        
        // Client queries are relayed to the first matching client. For the PC, a trade with at
        // least one detail opens the order info pane with that order and trade, and sets the
        // member information pane as the back target.
        if (!actionQueryMemberComsume.getUsername().isEmpty()) {
            
            for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if(socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberComsume.getUsername())){
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(SocketAction4Android.CLIENT_QUERY_MEMBER_COMSUE_TIMELY)
                            .setData(actionQueryMemberComsume));
                    break;
                }
            }
            return;
        }
        
        if (actionQueryMemberComsume.getTradeData() != null && actionQueryMemberComsume.getOrderDetailList().size() > 0) {
            actionQueryMemberComsume.getOrderData().setOrderDetailDatas(actionQueryMemberComsume.getOrderDetailList());
            
            Platform.runLater(new Runnable() {
                
                @Override
                public void run() {
                    CateAppManager.getInstance().initRootPaneByFxmlName(OrderInfoController.PANE_NAME);
                    
                    MXController.getController(OrderInfoController.class).setOrderInfoData(actionQueryMemberComsume.getOrderData(), 
                            actionQueryMemberComsume.getTradeData());
                    
                    MXController.getController(OrderInfoController.class).setBackPane(MemberInformationController.PANE_NAME);
                }
            });
            
        }
    }
    
    /**
     * 会员支付
     */
    @MixunReadLogic(SocketAction4Internet.MEMBER_PAY_TIMELY)
    public void memberPay(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        
        // Member wallet payment result. Error code 0 settles the checkout by module: empty or
        // eatIn through memberPaySuccess, credit through creditMemberPaySuccess. Any other code
        // marks the trade failed.
        ActionMemberPay actionMemberPay = JSON.parseObject(data.getData(), ActionMemberPay.class);
        
        boolean succeed = false;
        
        VoidCheckoutData voidCheckoutData = null;
        
        if (actionMemberPay.getErrCode() == 0) {
            succeed = true;
            
            if (actionMemberPay.getModuleKey().isEmpty() || actionMemberPay.getModuleKey().equals("eatIn")) {
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().memberPaySuccess(actionMemberPay.getTradeId(), 
                        actionMemberPay.getRemainAmount(), 
                        actionMemberPay.getUsername(), true, actionMemberPay.getUserAccount());
            } else if (actionMemberPay.getModuleKey().equals("credit")) {
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().creditMemberPaySuccess(actionMemberPay.getTradeId(), 
                        actionMemberPay.getRemainAmount(), 
                        actionMemberPay.getUsername());
            }
            
            // A payment from the PC is announced with the checkout's should-amount; only the
            // empty, eatIn and credit module keys produce a checkout to read it from.
            if (actionMemberPay.getUserAccount().isEmpty()) {
                CateAppManager.getInstance().getRestaurantWorker()
                        .wxReportByCollection(String.format("会员钱包收款%s元", voidCheckoutData.getShouldAmount()));
            }
            
        } else {
            succeed = false;
            
            CateAppManager.getInstance().getRestaurantWorker().memberPayFail(actionMemberPay.getTradeId());
        }
        
        if(!actionMemberPay.getUserAccount().isEmpty()) {
            
            // A hybrid payment for a pad sends no reply from here.
            if (voidCheckoutData != null) {
                
                if (voidCheckoutData.isHybridPay()) {
                    return;
                }
                
            }
            
            MemberPayData memberPayData = new MemberPayData();
            memberPayData.setSucceed(succeed);
            
            ActionWxPay actionWxPay = new ActionWxPay();
            actionWxPay.setSuccess(succeed);
            actionWxPay.setMessage(actionMemberPay.getErrMsg());
            
            // The member's remaining amount is set from the reply before packing. Modules other
            // than credit also carry the table's active code, member, order, details, trade
            // details, IP and collection flag; credit replies carry only trade, pay type and
            // amount.
            if (voidCheckoutData != null) {
                voidCheckoutData.getPayMember().setRemainAmount(MXUtilsBigDecimal.getBigDecimal(actionMemberPay.getRemainAmount()));
                memberPayData.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                
                actionWxPay.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                actionWxPay.setPayType(voidCheckoutData.getPayType());
                actionWxPay.setShouldAmount(MXUtilsBigDecimal.bigDecimal2String_2(voidCheckoutData.getShouldAmount()));
                
                if (!actionMemberPay.getModuleKey().equals("credit")) {
                    if (cateSM.getSubbranchTableDataMap().get(voidCheckoutData.getOrderInfoDatas().get(0).getTableId()) != null) {
                        actionWxPay.setActiveCode(cateSM.getSubbranchTableDataMap().get(voidCheckoutData.getOrderInfoDatas().get(0).getTableId()).getActiveCode());
                    }
                    
                    memberPayData.setHybridPay(voidCheckoutData.isHybridPay());
                    memberPayData.setIp(voidCheckoutData.getIp());
                    memberPayData.setPayMember(voidCheckoutData.getPayMember());
                    memberPayData.setOrderInfoDatas(voidCheckoutData.getOrderInfoDatas());
                    memberPayData.setRefundAmount(MXUtilsBigDecimal.bigDecimal2String_2(voidCheckoutData.getRefundAmount()));
                    memberPayData.setOrderDetailDatas(voidCheckoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
                    memberPayData.setTradeDetailList(cateTableManager.getOrderTradeDetailTable().findDataByTradeId(voidCheckoutData.getOrderTradeData().getId()));
                    
                    actionWxPay.setMemberInfoData(voidCheckoutData.getPayMember());
                    actionWxPay.setMemberRemainAmount(actionMemberPay.getRemainAmount());
                    actionWxPay.setOrderInfoData(voidCheckoutData.getOrderInfoDatas().get(0));
                    actionWxPay.setOrderDetailDataArrayList(voidCheckoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
                    actionWxPay.setTradeDetailList(memberPayData.getTradeDetailList());
                    actionWxPay.setIp(voidCheckoutData.getIp());
                    actionWxPay.setCollection(voidCheckoutData.isCollection());
                }
                
            }
            
            // Both messages go to the first running client whose key matches the user account.
            for(MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if(socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPay.getUserAccount())){
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(SocketAction4Android.CLIENT_MEMBER_PAY)
                            .setData(memberPayData));
                    
                    socketWorker.writeJsonData(new MixunSocketData()
                            .setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY)
                            .setData(actionWxPay));
                    
                    break;
                }
            }
        } else {
            
            // The loading dialog is closed on the handler thread, while the toast goes through
            // runLater.
            LoadingDialog.closeTimeoutLoading();
            
            Platform.runLater(() -> {
                CateDialogHelper.showToastDialog(actionMemberPay.getErrMsg(), 1);
            });
        }
    }

    //根据唯一键查询会员信息
    @MixunReadLogic(SocketAction4Internet.MEMBER_QUERY_EXACTLY)
    public void queryMemberExactly(MixunClientWorker fastSocketWorker, final MixunSocketData<String> info) {
        final ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(info.getData(), ActionQueryMemberExactly.class);
        if (actionQueryMemberExactly.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainMemberManageController mainMemberManageController = MXController.getController(MainMemberManageController.class);
                    MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
                    ScanCodeMemberPayController scanCodeMemberPayController = MXController.getController(ScanCodeMemberPayController.class);

                    // b is true while the scan-code member pay dialog is showing; it decides
                    // whether checkout screens load the member with their second argument true,
                    // and routes results to that dialog.
                    boolean b = scanCodeMemberPayController != null && scanCodeMemberPayController.isShowing();
                    if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() != 0) {
                        if (MXController.getController(MergeMemberController.class) != null && MXController.getController(MergeMemberController.class).isShowing()) {
                            MXController.getController(MergeMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        if (MXController.getController(FindMemberInfoController.class) != null && MXController.getController(FindMemberInfoController.class).isShowing()) {
                            MXController.getController(FindMemberInfoController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        // A found member goes to every screen that is open: the merge and find
                        // dialogs, the checkout member dialog or, when that is not showing, the
                        // checkout, pay-eat and collection screens, plus the fast-food pay dialog
                        // and the member manage screen.
                        boolean isFind = MXController.getController(CheckoutMemberController.class) != null
                                && MXController.getController(CheckoutMemberController.class).isShowing();
                        if (!isFind) {
                            CheckoutController checkoutController = MXController.getController(CheckoutController.class);
                            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
                            if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
                                checkoutController.initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                            }
                            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                                payEatCheckoutController.initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                            }
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                            }
                        }
                        if (isFind) {
                            MXController.getController(CheckoutMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0), true, true);
                        }
                        if (b) {//如果是扫码消费，成功扫码
                            scanCodeMemberPayController.scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            // In the fast-food pay dialog a chip number means a card swipe, a
                            // member id means a scan, and neither just shows the member.
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).swipingCardPay(actionQueryMemberExactly.getMemberList().get(0));
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                            } else {
                                MXController.getController(FastFoodMemberPayController.class).initMemberInfoData(actionQueryMemberExactly.getMemberList().get(0));
                            }
                        }

                        if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && mainMemberManageController != null) {
                            mainMemberManageController.readCardSucceed(actionQueryMemberExactly.getMemberList().get(0));
                        }

                        if (!b && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                            mainCollectionController.scanCodeFindMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                    } else {
                        if (b) {//如果是扫码消费，未找到用户
                            scanCodeMemberPayController.scanCodeFail();
                        } else {
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.scanCodeFail();
                            }
                        }
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                MXController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else {
                                MXController.getController(FastFoodMemberPayController.class).initMemberInfoData(null);
                            }
                        }
                        // When no member is found, the member manage screen gets null; on any
                        // other screen a not-found toast appears.
                        boolean isMemberMainPane = mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && mainMemberManageController != null;
                        if (isMemberMainPane) {
                            mainMemberManageController.readCardSucceed(null);
                        }
                        if (!isMemberMainPane) {
                            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_member_card_inexistence"), 1);
                        }
                    }
                }
            });
        } else if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() >= 0) {
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberExactly.getUsername())) {
                    //返回会员列表
                    MemberSearch memberSearch = new MemberSearch();
                    ArrayList<MemberInfoData> memberList = actionQueryMemberExactly.getMemberList();
                    if (memberList.size() > 0) {
                        // The first member's level and that level's discount rules are looked up
                        // locally and packed into the MemberSearch.
                        MemberInfoData memberInfoData = memberList.get(0);
                        //通过会员信息的等级id查到，会员等级数据
                        MemberLevelData memberLevelData = cateTableManager.getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
                        //查询这个等级下的所有折扣规则
                        ArrayList<MarketDiscountData> marketDiscountDatas = cateTableManager.getMarketDiscountTable().findDataListByLevelId(memberInfoData.getMemberLevelId());
                        memberSearch.setMemberInfoData(memberInfoData);
                        memberSearch.setMemberLevelData(memberLevelData);
                        memberSearch.setMarketDiscountDatas(marketDiscountDatas);
                    }
                    // The client receives two messages: the raw query result and the MemberSearch.
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_QUERY_MEMBER_EXACTLY).setData(actionQueryMemberExactly));
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.ACTION_QUERY_MEMBER_DATA).setData(memberSearch));
                    return;
                }
            }
        }
    }

    //扫码查询会员信息
    @MixunReadLogic(SocketAction4Internet.MEMBER_QUERY_EXACTLY_BARCODE)
    public void queryMemberExactlyBarcode(MixunClientWorker fastSocketWorker, final MixunSocketData<String> info) {
        // Barcode lookup: the PC path matches queryMemberExactly, except that a missing member
        // toasts the server's own message; client queries are relayed only when a member was
        // found.
        final ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(info.getData(), ActionGetMemberByBarcode.class);
        if (actionGetMemberByBarcode.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
                    ScanCodeMemberPayController scanCodeMemberPayController = MXController.getController(ScanCodeMemberPayController.class);

                    boolean b = scanCodeMemberPayController != null && scanCodeMemberPayController.isShowing();
                    if (actionGetMemberByBarcode.getMemberData() == null) {
                        CateDialogHelper.showToastDialog(actionGetMemberByBarcode.getErrMsg(), 1);
                        if (b) {//如果是扫码消费，未找到用户
                            scanCodeMemberPayController.scanCodeFail();
                        } else {
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.scanCodeFail();
                            }
                        }
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            MXController.getController(FastFoodMemberPayController.class).scanCodeFail();
                        }
                    } else {
                        boolean isFind = MXController.getController(CheckoutMemberController.class) != null
                                && MXController.getController(CheckoutMemberController.class).isShowing();
                        if (!isFind) {
                            CheckoutController checkoutController = MXController.getController(CheckoutController.class);
                            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
                            if (checkoutController != null && MXAppManager.getRootController() instanceof CheckoutController) {
                                checkoutController.initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
                            }
                            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                                payEatCheckoutController.initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
                            }
                            if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                                mainCollectionController.initMemberData(actionGetMemberByBarcode.getMemberData(), !b);
                            }
                        }
                        if (isFind) {
                            MXController.getController(CheckoutMemberController.class).initMemberInfo(actionGetMemberByBarcode.getMemberData(), true, true);
                        }
                        if (b) {//如果是扫码消费，成功扫码
                            scanCodeMemberPayController.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
                        }
                        if (MXController.getController(FastFoodMemberPayController.class) != null && MXController.getController(FastFoodMemberPayController.class).isShowing()) {
                            MXController.getController(FastFoodMemberPayController.class).scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
                        }
                        if (!b && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                            mainCollectionController.scanCodeFindMemberInfo(actionGetMemberByBarcode.getMemberData());
                        }
                    }
                }
            });
        } else if (actionGetMemberByBarcode.getMemberData() != null) {
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionGetMemberByBarcode.getUsername())) {
                    //返回会员信息
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.ACTION_MEMBER_QUERY_BARCODE).setData(actionGetMemberByBarcode));
                    return;
                }
            }
        }
    }

    /**
     * 为会员发卡
     */
    @MixunReadLogic(SocketAction4Internet.MEMBER_ISSUING_CARD)
    public void memberIssuingCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> info) {
        // doWithJson lets this action through even for codes 1, 40006 and 40014, so the error code
        // is checked here: 0 updates the member manage screen and prints a slip in mode 1, other
        // codes show a warning with the server's message.
        SocketDetailData socketDetailData = JSON.parseObject(info.getData(), SocketDetailData.class);
        if (socketDetailData != null) {
            if (socketDetailData.getErrCode() == 0) {
                ActionMemberRecharge actionMemberRecharge = JSON.parseObject(info.getData(), ActionMemberRecharge.class);
                if (actionMemberRecharge.getMemberInfoData() != null) {
                    Platform.runLater(() -> {
                        MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                        MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                        if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                            memberManageController.cardOperationSucceed(actionMemberRecharge.getMemberInfoData());
                        }
                    });
                    String payType = "";
                    if (actionMemberRecharge.getTradeData() != null) {
                        payType = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getTradeData().getPayTypeList());
                    }
                    // Without a recharge rule the slip gets one built from the recharge and gift
                    // amounts, as in memberRecharge.
                    if (actionMemberRecharge.getRechargeSettingData() == null) {
                        MemberRechargeSettingData settingData = new MemberRechargeSettingData();
                        try {
                            if (!actionMemberRecharge.getRechargeAmount().isEmpty()) {
                                settingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeAmount()));
                            }
                            if (!actionMemberRecharge.getRechargeGiftAmount().isEmpty()) {
                                settingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeGiftAmount()));
                            }
                        } catch (NumberFormatException e) {
                        }
                        actionMemberRecharge.setRechargeSettingData(settingData);
                    }
                    //打印充值小票
                    CateAppManager.getInstance()
                            .getCatePrinterManager()
                            .printMemberRecharge(
                                    actionMemberRecharge.getMemberInfoData(),
                                    actionMemberRecharge.getMemberInfoData().getUpdateTime(),
                                    actionMemberRecharge.getRechargeSettingData(),
                                    payType,
                                    cateSM.getCurStaffAccountData().getRealName(),
                                    actionMemberRecharge.getIp(), 1);
                }
            } else {
                Platform.runLater(() -> {
                    CateDialogHelper.showWaringDialog(socketDetailData.getErrMsg());
                });
            }
        }
    }

    /**
     * 为会员退卡
     */
    @MixunReadLogic(SocketAction4Internet.MEMBER_RETURN_CARD)
    public void memberReturnCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> info) {
        // Card return result: 0 tells the member manage screen in isCateCity mode, any other code
        // shows the server's message as a warning.
        SocketDetailData socketDetailData = JSON.parseObject(info.getData(), SocketDetailData.class);
        if (socketDetailData != null) {
            if (socketDetailData.getErrCode() == 0) {
                Platform.runLater(() -> {
                    MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                    MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                    if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                        memberManageController.returnCardSucceed();
                    }
                });
            } else {
                Platform.runLater(() -> {
                    CateDialogHelper.showWaringDialog(socketDetailData.getErrMsg());
                });
            }
        }
    }

    /**
     * 会员精算
     */
    @MixunReadLogic(SocketAction4Internet.MEMBER_CALCULATE)
    public void memberCalculate(MixunClientWorker fastSocketWorker, MixunSocketData<String> info) {
        // Shows the settlement data on the member manage screen in isCateCity mode; a reply that
        // parses to null is ignored.
        ActionMemberCalculate actionMemberCalculate = JSON.parseObject(info.getData(), ActionMemberCalculate.class);
        if (actionMemberCalculate != null) {
            Platform.runLater(() -> {
                MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                if (cateSM.isCateCity() && memberManageController != null) {
                    memberManageController.showSettlementData(actionMemberCalculate);
                }
            });
        }
    }

    //会员信息变更
    @MixunReadLogic(SocketAction4Internet.UPDATE_MEMBER_TIMELY)
    public void updateMemberInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // The message is toasted whatever the code, and code 0 refreshes the member screens. The
        // result is also broadcast to every running client regardless of code.
        SocketDetailData socketDetailData =  JSON.parseObject(data.getData(), SocketDetailData.class);
        Platform.runLater(() -> {
            CateDialogHelper.showToastDialog(socketDetailData.getErrMsg(), 1);
            if (socketDetailData.getErrCode() == 0) {
                MainMemberManageController memberManageController = MXController.getController(MainMemberManageController.class);
                if (memberManageController != null) {
                    memberManageController.refreshData();
                }
                MemberInformationController controller = MXController.getController(MemberInformationController.class);
                if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {
                    controller.refreshData();
                }
            }
        });
        for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
            if (socketWorker.isRunning()) {
                socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_UPDATE_MEMBER_TIMELY).setData(socketDetailData));
            }
        }
    }

    //添加会员制卡
    @MixunReadLogic(SocketAction4Internet.MEMBER_ADD_ENTITY_CARD)
    public void memberAddEntityCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // A username relays the result to that client. Otherwise the message is toasted and the
        // member information pane, when it is the root, reloads with the returned member.
        ActionMemberEntitiyCard actionMemberEntitiyCard =  JSON.parseObject(data.getData(), ActionMemberEntitiyCard.class);
        if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
            // forward the result to the connected client that sent the request
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_MEMBER_ADD_ENTITY_CARD).setData(actionMemberEntitiyCard));
                    return;
                }
            }
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                    MemberInformationController controller = MXController.getController(MemberInformationController.class);
                    if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {
                        controller.refreshData(actionMemberEntitiyCard.getMemberData());
                    }
                }
            });
        }
    }

    //添加会员副卡
    @MixunReadLogic(SocketAction4Internet.MEMBER_MERGE_ENTITY_CARD)
    public void mergeEntity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Same routing as memberAddEntityCard, with CLIENT_MEMBER_MERGE_ENTITY_CARD as the relay
        // action.
        ActionMemberEntitiyCard actionMemberEntitiyCard =  JSON.parseObject(data.getData(), ActionMemberEntitiyCard.class);
        if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
            // forward the result to the connected client that sent the request
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_MEMBER_MERGE_ENTITY_CARD).setData(actionMemberEntitiyCard));
                    return;
                }
            }
        }
        else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                    MemberInformationController controller = MXController.getController(MemberInformationController.class);
                    if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {
                        controller.refreshData(actionMemberEntitiyCard.getMemberData());
                    }
                }
            });
        }
    }

    @MixunReadLogic(SocketAction4Internet.MEMBER_OFF_DUTY_STATISTIC)
    public void memberOffDuty(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Sums base and gift cash over the recharge details (a null list counts as none). Example:
        // 100/20 and 50/0 give base 150.00 and gift 20.00. The totals go to the off-duty screen in
        // use: multi-shift screen under multi-shift, otherwise main off-duty for offDutyFlag 1 or
        // daily report for 0. A missing screen ends the task.
        ActionStatisticMember actionStatisticMember =  JSON.parseObject(data.getData(), ActionStatisticMember.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                BigDecimal rechargeTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                BigDecimal rechargeGiftTotal = MXUtilsBigDecimal.BIG_DECIMAL_ZERO;
                if (actionStatisticMember.getRechargeTotal() != null) {
                    for (RechargeDetial payDetail : actionStatisticMember.getRechargeTotal()) {
                        rechargeTotal = rechargeTotal.add(payDetail.getBaseCashTotal());
                        rechargeGiftTotal = rechargeGiftTotal.add(payDetail.getGiftCashTotal());
                    }
                }

                MemberRechargeData memberRechargeData = new MemberRechargeData();
                memberRechargeData.setRemainTotal(actionStatisticMember.getRemainAmountTotal());
                memberRechargeData.setBaseTotal(MXUtilsBigDecimal.bigDecimal2String_2(rechargeTotal));
                memberRechargeData.setGiftTotal(MXUtilsBigDecimal.bigDecimal2String_2(rechargeGiftTotal));
                memberRechargeData.setRechargeDetialList(actionStatisticMember.getRechargeTotal());
                //判断此时是否为按班次统计
                if (cateSM.isMultiShif()) {
                    if (Objects.isNull(MXController.getController(MultiShiftOffDutyController.class))) {
                        return;
                    }
                    //按班次统计
                    MultiShiftOffDutyController multiShiftOffDutyController = MXController.getController(MultiShiftOffDutyController.class);
                    multiShiftOffDutyController.initMemberRechargeData(memberRechargeData);
                } else {
                    //按当天统计
                    if (CateSerializableManager.getInstance().getOffDutyFlag() == 1) {
                        if (Objects.isNull(MXController.getController(MainOffDutyController.class))) {
                            return;
                        }
                        MainOffDutyController mainOffDutyController = MXController.getController(MainOffDutyController.class);
                        mainOffDutyController.intMemberRechargeData(memberRechargeData);
                    } else if (CateSerializableManager.getInstance().getOffDutyFlag() == 0) {
                        if (Objects.isNull(MXController.getController(DailyReportControllerNew.class))) {
                            return;
                        }
                        DailyReportControllerNew dailyReportControllerNew = MXController.getController(DailyReportControllerNew.class);
                        dailyReportControllerNew.intMemberRechargeData(memberRechargeData);
                    }

                }
            }
        });
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_CHECK_UPDATE)
    public void checkoutUpdate(MixunClientWorker fastSocketWorker, MixunSocketData<String> data)
    {
    }
    @MixunReadLogic(SocketAction4Internet.ACTION_GET_CARD_INFO)
    public void getCardInfo(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // A null or empty username is the PC path. While cateSM reports that checkout needs a
        // refresh, found coupons are ignored; otherwise they go to the checkout, fast-food and
        // pay-eat screens that are open. An error toasts code:message for duration 2.
        ActionGetCoupons actionGetCoupons =  JSON.parseObject(data.getData(), ActionGetCoupons.class);
        if (actionGetCoupons.getUsername() == null || actionGetCoupons.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (actionGetCoupons.getErrCode() == 0) {
                        if (actionGetCoupons.getCouponData() != null) {

                            if (cateSM.isNeedRefreshCheckout()) {
                                return;
                            }
                            if (MXController.getController(CheckoutController.class) != null && MXAppManager.getRootController() instanceof CheckoutController) {
                                CheckoutController controller = MXController.getController(CheckoutController.class);
                                if (controller != null) {
                                    controller.initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                                }
                            }
                            if (MXController.getController(MainPaneController.class) != null && MXAppManager.getRootController() instanceof MainPaneController) {
                                if (MXController.getController(MainPaneController.class).getFastFoodSelect()) {
                                    if (MXController.getController(MainFastFoodController.class) != null ) {
                                        MainFastFoodController mainFastFoodController = MXController.getController(MainFastFoodController.class);
                                        mainFastFoodController.initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                                    }
                                }
                            }
                            PayEatCheckoutController payEatCheckoutController = MXController.getController(PayEatCheckoutController.class);
                            if (payEatCheckoutController != null && payEatCheckoutController.isShowing()) {
                                payEatCheckoutController.initCardInfo(actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
                            }
                        } else {
                            CateDialogHelper.showToastDialog("没有找到卡券信息", 1);
                        }
                    } else {
                        CateDialogHelper.showToastDialog(String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()), 2);
                    }
                }
            });
        } else {
            // forward the result to the connected client that sent the request
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionGetCoupons.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_GET_CARD_INFO).setData(actionGetCoupons));
                    return;
                }
            }
        }
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_VERIFY_CARD)
    public void verifyCard(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // The username is read from the raw JSON. Null or empty means a toast of the server
        // message; otherwise the first matching client receives an ActionVerifyCard holding only
        // that message.
        String account = null;
        if (JSON.parseObject(data.getData()).get("username") != null) {
            account = JSON.parseObject(data.getData()).get("username").toString();
        }
        SocketDetailData socketDetailData =  JSON.parseObject(data.getData(), SocketDetailData.class);
        if (account == null || account.isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.showToastDialog(socketDetailData.getErrMsg(), 1);
                }
            });
        } else {
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(account)) {
                    ActionVerifyCard actionVerifyCard = new ActionVerifyCard();
                    actionVerifyCard.setMessage(socketDetailData.getErrMsg());
                    socketWorker.writeJsonData(new MixunSocketData().setAction(SocketAction4Android.CLIENT_VERIFY_CARD).setData(actionVerifyCard));
                    return;
                }
            }
        }
    }

    @MixunReadLogic(SocketAction4Internet.ACTION_GET_SERVER_TIMESTAMP)
    public void getServerTimestamp(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        String time = "";
        if (JSON.parseObject(data.getData()).get("timestamp") != null) {
            time = JSON.parseObject(data.getData()).get("timestamp").toString().trim();
        }
        if (time.isEmpty()) {
            return;
        }
        // the server sends seconds; only plausible times are applied to the system clock
        long timeLong = Long.valueOf(time) * 1000L;
        // Example: 1700000000 becomes 1700000000000, above the threshold, so the clock is set; 0,
        // or any seconds value at or below 1500000000, is ignored. Long.valueOf throws on
        // non-numeric text.
        if (timeLong > 1500000000000L) {
            SystemTimeUtill.setTime(timeLong);
        }
    }

    /**
     * Returns the reader last constructed, or null before any exists.
     */
    public static ClientMessageReader4Internet getInstance() {
        return instance;
    }

    /**
     * Exceptions thrown by a handler go to the global exception handler together with the current
     * thread.
     */
    @Override
    protected void doWithActionException(MixunClientWorker worker, MixunSocketData<String> data, Exception exception) {
        MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), exception);
    }

    /**
     * Malformed JSON is reported as a new Exception with a fixed message; the raw text is not
     * passed on.
     */
    @Override
    protected void doWithJsonException(MixunClientWorker worker, String json) {
        MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new Exception("json ge shi budui"));
    }

    /**
     * Core failures go to the same global handler as handler exceptions.
     */
    @Override
    protected void doWithCoreException(MixunClientWorker worker, MixunSocketData<String> data, Exception exception) {
        MXExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), exception);
    }

    /**
     * Looks up the message uuid together with the action type in the prevent-repeat table; a
     * non-null result marks the message as already seen.
     */
    private PreventRepeatAction isRepeatAction(MixunSocketData<String> socketData, int actionType) {
        return cateTableManager.getPreventRepeatActionTable().isExistFromServer(socketData.getUuid(), actionType);
    }

    /**
     * Records the uuid, action type and json text so a later message with the same uuid is found
     * by isRepeatAction.
     */
    private void addPreventRepeatAction(MixunSocketData<String> socketData, int actionType, String json) {
        PreventRepeatAction preventRepeatAction = new PreventRepeatAction();
        preventRepeatAction.setUuid(socketData.getUuid());
        preventRepeatAction.setJson(json);
        preventRepeatAction.setActionType(actionType);
        cateTableManager.getPreventRepeatActionTable().addData(preventRepeatAction);
    }

    /**
     * Broken-connection listener while the first data download runs (set in login, put back in
     * registerEnd): the download cannot finish, so the register error dialog is shown.
     */
    private static void onBrokenConnection(MixunClientWorker worker, Throwable throwable) {
        showRegisterErrorDialog(throwable, worker);
    }

    /**
     * Shows the register error on the FX thread, owned by the activation dialog's stage when that
     * dialog is showing; confirming it exits the application. Neither the throwable nor the worker
     * appears in the message.
     */
    private static void showRegisterErrorDialog(Throwable throwable, MixunClientWorker fastSocketWorker) {
        Platform.runLater(() -> {
            Stage dialogStage = null;
            ActivateStatusController controller = MXController.getController(ActivateStatusController.class);
            if (controller != null && controller.isShowing()) {
                dialogStage = controller.getDialog();
            }
            CateDialogHelper.showErrorDialog(dialogStage, "程序注册异常断开，请检查网络连接状态是否正常，并重新尝试", () -> {
                CateAppManager.getInstance().exit();
            });
        });
    }
}
