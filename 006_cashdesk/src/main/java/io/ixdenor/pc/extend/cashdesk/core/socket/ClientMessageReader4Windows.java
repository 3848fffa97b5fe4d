/*
 * Runs the cash desk's start-up and login data sync over the socket as a chain of requests. Each
 * handler is annotated with an action code: it parses that reply's JSON payload, stores the result
 * in the CateSerializableManager singleton, and writes the request for the next code on the same
 * worker. The chain goes from branch 1001, settings 1003 and 24016, and staff 1006 to login 3 or
 * card login 9. It then loads floors, reasons, tables, categories, products, menu data, members,
 * the staff account, queues, orders, trades, refunds, printers and templates, and ends by
 * requesting 2036. Later steps read maps filled by earlier ones, so the request order must be
 * kept. Tables, products and orders come in pages that are merged into shared maps until the
 * reply's more flag is false.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXStateManager;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;

import io.ixdenor.pc.extend.cashdesk.controller.LoginController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainLockScreenController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetPrintTemplate;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetQueueOrder;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetRecheckoutTradeData;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionMessageLogin;
import io.ixdenor.pc.extend.cashdesk.model.data.GetProductData;
import io.ixdenor.pc.extend.cashdesk.model.data.GetTableData;
import io.ixdenor.pc.extend.cashdesk.model.data.LoadOrderData;
import io.ixdenor.pc.extend.cashdesk.model.data.LoadOrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.extend.cashdesk.model.table.BuyerAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.CouponData;
import io.ixdenor.pc.extend.cashdesk.model.table.DictReasonData;
import io.ixdenor.pc.extend.cashdesk.model.table.EatSubbranchCashRegisterSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.ExtentionPrintSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberLevelData;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberRechargeSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.NotifyData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderRefundData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;
import io.ixdenor.pc.extend.cashdesk.model.table.PrinterDeviceData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMakeData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueTableData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchFloorData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchSettingData;
import io.ixdenor.pc.extend.cashdesk.model.table.SubbranchTableData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;

/**
 * 读取服务端数据
 *
 * Receives socket messages on the Windows cash desk client. Each handler parses the
 * incoming JSON, stores the result in the shared state, and replies with the next action code.
 */

public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {

    //收到无效的 Socket 链接
    public static final int ACTION_SOCKET_END = -1;
    //心跳返回
    public static final int ACTION_HEART_SERVER2CLIENT = 1;
    //心跳返回
    public static final int ACTION_HEART_CLIENT2SERVER = 2;
    //登录验证开始
    public static final int ACTION_MESSAGE_LOGIN = 3;
    //退出验证开始
    public static final int ACTION_MESSAGE_LOGOUT = 4;
    //下载文件验证开始
    public static final int ACTION_FILE_LOGIN = 5;
    //下载文件验证开始
    public static final int ACTION_FILE_LOGOUT = 6;
    //下载文件从服务端到用户端
    public static final int ACTION_FILE_FROM_SERVER = 7;
    //下载文件从用户端到服务端
    public static final int ACTION_FILE_FROM_CLIENT = 8;

    /**
     * Each construction sets this field and getInstance returns it. It therefore holds the most
     * recently built reader and is null until one exists.
     */
    private static ClientMessageReader4Windows instance = null;

    /**
     * Cached once in the constructor. cApp supplies dialogs, navigation and the restaurant
     * worker's list-to-map converters; cateSM is the shared store that every handler writes into
     * and later handlers read back.
     */
    private CateAppManager cApp;
    private CateSerializableManager cateSM;

    /**
     * Publishes this object as the static instance, then caches the two manager singletons the
     * handlers use.
     */
    public ClientMessageReader4Windows() {
        instance = this;
        cApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
    }

    public static ClientMessageReader4Windows getInstance() {
        return instance;
    }

    /**
     * Both overrides only call the base implementation, so string and JSON handling behave exactly
     * as in MixunReadInject.
     */
    @Override
    public void doWithString(MixunClientWorker worker, String str) {
        super.doWithString(worker, str);
    }

    @Override
    protected void doWithJson(MixunClientWorker worker, MixunSocketData<String> json) {
        super.doWithJson(worker, json);
    }

    /**
     * First link of the chain. Stores the branch record, persists its id under cur_subbranch_key
     * in the user XML config, then asks for the branch settings with 1003.
     */
    @MixunReadLogic(1001)
    public void getSubbranch(MixunClientWorker worker, MixunSocketData<String> json) {
        SubbranchData subbranchData = JSONObject.parseObject(json.getData(), SubbranchData.class);
        cateSM.setSubbranchData(subbranchData);

        // The id is written as its decimal string, for example id 42 is stored as "42". saveConfig
        // follows setValue so the value is saved before the next request goes out.
        CateXmlConfig.getUserConfig().setValue("cur_subbranch_key", String.valueOf(subbranchData.getId()));
        CateXmlConfig.getUserConfig().saveConfig();

        worker.writeJsonData(new MixunSocketData().setAction(1003));
    }

    /**
     * The branch settings stored here are read later: getStaffAccount checks getIsMultiShift and
     * getOrderTradeData checks getOnlineMethod. Then 24016 asks for cash register settings.
     */
    @MixunReadLogic(1003)
    public void getSubbranchSetting(MixunClientWorker worker, MixunSocketData<String> json) {
        SubbranchSettingData subbranchSettingData = JSONObject.parseObject(json.getData(), SubbranchSettingData.class);
        cateSM.setSubbranchSettingData(subbranchSettingData);

        worker.writeJsonData(new MixunSocketData().setAction(24016));
    }

    /**
     * The reply is a JSON array. TypeReference keeps the generic element type so fastjson builds
     * EatSubbranchCashRegisterSettingData objects rather than plain JSON objects.
     */
    @MixunReadLogic(24016)
    public void getEatSubbranchCashRegisterSetting(MixunClientWorker worker, MixunSocketData<String> json) {
        ArrayList<EatSubbranchCashRegisterSettingData> subbranchCashRegisterSettingArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<EatSubbranchCashRegisterSettingData>>() {
        });

        // The restaurant worker turns the list into a Long-keyed map; almost every handler below
        // uses the same converter. The staff list is requested next with 1006.
        HashMap<Long, EatSubbranchCashRegisterSettingData> subbranchCashRegisterSettingHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap
                (subbranchCashRegisterSettingArrayList);

        cateSM.setEatSubbranchCashRegisterSettingHashMap(subbranchCashRegisterSettingHashMap);

        worker.writeJsonData(new MixunSocketData().setAction(1006));
    }

    /**
     * Last step before login. Staff are keyed by account name, and if two entries share an
     * account, HashMap.put keeps the later one. The pending message dialog is closed, then the
     * flow splits on the reconnect flag.
     */
    @MixunReadLogic(1006)
    public void getAllStaff(MixunClientWorker worker, MixunSocketData<String> json) {

        ArrayList<StaffAccountData> staffAccountDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<StaffAccountData>>() {
        });

        HashMap<String, StaffAccountData> staffAccountDataHashMap = new HashMap<>();

        for (StaffAccountData staffAccountData :
                staffAccountDataArrayList) {
            staffAccountDataHashMap.put(staffAccountData.getAccount(), staffAccountData);
        }

        cateSM.setAllStaffAccountHashMap(staffAccountDataHashMap);

        cApp.closeMessageDialog();

        // After a dropped connection the client logs in again on its own. The flag is cleared
        // first so the next 1006 reply shows the login screen instead. A sync dialog is shown, and
        // the stored login is resent as action 3 with its logined flag reset to false. If no login
        // was stored, nothing is sent.
        if (cateSM.isReconnect()) {
            cateSM.setReconnect(false);
            cApp.showMessageDialog("正在同步数据");
            ActionMessageLogin reconnectLogin = cateSM.getActionMessageLogin();
            if (reconnectLogin != null) {
                reconnectLogin.setLogined(false);
                worker.writeJsonData(new MixunSocketData().setAction(ACTION_MESSAGE_LOGIN).setData(reconnectLogin));
            }

        } else {
            // A normal start shows the login screen. Scene changes must run on the JavaFX
            // application thread, so they are posted with Platform.runLater.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The main window gets the login pane. The second display is switched to its
                    // main pane only when a scene manager named dual_panel_state is registered.
                    cApp.initRootPaneByFxmlName(LoginController.PANE_NAME);

                    //双面板
                    if (MXStateManager.findSceneManager("dual_panel_state") != null) {
                        MXStateManager.findSceneManager("dual_panel_state")
                                .getCurrentRootManager().initRootPaneByFxmlName("dual_panel/dual_main_pane");
                    }

                }
            });
        }


    }

    /**
     * Handles the reply to a login request, including the reconnect resend above. The result is
     * stored first because getStaffAccount reads its onlyChangeAccount flag later.
     */
    @MixunReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(MixunClientWorker worker, MixunSocketData<String> json) {

        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(json.getData(), ActionMessageLogin.class);
        cateSM.setActionMessageLogin(actionMessageLogin);

        // A plain account switch jumps straight to 2026 for the staff account, skipping the whole
        // data reload. A full login shows the sync dialog and starts the data chain at 2002 with
        // floors.
        if (actionMessageLogin.isLogined()) {
            if (actionMessageLogin.isOnlyChangeAccount()) {
                worker.writeJsonData(new MixunSocketData().setAction(2026));
            } else {
                cApp.closeMessageDialog();
                cApp.showMessageDialog("正在同步数据");
                worker.writeJsonData(new MixunSocketData().setAction(2002));
            }
        } else {
            // On failure the dialog is closed and the server's message is shown as a toast with
            // argument 3; no further request is sent, so the chain stops here.
            cApp.closeMessageDialog();
            cApp.showToastDialogInRunnable(actionMessageLogin.getMessage(), 3);
        }
    }

    /**
     * 2122  退出收银系统
     */
    @MixunReadLogic(2122)
    public void exitSystem(MixunClientWorker worker, MixunSocketData<String> json) {
        // 2122 is acted on only when the payload reports not logged in; any other payload is
        // ignored. The toast argument 5 and the 5000 ms timer delay match the five seconds in the
        // message.
        ActionMessageLogin actionMessageExit = JSONObject.parseObject(json.getData(), ActionMessageLogin.class);

        if (!actionMessageExit.isLogined()) {
            cApp.showToastDialogInRunnable("主收银系统已经交班或关闭系统,当前收银系统将在 5 秒后关闭！", 5);

            final Timer timer = new Timer();

            TimerTask task = new TimerTask() {

                @Override
                public void run() {

                    // Runs on the Timer's own thread, not the JavaFX thread. cancel afterwards
                    // ends that thread, which new Timer() creates as non-daemon.
                    cApp.exit();

                    timer.cancel();
                }
            };

            timer.schedule(task, 5000);
        }
    }

    @MixunReadLogic(9)
    public void cardLogin(MixunClientWorker worker, MixunSocketData<String> json) {

        // Card login reply on action 9. It works like login() without the account-switch branch:
        // success starts the full sync at 2002 and failure toasts with argument 1. The result is
        // stored here too, because getStaffAccount reads it later.
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(json.getData(), ActionMessageLogin.class);
        cateSM.setActionMessageLogin(actionMessageLogin);

        if (actionMessageLogin.isLogined()) {
            cApp.closeMessageDialog();
            cApp.showMessageDialog("正在同步数据");
            worker.writeJsonData(new MixunSocketData().setAction(2002));
        } else {

            cApp.closeMessageDialog();
            cApp.showToastDialogInRunnable(actionMessageLogin.getMessage(), 1);


        }
    }


    /**
     * Floors must load before tables, because getTable attaches each table to its floor from the
     * map stored here. Reasons are requested next with 2001.
     */
    @MixunReadLogic(2002)
    public void getFloor(MixunClientWorker worker, MixunSocketData<String> json) {
        ArrayList<SubbranchFloorData> floorDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<SubbranchFloorData>>() {
        });
        HashMap<Long, SubbranchFloorData> subbranchFloorHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(floorDataArrayList);

        cateSM.setSubbranchFloorDataMap(subbranchFloorHashMap);

        // The shared floor list is cleared and refilled in place, so any holder of that list sees
        // the new floors. Its order follows HashMap iteration, not the server's order.
        cateSM.getFloorDataArrayList().clear();
        cateSM.getFloorDataArrayList().addAll(subbranchFloorHashMap.values());

        worker.writeJsonData(new MixunSocketData().setAction(2001));

    }

    /**
     * Stores the reason dictionary by id, then starts table paging.
     */
    @MixunReadLogic(2001)
    public void getReason(MixunClientWorker worker, MixunSocketData<String> json) {
        ArrayList<DictReasonData> reasonDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<DictReasonData>>() {
        });

        HashMap<Long, DictReasonData> longDictReasonDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(reasonDataArrayList);

        cateSM.setDictReasonDataHashList(longDictReasonDataHashMap);

        // A fresh GetTableData carries no paging state. getTable reads the flags the server fills
        // in and sends the same object back for each further page.
        GetTableData getTableData = new GetTableData();

        worker.writeJsonData(new MixunSocketData().setAction(2003).setData(getTableData));

    }

    /**
     * One page of tables with the detail rows of their orders. The page is merged into the shared
     * table map, and 2003 repeats until isMore is false.
     */
    @MixunReadLogic(2003)
    public void getTable(MixunClientWorker worker, MixunSocketData<String> json) {
        GetTableData getTableData = JSONObject.parseObject(json.getData(), GetTableData.class);

        HashMap<Long, SubbranchFloorData> floorDataHashMap = cateSM.getSubbranchFloorDataMap();

        // Detail rows are grouped by order id. For example, rows for orders 7, 7 and 9 become {7:
        // [r1, r2], 9: [r3]}, which are later looked up through each table's order id.
        HashMap<Long, ArrayList<OrderDetailData>> orderLongArrayListHashMap = new HashMap<>();

        //分布返回,处理一下orderDetailData
        for (OrderDetailData detailData : getTableData.getOrderDetailDataArrayList()) {

            if (orderLongArrayListHashMap.containsKey(detailData.getOrderId())) {
                orderLongArrayListHashMap.get(detailData.getOrderId()).add(detailData);
            } else {
                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                orderDetailDatas.add(detailData);
                orderLongArrayListHashMap.put(detailData.getOrderId(), orderDetailDatas);
            }
        }

        HashMap<Long, SubbranchTableData> realSubbranchTableDataHashMap = null;
        // Only the first page replaces the table map; later pages add to whatever earlier pages
        // put there.
        if (getTableData.isFistData()) {
            cateSM.setSubbranchTableMap(new HashMap<Long, SubbranchTableData>());

        }
        realSubbranchTableDataHashMap = cateSM.getSubbranchTableMap();

        HashMap<Long, SubbranchTableData> subbranchTableDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(getTableData.getSubbranchTableDataArrayList());

        // Each table goes into the cumulative map by id. It is added to its floor only when that
        // floor id is known, so a table with an unknown floor stays in the map alone.
        for (SubbranchTableData tableData : subbranchTableDataHashMap.values()) {
            realSubbranchTableDataHashMap.put(tableData.getId(), tableData);
            if (floorDataHashMap.containsKey(tableData.getFloorId())) {
                floorDataHashMap.get(tableData.getFloorId()).addTable(tableData);
            }

            OrderInfoData tmpOrderInfoData = tableData.getOrderInfoData();
            // An order that has no rows in this page keeps whatever details it already had. Orders
            // and rows must therefore arrive in the same page to be joined.
            if (tmpOrderInfoData != null && orderLongArrayListHashMap.get(tmpOrderInfoData.getId()) != null) {
                tmpOrderInfoData.setOrderDetailDatas(orderLongArrayListHashMap.get(tmpOrderInfoData.getId()));
            }
        }


        // Another page follows. The two payload lists are nulled so only the paging state goes
        // back with the next 2003 request, not the tables just received.
        if (getTableData.isMore()) {

            getTableData.setSubbranchTableDataArrayList(null);
            getTableData.setOrderDetailDataArrayList(null);

            worker.writeJsonData(new MixunSocketData().setAction(2003).setData(getTableData));


        } else {

            // After the last page, the share and combine data are built from the complete table
            // map, and categories are requested with 2006.
            cateSM.createSubbranchTableShareDatas();
            cateSM.createSubbranchTableCombineDatas();
            worker.writeJsonData(new MixunSocketData().setAction(2006));
        }

    }

    /**
     * Builds the category tree. A parentId of 0 marks a top-level category; any other category is
     * linked both ways to its parent.
     */
    @MixunReadLogic(2006)
    public void getCategory(MixunClientWorker worker, MixunSocketData<String> json) {
        ArrayList<ProductCategoryData> categoryDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<ProductCategoryData>>() {
        });

        HashMap<Long, ProductCategoryData> productCategoryDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(categoryDataArrayList);

        for (ProductCategoryData productCategoryData : productCategoryDataHashMap.values()) {
            if (productCategoryData.getParentId() != 0) {
                // If the parent id is not in this reply, the child is left without a parent link
                // but is still stored in the map.
                ProductCategoryData groupCategoryData = productCategoryDataHashMap.get(productCategoryData.getParentId());
                if (groupCategoryData != null) {
                    productCategoryData.setParentCategory(groupCategoryData);
                    groupCategoryData.getCategoryDatas().add(productCategoryData);
                }
            }
        }

        cateSM.setCategoryDataMap(productCategoryDataHashMap);
        cateSM.setCategoryDataArrayList(productCategoryDataHashMap);


        // An empty GetProductData opens product loading with 2005; getProduct accepts either reply
        // shape.
        GetProductData getProductData = new GetProductData();
        worker.writeJsonData(new MixunSocketData().setAction(2005).setData(getProductData));
    }

    /**
     * Products arrive in one of two shapes: a bare JSON array, or a GetProductData page object.
     * Either way each product is linked to its category through the map stored by getCategory, so
     * categories must load first. Products with an unknown category id stay unlinked.
     */
    @MixunReadLogic(2005)
    public void getProduct(MixunClientWorker worker, MixunSocketData<String> json) {

        // A leading '[' means the bare array. It replaces the product map in one step, runs
        // createProductMap and moves straight to 2004 with no paging.
        if (json.getData().startsWith("[")) {

            ArrayList<ProductData> productDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<ProductData>>() {
            });
            HashMap<Long, ProductData> productDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productDataArrayList);

            HashMap<Long, ProductCategoryData> categoryDataMap = cateSM.getCategoryDataMap();

            for (ProductData productData : productDataHashMap.values()) {

                ProductCategoryData parentCategoryData = categoryDataMap.get(productData.getCategoryId());
                if (parentCategoryData != null) {
                    parentCategoryData.getProductDatas().add(productData);
                    productData.setCategoryData(parentCategoryData);
                }
            }

            cateSM.setProductDataHashMap(productDataHashMap);

            cateSM.createProductMap();

            worker.writeJsonData(new MixunSocketData().setAction(2004));
        } else {

            // Paged form. The first page replaces the product map and every page is merged in with
            // putAll, so a product id seen twice keeps the later copy.
            GetProductData getProductData = JSONObject.parseObject(json.getData(), GetProductData.class);

            if (getProductData.isFistData()) {
                cateSM.setProductDataHashMap(new HashMap<Long, ProductData>());
            }

            HashMap<Long, ProductData> newProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(getProductData.getProductDataArrayList());

            cateSM.getProductDataHashMap().putAll(newProductDataHashMap);

            HashMap<Long, ProductCategoryData> categoryDataMap = cateSM.getCategoryDataMap();

            for (ProductData productData : newProductDataHashMap.values()) {
                ProductCategoryData parentCategoryData = categoryDataMap.get(productData.getCategoryId());
                if (parentCategoryData != null) {
                    parentCategoryData.getProductDatas().add(productData);
                    productData.setCategoryData(parentCategoryData);
                }
            }

            // As in getTable, the product list is nulled before the state object goes back as the
            // next 2005 request. createProductMap runs only after the last page, once every
            // product is present.
            if (getProductData.isMore()) {

                getProductData.setProductDataArrayList(null);
                worker.writeJsonData(new MixunSocketData().setAction(2005).setData(getProductData));
            } else {

                cateSM.createProductMap();
                worker.writeJsonData(new MixunSocketData().setAction(2004));
            }
        }
    }

    @MixunReadLogic(2004)
    public void getProductMethod(MixunClientWorker worker, MixunSocketData<String> json) {
        ArrayList<ProductMethodData> productMethodDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<ProductMethodData>>() {
        });

        // Product methods are stored by key, and createProductMethodDatas derives the manager's
        // method data from that map. Makes are requested next with 2008.
        cateSM.setProductMethodDataMap(cApp.getRestaurantWorker().changeArrayList2HashMap(productMethodDataArrayList));
        cateSM.createProductMethodDatas();

        worker.writeJsonData(new MixunSocketData().setAction(2008));
    }

    @MixunReadLogic(2008)
    public void getProductMake(MixunClientWorker worker, MixunSocketData<String> json) {
        ArrayList<ProductMakeData> productMakeDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<ProductMakeData>>() {
        });

        HashMap<Long, ProductMakeData> productMakeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productMakeDataArrayList);
        // Only the map's values are handed to the store, so makes are kept as a collection rather
        // than by key. 24028 then asks for coupons.
        cateSM.setProductMakeDataList(productMakeDataHashMap.values());

        worker.writeJsonData(new MixunSocketData().setAction(24028));
    }

    @MixunReadLogic(24028)
    public void getCoupons(MixunClientWorker worker, MixunSocketData<String> json) {

        ArrayList<CouponData> couponDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<CouponData>>() {
        });

        HashMap<Long, CouponData> couponDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(couponDataArrayList);
        // The coupon map replaces the previous one, and 24029 asks for extension print settings.
        cateSM.setCouponDataMap(couponDataHashMap);

        worker.writeJsonData(new MixunSocketData().setAction(24029));
    }


    @MixunReadLogic(24029)
    public void getExtentionPrintSetting(MixunClientWorker worker, MixunSocketData<String> json) {

        ArrayList<ExtentionPrintSettingData> extentionPrintSettingDatas = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<ExtentionPrintSettingData>>
                () {
        });

        HashMap<Long, ExtentionPrintSettingData> exHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(extentionPrintSettingDatas);

        // Extension print settings are stored by key; buyers follow with 2007.
        cateSM.setExtentionPrintSettingMap(exHashMap);

        worker.writeJsonData(new MixunSocketData().setAction(2007));
    }

    @MixunReadLogic(2007)
    public void getBuyer(MixunClientWorker worker, MixunSocketData<String> json) {

        ArrayList<BuyerAccountData> buyerAccountDataArrayList = JSONObject.parseObject(json.getData(), new TypeReference<ArrayList<BuyerAccountData>>() {
        });

        HashMap<Long, BuyerAccountData> longBuyerAccountDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(buyerAccountDataArrayList);

        // Buyer accounts are stored by key; pay models follow with 2016.
        cateSM.setBuyerAccountDataHashMap(longBuyerAccountDataHashMap);

        worker.writeJsonData(new MixunSocketData().setAction(2016));

    }

    @MixunReadLogic(2016)
    public void getPayModel(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<PayModelData> payModelDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<PayModelData>>() {
        });
        HashMap<Long, PayModelData> longPayModelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(payModelDataArrayList);
        // Pay models are stored by key; member levels follow with 23001.
        cateSM.setPayModelDataHashMap(longPayModelDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(23001));
    }

    @MixunReadLogic(23001)
    public void getMemberLevel(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MemberLevelData> memberLevelDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MemberLevelData>>() {
        });
        HashMap<Long, MemberLevelData> longMemberLevelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberLevelDataArrayList);
        // Member levels are stored by key; recharge settings follow with 23003.
        cateSM.setMemberLevelDataHashMap(longMemberLevelDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(23003));
    }

    @MixunReadLogic(23003)
    public void getMemberRechargeSetting(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MemberRechargeSettingData> memberRechargeSettingDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MemberRechargeSettingData>>() {
        });
        HashMap<Long, MemberRechargeSettingData> longMemberRechargeSettingDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberRechargeSettingDataArrayList);
        cateSM.setMemberRechargeSettingDataHashMap(longMemberRechargeSettingDataHashMap);
        // If the member management controller exists, its recharge options are reloaded on the
        // JavaFX thread, so a sync also refreshes that screen. The 2011 request is written at
        // once, without waiting for the UI task.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (MXController.getController(MainMemberManageController.class) != null) {
                    ((MainMemberManageController) MXController.getController(MainMemberManageController.class)).initRechargeSetting();
                }
            }
        });
        worker.writeJsonData(new MixunSocketData().setAction(2011));
    }

    @MixunReadLogic(2011)
    public void getNotify(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<NotifyData> notifyDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<NotifyData>>() {
        });
        HashMap<Long, NotifyData> longNotifyDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(notifyDataArrayList);
        // Notifications are stored by key; the current staff account follows with 2026.
        cateSM.setNotifyDataHashMap(longNotifyDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(2026));
    }

    /**
     * Reached in two ways: at the end of the full sync through 2011, and directly from login() on
     * an account switch. It reads the login stored by login() or cardLogin(), so one of them must
     * have run first.
     */
    @MixunReadLogic(2026)
    public void getStaffAccount(MixunClientWorker worker, MixunSocketData<String> socketData) {
        StaffAccountData staffAccountData = JSONObject.parseObject(socketData.getData(), StaffAccountData.class);
        cateSM.setStaffAccount(staffAccountData);
        if (cateSM.getActionMessageLogin().isOnlyChangeAccount()) {//仅仅是切换账号
            // On an account switch with multi-shift enabled (getIsMultiShift equal to
            // MixunTableData.TRUE), the shift step 1005 is requested. Otherwise the lock screen is
            // unlocked on the JavaFX thread and no further request is sent.
            if (cateSM.getSubbranchSettingData().getIsMultiShift() == MixunTableData.TRUE) {//启用交接班模式
                worker.writeJsonData(new MixunSocketData().setAction(1005));
            } else {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        cApp.closeMessageDialog();
                        ((MainLockScreenController) MXController.getController(MainLockScreenController.class)).doUnLock();
                    }
                });
            }
        } else {
            // A full login continues with notices on 2027.
            worker.writeJsonData(new MixunSocketData().setAction(2027));
        }
    }

    @MixunReadLogic(2027)
    public void getNotice(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<AppNoticeData> noticeDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<AppNoticeData>>() {
        });
        HashMap<Long, AppNoticeData> longNoticeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(noticeDataArrayList);
        // Notices are stored by key; queue tables follow with 2028.
        cateSM.setNoticeDataHashMap(longNoticeDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(2028));
    }

    @MixunReadLogic(2028)
    public void getQueueTable(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<QueueTableData> queueTableDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<QueueTableData>>() {
        });
        HashMap<Long, QueueTableData> queueTableDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueTableDataArrayList);
        cateSM.setQueueTableDataHashMap(queueTableDataHashMap);
        // After storing queue tables, order paging starts with an empty LoadOrderData on 21001.
        LoadOrderData loadOrderData = new LoadOrderData();
        worker.writeJsonData(new MixunSocketData().setData(loadOrderData).setAction(21001));
    }

    /**
     * One page of orders, plus their detail rows keyed by order id. 21001 repeats until isMore is
     * false, and then trades are requested with 21002.
     */
    @MixunReadLogic(21001)
    public void getOrderInfoData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        LoadOrderData loadOrderData = JSONObject.parseObject(socketData.getData(), LoadOrderData.class);
        // Details are attached only when both collections are present. An order with no entry in
        // detailMapList gets null details from Map.get.
        if (loadOrderData.getOrderlist() != null && loadOrderData.getDetailMapList() != null) {
            for (OrderInfoData data : loadOrderData.getOrderlist()) {
                data.setOrderDetailDatas(loadOrderData.getDetailMapList().get(data.getId()));
            }
        }
        // Later pages merge into the existing concurrent map and overwrite equal ids. The first
        // page replaces the map with one built by the worker's concurrent converter.
        if (!loadOrderData.isFistData()) {//不是第一次加载，则在现有基础上补充
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSM.getOrderInfoDataHashMap();
            if (loadOrderData.getOrderlist() != null) {
                for (OrderInfoData order : loadOrderData.getOrderlist()) {
                    orderInfoDataHashMap.put(order.getId(), order);
                }
            }
        } else {//是第一次加载则覆盖
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cApp.getRestaurantWorker().changeArrayList2ConHashMap(loadOrderData.getOrderlist());
            cateSM.setOrderInfoDataHashMap(orderInfoDataHashMap);
        }

        // Both payload collections are cleared in place so the next request carries only paging
        // state. This removes only the containers' entries: orders already in the map and detail
        // lists already attached to them are unaffected.
        if (loadOrderData.isMore()) {
            if (loadOrderData.getDetailMapList() != null) {
                loadOrderData.getDetailMapList().clear();
            }
            if (loadOrderData.getOrderlist() != null) {
                loadOrderData.getOrderlist().clear();
            }
            worker.writeJsonData(new MixunSocketData().setData(loadOrderData).setAction(21001));
        } else {
            worker.writeJsonData(new MixunSocketData().setAction(21002));
        }
    }

    @MixunReadLogic(21002)
    public void getOrderTradeData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        LoadOrderTradeData loadOrderTradeData = JSONObject.parseObject(socketData.getData(), LoadOrderTradeData.class);
        // Every trade detail row is also indexed by its own id in the shared detail map. That map
        // is only added to here, never reset.
        if (loadOrderTradeData.getDetailMapList() != null) {
            for (ArrayList<OrderTradeDetailData> tradeDetailList : loadOrderTradeData.getDetailMapList().values()) {
                for (OrderTradeDetailData orderTradeDetailData : tradeDetailList) {
                    cateSM.getOrderTradeDetailDataHashMap().put(orderTradeDetailData.getId(), orderTradeDetailData);
                }
            }
        }
        // Each trade gets its detail rows when the detail map is present. The trade list then
        // replaces the stored trade map.
        for (OrderTradeData data : loadOrderTradeData.getTradeDatas()) {
            if (loadOrderTradeData.getDetailMapList() != null) {
                data.setOrderTradeDetailDatas(loadOrderTradeData.getDetailMapList().get(data.getId()));
            }
        }
        HashMap<Long, OrderTradeData> orderTradeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(loadOrderTradeData.getTradeDatas());
        cateSM.setOrderTradeDataHashMap(orderTradeDataHashMap);
        // When onlineMethod is 1, the orders on tables of the recheckout floor are collected and
        // sent with 24010 so their trades are fetched first. Any other value goes straight to
        // queue orders on 22001.
        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
            ActionGetRecheckoutTradeData actionGetRecheckoutTradeData = new ActionGetRecheckoutTradeData();//获取需要复结的订单
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            for (SubbranchTableData data : cateSM.findSubbranchTableDataByFloorId(cateSM.getRecheckoutFloorId())) {
                if (data.getOrderInfoData() != null) {
                    orderInfoDatas.add(data.getOrderInfoData());
                }
            }
            actionGetRecheckoutTradeData.setOrderInfoDatas(orderInfoDatas);
            worker.writeJsonData(new MixunSocketData().setAction(24010).setData(actionGetRecheckoutTradeData));
        } else {
            // The request uses the prefix "%" and the current date formatted yyyy-MM-dd.
            // getRecheckoutTradeData builds the same request, so both paths reach 22001 with
            // identical parameters.
            ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();//获取取餐订单
            actionGetQueueOrder.setCodePrefix("%");
            actionGetQueueOrder.setDate(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
            worker.writeJsonData(new MixunSocketData().setAction(22001).setData(actionGetQueueOrder));
        }
    }

    @MixunReadLogic(24010)
    public void getRecheckoutTradeData(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ActionGetRecheckoutTradeData actionGetRecheckoutTradeData = JSONObject.parseObject(socketData.getData(), ActionGetRecheckoutTradeData.class);
        // Each returned trade gets its detail rows and is merged into the map set by
        // getOrderTradeData, overwriting an equal id. The chain then continues to queue orders.
        for (OrderTradeData data : actionGetRecheckoutTradeData.getTradeDatas()) {
            data.setOrderTradeDetailDatas(actionGetRecheckoutTradeData.getDetailMapList().get(data.getId()));
            cateSM.getOrderTradeDataHashMap().put(data.getId(), data);
        }
        ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();//获取取餐订单
        actionGetQueueOrder.setCodePrefix("%");
        actionGetQueueOrder.setDate(MXUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        worker.writeJsonData(new MixunSocketData().setAction(22001).setData(actionGetQueueOrder));
    }

    @MixunReadLogic(22001)
    public void getQueueOrder(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ActionGetQueueOrder actionGetQueueOrder = JSONObject.parseObject(socketData.getData(), ActionGetQueueOrder.class);
        ArrayList<QueueOrderData> queueOrderDatas = actionGetQueueOrder.getQueueOrderDataArrayList();
        // Queue orders replace the stored map, and refunds are requested next with 2033.
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueOrderDatas);
        cateSM.setQueueOrderDataHashMap(queueOrderDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(2033));
    }

    /**************************************营销活动**************************************/
    @MixunReadLogic(24001)
    public void getMarketSecondKillActivity(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // Marketing chain: second-kill activities, products and records on 24001 to 24003, then
        // lucky-draw activities, products and records on 24004 to 24006. Each step replaces its
        // map and requests the next code.
        ArrayList<MarketSecondKillActivityData> marketSecondKillActivityDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketSecondKillActivityData>>() {
        });
        HashMap<Long, MarketSecondKillActivityData> marketSecondKillActivityDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillActivityDataArrayList);
        cateSM.setMarketSecondKillActivityDataHashMap(marketSecondKillActivityDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24002));
    }

    @MixunReadLogic(24002)
    public void getMarketSecondKillProduct(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketSecondKillProductData> marketSecondKillProductDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketSecondKillProductData>>() {
        });
        // Second-kill products are stored by key; their records follow with 24003.
        HashMap<Long, MarketSecondKillProductData> marketSecondKillProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillProductDataArrayList);
        cateSM.setMarketSecondKillProductDataHashMap(marketSecondKillProductDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24003));
    }

    @MixunReadLogic(24003)
    public void getMarketSecondKillRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketSecondKillRecordData>>() {
        });
        // Second-kill records are stored by key; lucky-draw activities follow with 24004.
        HashMap<Long, MarketSecondKillRecordData> marketSecondKillRecordDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillRecordDataArrayList);
        cateSM.setMarketSecondKillRecordDataHashMap(marketSecondKillRecordDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24004));
    }

    @MixunReadLogic(24004)
    public void getMarketLuckyDrawActivity(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketLuckyDrawActivityData> marketLuckyDrawActivityDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawActivityData>>() {
        });
        // Lucky-draw activities are stored by key; their products follow with 24005.
        HashMap<Long, MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawActivityDataArrayList);
        cateSM.setMarketLuckyDrawActivityDataHashMap(marketLuckyDrawActivityDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24005));
    }

    @MixunReadLogic(24005)
    public void getMarketLuckyDrawProduct(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketLuckyDrawProductData> marketLuckyDrawProductDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawProductData>>() {
        });
        // Lucky-draw products are stored by key; their records follow with 24006.
        HashMap<Long, MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawProductDataArrayList);
        cateSM.setMarketLuckyDrawProductDataHashMap(marketLuckyDrawProductDataHashMap);
        worker.writeJsonData(new MixunSocketData().setAction(24006));
    }

    @MixunReadLogic(24006)
    public void getMarketLuckyDrawRecord(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<MarketLuckyDrawRecordData> marketLuckyDrawRecordDataArrayList = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawRecordData>>() {
        });
        HashMap<Long, MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawRecordDataArrayList);
        cateSM.setMarketLuckyDrawRecordDataHashMap(marketLuckyDrawRecordDataHashMap);
        // The last marketing step rejoins the main chain at 2033, the same step getQueueOrder
        // leads to.
        worker.writeJsonData(new MixunSocketData().setAction(2033));
    }

    /**************************************营销活动**************************************/

    @MixunReadLogic(2033)
    public void getOrderRefund(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<OrderRefundData> refundDatas = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<OrderRefundData>>() {
        });
        // Refunds are stored by key, and printer devices are requested next with 2034.
        HashMap<Long, OrderRefundData> printerDeviceMap = cApp.getRestaurantWorker().changeArrayList2HashMap(refundDatas);
        cateSM.setOrderRefundMap(printerDeviceMap);

        worker.writeJsonData(new MixunSocketData().setAction(2034));
    }

    @MixunReadLogic(2034)
    public void getPrintDevice(MixunClientWorker worker, MixunSocketData<String> socketData) {
        ArrayList<PrinterDeviceData> printerDeviceDatas = JSONObject.parseObject(socketData.getData(), new TypeReference<ArrayList<PrinterDeviceData>>() {
        });
        // Printer devices are stored by key; print templates follow with 24007.
        HashMap<Long, PrinterDeviceData> printerDeviceMap = cApp.getRestaurantWorker().changeArrayList2HashMap(printerDeviceDatas);
        cateSM.setPrinterDeviceMap(printerDeviceMap);

        worker.writeJsonData(new MixunSocketData().setAction(24007));
    }

    @MixunReadLogic(24007)
    public void getPrintTemplate(MixunClientWorker worker, MixunSocketData<String> socketData) {
        // The template map is taken as-is from the ActionGetPrintTemplate payload, with no
        // list-to-map conversion.
        ActionGetPrintTemplate actionGetPrintTemplate = JSONObject.parseObject(socketData.getData(), ActionGetPrintTemplate.class);
        cateSM.setPrinterTemplateDataHsahMap(actionGetPrintTemplate.getTemplateMap());

        // 2036 is the last request this reader sends in the sync chain.
        worker.writeJsonData(new MixunSocketData().setAction(2036));
    }

}
