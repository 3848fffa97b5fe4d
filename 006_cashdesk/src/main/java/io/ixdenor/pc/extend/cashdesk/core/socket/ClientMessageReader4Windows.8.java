/*
 * Takes socket messages from the server, each sent to one handler by the code on its
 * @MixunReadLogic annotation, and parses the JSON payload into a model object. For search, detail
 * and payment messages, it hands the result to whichever screen is open. For sync messages, it
 * merges the payload into the shared cache held by cateSM. The sync handlers change the cache on
 * the reading thread, then post controller lookups and UI calls through Platform.runLater onto the
 * JavaFX thread. Every sync handler, and the order-update handler, ends with
 * cApp.syncCurrentControl() once its changes are applied.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import io.ixdenor.pc.extend.cashdesk.controller.MainPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.TakeselfScanFoundOrderController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainEatInController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainTakeSelfController;
import io.ixdenor.pc.extend.cashdesk.controller.main.MainTakeoutController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.EatinFirstSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.EatinSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.TakeoutSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.main.child.TakeselfSearchController;
import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.controller.setting.ProductManageController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetFastModel;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderDetailExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionGetOrderExactly;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionOrderOperate;
import io.ixdenor.pc.extend.cashdesk.model.data.MemberPayData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncNoticeData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncProductData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncProductMethodData;
import io.ixdenor.pc.extend.cashdesk.model.data.SyncQueueOrder;
import io.ixdenor.pc.extend.cashdesk.model.table.AppNoticeData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderTradeData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductMethodData;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;
import io.ixdenor.pc.extend.cashdesk.resident.LoadingDialog;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

/**
 * Handles socket messages received by the Windows cash desk client, updates the cached
 * data and refreshes the matching screens.
 */
public class ClientMessageReader4Windows extends MixunReadInject<MixunClientWorker> {
    /**
     * Application manager used here to close the message dialog, show toasts, switch the root pane
     * and call syncCurrentControl after cached data changes.
     */
    private CateAppManager cApp;
    /**
     * Shared cache that the sync handlers change in place: the category list and map, and the
     * product, product method, notice and queue order maps, along with settings flags and the
     * current order and table.
     */
    private CateSerializableManager cateSM;

    //服务端，正在全局搜索订单
    @MixunReadLogic(3016)
    public void getOrderInfo(final MixunClientWorker mixunWorker, MixunSocketData<String> message) {
        // Both locals are final so the posted Runnable sees the same list, after the loop below
        // has attached its details.
        final ActionGetOrderExactly actionGetOrderExactly = JSON.parseObject(message.getData(), ActionGetOrderExactly.class);
        final ArrayList<OrderInfoData> orderInfoList = actionGetOrderExactly.getOrderInfoList();
        // Details are attached only when the response says they were requested. Each order looks
        // up its own id in the detail map, and an order with no entry keeps whatever detail list
        // it already had.
        if (actionGetOrderExactly.isGetDetail()) {
            HashMap<Long, ArrayList<OrderDetailData>> orderDetailHashMap = actionGetOrderExactly.getOrderDetailHashMap();

            for (OrderInfoData orderInfoData : orderInfoList) {
                if (orderInfoData != null) {
                    //订单详情
                    if (orderDetailHashMap != null && orderDetailHashMap.get(orderInfoData.getId()) != null) {
                        orderInfoData.setOrderDetailDatas(orderDetailHashMap.get(orderInfoData.getId()));
                    }
                    //订单合单信息
                    if (orderInfoData.getOrderTradeData() != null) {
                        OrderTradeData orderTradeData = orderInfoData.getOrderTradeData();
                        // Orders merged under a trade take their details from the same flat map,
                        // keyed by their own ids. For example, if an order 7 merges orders 7 and
                        // 8, both get their lists from keys 7 and 8.
                        if (orderTradeData.getOrderInfoDataArrayList() != null && orderTradeData.getOrderInfoDataArrayList().size() > 0) {
                            ArrayList<OrderInfoData> orderInfoDataList = orderTradeData.getOrderInfoDataArrayList();
                            for (OrderInfoData data : orderInfoDataList) {
                                //订单合单详情
                                if (orderDetailHashMap != null && orderDetailHashMap.get(data.getId()) != null) {
                                    data.setOrderDetailDatas(orderDetailHashMap.get(data.getId()));
                                }
                            }
                        }
                    }
                }
            }
        }
        // The eat-in, takeout and self-take groups below are checked independently, so a search
        // screen and a main tab can both act on one message. Within each group, a search screen
        // that is the current root comes first. The main tab only gets the result when the
        // search's module key names that group.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The first-visit eat-in search gets results only while it is the root pane. Any
                // other state skips it silently.
                if (MXController.getController(EatinFirstSearchController.class) != null && MXAppManager.getRootController() instanceof EatinFirstSearchController) {
                    EatinFirstSearchController controller = (EatinFirstSearchController) MXController.getController(EatinFirstSearchController.class);
                    controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                }
                if (MXController.getController(EatinSearchController.class) != null && MXAppManager.getRootController() instanceof EatinSearchController) {
                    EatinSearchController controller = (EatinSearchController) MXController.getController(EatinSearchController.class);
                    controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                } else {
                    // Evaluated only when EatinSearchController is not the root. The module key is
                    // compared against "eatIn" exactly, so a reply from another module never
                    // reaches the eat-in tab.
                    if (actionGetOrderExactly.getActionGetOrderSearch().getModuleKey().equals("eatIn")
                            && MXController.getController(MainEatInController.class) != null) {
                        MainEatInController controller = (MainEatInController) MXController.getController(MainEatInController.class);
                        controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                    }
                }
                if (MXController.getController(TakeoutSearchController.class) != null && MXAppManager.getRootController() instanceof TakeoutSearchController) {
                    TakeoutSearchController controller = (TakeoutSearchController) MXController.getController(TakeoutSearchController.class);
                    controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                } else {
                    // Same fallback as eat-in, with "takeOut" selecting the main takeout tab when
                    // its search screen is not the root.
                    if (actionGetOrderExactly.getActionGetOrderSearch().getModuleKey().equals("takeOut")
                            && MXController.getController(MainTakeoutController.class) != null) {
                        MainTakeoutController controller = MXController.getController(MainTakeoutController.class);
                        controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                    }
                }
                // While the scan-found dialog is showing, it takes the first order only. Neither
                // the self-take search nor the main tab gets the list. An empty or null list
                // reaches no screen at all.
                if (MXController.getController(TakeselfScanFoundOrderController.class) != null && MXController.getController(TakeselfScanFoundOrderController.class).isShowing()) {
                    if (orderInfoList != null && orderInfoList.size() > 0) {
                        MXController.getController(TakeselfScanFoundOrderController.class).findSucceed(orderInfoList.get(0));
                    }
                } else {
                    if (MXController.getController(TakeselfSearchController.class) != null && MXAppManager.getRootController() instanceof TakeselfSearchController) {
                        TakeselfSearchController controller = (TakeselfSearchController) MXController.getController(TakeselfSearchController.class);
                        controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                    } else {
                        // With the dialog not showing and its search screen not the root, the
                        // self-take main tab gets the list only for module key "selfTake".
                        if (actionGetOrderExactly.getActionGetOrderSearch().getModuleKey().equals("selfTake")
                                && MXController.getController(MainTakeSelfController.class) != null) {
                            MainTakeSelfController controller = MXController.getController(MainTakeSelfController.class);
                            controller.getOrderInfoData(orderInfoList, actionGetOrderExactly.getPage());
                        }
                    }
                }
            }
        });
    }

    //服务端，返回订单详情
    @MixunReadLogic(3018)
    public void getOrderInfoDetail(final MixunClientWorker mixunWorker, MixunSocketData<String> message) {
        // The reply carries the pane name that asked for the details, and the detail is routed
        // back by that name.
        final ActionGetOrderDetailExactly actionGetOrderDetailExactly = JSON.parseObject(message.getData(), ActionGetOrderDetailExactly.class);
        // An unsuccessful detail reply is dropped with no message to the user.
        if (actionGetOrderDetailExactly.isSucceed()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Each branch also requires the matching controller to still be the root pane.
                    // A reply that arrives after the user has moved to another screen is
                    // discarded.
                    if (actionGetOrderDetailExactly.getPaneName().equals(EatinFirstSearchController.PANE_NAME)) {
                        if (MXAppManager.getRootController() instanceof EatinFirstSearchController && MXController.getController(EatinFirstSearchController.class) != null) {
                            ((EatinFirstSearchController) MXController.getController(EatinFirstSearchController.class)).getOrderDetail(actionGetOrderDetailExactly);
                        }
                    } else if (actionGetOrderDetailExactly.getPaneName().equals(TakeoutSearchController.PANE_NAME)) {
                        if (MXAppManager.getRootController() instanceof TakeoutSearchController && MXController.getController(TakeoutSearchController.class) != null) {
                            ((TakeoutSearchController) MXController.getController(TakeoutSearchController.class)).getOrderDetail(actionGetOrderDetailExactly);
                        }
                    } else if (actionGetOrderDetailExactly.getPaneName().equals(MainEatInController.PANE_NAME)) {
                        // The main eat-in tab lives inside MainPaneController. So the root must be
                        // the main pane with its eat-in tab selected before the eat-in controller
                        // is given the detail.
                        if (MXAppManager.getRootController() instanceof MainPaneController && MXController.getController(MainPaneController.class) != null && MXController.getController(MainPaneController.class).isEatIn() && MXController.getController(MainEatInController.class) != null) {
                            MXController.getController(MainEatInController.class).getOrderDetail(actionGetOrderDetailExactly);
                        }
                    } else if (actionGetOrderDetailExactly.getPaneName().equals(EatinSearchController.PANE_NAME)) {
                        if (MXAppManager.getRootController() instanceof EatinSearchController && MXController.getController(EatinSearchController.class) != null) {
                            ((EatinSearchController) MXController.getController(EatinSearchController.class)).getOrderDetail(actionGetOrderDetailExactly);
                        }
                    } else if (actionGetOrderDetailExactly.getPaneName().equals(TakeselfSearchController.PANE_NAME)) {
                        if (MXAppManager.getRootController() instanceof TakeselfSearchController && MXController.getController(TakeselfSearchController.class) != null) {
                            ((TakeselfSearchController) MXController.getController(TakeselfSearchController.class)).getOrderDetail(actionGetOrderDetailExactly);
                        }
                    }
                }
            });
        }
    }

    //服务端，返回会员支付结果
    @MixunReadLogic(3011)
    public void memberPay(final MixunClientWorker mixunWorker, MixunSocketData<String> message) {
        // The payment result is parsed on the reading thread. All reactions, including the cache
        // changes in the online-ordering path, run later on the JavaFX thread.
        final MemberPayData memberPayData = JSON.parseObject(message.getData(), MemberPayData.class);
        Platform.runLater(() -> {
                // A successful payment whose trade module key is "credit" does nothing here: no
                // dialog is closed and no pane changes. Any failure only shows a toast.
                if (memberPayData.isSucceed()) {
                    if (!memberPayData.getOrderTradeData().getModuleKey().equals("credit")) {
                        // The timeout loading dialog is closed before the screen switches, so it
                        // does not stay over the next pane.
                        LoadingDialog.closeTimeoutLoading();
                        MainPaneController mainPaneController = MXController.getController(MainPaneController.class);
                        MainCollectionController mainCollectionController = MXController.getController(MainCollectionController.class);
                        // If the collection tab of the main pane is visible, the user stays there
                        // and the checkout data is refreshed. Otherwise the handler navigates
                        // away.
                        if (mainPaneController != null && MXAppManager.getRootController() instanceof MainPaneController && mainPaneController.isCollection() && mainCollectionController != null) {
                            mainCollectionController.showCheckoutData();
                        } else {
                            // When the branch online method is 2 and the user config
                            // switch_goto_order_dish is true (false if unset), the current order
                            // is set to null and the table id to 0L. The order pane then loads as
                            // the root and is set to "eatIn". In every other case the main pane is
                            // shown.
                            if(cateSM.getSubbranchSettingData().getOnlineMethod() == 2 && CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish", false)){
                                cateSM.setCurrOrderInfoData(null);
                                cateSM.setCurSubbranchTableId(0L);
                                cApp.initRootPaneByFxmlName(OrderPaneController.PANE_NAME);
                                OrderPaneController orderPaneController = MXController.getController(OrderPaneController.class);
                                orderPaneController.orderType("eatIn");
                            }else {
                                cApp.go2MainPane();
                            }
                        }
                    }
                } else {
                    CateDialogHelper.showToastDialog("支付失败，请重新支付!", 1);
                }
        });
    }

    //服务端，修改订单成功后，重新返回订单
    @MixunReadLogic(24009)
    public void updateOrderInfo(final MixunClientWorker mixunWorker, MixunSocketData<String> message) {
        // The message dialog is closed before anything else, whatever the result. The server's
        // message is toasted only when the payload asks for it.
        final ActionOrderOperate actionOrderOperate = JSONObject.parseObject(message.getData(), ActionOrderOperate.class);
        cApp.closeMessageDialog();
        if (actionOrderOperate.isShowMessage()) {
            cApp.showToastDialogInRunnable(actionOrderOperate.getMessage(), 1);
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The updated order goes to checkout only when checkout is the root pane and the
                // payload carries an order.
                if (MXAppManager.getRootController() instanceof CheckoutController && actionOrderOperate.getOrderInfoData() != null) {
                    ((CheckoutController) MXController.getController(CheckoutController.class)).editInfoSucceed(actionOrderOperate.getOrderInfoData());
                }
            }
        });
        // Called right after posting the Runnable, so it can run before the checkout screen has
        // taken the edited order.
        cApp.syncCurrentControl();
    }

    //服务端，快捷服务切换
    @MixunReadLogic(2220)
    public void syncSwitch(final MixunClientWorker mixunWorker, MixunSocketData<String> message) {
        // The five quick-service flags are copied one for one into cateSM. No screen is called
        // directly; the refresh is left to syncCurrentControl.
        ActionGetFastModel actionGetFastModel = JSONObject.parseObject(message.getData(), ActionGetFastModel.class);
        cateSM.setExtentionCheckout(actionGetFastModel.isExtentionCheckout());
        cateSM.setOpenUnionPay(actionGetFastModel.isOpenUnionPay());
        cateSM.setOpenOpenTableSelectTea(actionGetFastModel.isOpenOpenTableSelectTea());
        cateSM.setEatinAutoReceive(actionGetFastModel.isEatinAutoReceive());
        cateSM.setTakeoutAutoReceive(actionGetFastModel.isTakeoutAutoReceive());
        cApp.syncCurrentControl();
    }

    //服务端，同步通知
    @MixunReadLogic(2222)
    public void syncNoticeData(final MixunClientWorker mixunWorker, MixunSocketData<String> message) {
        SyncNoticeData syncNoticeData = JSON.parseObject(message.getData(), SyncNoticeData.class);
        // The map is the live one from cateSM. Unknown ids are inserted, and known ones are
        // updated in place with syncAppNoticeData, so other holders of the same notice object see
        // the change. No notice is removed here.
        HashMap<Long, AppNoticeData> noticeHashMap = cateSM.getNoticeDataHashMap();
        for (AppNoticeData appNotice : syncNoticeData.getDataArrayList()) {
            if (noticeHashMap.get(appNotice.getId()) == null) {
                noticeHashMap.put(appNotice.getId(), appNotice);
            } else {
                cateSM.getNoticeDataHashMap().get(appNotice.getId()).syncAppNoticeData(appNotice);
            }
        }
        cApp.syncCurrentControl();
        // The notice display refreshes after the map has already been updated on the reading
        // thread, so it reads the merged data.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (MXController.getController(MainPaneController.class) != null) {
                    MXController.getController(MainPaneController.class).showAppNotice();
                }
            }
        });
    }

    //服务端， 同步商品分类
    @MixunReadLogic(2206)
    public void syncProductCategroyData(final MixunClientWorker worker, MixunSocketData<String> data) {
        final SyncProductCategoryData syncProductCategoryData = JSON.parseObject(data.getData(), SyncProductCategoryData.class);
        // Top-level categories (parent id 0) are kept both in this ordered list and in the id map.
        // Child categories live only in the map and in their parent's children list.
        ArrayList<ProductCategoryData> categoryDatas = cateSM.getCategoryDataArrayList();

        HashMap<Long, ProductCategoryData> categoryhashMap = cateSM.getCategoryDataMap();
        for (ProductCategoryData productCategoryData : syncProductCategoryData.getDataArrayList()) {
            //修改或者添加子分类
            if (productCategoryData.getParentId() != 0) {
                // A new child is added to the map and its id appended to the parent's children.
                // The parent has to be in the map already, because its lookup result is used
                // without a null check.
                if (categoryhashMap.get(productCategoryData.getId()) == null) {
                    //新增分类 添加
                    categoryhashMap.put(productCategoryData.getId(), productCategoryData);
                    //更新分类的子分类
                    categoryhashMap.get(productCategoryData.getParentId()).addChildren(productCategoryData.getId());
                } else {
                    // Deleting a child removes it from the map and removes its id from the
                    // parent's children. Any other change is merged in place into the existing map
                    // entry.
                    if (productCategoryData.getIsDelete() == MixunTableData.TRUE) {
                        // 分类的子分类 移除
                        categoryhashMap.remove(productCategoryData.getId());
                        categoryhashMap.get(productCategoryData.getParentId()).getChildren().remove(productCategoryData.getId());
                    } else {
                        //修改分类
                        cateSM.getCategoryDataMap().get(productCategoryData.getId()).syncProductCategoryData(productCategoryData);
                    }

                }
                // Child categories are finished here, so the top-level list handling below never
                // sees them.
                continue;
            }
            //顶级分类
            boolean isExits = false;
            // A linear scan finds the index of a top-level category with the same id. For example,
            // with ids [5, 9, 12] and incoming id 9, the scan stops with i = 1. When nothing
            // matches, i ends equal to the list size and is not used.
            int i = 0;
            for (ProductCategoryData p : categoryDatas) {
                if (p.getId() == productCategoryData.getId()) {
                    isExits = true;
                    break;
                }
                i++;
            }
            // An existing entry is removed by index when deleted, or otherwise merged in place. An
            // unknown id is appended at the end of the list.
            if (isExits) {
                if (productCategoryData.getIsDelete() == MixunTableData.TRUE) {
                    //删除分类
                    categoryDatas.remove(i);
                } else {
                    //更新分类
                    categoryDatas.get(i).syncProductCategoryData(productCategoryData);
                }
            } else {
                //新增分类
                categoryDatas.add(productCategoryData);
            }
            // The map is changed separately from the list. A deleted id that is present is
            // removed. Any other incoming category is stored as the incoming object itself,
            // replacing the previous map entry for that id.
            if (productCategoryData.getIsDelete() == MixunTableData.TRUE && categoryhashMap.get(productCategoryData.getId()) != null) {
                //虚拟删除
                categoryhashMap.remove(productCategoryData.getId());
            } else {
                categoryhashMap.put(productCategoryData.getId(), productCategoryData);
            }
        }
        // The product management screen gets only the changed categories. The ordering screen
        // re-reads the categories from the cache.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                //通知目录页面，更新
                if (MXController.getController(ProductManageController.class) != null) {
                    MXController.getController(ProductManageController.class).syncData(syncProductCategoryData.getDataArrayList());
                }
                //通知点餐页面，更新
                if (MXController.getController(OrderPaneController.class) != null) {
                    MXController.getController(OrderPaneController.class).syncCategroy();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    //服务端， 同步商品信息
    @MixunReadLogic(2205)
    public void syncProductData(final MixunClientWorker worker, MixunSocketData<String> data) {
        // Products are merged into the product map. A new product is also linked into its
        // category, and a full rebuild runs once after the loop.
        final SyncProductData syncProductData = JSON.parseObject(data.getData(), SyncProductData.class);
        HashMap<Long, ProductCategoryData> longProductCategoryDataHashMap = cateSM.getCategoryDataMap();
        HashMap<Long, ProductData> longProductDataHashMap = cateSM.getProductDataHashMap();
        for (ProductData productData : syncProductData.getDataArrayList()) {
            // Null entries in the payload are skipped.
            if (productData != null) {
                //更新商品
                if (cateSM.getProductDataHashMap().get(productData.getId()) == null) {
                    //新增 商品
                    cateSM.getProductDataHashMap().put(productData.getId(), productData);
                    //更新商品对应的分类
                    if (longProductCategoryDataHashMap != null) {
                        // A new product is added to its category's product list and linked back to
                        // that category only when the category is in the map and has a product
                        // list. Otherwise the product sits only in the product map.
                        ProductCategoryData currParentCategoryData = longProductCategoryDataHashMap.get(productData.getCategoryId());
                        if (currParentCategoryData != null && currParentCategoryData.getProductDatas() != null) {
                            currParentCategoryData.getProductDatas().add(productData);
                            productData.setCategoryData(currParentCategoryData);
                        }
                    }
                } else {
                    // Here a deleted product is removed only from the product map. An existing
                    // product is otherwise updated in place with syncProduct, so its category
                    // links stay as they were.
                    if (productData.getIsDelete() == MixunTableData.TRUE) {
                        //移除 商品
                        cateSM.getProductDataHashMap().remove(productData.getId());
                    } else {
                        //修改 商品
                        cateSM.getProductDataHashMap().get(productData.getId()).syncProduct(productData);
                    }
                }
            }
        }
        // Called once after all entries are applied, so derived product data is rebuilt from the
        // final map rather than once per entry.
        cateSM.createProductMap();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                //在线点餐 点餐页面 刷新商品数据
                ProductManageController manageController = MXController.getController(ProductManageController.class);
                if (manageController != null) {
                    // The management screen is reset completely. The ordering screen gets just the
                    // changed products, and only when the payload list is non-null.
                    manageController.setReset();
                }
                OrderPaneController orderPaneController = MXController.getController(OrderPaneController.class);
                if (orderPaneController != null) {
                    if (syncProductData.getDataArrayList() != null) {
                        orderPaneController.syncProduct(syncProductData.getDataArrayList());
                    }
                }
            }
        });
        cApp.syncCurrentControl();
    }

    //服务端 同步商品口味
    @MixunReadLogic(2204)
    public void syncProductMethod(final MixunClientWorker worker, MixunSocketData<String> data) {
        // Deleted methods are removed by id. Any other method is stored whole under its id,
        // replacing an earlier entry rather than merging into it. The derived method data is
        // rebuilt once after the loop, and no screen is called directly.
        SyncProductMethodData syncData = JSON.parseObject(data.getData(), SyncProductMethodData.class);
        //更新商品口味
        for (ProductMethodData methodData : syncData.getDataArrayList()) {
            if (methodData.getIsDelete() == MixunTableData.TRUE) {
                cateSM.getProductMethodDataMap().remove(methodData.getId());
            } else {
                cateSM.getProductMethodDataMap().put(methodData.getId(), methodData);
            }
        }
        cateSM.createProductMethodDatas();
        cApp.syncCurrentControl();
    }

    //服务端 排队订单
    @MixunReadLogic(2223)
    public void syncQueueOrderData(final MixunClientWorker worker, MixunSocketData<String> data) {
        // New queue orders are inserted, and known ones are updated in place with syncQueueOrder.
        // No queue order is removed by this handler.
        SyncQueueOrder queueOrderDatas = JSON.parseObject(data.getData(), SyncQueueOrder.class);
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cateSM.getQueueOrderDataHashMap();
        for (QueueOrderData queueOrder : queueOrderDatas.getDataArrayList()) {
            if (queueOrderDataHashMap.get(queueOrder.getId()) == null) {
                queueOrderDataHashMap.put(queueOrder.getId(), queueOrder);
            } else {
                queueOrderDataHashMap.get(queueOrder.getId()).syncQueueOrder(queueOrder);
            }
        }
        // No queue screen is called directly. The flag marks the queue for refresh, followed by
        // the general syncCurrentControl refresh.
        cateSM.setNeedRefreshQueue(true);
        cApp.syncCurrentControl();
    }
}
