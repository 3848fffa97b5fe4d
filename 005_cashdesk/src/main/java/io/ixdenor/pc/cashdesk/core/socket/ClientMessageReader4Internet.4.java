package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.print.MXPrintManager;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;
import io.ixdenor.pc.cashdesk.controller.LoginController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.RepaymentController;
import io.ixdenor.pc.cashdesk.controller.setting.PrinterSettingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionCreateWxTrade;
import io.ixdenor.pc.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.cashdesk.model.data.SyncData;
import io.ixdenor.pc.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSettingData;
import io.ixdenor.pc.cashdesk.model.table.PrinterSwitchData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchTableData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

/**
 * Handles synced table data sent from the server, applies it to the local cash desk
 * database and acknowledges each sync record.
 */
public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {

    CateDatabaseManager cateTableManager;
    CateSerializableManager cateSM;

    /**
     * Returns an empty string unless every step resolves: the table is in the cached map, its
     * cached floor exists, the floor's device id is non-zero and that printer is stored. The floor
     * comes from the cached table, not from the passed-in record.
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
     * Nothing is applied locally; the payload is parsed only to acknowledge its record id.
     */
    @MixunReadLogic(4002)
    public void syncLockOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        ActionCreateWxTrade actionCreateWxTrade = JSONObject.parseObject(data.getData(), ActionCreateWxTrade.class);
        end(fastSocketWorker, data, actionCreateWxTrade.getRecordId());
    }

    @MixunReadLogic(4003)
    public void syncProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductData>>() {
        });
        for (ProductData syncDataTemp : syncData.getSyncList()) {
            ProductData checkData = cateTableManager.getProductTable().findDataById(syncDataTemp.getId());
            // A changed video URL bumps the local video version by one, for example from 3 to 4,
            // so the change can be detected. A new product keeps whatever version the server sent.
            if (checkData != null && !checkData.getProductVideoUrl().equals(syncDataTemp.getProductVideoUrl())) {
                syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
            }
            // The pad-show flag stays as stored locally; the server value is overwritten before
            // saving.
            if (checkData != null && checkData.getIsPadShow() != syncDataTemp.getIsPadShow()) {
                syncDataTemp.setIsPadShow(checkData.getIsPadShow());
            }
            cateTableManager.getProductTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        // The acknowledgement is sent only after the rows are applied; an exception before this
        // line leaves the record unacknowledged.
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4008)
    public void syncCategory(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductCategoryData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductCategoryData>>() {
        });
        for (ProductCategoryData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getProductCategoryTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4009)
    public void syncProductMake(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductMakeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductMakeData>>() {
        });
        for (ProductMakeData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getProductMakeTable().initOrUpdate(syncDataTemp);
        }
        // Unlike the other handlers, this one does not refresh the current screen.
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4011)
    public void syncProductMethod(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<ProductMethodData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductMethodData>>() {
        });
        for (ProductMethodData syncDataTemp : syncData.getSyncList()) {
            // Entries with no choose list are skipped entirely: they are neither stored nor
            // deleted.
            if (syncDataTemp.getChooseList() != null) {
                cateTableManager.getProductMethodTable().initOrUpdate(syncDataTemp);
            }
        }
        // The in-memory method cache is rebuilt only after all rows are written, so it reflects
        // the whole batch.
        cateSM.createProductMethodDatas();
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4012)
    public void syncPrintDevice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PrinterDeviceData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PrinterDeviceData>>() {
        });
        for (PrinterDeviceData syncDataTemp : syncData.getSyncList()) {
            // The record is written first and then deleted if flagged, so a deleted device ends up
            // removed even if it was never stored.
            cateTableManager.getPrinterDeviceTable().initOrUpdate(syncDataTemp);
            if (syncDataTemp.getIsDelete() == MixunTableData.TRUE) {
                cateTableManager.getPrinterDeviceTable().deleteData(syncDataTemp);
            }
        }
        // The print manager is restarted once with every remaining device IP, after all inserts
        // and deletes are applied.
        MXPrintManager.restart(cateTableManager.getPrinterDeviceTable().getAllDeviceIp());
        PrinterSettingController controller = MXController.getController(PrinterSettingController.class);
        if (controller != null) {
            controller.setNeedCheckPrinter(true);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4014)
    public void syncPrintSwitch(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PrinterSwitchData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PrinterSwitchData>>() {
        });
        for (PrinterSwitchData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getPrinterSwitchTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4015)
    public void syncPrintSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<PrinterSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<PrinterSettingData>>() {
        });
        for (PrinterSettingData syncDataTemp : syncData.getSyncList()) {
            // Each setting goes through initOrUpdateAll rather than initOrUpdate.
            cateTableManager.getPrinterSettingTable().initOrUpdateAll(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4016)
    public void syncTable(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchTableData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchTableData>>() {
        });
        for (SubbranchTableData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getSubbranchTableTable().initOrUpdate(syncDataTemp);
        }
        // The cached table map is rebuilt after the writes; checkPrintIp reads this map.
        cateSM.createSubbranchTableDatas();
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4017)
    public void syncFloor(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchFloorData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchFloorData>>() {
        });
        for (SubbranchFloorData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getSubbranchFloorTable().initOrUpdate(syncDataTemp);
        }
        // The floor map is rebuilt after the writes; checkPrintIp resolves floors through it.
        cateSM.createSubbranchFloorDatas();
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4018)
    public void syncReason(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<DictReasonData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<DictReasonData>>() {
        });
        for (DictReasonData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getDictReasonTable().initOrUpdate(syncDataTemp);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4019)
    public void syncAccount(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<StaffAccountData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<StaffAccountData>>() {
        });
        StaffAccountData curStaffAccount = cateSM.getCurStaffAccountData();
        for (StaffAccountData syncDataTemp : syncData.getSyncList()) {
            cateTableManager.getStaffAccountTable().initOrUpdate(syncDataTemp);
            // The current user is captured once before the loop and matched by account name, so a
            // later record in the same batch is still compared against the user who was logged in
            // when the batch arrived.
            if (curStaffAccount != null && syncDataTemp.getAccount().equals(curStaffAccount.getAccount())) {
                if (syncDataTemp.getIsDelete() == MixunTableData.TRUE) {
                    ArrayList<StaffAccountData> accountlist = cateTableManager.getStaffAccountTable().getAllDataListNotDelete();
                    // If no undeleted account remains, the deleted user stays logged in and no
                    // dialog is shown; the record is still stored and acknowledged.
                    if (accountlist.size() > 0) {
                        StaffAccountData firstData = cateTableManager.getStaffAccountTable().getAllDataListNotDelete().get(0);
                        // force the replacement account off any connected client where it is logged in
                        for (MixunServerWorker clientWorker : MixunSocketMain.getInstance().getServer("server").getAllClients()) {
                            // Any running client whose level is above zero and whose key equals
                            // the replacement account is sent an action 4 logout message, then set
                            // back to level 0 with its base key.
                            if (clientWorker.getLevel() > 0 && clientWorker.isRunning() && clientWorker.getUniqueKey().equals(firstData.getAccount())) {
                                ActionMessageLogin aml = new ActionMessageLogin();
                                aml.setUsername(firstData.getAccount());
                                aml.setLogined(false);
                                aml.setMessage("您的账号在收银系统登录，您已经被强制下线！");
                                clientWorker.writeJsonData(new MixunSocketData().setData(aml).setAction(4));
                                clientWorker.setLevel(0);
                                clientWorker.setUniqueKey(clientWorker.getBaseKey());
                            }
                        }
                        // The dialog must run on the JavaFX thread. The switch to the replacement
                        // account happens only when the user confirms, not when the record is
                        // processed.
                        Platform.runLater(() -> {
                            CateDialogHelper.showErrorDialog(String.format("当前登录用户在后台管理系统已经被删除，收銀系统登录用户自动切换为【%s】！", firstData.getRealName()), new AppDialogCallback() {
                                @Override
                                public void onPositive() {
                                    super.onPositive();
                                    // The old account is read again at confirmation time, so its
                                    // time card is moved from whoever is current then.
                                    StaffAccountData oldData = cateSM.getCurStaffAccountData();
                                    cateSM.setCurStaffAccountData(firstData);
                                    cateTableManager.getStaffTimeCardTable().changeStaffTimeCard(oldData.getId());
                                    if (MXAppManager.getRootController() instanceof LoginController) {
                                        MXAppManager.getRootController().onShow();
                                    }
                                    PermissionVerificationController controller = MXController.getController(PermissionVerificationController.class);
                                    if (controller != null && controller.isShowing()) {
                                        controller.initStaffData();
                                    }
                                }
                            });
                        });
                    }
                    // A deleted account never reaches the password check or the plain refresh
                    // below.
                    continue;
                }
                // On a password change the current user is cleared only after the dialog is
                // confirmed; until then the old data stays in place.
                if (!curStaffAccount.getPwd().equals(syncDataTemp.getPwd())) {
                    Platform.runLater(() -> {
                        CateDialogHelper.showErrorDialog("当前用户密码已经发生改变，请重新登陆！", new AppDialogCallback() {
                            @Override
                            public void onPositive() {
                                cateSM.setCurStaffAccountData(null);
                                if (MXAppManager.getRootController() instanceof LoginController) {
                                    MXAppManager.getRootController().onShow();
                                }
                            }
                        });
                    });
                    continue;
                }
                // Otherwise the logged-in user is replaced with the fresh server copy, so later
                // reads see updated fields.
                cateSM.setCurStaffAccountData(syncDataTemp);
            }
        }
        // Runs once after the whole batch, so every running client gets the final login account
        // list as action 2230, not one list per record.
        MixunServerController server = MixunSocketMain.getInstance().getServer("server");
        if (server != null) {
            for (MixunServerWorker mixunServerWorker : server.getAllClients()) {
                if (mixunServerWorker != null && mixunServerWorker.isRunning()) {
                    mixunServerWorker.writeJsonData(new MixunSocketData()
                            .setData(cateTableManager.getStaffAccountTable().getAllClientLoginAccount())
                            .setAction(2230));
                }
            }
        }

        // UI refresh is queued on the JavaFX thread and may run before or after a dialog queued
        // above is confirmed.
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

    @MixunReadLogic(4020)
    public void syncOrderRefund(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<OrderRefundData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<OrderRefundData>>() {
        });
        List<OrderRefundData> orderRefundDatas = syncData.getSyncList();
        // A null list writes nothing, but the record is still acknowledged.
        if (orderRefundDatas != null) {
            cateTableManager.getOrderRefundTable().updateNotUpload(orderRefundDatas);
        }
        CateAppManager.getInstance().syncCurrentControl();
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4021)
    public void syncNotice(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<AppNoticeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<AppNoticeData>>() {
        });
        List<AppNoticeData> noticeDataList = syncData.getSyncList();
        // The screen refreshes only when a list arrived; the acknowledgement is sent either way.
        if (noticeDataList != null) {
            cateTableManager.getAppNoticeTable().initDataList(noticeDataList);
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @MixunReadLogic(4022)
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

    @MixunReadLogic(4023)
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

    @MixunReadLogic(4024)
    public void syncQueueOrder(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<QueueOrderData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<QueueOrderData>>() {
        });
        List<QueueOrderData> queueTableDataList = syncData.getSyncList();
        if (queueTableDataList != null) {
            for (QueueOrderData syncDataTemp : queueTableDataList) {
                // An id of 0, or an id not yet stored locally, counts as a new queue order. Only
                // new ones are numbered, printed and uploaded; existing ones are updated in place.
                if (syncDataTemp.getId() == 0 || !cateTableManager.getQueueOrderTable().isExit(syncDataTemp.getId())) {
                    // new queue order: number it after today's orders with the same prefix and print it
                    int orderCountToday = cateTableManager.getQueueOrderTable().findOrderCountToday(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"), String.valueOf(syncDataTemp.getCodePrefix()));
                    orderCountToday += 1;
                    // The code is set before setCallNumber and the print so both use the new
                    // number.
                    syncDataTemp.setCode(orderCountToday);
                    syncDataTemp.setCallNumber();
                    CateAppManager.getInstance().getCatePrinterManager().startQueue(syncDataTemp, "");
                    // The update time is set 5000 ms ahead and then formatted to whole seconds. An
                    // order created at 12:00:00.800 gets 12:00:05.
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
}
