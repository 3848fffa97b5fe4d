package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.cashdesk.controller.dialog.MemberTopUpResult;
import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.controller.member.MemberInformationController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberRecharge;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryMemberTimely;
import io.ixdenor.pc.cashdesk.model.data.server.ActionQueryWalletRecordTimely;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;
import io.ixdenor.pc.cashdesk.resident.LoadingDialog;
import java.util.Collections;

import javafx.application.Platform;

public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {

    /**
     * Both fields are dereferenced by every non-empty handler, so they must be set before any
     * message arrives.
     */
    CateDatabaseManager cateTableManager;//数据管理
    CateSerializableManager cateSM;


    /**
     *
     *               upload Table Or Notice Data
     *
     */

    /*** 会员钱包同步*/
    @MixunReadLogic(2013)
    public void uploadMemberWallet(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
    }

    /*** 会员信息同步*/
    @MixunReadLogic(2014)
    public void uploadMember(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
    }

    @MixunReadLogic(2015)
    public void uploadCashbox(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getSubbranchCashboxTable());
    }

    /*** 门店信息同步*/
    @MixunReadLogic(2016)
    public void uploadSubbranchSetting(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getSubbranchSettingTable());
    }

    /*** 同步顾客排号信息*/
    @MixunReadLogic(2017)
    public void uploadQueueOrder(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getQueueOrderTable());
    }

    /*** 通知信息同步*/
    @MixunReadLogic(2018)
    public void uploadNotice(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getAppNoticeTable());
    }

    @MixunReadLogic(2019)
    public void uploadReceipt(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getOrderReceiptTable());
    }

    /*** 工作交接详细信息同步*/
    @MixunReadLogic(2020)
    public void uploadWorkRecordDetail(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getWorkRecordDetailTable());
    }

    /*** 打印设备信息同步*/
    @MixunReadLogic(2021)
    public void uploadPrinterDevice(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getPrinterDeviceTable());
    }

    /*** 秒杀活动记录同步*/
    @MixunReadLogic(2022)
    public void uploadSecondKillRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMarketSecondKillRecordTable());
    }

    /*** 秒杀活动设置同步*/
    @MixunReadLogic(2023)
    public void uploadSecondKillProduct(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMarketSecondKillProductTable());
    }

    /*** 抽奖活动记录同步*/
    @MixunReadLogic(2024)
    public void uploadLuckyDrawRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getMarketLuckyDrawRecordTable());
    }

    @MixunReadLogic(2026)
    public void uploadCreditRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getCreditRecordTable());
    }

    @MixunReadLogic(2027)
    public void uploadCreditUser(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getCreditUserTable());
    }

    @MixunReadLogic(2028)
    public void uploadSubbranchClearTableRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getSubbranchTableClearRecordTable());
    }

    @MixunReadLogic(2029)
    public void uploadLogUnionRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getUnionRecordTable());
    }

    // 同步扫码记录
    @MixunReadLogic(2031)
    public void uploadLogConfirmPayRecord(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getLogConfirmPayRecordTable());
    }

    // 同步优惠券日志
    @MixunReadLogic(2032)
    public void uploadCouponLog(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getCouponLogTable());
    }

    // 同步购物车
    @MixunReadLogic(2033)
    public void uploadShoppingCart(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getShoppingCartTable());
    }

    // 同步扩展打印设置
    @MixunReadLogic(2035)
    public void uploadExentionPrintSetting(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getExtentionPrintSettingTable());
    }

    @MixunReadLogic(2036)
    public void uploadStaffAuthorizationRecords(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        doWithUploadResult(data, cateTableManager.getStaffAuthorizationRecordsTable());
    }

    /**
     * Code 2030 is declared after 2036. The code is carried by the annotation value.
     */
    @MixunReadLogic(2030)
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
    @MixunReadLogic(6002)
    public void getMemberInfoTimely(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(data.getData(), ActionQueryMemberTimely.class);

        // A non-empty username means the reply belongs to a connected pad. getUsername must not be
        // null here.
        if (!actionQueryMemberTimely.getUsername().isEmpty()) {//用户名不为空，转发给用户

            // The reply goes, as action 3001, only to the first running client whose unique key
            // equals the username. If no client matches, the reply is dropped and local state is
            // left untouched.
            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberTimely.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3001).setData(actionQueryMemberTimely));
                    return;
                }
            }
            return;

        } else {//用户名为空，是查询会员

            // The map is cleared before filling so it holds only the latest page. A null member
            // list leaves it empty, and the toast below is then shown. When ids repeat, the later
            // entry wins.
            cateSM.getCurMemberMap().clear();

            if (actionQueryMemberTimely.getMemberList() != null) {
                for (MemberInfoData member : actionQueryMemberTimely.getMemberList()) {
                    cateSM.getCurMemberMap().put(member.getId(), member);
                }
            }

            // The page total is stored even when the list is empty.
            cateSM.setCurMemberPageMax(actionQueryMemberTimely.getPage().getPageTotal());

            // The emptiness check runs later on the FX thread, so it sees the map as it is at that
            // moment, not as it was when this line ran.
            Platform.runLater(() -> {
                if (cateSM.getCurMemberMap().size() == 0) {
                    CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_result_null"), 1);
                }
            });

            // Called after the map and the page max are set, so the synced view reads the new
            // page.
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * 获取会员钱包记录信息
     */
    @MixunReadLogic(6003)
    public void getMemberWalletRecordTimely(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        /***接收请求到的数据*/
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSON.parseObject(data.getData(), ActionQueryWalletRecordTimely.class);

        if (!actionQueryWalletRecordTimely.getUsername().isEmpty()) {//用户名不为空，转发给用户

            for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                // Unlike the member query above, null workers are skipped here. A match is
                // forwarded as action 3004.
                if (socketWorker != null && socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryWalletRecordTimely.getUsername())) {
                    socketWorker.writeJsonData(new MixunSocketData().setAction(3004).setData(actionQueryWalletRecordTimely));
                    return;
                }
            }
            return;

        } else {//用户名为空，是查询消费记录或充值记录

            MemberInformationController controller = (MemberInformationController) MXController.getController(MemberInformationController.class);
            // The lists are replaced only while the member information view is the root. Otherwise
            // the records for this branch are not stored.
            if (controller != null && MXAppManager.getRootController() instanceof MemberInformationController) {

                /**消费记录类型*/
                if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 2) {

                    cateSM.getMemberConsumeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        // Sorts the received list in place by its elements' natural order before
                        // copying it.
                        Collections.sort(actionQueryWalletRecordTimely.getWalletRecordList());
                        cateSM.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }
                    // The view is reset to page 1 because the list was just replaced.
                    Platform.runLater(() -> controller.initPageData(1));

                    /**充值记录类型 */
                } else if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 1) {

                    cateSM.getMemberRechargeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        Collections.sort(actionQueryWalletRecordTimely.getWalletRecordList());
                        cateSM.getMemberRechargeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }
                    Platform.runLater(() -> controller.initPageData(1));
                }
            }

            MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
            MainMemberManageController memberManageController = (MainMemberManageController) MXController.getController(MainMemberManageController.class);
            // This update is independent of the branch above. It needs cate city mode, the main
            // pane as root, member mode on, and both controllers present.
            if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                Platform.runLater(() -> memberManageController.initRechargeRecordData(actionQueryWalletRecordTimely));
            }
        }
    }


    /**
     * 会员线下充值
     */
    @MixunReadLogic(6005)
    public void memberRecharge(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        /***接收请求到的数据*/
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);

        /***获取更新后的会员数据, 保存并更新ui数据*/
        MemberInfoData memberInfoData = actionMemberRecharge.getMemberInfoData();
        // A member is replaced only if it is already in the current page map. A recharge for a
        // member who is not loaded is not added, so the map keeps holding just the queried page.
        if (cateSM.getCurMemberMap().get(memberInfoData.getId()) != null) {
            cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
        }
        CateAppManager.getInstance().syncCurrentControl();

        /** 保存订单 */
        OrderTradeData tradeData = actionMemberRecharge.getTradeData();
        // Everything below runs only when the trade id is not already stored. A repeated message
        // for the same trade still refreshes the member and the UI, but it does not store,
        // forward, print or record the authorization a second time.
        if (cateTableManager.getOrderTradeTable().findDataById(tradeData.getId()) == null) {
            //1.工作交接是否开启
            if (CateSerializableManager.getInstance().isMultiShif()) {
                //2.是否是Pad充值:是
                if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                    //3.根据Pad关联的员工查询员工拥有的最后工作交接
                    long userId = cateTableManager.getStaffAccountTable().findUserId(actionMemberRecharge.getUserAccount());
                    // The work record is looked up by the staff account linked to the pad, within
                    // the current duty time.
                    WorkRecordData lastPadWorkRecord = cateTableManager.getWorkRecordTable().findClientPadLastData(userId, cateSM.getWorkDutyTimeId());
                    if (lastPadWorkRecord != null) {
                        // An id of 0 falls back to the desk's own current work record id. When no
                        // record is found at all, workRecordId keeps whatever value the trade
                        // arrived with.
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
            // The pay name is taken from the first cash detail only. The list must hold at least
            // one entry, or get(0) throws before anything is printed.
            String payName = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getCashDetailList().get(0).getPayType());

            /**查询账号信息*/
            if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                // The account must resolve to a staff record, since its real name is read
                // directly.
                operatorName = cateTableManager.getStaffAccountTable().findStaffAccountByAccount(actionMemberRecharge.getUserAccount()).getRealName();

                //Pad充值
                for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                    // The result goes as action 3002 to the first running client with this
                    // account, and only to that one.
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberRecharge.getUserAccount())) {
                        socketWorker.writeJsonData(new MixunSocketData().setAction(3002).setData(actionMemberRecharge));
                        break;
                    }
                }
            } else {
                // PC recharge: the operator is the staff member currently logged in at the desk.
                operatorName = cateSM.getCurStaffAccountData().getRealName();

                //PC充值
                Platform.runLater(() -> {
                    // The timeout loading dialog is closed before the result dialog is shown, in
                    // the same FX task.
                    LoadingDialog.closeTimeoutLoading();
                    CateDialogHelper.showDialog(MemberTopUpResult.class).initData(actionMemberRecharge);
                });

                Platform.runLater(() -> {
                    // The controllers are looked up inside the FX task, so the check uses the UI
                    // state at run time.
                    MainPaneController mainPaneController = (MainPaneController) MXController.getController(MainPaneController.class);
                    MainMemberManageController memberManageController = (MainMemberManageController) MXController.getController(MainMemberManageController.class);
                    if (cateSM.isCateCity() && mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isMember() && memberManageController != null) {
                        memberManageController.cardOperationSucceed(memberInfoData);
                    }
                });
            }


            //ip不是local_printer时才在这里打印
            if (!actionMemberRecharge.getIp().equals("local_printer")) {

                //没有充值规则时，按充值金额和赠送金额生成
                if (actionMemberRecharge.getRechargeSettingData() == null) {

                    MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();

                    // A value that fails to parse leaves its field unset. Base cash is parsed
                    // first, so a bad gift amount still keeps a parsed base amount, while a bad
                    // base amount also skips the gift amount.
                    try {
                        if (!actionMemberRecharge.getRechargeAmount().isEmpty()) {
                            memberRechargeSettingData.setBaseCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeAmount()));
                        }
                        if (!actionMemberRecharge.getRechargeGiftAmount().isEmpty()) {
                            memberRechargeSettingData.setGiftCash(MXUtilsBigDecimal.getBigDecimal(actionMemberRecharge.getRechargeGiftAmount()));
                        }
                    } catch (NumberFormatException ignored) {
                    }

                    // The generated setting is written back into the action, so the print call
                    // below reads it through the same getter.
                    actionMemberRecharge.setRechargeSettingData(memberRechargeSettingData);
                }

                // The last argument is 3 in cate city mode and 0 otherwise. The online recharge
                // handler always passes 0.
                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(memberInfoData, memberInfoData.getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payName, operatorName, actionMemberRecharge.getIp(), cateSM.isCateCity() ? 3 : 0);
            }

            // 保存员工授权信息
            if (actionMemberRecharge.getAuthorizationData() != null) {
                // The trade id is attached only after the trade is stored, so the authorization
                // record refers to a trade that exists locally.
                actionMemberRecharge.getAuthorizationData().setTradeId(tradeData.getId());
                CateAppManager.getInstance().getRestaurantWorker().addStaffAuthorizationRecords(actionMemberRecharge.getAuthorizationData());
            }
        }
    }


    /*** 会员在线充值*/
    @MixunReadLogic(6022)
    public void memberOnlineRecharge(final MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {

        /***接收请求到的数据*/
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);

        /***获取更新后的会员数据, 保存并更新ui数据*/
        MemberInfoData memberInfoData = actionMemberRecharge.getMemberInfoData();
        // Same rule as the offline recharge: only members already on the current page are
        // replaced.
        if (cateSM.getCurMemberMap().get(memberInfoData.getId()) != null) {
            cateSM.getCurMemberMap().put(memberInfoData.getId(), memberInfoData);
        }
        CateAppManager.getInstance().syncCurrentControl();

        /** 保存订单 */
        OrderTradeData tradeData = actionMemberRecharge.getTradeData();
        // As in the offline handler, the trade is saved, forwarded and printed only once per trade
        // id.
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
            // The first cash detail entry is required here as well.
            String payName = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getCashDetailList().get(0).getPayType());

            /**查询账号信息*/
            if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                operatorName = cateTableManager.getStaffAccountTable().findStaffAccountByAccount(actionMemberRecharge.getUserAccount()).getRealName();

                //Pad充值
                for (MixunServerWorker socketWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberRecharge.getUserAccount())) {
                        // Online recharge results are forwarded as action 3019 rather than 3002.
                        socketWorker.writeJsonData(new MixunSocketData().setAction(3019).setData(actionMemberRecharge));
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
                        // The same partial-parse behaviour applies: a bad base amount also skips
                        // the gift amount.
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


}
