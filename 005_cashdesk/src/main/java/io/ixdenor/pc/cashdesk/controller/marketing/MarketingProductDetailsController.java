/*
 * Shows one flash-sale product's header details and a paged list of its purchase records, filtered
 * by a scanned order code, typed search text or the selected status radio button. showData
 * registers the filter listeners and does the first load, and onClose removes them. Every trigger
 * (radio change, search edit, scan result, record-table change) funnels into
 * setMarketProductDetails. That method re-queries the records, refreshes the header labels and
 * rebuilds the pager while keeping the current page number. The fields item, code and
 * curProductPage carry state between those reloads.
 */
package io.ixdenor.pc.cashdesk.controller.marketing;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.controller.dialog.MarketingScanFoundOrderController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * 推广详情-->商品详情页面
 */

public class MarketingProductDetailsController extends MXController {
    public static String PANE_NAME = "marketing/marketing_product_details";
    //所有
    @FXML
    private RadioButton rbAll;
    //未核销
    @FXML
    private RadioButton rbUnDestroy;
    //已核销
    @FXML
    private RadioButton rbDestroyed;
    //已退款
    @FXML
    private RadioButton rbRefunded;
    private ToggleGroup group;
    @FXML
    private ListView<MarketSecondKillRecordData> lvProductDetails;
    /**
     * Full result of the latest query; PageBack slices it into pages for the list view.
     */
    private ArrayList<MarketSecondKillRecordData> secondKillRecordDatas;
    //每页最多数量
    private int max_product_count = 11;
    //当前页数
    private int curProductPage = 1;
    /**
     * Recreated on every reload, so its page state lives on only through curProductPage.
     */
    private PageBack<MarketSecondKillRecordData> pageBackRecordData;
    @FXML
    private Button btnOrderUp;
    @FXML
    private Button btnOrderDown;
    /**
     * Product whose records are shown; set by setMarketProductDetails and reused by every listener
     * and observer reload.
     */
    private MarketSecondKillProductData item;
    @FXML
    private MXFieldInteger tfSearch;
    @FXML
    private Label lbProductName;
    @FXML
    private Label lbStartTime;
    @FXML
    private Label lbEndTime;
    @FXML
    private Label lbKillPrice;
    @FXML
    private Label lbOriginPrice;
    @FXML
    private Label lbStockCount;
    @FXML
    private Label lbGetNum;
    @FXML
    private Label lbVerifiedNum;
    @FXML
    private Label lbActivityName;
    @FXML
    private Label lbActivityType;
    @FXML
    private Label lbActivityStatus;
    private ChangeListener<Toggle> rbListener;
    private ChangeListener<String> searchListener;
    /**
     * Order code from the scan dialog; empty means no scan filter, and any radio change or search
     * edit resets it to empty.
     */
    private String code = "";


    /**
     * Wires the four radio buttons into one group with "all" preselected. It also builds the two
     * listeners, which showData attaches and onClose detaches.
     */
    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbAll.setToggleGroup(group);
        rbUnDestroy.setToggleGroup(group);
        rbDestroyed.setToggleGroup(group);
        rbRefunded.setToggleGroup(group);
        rbAll.setSelected(true);

        lvProductDetails.setCellFactory(MXListCell.forListView(MarketSecondKillRecordData.class, "listcell/marketing_product_details_list_cell"));

        rbListener = new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // The item check skips reloads before showData has supplied a product; a radio
                // change drops the search text and scanned code so the status filter applies on
                // its own.
                if (newValue != null && item != null) {
                    tfSearch.clear();
                    code = "";
                    curProductPage = 1;
                    setMarketProductDetails(item);
                }
            }
        };
        searchListener = new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Typing replaces any scanned code and restarts at page one, so the search text
                // becomes the active filter.
                curProductPage = 1;
                code = "";
                setMarketProductDetails(item);
            }
        };
    }

    /**
     * Clearing the field before the listener is attached keeps that clear from starting a reload
     * of its own. Each call should be paired with onClose, which removes these same listener
     * instances.
     */
    public void showData(MarketSecondKillProductData item) {
        tfSearch.clear();
        group.selectedToggleProperty().addListener(rbListener);
        tfSearch.textProperty().addListener(searchListener);
        setMarketProductDetails(item);
    }


    /**
     * Filters are checked in priority order: scanned code, then trimmed search text, then the
     * selected radio. If no radio is selected, secondKillRecordDatas keeps its previous contents.
     */
    private void setMarketProductDetails(MarketSecondKillProductData item) {
        this.item = item;
        this.lvProductDetails.getItems().clear();
        if (!code.isEmpty()) {
            secondKillRecordDatas = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketRecordByOrderId(item.getActivityId(), item.getId(), code);
        } else if (!tfSearch.getText().trim().isEmpty()) {
            secondKillRecordDatas = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketRecordDatasByOrderId(item.getActivityId(), item.getId(), tfSearch.getText());
        } else if (rbAll.isSelected()) {
            secondKillRecordDatas = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getDataByAidAndPid(item.getActivityId(), item.getId());
        } else if (rbRefunded.isSelected()) {
            secondKillRecordDatas = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketRecordDataByStatus(item.getActivityId(), item.getId());
        } else if (rbUnDestroy.isSelected()) {
            // The verify constant is passed as a string, so the table query compares against its
            // text form.
            secondKillRecordDatas = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByVerify(item.getActivityId(), item.getId(), String.valueOf(ApplicationConfig.MARKET_KILL_ACTIVITY_NOVERIFY));
        } else if (rbDestroyed.isSelected()) {
            secondKillRecordDatas = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByVerify(item.getActivityId(), item.getId(), String.valueOf(ApplicationConfig.MARKET_KILL_ACTIVITY_ISVERIFY));
        }
        initProductDetails();
        // Copying curProductPage into the new pager keeps a refresh on the same page: a table
        // change seen while on page 3 reloads page 3, not page 1.
        pageBackRecordData = new PageBack<>(max_product_count, btnOrderUp, btnOrderDown);
        pageBackRecordData.curPage = curProductPage;
        initProductData();
    }


    private void initProductData() {
        // PageBack decides the slice in target; curProductPage is read back afterwards so any page
        // change it makes is kept for the next reload.
        pageBackRecordData.initPageData(secondKillRecordDatas);
        lvProductDetails.setItems(FXCollections.observableArrayList(pageBackRecordData.target));
        curProductPage = pageBackRecordData.curPage;
    }

    /**
     * Reads the product name and activity from their tables on each reload, so renamed or ended
     * activities show up at the next refresh.
     */
    private void initProductDetails() {
        ProductData productData = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(item.getProductId());
        if (productData != null) {
            lbProductName.setText(productData.getName());
        } else {
            // A product missing from the product table still renders, with a dash as its name.
            lbProductName.setText("——");
        }
        lbStartTime.setText(String.format("开始时间:%s", MXUtilsDateTime.date2String(item.getStartTime().getTime(), "yyyy-MM-dd HH:mm")));
        lbEndTime.setText(String.format("结束时间:%s", MXUtilsDateTime.date2String(item.getEndTime().getTime(), "yyyy-MM-dd HH:mm")));
        lbKillPrice.setText(String.format("活动价:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getKillPrice())));
        lbOriginPrice.setText(String.format("原价:￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getOriginPrice())));
        lbStockCount.setText(String.format("投放数量:%d", item.getStock()));
        lbGetNum.setText(String.format("已抢数量:%d", item.getGetNum()));
        lbVerifiedNum.setText(String.format("核销数量:%d", item.getVerifiedNum()));
        MarketSecondKillActivityData secondKillActivityData = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillActivityTable().findDataById(item.getActivityId());
        // When the activity is not found, the three activity labels keep whatever text they had
        // before.
        if (secondKillActivityData != null) {
            lbActivityName.setText(String.format("活动名称:%s", secondKillActivityData.getActivityName()));
            lbActivityType.setText("活动类型:秒杀");
            // Only the enabled status gets the in-progress text; every other status value shows as
            // ended.
            lbActivityStatus.setText(String.format("活动状态:%s", secondKillActivityData.getStatus() == ApplicationConfig.MARKET_KILL_ACTIVITY_ENABLED ? "抢购中" : "已结束"));
        }
    }

    @Override
    protected void onControl() {
        // Any change to the record table redraws the page with the current item and active filter.
        addObservable(CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getTableObservable(), (MXDataObserverFx) observable -> setMarketProductDetails(item));
    }

    @FXML
    public void onFound() {
        CateDialogHelper.showDialog(MarketingScanFoundOrderController.class).setScanListener(new MarketingScanFoundOrderController.ScanListener() {
            @Override
            public void onScan(String code) {
                // Only digit strings are accepted; an empty scan also matches and leaves the
                // search or radio filter in effect.
                if (code.matches("[0-9]*")) {
                    MarketingProductDetailsController.this.code = code;
                    setMarketProductDetails(item);
                } else {
                    CateDialogHelper.showToastDialog("请扫正确的条形码或二维码", 1);
                }
            }
        });
    }

    @FXML
    public void onOrderUp() {
        // Redraws only when PageBack reports that the page actually moved.
        if (pageBackRecordData.pageUp()) initProductData();
    }

    @FXML
    public void onOrderDown() {
        if (pageBackRecordData.pageDown()) initProductData();
    }

    @FXML
    public void onClose() {
        // Listeners are detached before leaving so that a later showData does not end up with them
        // attached twice.
        group.selectedToggleProperty().removeListener(rbListener);
        tfSearch.textProperty().removeListener(searchListener);
        CateAppManager.getInstance().go2MainPane();
    }
}
