package io.ixdenor.pc.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.drasatro.javafx.core.MXController;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.data.ActionUpdateDataFromServer;
import io.ixdenor.pc.cashdesk.model.data.SyncData;
import io.ixdenor.pc.cashdesk.model.data.SyncMemberRechargeData;
import io.ixdenor.pc.cashdesk.model.data.server.ActionMemberRecharge;
import io.ixdenor.pc.cashdesk.model.table.BookRecordData;
import io.ixdenor.pc.cashdesk.model.table.BookSettingData;
import io.ixdenor.pc.cashdesk.model.table.BookTableTypeData;
import io.ixdenor.pc.cashdesk.model.table.MarketDiscountData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;
import io.ixdenor.pc.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductPriceData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchCashboxData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.cashdesk.model.table.UploadFileData;
import io.ixdenor.pc.cashdesk.utils.AppUtilFileZip;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javafx.application.Platform;

public class ClientMessageReader4Internet extends MixunReadInject<MixunClientWorker> {

    CateDatabaseManager cateTableManager;

    CateSerializableManager cateSM;

    /**
     * 4029 同步请求过来的服务器控制数据
     *
     * @param fastSocketWorker
     * @param data
     */
    @MixunReadLogic(4029)
    public void syncSomethingData(final MixunClientWorker fastSocketWorker, final MixunSocketData<String> data) {
        // Each action string in the payload is later sent back to the server as a bare request
        // with that action code.
        SyncData<ActionUpdateDataFromServer> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ActionUpdateDataFromServer>>() {
        }, new Feature[0]);
        // The record is acknowledged before the follow-up requests are queued. Those requests are
        // sent later on the JavaFX thread, not inside this handler.
        end(fastSocketWorker, data, syncData.getRecordId());
        final List<ActionUpdateDataFromServer> dataList = syncData.getSyncList();

        if (dataList != null) {
            // The requests go out through the "server" client. They are queued only if its worker
            // exists and is running at this moment; otherwise the action list is dropped.
            MixunClientWorker worker_ = MixunSocketMain.getInstance().getClient("server").getWorker();
            if (worker_ != null && worker_.isRunning()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        for (ActionUpdateDataFromServer actionData : dataList) {
                            for (String st : actionData.getActionList()) {
                                // Each entry must be a decimal integer action code.
                                // Integer.parseInt throws NumberFormatException on anything else,
                                // and that stops the remaining requests in the task.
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
    @MixunReadLogic(4025)
    public void syncMember(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        // Only the record id is used here. The member list is parsed but not stored, so this
        // handler just acknowledges the record.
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
    @MixunReadLogic(4026)
    public void syncSubbranch(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchData> syncData = (SyncData<SubbranchData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchData>>() {
        }, new Feature[0]);
        // Like the other table syncs, each item is upserted by initOrUpdate. The current
        // controller is refreshed once after the whole batch. A null list skips both steps, but
        // the record is still acknowledged.
        List<SubbranchData> subbranchDataList = syncData.getSyncList();
        if (subbranchDataList != null) {
            for (SubbranchData syncDataTemp : subbranchDataList) {
                cateTableManager.getSubbranchTable().initOrUpdate(syncDataTemp);
            }
            // The serialized state is synced after the table is updated and before the view is
            // refreshed, so the refresh sees the new branch data.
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
    @MixunReadLogic(4027)
    public void syncSubbranchSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchSettingData> syncData = (SyncData<SubbranchSettingData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchSettingData>>() {
        }, new Feature[0]);
        List<SubbranchSettingData> subbranchSettingDatas = syncData.getSyncList();
        if (subbranchSettingDatas != null) {
            for (SubbranchSettingData syncDataTemp : subbranchSettingDatas) {
                SubbranchSettingData checkData = cateTableManager.getSubbranchSettingTable().findDataById(syncDataTemp.getId());
                if (checkData != null && !Objects.equals(checkData.getTeachingVideoUrl(), syncDataTemp.getTeachingVideoUrl())) {
                    // videoVersionCode is bumped only when a stored row exists and its teaching
                    // video URL differs from the incoming one. For example, stored version 3 with
                    // a changed URL is saved as 4. Objects.equals lets either URL be null. A row
                    // not yet stored keeps the version sent by the server.
                    syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
                }
                cateTableManager.getSubbranchSettingTable().initOrUpdate(syncDataTemp);
                // Every item becomes the current setting in turn, so with several items the last
                // one in the list wins.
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
    @MixunReadLogic(4028)
    public void uploadDB(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<UploadFileData> syncData = (SyncData<UploadFileData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {
        }, new Feature[0]);
        // The database folder and the upload folder are relative to the working directory.
        String databasePath = "db";
        File file = new File(databasePath);
        File zipFile = new File("upload/pc_database.zip");
        File dirFile = new File("upload/");
        // Nothing is zipped or uploaded when the db folder is missing, but the record is still
        // acknowledged.
        if (file.exists()) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            AppUtilFileZip.zipFile(zipFile, "", file);
            // Upload happens only if zipping actually produced the file.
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
    @MixunReadLogic(4030)
    public void syncSubbranchCashbox(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<SubbranchCashboxData> syncData = (SyncData<SubbranchCashboxData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchCashboxData>>() {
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
    @MixunReadLogic(4031)
    public void uploadPrintCache(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<UploadFileData> syncData = (SyncData<UploadFileData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {
        }, new Feature[0]);
        for (UploadFileData uploadFile : syncData.getSyncList()) {
            // The print cache is kept as one folder per printDate under data/cache/print, resolved
            // against the working directory.
            String printFilePath = String.format("data/cache/print/%s", uploadFile.getPrintDate());
            File file = new File(printFilePath);
            File zipFile = new File(String.format("upload/pc_print_cache_%s.zip", uploadFile.getPrintDate()));
            File dirFile = new File("upload/");
            // printDate comes from the message and goes straight into both paths. Zipping and
            // uploading only happen when the print folder exists, stays under data/cache/print,
            // and the zip lands under upload/. Items that fail any of these checks are skipped
            // silently, and the loop moves on.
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
     * Checks that target resolves to base itself or to a path below it. Both paths are made
     * canonical first, so "..", "." and symbolic links are resolved before the prefix test. If
     * either path cannot be resolved, the IOException is treated as "not inside", so the caller
     * skips that file.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator is appended so a sibling that only shares the prefix does not match.
            // With base /app/data/cache/print, the target /app/data/cache/print/20240101 matches,
            // but /app/data/cache/print2 does not.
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
    @MixunReadLogic(4032)
    public void syncLuckyDrawActivity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MarketLuckyDrawActivityData> syncData = (SyncData<MarketLuckyDrawActivityData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawActivityData>>() {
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
    @MixunReadLogic(4034)
    public void syncLuckydrawRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MarketLuckyDrawRecordData> syncData = (SyncData<MarketLuckyDrawRecordData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawRecordData>>() {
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
    @MixunReadLogic(4033)
    public void syncLuckDrawProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MarketLuckyDrawProductData> syncData = (SyncData<MarketLuckyDrawProductData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawProductData>>() {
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
    @MixunReadLogic(4035)
    public void syncSecondKillActivity(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MarketSecondKillActivityData> syncData = (SyncData<MarketSecondKillActivityData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillActivityData>>() {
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
    @MixunReadLogic(4036)
    public void syncSecondKillProduct(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MarketSecondKillProductData> syncData = (SyncData<MarketSecondKillProductData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillProductData>>() {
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
    @MixunReadLogic(4037)
    public void syncSecondKillRecord(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MarketSecondKillRecordData> syncData = (SyncData<MarketSecondKillRecordData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillRecordData>>() {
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
    @MixunReadLogic(4038)
    public void syncMemberLevel(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MemberLevelData> syncData = (SyncData<MemberLevelData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberLevelData>>() {
        }, new Feature[0]);
        List<MemberLevelData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberLevelData syncDataTemp : dataList) {
                cateTableManager.getMemberLevelTable().initOrUpdate(syncDataTemp);
            }
            // The member level refresh flag is set only while the member management controller
            // exists.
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
    @MixunReadLogic(4039)
    public void syncRechargeSetting(MixunClientWorker fastSocketWorker, MixunSocketData<String> data) {
        SyncData<MemberRechargeSettingData> syncData = (SyncData<MemberRechargeSettingData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberRechargeSettingData>>() {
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
    @MixunReadLogic(4040)
    public void syncMemberRechageRecord(MixunClientWorker worker, MixunSocketData<String> data) {
        // This message uses SyncMemberRechargeData, not SyncData. Each item carries the trade, its
        // cash details, the member info and the recharge setting.
        SyncMemberRechargeData<ActionMemberRecharge> syncData = (SyncMemberRechargeData<ActionMemberRecharge>) JSON.parseObject(data.getData(), new TypeReference<SyncMemberRechargeData<ActionMemberRecharge>>() {
        }, new Feature[0]);
        List<ActionMemberRecharge> syncList = syncData.getSyncList();
        if (syncList != null) {
            for (ActionMemberRecharge actionMemberRecharge : syncList) {
                if (actionMemberRecharge != null) {
                    OrderTradeData tradeData = actionMemberRecharge.getTradeData();
                    if (tradeData != null) {
                        // A trade already in the local order table is neither printed nor inserted
                        // again. This keeps a resent message from producing a second receipt or a
                        // duplicate row.
                        boolean exist = cateTableManager.getOrderTradeTable().isExit(tradeData.getId());
                        //如果数据库不存在就打印小票
                        if (!exist) {
                            //还要判断下errCode
                            if (actionMemberRecharge.getErrCode() == 0) {
                                String payName = "";
                                if (tradeData!=null){
                                    payName = cateTableManager.getPayModelTable().getPayName(tradeData.getPayTypeList());
                                }
                                // The receipt shows the member's update time as the recharge time
                                // and takes the pay name from the trade's pay type list.
                                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberRecharge.getMemberInfoData(), actionMemberRecharge.getMemberInfoData().getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payName,"","");
                                // The trade is tied to the current work record before it is saved
                                // and uploaded.
                                tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                                cateTableManager.getOrderTradeTable().initAndUploadData(tradeData);
                                // The cash detail rows are saved after their trade row.
                                for (OrderTradeDetailData orderTradeDetailData : actionMemberRecharge.getCashDetailList()) {
                                    cateTableManager.getOrderTradeDetailTable().initAndUploadData(orderTradeDetailData);
                                }
                                CateAppManager.getInstance().syncCurrentControl();
                            }
                        }
                        end(worker, data, syncData.getRecordId());
                    }
                }
            }
        }
    }

    /**
     * 4042 同步MarketDiscount
     *
     * @param worker
     * @param data
     */
    @MixunReadLogic(4042)
    public void syncMarketDiscount(MixunClientWorker worker, MixunSocketData<String> data) {
        SyncData<MarketDiscountData> syncData = (SyncData<MarketDiscountData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketDiscountData>>() {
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
    @MixunReadLogic(4043)
    public void syncProductPrice(MixunClientWorker worker, MixunSocketData<String> data) {
        SyncData<ProductPriceData> syncData = (SyncData<ProductPriceData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceData>>() {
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
    @MixunReadLogic(4044)
    public void syncBookTableType(MixunClientWorker worker, MixunSocketData<String> data) {
        SyncData<BookTableTypeData> syncData = (SyncData<BookTableTypeData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<BookTableTypeData>>() {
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
    @MixunReadLogic(4045)
    public void syncBookRecord(MixunClientWorker worker, MixunSocketData<String> data) {
        SyncData<BookRecordData> syncData = (SyncData<BookRecordData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<BookRecordData>>() {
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
    @MixunReadLogic(4046)
    public void syncBookSetting(MixunClientWorker worker, MixunSocketData<String> data) {
        SyncData<BookSettingData> syncData = (SyncData<BookSettingData>) JSON.parseObject(data.getData(), new TypeReference<SyncData<BookSettingData>>() {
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
}
