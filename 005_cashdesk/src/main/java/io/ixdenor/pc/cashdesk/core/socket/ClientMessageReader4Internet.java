package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.core.MXOptions;
import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDES;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunSocketWorker;
import com.drasatro.socket.core.MixunStatusListenerThrowable;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.dialog.ActivateStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.OnlinePayStatusRecord;
import io.ixdenor.pc.cashdesk.controller.dialog.ShowUntreatedTakeselfController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.UploadDataController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.CateTableData;
import io.ixdenor.pc.cashdesk.model.UploadResultData;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryOrderRes;
import io.ixdenor.pc.cashdesk.model.data.ActionQueryPayRecord;
import io.ixdenor.pc.cashdesk.model.data.ActionWxPay;
import io.ixdenor.pc.cashdesk.model.data.OnlinePayResultData;
import io.ixdenor.pc.cashdesk.model.data.RegisterData;
import io.ixdenor.pc.cashdesk.model.data.SocketDetailData;
import io.ixdenor.pc.cashdesk.model.data.VoidCheckoutData;
import io.ixdenor.pc.cashdesk.model.socket4server.ActionSyncResult;
import io.ixdenor.pc.cashdesk.model.socket4server.DownLoadDataCondition;
import io.ixdenor.pc.cashdesk.model.table.SubbranchCashboxData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;
import java.util.List;

import javafx.application.Platform;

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
    CateDatabaseManager cateTableManager;
    CateSerializableManager cateSM;
    private DownLoadDataCondition dlOrderAndTradCondition;

    //进度
    private float index = 0;
    private float all = 55;

    //先保存原来的监听器
    private MixunStatusListenerThrowable<MixunClientWorker> brokenListener;

    private ShowUntreatedTakeselfController takeselfDialog;

    public ClientMessageReader4Internet() {
        instance = this;
        applicationManager = CateAppManager.getInstance();
        cateTableManager = applicationManager.getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
    }

    @Override
    public void doWithString(MixunClientWorker worker, String data) {
        super.doWithString(worker, data);
    }


    @Override
    protected void doWithJson(MixunClientWorker worker, MixunSocketData<String> socketData) {
        if (socketData.getData() == null || socketData.getData().isEmpty()) {
            return;
        }
        /**
         * 判断异常
         */
        SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);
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
                    MXProgressIndicator.closeProgress();
                    CateDialogHelper.showWaringDialog(String.format("%s：%s", socketDetailData.getErrCode(), socketDetailData.getErrMsg()));
                });
                break;
        }
        if (socketData.getAction() != 6019 && socketData.getAction() != 6020) {
            if (socketDetailData.getErrCode() == 1 || socketDetailData.getErrCode() == 40006 || socketDetailData.getErrCode() == 40014) {
                return;
            }
        }
        //如果是工作历史有关的，并且没有上班
        if (socketData.getAction() > 4000 && socketData.getAction() < 5000 && cateSM.getWorkRecordDataId() == 0) {
            if (!(MXAppManager.getRootController() instanceof LoginController) || socketData.getAction() != 4019) {
                return;
            }
        }
        super.doWithJson(worker, socketData);
    }

    protected void dosomething(MixunClientWorker worker, MixunSocketData<String> socketData) {
        super.doWithJson(worker, socketData);
    }

    @MixunReadLogic(ACTION_HEART_SERVER2CLIENT)
    public void returnServerHeartbeat(MixunClientWorker worker, MixunSocketData<String> socketData) {
        //把心跳包原样回传
        worker.writeJsonData(socketData);
    }

    @MixunReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(MixunClientWorker worker, MixunSocketData<String> socketData) {
        if (isNew) {
            brokenListener = worker.getController().getBrokenListener();
            worker.getController().setBrokenListener(ClientMessageReader4Internet::onBrokenConnection);
            //清空下数据库
            cateTableManager.getSubbranchTable().clearTable();
            //登录后获取这里的数据
            worker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                    .setAction(1003)
                    .setData(new DownLoadDataCondition().setId(0L)));
        } else {
            //通知去上传数据
            UploadDataController.uploadAllData2Server();
        }
    }


    @MixunReadLogic(12)
    public void onlinePay(MixunClientWorker worker, MixunSocketData<String> socketData) {
        OnlinePayResultData onlinePayResultData = JSON.parseObject(socketData.getData(), OnlinePayResultData.class);
        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(onlinePayResultData.getTradeId());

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
                            .setAction(2150)
                            .setData(actionWxPay));
                }
            }
            return;
        }
        MXThreadManager.cancelScheduledTask("wxPay");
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
                if (!onlinePayResultData.getModuleKey().isEmpty() && !onlinePayResultData.getModuleKey().equals("eatIn")) {
                    if (onlinePayResultData.getModuleKey().equals("credit")) {
                        CateAppManager.getInstance().getRestaurantWorker().creditScanCodePaySuccess(wxVoidCheckoutData, onlinePayResultData);
                    }
                } else {
                    boolean isPrintTotal = !wxVoidCheckoutData.getTotalOrderIp().equals("local_printer");
                    CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(wxVoidCheckoutData, onlinePayResultData, "", isPrintTotal);
                }
            }
        } else {
            CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(wxVoidCheckoutData);
            if (onlinePayResultData != null && onlinePayResultData.getUsername().equals(cateSM.getCurStaffAccountData().getRealName())) {
                if (MXController.getController(OnlinePayStatusController.class) != null) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ((OnlinePayStatusController) MXController.getController(OnlinePayStatusController.class)).intPayFailure(onlinePayResultData, wxVoidCheckoutData);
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
                            .setAction(2150).setData(actionWxPay));
                }
            }
        }
    }

    /**
     * 获取线上支付的支付记录
     */
    @MixunReadLogic(15)
    public void getPayRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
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
                clientWorker.writeJsonData(new MixunSocketData<ActionQueryPayRecord>()
                        .setAction(2162).setData(actionQueryPayRecord));
            }
        }
    }


    /**
     * 刷新支付状态
     */
    @MixunReadLogic(14)
    public void freshPayStatus(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ActionQueryOrderRes actionQueryOrderRes = JSON.parseObject(socketData.getData(), ActionQueryOrderRes.class);
        if (actionQueryOrderRes != null) {
            //如果是服务器，就转发到客户端那里
            if (actionQueryOrderRes.getUsername().isEmpty() || actionQueryOrderRes.getUsername().equals(cateSM.getCurStaffAccountData().getAccount())) {
                //客户端,刷新
                if (MXController.getController(OnlinePayStatusRecord.class) != null && ((OnlinePayStatusRecord) MXController.getController(OnlinePayStatusRecord.class)).isShowing()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ((OnlinePayStatusRecord) MXController.getController(OnlinePayStatusRecord.class)).freshRecordData(actionQueryOrderRes);
                            CateDialogHelper.showToastDialog("状态已刷新！", 1);
                        }
                    });
                }
            } else {
                MixunServerWorker clientWorker = CateAppManager.getInstance().getRestaurantWorker().findClientWorker(actionQueryOrderRes.getUsername());
                //发给客户端
                if (clientWorker != null) {
                    clientWorker.writeJsonData(new MixunSocketData<ActionQueryOrderRes>()
                            .setAction(2163).setData(actionQueryOrderRes));
                }
            }
        }
    }


    @MixunReadLogic(1001)
    public void register(MixunClientWorker worker, MixunSocketData<String> socketData) {
        //关闭提示激活中那个等待
        Platform.runLater(MXProgressIndicator::closeProgress);
        RegisterData registerData = JSON.parseObject(socketData.getData(), RegisterData.class);
        if (registerData != null && registerData.getAppId() != null && registerData.getAppSecret() != null) {
            CateXmlConfig.getUserConfig()
                    .setValue("app_id", MXUtilsDES.encrypt(registerData.getAppId(), "APP_DES_KEY_PLACEHOLDER"))
                    .setValue("app_secret", MXUtilsDES.encrypt(registerData.getAppSecret(), "APP_DES_KEY_PLACEHOLDER"))
                    .saveConfig();
        }
        if (registerData.getErrCode() == 40004) {
            return;
        }
        Platform.runLater(() -> {
            CateDialogHelper.<ActivateStatusController>showDialog(ActivateStatusController.class).setActivateStatus("0", "正在拉取数据...");
        });
        isNew = true;
        //发送登录消息
        ClientMessageWriter4Internet.login(registerData.getAppId(), registerData.getAppSecret());
    }

    @MixunReadLogic(1003)
    public void getSubbranch(MixunClientWorker worker, MixunSocketData<String> socketData) {
        actionGetData(worker, socketData, "subbranchInfo", SubbranchData.class,
                cateTableManager.getSubbranchTable(), 1004, "get_subbranch_setting");
    }

    private void end(MixunSocketWorker fastSocketWorker, MixunSocketData<String> data, int id) {
        //通知服务器，更新这个数据的同步标识
        ActionSyncResult actionSyncResult = new ActionSyncResult();
        actionSyncResult.setRecordId(id);
        actionSyncResult.setIsSync(1);
        fastSocketWorker.writeJsonData(MixunSocketData
                .getNewInstance(data, ActionSyncResult.class)
                .setData(actionSyncResult));
    }

    public <E extends CateTableData> void actionGetData(MixunClientWorker mixunSocketWorker, MixunSocketData<String> socketData,
                                                        String listKey, Class<E> entityClass,
                                                        CateBaseTable<E> baseTable,
                                                        int nextAction, String messageKey) {

        if (CateXmlConfig.getUserConfig().getInt("get_data", 0) != nextAction) {
            baseTable.clearTable();
            //如果不是手动同步
            if (!cateSM.isGetData()) {
                //保存这次的ACTION
                CateXmlConfig.getUserConfig().setValue("get_data", nextAction);
            }
        }
        JSONObject jsonObject = JSON.parseObject(socketData.getData());
        JSONArray jsonArray = jsonObject.getJSONArray(listKey);
        Boolean isMore = jsonObject.getBoolean("isMore");
        long lastDataId = 0;
        if (jsonArray != null && !jsonArray.isEmpty()) {
            List<E> dataList = JSON.parseArray(jsonArray.toJSONString(), entityClass);
            lastDataId = dataList.get(dataList.size() - 1).getId();
            baseTable.initDataList(dataList);
        }
        Platform.runLater(() -> {
            MXOptions.IfNotNullT(MXController.getController(ActivateStatusController.class)).then_(next -> next
                    .setActivateStatusInfo(String.format("正在拉取服务数据,已经拉取%s条数据", baseTable.getAllCount())));
        });
        if (isMore != null && isMore) {
            mixunSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                    .setAction(socketData.getAction())
                    .setData(new DownLoadDataCondition().setId(lastDataId)));
        } else if (isNew) {
            index++;
            if (nextAction != -1) {
                Platform.runLater(() -> MXController.<ActivateStatusController>getController(ActivateStatusController.class)
                        .setActivateStatus(String.valueOf((int) ((index / all) * 100)), MXUtilsResources.getDefaultResourceBundle().getString(messageKey)));
                //为了获得数据的简单处理，这里对orderAndTrade特殊处理
                if (nextAction == 6001) {
                    dlOrderAndTradCondition = new DownLoadDataCondition();
                    dlOrderAndTradCondition.setId(0L);
                    dlOrderAndTradCondition.setStartTime(MXUtilsDateTime.date2String(System
                            .currentTimeMillis() - 604800000L, "yyyy-MM-dd"));
                    dlOrderAndTradCondition.setEndTime(MXUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                    mixunSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                            .setAction(nextAction)
                            .setData(dlOrderAndTradCondition));
                } else {
                    mixunSocketWorker.writeJsonData(new MixunSocketData<DownLoadDataCondition>()
                            .setAction(nextAction)
                            .setData(new DownLoadDataCondition().setId(0L)));
                }
            } else {
                registerEnd(mixunSocketWorker);
            }
        } else {
            //手动同步的话
            CateSerializableManager.getInstance().syncSomethingData();
            //获取数据已经完成，记录下来
            CateXmlConfig.getUserConfig().setValue("get_data", -1);
        }
    }

    private void doWithUploadResult(MixunSocketData<String> data, CateBaseTable<? extends CateTableData> MixunBaseTable) {
        if (isNew) {
            return;
        }
        if (JSONObject.parseObject(data.getData()).get("uploadResultList") == null) {
            return;
        }
        String transData = JSONObject.parseObject(data.getData()).get("uploadResultList").toString();
        if (transData == null || transData.isEmpty()) {
            return;
        }
        List<UploadResultData> dataList = JSONObject.parseArray(transData, UploadResultData.class);
        for (UploadResultData uploadResultData : dataList) {
            MixunBaseTable.update(uploadResultData);
        }
    }

    @MixunReadLogic(1004)
    public void getSubbranchSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
        actionGetData(worker, socketData, "subbranchSetting", SubbranchSettingData.class,
                cateTableManager.getSubbranchSettingTable(), 1006, "get_subbranch_floor");
    }

    @MixunReadLogic(1006)
    public void getFloor(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "floorList", SubbranchFloorData.class,
                cateTableManager.getSubbranchFloorTable(), 1007, "get_subbranch_table");
    }

    @MixunReadLogic(1007)
    public void getTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "tableList", SubbranchTableData.class,
                cateTableManager.getSubbranchTableTable(), 1036, "get_subbranch_cashbox");
    }

    @MixunReadLogic(1036)
    public void getCashBox(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        actionGetData(fastSocketWorker, data, "cashboxList", SubbranchCashboxData.class,
                cateTableManager.getSubbranchCashboxTable(), 1039, "get_member_level");
    }

}
