/*
 * Runs the cash-desk marketing screen, which has two tabs backed by database tables: flash-sale
 * (秒杀) activities with their products, and lucky-draw (抽奖) activities with their draw records.
 * Each side pages an activity list into a selectable cell column. Picking an activity reloads its
 * detail list, which is paged separately. Lucky-draw records are also filtered by two radio
 * groups, opened from combo boxes. onCreate loads both sides in a deferred runLater pass.
 * onControl wires tab switching, filters and table observers, so database changes redraw the
 * affected list. The order-number search looks in the record table of whichever tab is selected.
 */
package io.ixdenor.pc.cashdesk.controller.main;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCell;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.observer.MXDataObserverFx;
import com.drasatro.javafx.view.dialog.MXProgressIndicator;
import com.drasatro.javafx.view.field.MXFieldInteger;

import io.ixdenor.pc.cashdesk.controller.dialog.MarketingFoundLuckyRecordController;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingFoundTheOrderController;
import io.ixdenor.pc.cashdesk.controller.dialog.MarketingScanFoundOrderController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageBack;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillActivityData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillRecordData;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * 营销活动
 */
public class MainMarketingController extends MXController{
    public static final String PANE_NAME = "main/main_marketing";
    @FXML
    private ToggleButton tbSecondKill, tbLuckyDraw;//秒杀、抽奖
    /**
     * Holds the two tab buttons; the listener added in onControl re-selects the old tab whenever
     * the user clears the selection, so one pane always stays shown.
     */
    private ToggleGroup group;
    @FXML
    private MXFieldInteger tfSearch;// 查单
    private CateDatabaseManager db;
    private ResourceBundle rb;

    /*秒杀start*/
    @FXML
    private GridPane gpSecondKill;
    @FXML
    private VBox vboxSecondKill;
    /**
     * Builds selectable activity cells inside vboxSecondKill; its selection callback sets
     * currSecondKillData and reloads that activity's product list.
     */
    private MXSelectedCellManager<MarketSecondKillActivityData> secondKillManager;
    private ArrayList<MarketSecondKillActivityData> secondKillDatas;
    private PageBack<MarketSecondKillActivityData> pageBackSecondKill;
    /**
     * Eight activities per page. curSecondKillPage remembers the page because showSecondKill
     * creates a new PageBack on every reload and copies this value into it.
     */
    private int MAX_NUM_SECOND_KILL_COUNT = 8, curSecondKillPage = 1;
    @FXML
    private Button btnSecondKillUp, btnSecondKillDown;
    @FXML
    private Label lbSecondKillCount;
    /**
     * Kept across reloads; showSecondKillData selects it again only if an equal item is on the
     * page being shown.
     */
    private MarketSecondKillActivityData currSecondKillData;
    /**
     * Cleared and refilled in place by initSecondKillDetail, so getKillProductDatas hands out the
     * same list object, which changes later.
     */
    private ArrayList<MarketSecondKillProductData> killProductDatas;
    @FXML
    private ListView<MarketSecondKillProductData> lvSecondKill;
    private PageBack<MarketSecondKillProductData> pageBackSecondKillProduct;
    /**
     * Nine products per detail page; the page number is not reset when another activity is picked.
     */
    private int MAX_NUM_SECOND_KILL_PRODUCT_COUNT = 9, curSecondKillProductPage = 1;
    @FXML
    private Label lbSecondKillProductCount;
    @FXML
    private Button btnSecondKillProductUp, btnSecondKillProductDown;
    /*秒杀end*/

    /*抽奖start*/
    @FXML
    private GridPane gpLuckyDraw;
    @FXML
    private VBox vboxLuckyDraw;
    private MXSelectedCellManager<MarketLuckyDrawActivityData> luckyDrawManager;
    private ArrayList<MarketLuckyDrawActivityData> luckyDrawDatas;
    private PageBack<MarketLuckyDrawActivityData> pageBackLuckyDraw;
    /**
     * Same paging scheme as the flash-sale list: eight activities per page, page number kept
     * across reloads.
     */
    private int MAX_NUM_LUCKY_DRAW_COUNT = 8, curLuckyDrawPage = 1;
    @FXML
    private Button btnLuckyDrawUp, btnLuckyDrawDown;
    @FXML
    private Label lbLuckyDrawCount;
    private MarketLuckyDrawActivityData currLuckyDrawData;
    /**
     * Records of the current draw activity that pass both radio filters; refilled in place like
     * killProductDatas.
     */
    private ArrayList<MarketLuckyDrawRecordData> luckyDrawRecordDatas;
    @FXML
    private ListView<MarketLuckyDrawRecordData> lvLuckyDraw;
    private PageBack<MarketLuckyDrawRecordData> pageBackLuckyDrawProduct;
    private int MAX_NUM_LUCKY_DRAW_PRODUCT_COUNT = 9, curLuckyDrawProductPage = 1;
    @FXML
    private Label lbLuckyDrawProductCount, lbLuckyDrawUnVerificationCount, lbLuckyDrawVerificationCount;
    @FXML
    private Button btnLuckyDrawProductUp, btnLuckyDrawProductDown;

    /**
     * These combo boxes only open and close the radio panels below; their showing state drives
     * panel visibility in onControl.
     */
    @FXML
    private ComboBox<String> cbVerificationStatus, cbWinStatus;
    @FXML
    private GridPane gpVerificationStatus, gpWinStatus;
    @FXML
    private RadioButton rbVerificationAll, rbUnVerification, rbVerification;
    /**
     * The index of the selected toggle in this group is the verification filter passed to
     * findRecordDataByCondition. Indexes follow the order the buttons are added in onCreate: all,
     * unverified, verified.
     */
    private ToggleGroup verificationGroup;
    @FXML
    private RadioButton rbWinAll, rbWinYes, rbWinNo;
    /**
     * Win filter, passed by index in the same way: all, yes, no.
     */
    private ToggleGroup winGroup;
    /*抽奖end*/

    protected void onCreate() {

        // Closed again inside the runLater block below, after both activity lists are loaded.
        MXProgressIndicator.showProgress();

        db = CateAppManager.getInstance().getCateTableManager();
        rb = MXUtilsResources.getDefaultResourceBundle();
        group = new ToggleGroup();
        tbSecondKill.setToggleGroup(group);
        tbLuckyDraw.setToggleGroup(group);

        verificationGroup = new ToggleGroup();
        rbVerificationAll.setToggleGroup(verificationGroup);
        rbUnVerification.setToggleGroup(verificationGroup);
        rbVerification.setToggleGroup(verificationGroup);
        // Selecting the first button of each group makes both filter indexes 0 for the first
        // record load.
        rbVerificationAll.setSelected(true);

        winGroup = new ToggleGroup();
        rbWinAll.setToggleGroup(winGroup);
        rbWinYes.setToggleGroup(winGroup);
        rbWinNo.setToggleGroup(winGroup);
        rbWinAll.setSelected(true);

        secondKillDatas = new ArrayList<>();
        // Both activity kinds use the same flow-cell layout; only the data type and the target
        // VBox differ.
        secondKillManager = MXSelectedCellManager.createInstance(vboxSecondKill, "flowcell/market_activity_flow_cell", new MXSelectedCellManager.OnSelectedListener<MarketSecondKillActivityData>() {
            @Override
            public void onSelected(Node node, MarketSecondKillActivityData marketSecondKillActivityData) {
                currSecondKillData = marketSecondKillActivityData;
                initSecondKillDetail();
            }
        });
        luckyDrawDatas = new ArrayList<>();
        luckyDrawManager = MXSelectedCellManager.createInstance(vboxLuckyDraw, "flowcell/market_activity_flow_cell", new MXSelectedCellManager.OnSelectedListener<MarketLuckyDrawActivityData>() {
            @Override
            public void onSelected(Node node, MarketLuckyDrawActivityData marketLuckyDrawActivityData) {
                currLuckyDrawData = marketLuckyDrawActivityData;
                initLuckyDrawDetail();
            }
        });

        killProductDatas = new ArrayList<>();
        lvSecondKill.setCellFactory(MXListCell.forListView(MarketSecondKillProductData.class, "listcell/marketing_event_details_list_cell"));

        luckyDrawRecordDatas = new ArrayList<>();
        lvLuckyDraw.setCellFactory(MXListCell.forListView(MarketLuckyDrawRecordData.class, "listcell/marketing_luck_draw_details_list_cell"));

        // Defers the first loads to a later FX-thread pass than the one that showed the progress
        // indicator.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                showSecondKill();
                showLuckyDraw();
                MXProgressIndicator.closeProgress();
            }
        });
    }

    /*秒杀start*/
    private void showSecondKill(){
        // Re-reads the whole non-deleted list. This runs on create and again on every change to
        // the activity table.
        secondKillDatas = db.getMarketSecondKillActivityTable().getAllDataListNotDelete();
        pageBackSecondKill = new PageBack<MarketSecondKillActivityData>(MAX_NUM_SECOND_KILL_COUNT, btnSecondKillUp, btnSecondKillDown);
        pageBackSecondKill.curPage = curSecondKillPage;
        showSecondKillData();
        // Also called directly, so the product list is refreshed for the current activity even
        // when the selection itself does not change.
        initSecondKillDetail();
    }

    private void showSecondKillData(){
        // initPageData fills target with the slice of the full list for curPage; the cell manager
        // only ever holds that slice.
        pageBackSecondKill.initPageData(secondKillDatas);
        secondKillManager.initDatas(pageBackSecondKill.target);
        lbSecondKillCount.setText(String.format("共%d个活动", secondKillDatas.size()));
        // On the first load the first cell is selected. Later, the stored activity is selected
        // only if it is on this page; otherwise nothing is selected and currSecondKillData keeps
        // its old value.
        if(currSecondKillData == null){
            if (secondKillDatas.size() > 0){
                secondKillManager.select(0);
            }
        }else{
            if(pageBackSecondKill.target.indexOf(currSecondKillData) > -1){
                secondKillManager.select(pageBackSecondKill.target.indexOf(currSecondKillData));
            }
        }
        // Copies back whatever page PageBack settled on, so the next rebuild starts from it.
        curSecondKillPage = pageBackSecondKill.curPage;
    }

    private void initSecondKillDetail(){
        // Stays null until an activity is selected; the product list then keeps its old contents.
        if(currSecondKillData != null) {
            killProductDatas.clear();
            for (MarketSecondKillProductData secondKillPointData : db.getMarketSecondKillProductTable().getKillProductDatasByActivityId(currSecondKillData.getId())) {
                // Product rows whose product is missing from the product table are skipped. For
                // example, 5 rows with 1 missing product show "共4个商品".
                if (db.getProductTable().findDataById(secondKillPointData.getProductId()) != null)
                    killProductDatas.add(secondKillPointData);
            }

            pageBackSecondKillProduct = new PageBack<MarketSecondKillProductData>(MAX_NUM_SECOND_KILL_PRODUCT_COUNT, btnSecondKillProductUp, btnSecondKillProductDown);
            // Reuses the last product page number even after switching to another activity.
            pageBackSecondKillProduct.curPage = curSecondKillProductPage;
            initSecondKillDetailData();
            lbSecondKillProductCount.setText(String.format("共%d个商品", killProductDatas.size()));
        }
    }

    private void initSecondKillDetailData(){
        lvSecondKill.getItems().clear();
        pageBackSecondKillProduct.initPageData(killProductDatas);
        // The ListView gets a new observable list holding the current page slice, not the full
        // product list.
        lvSecondKill.setItems(FXCollections.observableArrayList(pageBackSecondKillProduct.target));
        curSecondKillProductPage = pageBackSecondKillProduct.curPage;
    }

    /**
     * Returns the live list that initSecondKillDetail refills in place.
     */
    public ArrayList<MarketSecondKillProductData> getKillProductDatas() {
        return killProductDatas;
    }
    /*秒杀end*/

    /*抽奖start*/
    private void showLuckyDraw(){
        luckyDrawDatas = db.getMarketLuckyDrawActivityTable().getAllDataListNotDelete();
        pageBackLuckyDraw = new PageBack<MarketLuckyDrawActivityData>(MAX_NUM_LUCKY_DRAW_COUNT, btnLuckyDrawUp, btnLuckyDrawDown);
        pageBackLuckyDraw.curPage = curLuckyDrawPage;
        showLuckyDrawData();
    }

    private void showLuckyDrawData(){
        pageBackLuckyDraw.initPageData(luckyDrawDatas);
        luckyDrawManager.initDatas(pageBackLuckyDraw.target);
        lbLuckyDrawCount.setText(String.format("共%d个抽奖", luckyDrawDatas.size()));
        if(currLuckyDrawData == null){
            if (luckyDrawDatas.size() > 0){
                luckyDrawManager.select(0);
            }
        }else{
            if(pageBackLuckyDraw.target.indexOf(currLuckyDrawData) > -1){
                luckyDrawManager.select(pageBackLuckyDraw.target.indexOf(currLuckyDrawData));
            }
        }
        curLuckyDrawPage = pageBackLuckyDraw.curPage;
    }

    private void initLuckyDrawDetail(){
        // Does nothing while no draw activity is selected. The filter listeners call this too, so
        // changing a filter before any selection has no effect.
        if(currLuckyDrawData != null) {
            luckyDrawRecordDatas.clear();
            luckyDrawRecordDatas.addAll(db.getMarketLuckyDrawRecordTable().findRecordDataByCondition(currLuckyDrawData.getId(),
                    verificationGroup.getToggles().indexOf(verificationGroup.getSelectedToggle()),  winGroup.getToggles().indexOf(winGroup.getSelectedToggle())));
            pageBackLuckyDrawProduct = new PageBack<MarketLuckyDrawRecordData>(MAX_NUM_LUCKY_DRAW_PRODUCT_COUNT, btnLuckyDrawProductUp, btnLuckyDrawProductDown);
            int unVerification = 0, hasVerification = 0;
            // The header counts use every record of the activity, ignoring both filters, so they
            // can differ from the listed rows. For example, 10 records, 3 with status
            // MARKET_VERIFICATITON, give 10 records, 7 unverified, 3 verified.
            ArrayList<MarketLuckyDrawRecordData> recordDatas = db.getMarketLuckyDrawRecordTable().findRecordDataByActicityId(currLuckyDrawData.getId());
            for (MarketLuckyDrawRecordData data: recordDatas) {
                // Any status other than MARKET_VERIFICATITON is counted as unverified.
                if(data.getStatus() == ApplicationConfig.MARKET_VERIFICATITON){
                    hasVerification += 1;
                }else{
                    unVerification += 1;
                }
            }
            lbLuckyDrawProductCount.setText(String.format("本次有%d条抽奖记录，", recordDatas.size()));
            lbLuckyDrawUnVerificationCount.setText(String.format("未核销%d条，", unVerification));
            lbLuckyDrawVerificationCount.setText(String.format("已核销%d条", hasVerification));
            // The remembered page is applied just before the slice is built in
            // initLuckyDrawDetailData.
            pageBackLuckyDrawProduct.curPage = curLuckyDrawProductPage;
            initLuckyDrawDetailData();
        }
    }

    private void initLuckyDrawDetailData(){
        lvLuckyDraw.getItems().clear();
        pageBackLuckyDrawProduct.initPageData(luckyDrawRecordDatas);
        lvLuckyDraw.setItems(FXCollections.observableArrayList(pageBackLuckyDrawProduct.target));
        curLuckyDrawProductPage = pageBackLuckyDrawProduct.curPage;
    }

    public ArrayList<MarketLuckyDrawRecordData> getLuckyDrawRecordDatas() {
        return luckyDrawRecordDatas;
    }
    /*抽奖end*/

    protected void onControl() {

        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null newValue happens when the selected tab button is clicked again and turns
                // off; selecting oldValue again keeps one pane visible.
                if(newValue != null) {
                    // setManaged(false) removes the hidden pane from layout as well, so the
                    // visible one takes its space.
                    gpSecondKill.setVisible(newValue == tbSecondKill);
                    gpSecondKill.setManaged(newValue == tbSecondKill);
                    gpLuckyDraw.setVisible(newValue == tbLuckyDraw);
                    gpLuckyDraw.setManaged(newValue == tbLuckyDraw);
                }else if(oldValue != null){
                    oldValue.setSelected(true);
                }
            }
        });

        tfSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Enter in the search field runs the same search as the search button.
                if(event.getCode() == KeyCode.ENTER){
                    onSearch();
                }
            }
        });

        cbVerificationStatus.showingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Outside the panel, the panel follows the combo's open state. If the combo closes
                // while the pointer is over the panel, it is reopened, so the radio buttons stay
                // reachable.
                if(!gpVerificationStatus.isHover()) {
                    gpVerificationStatus.setVisible(newValue);
                    gpVerificationStatus.setManaged(newValue);
                }else{
                    cbVerificationStatus.show();
                }
            }
        });

        cbWinStatus.showingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if(!gpWinStatus.isHover()) {
                    gpWinStatus.setVisible(newValue);
                    gpWinStatus.setManaged(newValue);
                }else{
                    cbWinStatus.show();
                }
            }
        });

        verificationGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Choosing a filter hides its panel and reloads the records with the new filter
                // index.
                if(newValue != null) {
                    gpVerificationStatus.setVisible(false);
                    gpVerificationStatus.setManaged(false);
                    initLuckyDrawDetail();
                }
            }
        });

        winGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if(newValue != null) {
                    gpWinStatus.setVisible(false);
                    gpWinStatus.setManaged(false);
                    initLuckyDrawDetail();
                }
            }
        });

        // A change to an activity table reloads the whole activity list; a change to a product or
        // record table only reloads the details of the current activity.
        addObservable(db.getMarketSecondKillActivityTable().getTableObservable(),
                (MXDataObserverFx) data -> showSecondKill());
        addObservable(db.getMarketSecondKillProductTable().getTableObservable(),
                (MXDataObserverFx) data -> initSecondKillDetail());

        addObservable(db.getMarketLuckyDrawActivityTable().getTableObservable(),
                (MXDataObserverFx) data -> showLuckyDraw());

        addObservable(db.getMarketLuckyDrawRecordTable().getTableObservable(),
                (MXDataObserverFx) data -> initLuckyDrawDetail());

    }

    protected void onStart() {
        // Selecting this tab fires the group listener, which shows the flash-sale pane and hides
        // the lucky-draw pane.
        tbSecondKill.setSelected(true);
    }

    @FXML
    public void onFound() {
        CateDialogHelper.showDialog(MarketingScanFoundOrderController.class).setScanListener(new MarketingScanFoundOrderController.ScanListener() {
            @Override
            public void onScan(String result) {
                // Only digit-only scan results are searched. An empty result also passes
                // isNumeric, and goSearch then asks for an order number.
                if(isNumeric(result)) {
                    goSearch(result);
                } else{
                    CateDialogHelper.showToastDialog("请扫正确的条形码或二维码", 1);
                }
            }
        });
    }

    protected void goSearch(String result){
        // The tab that is selected decides which record table is searched; with neither tab
        // selected nothing happens.
        if(tbSecondKill.isSelected()) {
            if (result.isEmpty()) {
                CateDialogHelper.showToastDialog("请输入订单号", 1);
                return;
            }
            // 短单号按门店编号补全为完整订单号
            String orderNumber = result.length() > 7 ? result : String.format("11%s000%s", CateSerializableManager.getInstance().getCurSubbranchData().getNum(), result);
            // With branch number "45", the input "123" becomes "1145000123". Input of 8 or more
            // characters is looked up unchanged.
            MarketSecondKillRecordData data = CateAppManager.getInstance().getCateTableManager().getMarketSecondKillRecordTable().getMarketSecondKillRecordDataByOrderId(orderNumber);
            if (data == null){
                CateDialogHelper.showToastDialog(rb.getString("tips_not_find_order"), 1);
            }else{
                CateDialogHelper.showDialog(MarketingFoundTheOrderController.class).setOrderInfo(data);
            }
        }else if(tbLuckyDraw.isSelected()){
            if (result.isEmpty()) {
                CateDialogHelper.showToastDialog("请输入订单号", 1);
                return;
            }
            // Leading zeros are stripped before parsing, so "000123" finds record id 123. All
            // zeros leave an empty string, and a value too large for a long also fails; both cases
            // show the not-found toast.
            String recordId = result.replaceAll("^(0+)", "");
            Long parsedRecordId;
            try {
                parsedRecordId = Long.valueOf(recordId);
            } catch (NumberFormatException e) {
                CateDialogHelper.showToastDialog(rb.getString("tips_not_find_order"), 1);
                return;
            }
            MarketLuckyDrawRecordData data = CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().findDataById(parsedRecordId);
            if (data == null){
                CateDialogHelper.showToastDialog(rb.getString("tips_not_find_order"), 1);
            }else{
                CateDialogHelper.showDialog(MarketingFoundLuckyRecordController.class).setRecordData(data);
            }
        }
    }

    public void setOnItemCheckListener(ItemCheckListener onItemCheckListener) {
    }

    public interface ItemCheckListener{
        void onClick(MarketSecondKillProductData item);
    }

    @FXML
    public void onSearch() {
        // The field is cleared after every search, whether or not a record was found.
        goSearch(tfSearch.getText().trim());
        tfSearch.setText("");
    }

    public boolean isNumeric(String str){
        // matches() checks the whole string for digits only; because of the star, the empty string
        // also returns true.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    //秒杀活动分页按钮start
    @FXML
    public void onSecondKillUp() {
        // Redraws only when pageUp reports a change; showSecondKillData then reselects the current
        // activity if it is on the new page.
        if(pageBackSecondKill.pageUp()) showSecondKillData();
    }

    @FXML
    public void onSecondKillDown() {
        if(pageBackSecondKill.pageDown()) showSecondKillData();
    }

    @FXML
    public void onSecondKillProductUp() {
        // Product paging redraws only the ListView slice; the product list itself is not read
        // again from the database.
        if(pageBackSecondKillProduct.pageUp()) initSecondKillDetailData();
    }

    @FXML
    public void onSecondKillProductDown() {
        if(pageBackSecondKillProduct.pageDown()) initSecondKillDetailData();
    }
    //秒杀活动分页按钮end

    //抽奖活动分页按钮start
    @FXML
    public void onLuckyDrawUp() {
        // Moves the draw-activity list up a page, keeping the selection highlighted if its
        // activity is on the new page.
        if(pageBackLuckyDraw.pageUp()) showLuckyDrawData();
    }

    @FXML
    public void onLuckyDrawDown() {
        if(pageBackLuckyDraw.pageDown()) showLuckyDrawData();
    }

    @FXML
    public void onLuckyDrawProductUp() {
        // Pages through the already-filtered records; the header counts are left as they are.
        if(pageBackLuckyDrawProduct.pageUp()) initLuckyDrawDetailData();
    }

    @FXML
    public void onLuckyDrawProductDown() {
        if(pageBackLuckyDrawProduct.pageDown()) initLuckyDrawDetailData();
    }
    //抽奖活动分页按钮end

    @FXML
    public void onVerificationStatus(){
        // Opening the combo fires its showing listener, which reveals the verification radio
        // panel.
        if(!cbVerificationStatus.isShowing()) {
            cbVerificationStatus.show();
        }
    }

    @FXML
    public void onWinStatus(){
        // Same as onVerificationStatus, for the win-status panel.
        if(!cbWinStatus.isShowing()) {
            cbWinStatus.show();
        }
    }

}
