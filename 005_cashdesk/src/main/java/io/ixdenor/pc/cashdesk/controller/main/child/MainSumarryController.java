/*
 * Shows a paged ranking of product sales, category sales or cancelled and refunded products inside
 * a grid, and can send the full ranking to the printer. One of the public initData overloads picks
 * the summary type and the query mode, then the private initData fetches the list, sorts it in
 * descending order and calls the matching show method for page 1. The three show methods share one
 * cache of labels and separators, reusing rows across pages and summary types and hiding rows they
 * don't need. The previous and next handlers move curPage and redraw through the same show method,
 * and a date picker re-runs the query for a chosen day in the history mode.
 */
package io.ixdenor.pc.cashdesk.controller.main.child;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.WorkDutyTimeData;
import io.ixdenor.pc.cashdesk.model.table.WorkRecordData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

/**
 * Keeps the loaded lists, the paging state and the row caches in fields, so initData must run
 * before any paging or printing handler.
 */
public class MainSumarryController extends MXController
{
    
    /**
     * Public static key for this pane, held as a path-like string.
     */
    public static String PANE_NAME = "main/child/multi_shift_product_sumarry";
    
    private final int PRODUCT_SALE = 1;// 商品销量
    private final int CATE_SALE = 2;// 品类销售
    private final int PRODUCT_CANCEL = 3;// 退单销量
    
    /**
     * These mode values overlap numerically with the summary type values above but select the data
     * source, not the ranking kind; they are only passed as the module argument.
     */
    private final int MUlTI = 1;// 多班次
    private final int SINGLE = 2;// 正常接口
    private final int FINANCE = 3;// 查看历史记录
    
    /**
     * Each header array is written into lbOne to lbFour in index order when its summary type is
     * loaded.
     */
    private String[] titleCollum1 = new String[] { "排名", "商品名称", "商品销量", "销售金额" };// 销售商品排名表头
    private String[] titleCollum2 = new String[] { "排名", "商品分类", "销量数量", "销售金额" };// 品类销售排行表头
    private String[] titleCollum3 = new String[] { "排名", "商品名称", "退单销量", "累计金额" };// 退单销量排行表头
    
    /**
     * Rows created so far, kept in creation order: four labels per row in labelcache and one
     * separator per row in linecache, so row i uses labels 4i to 4i+3 and separator i.
     */
    private ArrayList<Label> labelcache;
    private ArrayList<Separator> linecache;
    
    @FXML
    private GridPane gdInfo;
    
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;
    @FXML
    private Button btnPrint;
    
    @FXML
    private Label lbOne;
    @FXML
    private Label lbTwo;
    @FXML
    private Label lbThree;
    @FXML
    private Label lbFour;
    
    /**
     * Selects which list, header and show method the paging and print handlers use; it starts as
     * product sales.
     */
    private int sumarryType = PRODUCT_SALE;
    
    private ArrayList<OrderDetailData> productSaleList;
    private ArrayList<ProductCategoryData> cateSaleList;
    private ArrayList<OrderDetailData> productCancelList;
    /**
     * At most one of these is expected to be set by a query: the multi-shift overload sets the
     * duty time and the other overloads set the work record, and onPrint picks its print key from
     * whichever is non-null.
     */
    private WorkDutyTimeData curWorkDutyTimeData;
    private WorkRecordData curWorkRecordData;
    
    /**
     * Pages hold 15 rows; curPage is 1-based and maxPage is the page count of the current list, 0
     * when the list is empty.
     */
    private int pageSize = 15;
    private int curPage = 1;
    private int maxPage = 1;
    
    /**
     * Callback for the back button, forwarded by onBack.
     */
    public static interface MainBackListenner
    {
        public void onBack();
    }
    
    private MainBackListenner backListenner;
    
    @FXML
    DatePicker dpDay;
    
    @FXML
    GridPane gdDate;
    
    @Override
    protected void onCreate() {
        // The caches must exist before any show method runs, since those methods read their sizes
        // first.
        labelcache = new ArrayList<>();
        linecache = new ArrayList<>();
    }
    
    @Override
    public void onStartRepeat() {
        
    }
    
    @Override
    protected void onControl() {
        super.onControl();
        // Picking a date re-queries the current summary type for that whole day through the
        // history mode overload.
        dpDay.setOnAction(new EventHandler<ActionEvent>() {
            
            @Override
            public void handle(ActionEvent event) {
                
                if (dpDay.getValue() != null)
                {
                    // The selected date is widened to a full-day range, for example a pick of
                    // 2020-05-03 becomes 2020-05-03 00:00:00 to 2020-05-03 23:59:59.
                    String startTime = String.format("%s 00:00:00",
                            dpDay.getValue().toString());
                    String endTime = String.format("%s 23:59:59",
                            dpDay.getValue().toString());
                    // A record is created when none is loaded yet, so the date range has an object
                    // to live in; an existing record is changed in place.
                    if (curWorkRecordData == null)
                    {
                        curWorkRecordData = new WorkRecordData();
                    }
                    // 起始时间和结束时间 仅支持切换一天内的操作
                    curWorkRecordData
                            .setStartTime(MXUtilsDateTime.string2TimeStamp(
                                    startTime));
                    curWorkRecordData.setEndTime(MXUtilsDateTime
                            .string2TimeStamp(endTime));
                    // This resolves to the overload that returns this, which uses the FINANCE mode
                    // and so keeps the date row visible.
                    initData(sumarryType, curWorkRecordData);
                }
            }
        });
        
    }
    
    /**
     * Entry for a single work record: always ranks product sales with the SINGLE mode.
     */
    public void initData(WorkRecordData data) {
        initData(PRODUCT_SALE, null, SINGLE, data);
    }
    
    /**
     * Entry for a multi-shift duty period; any summary type may be passed.
     */
    public void initData(int sumarryType, WorkDutyTimeData workDutyTimeData) {
        initData(sumarryType, workDutyTimeData, MUlTI, null);
    }
    
    /**
     * Entry for the history view; returns this so a caller can chain further calls on the
     * controller.
     */
    public MainSumarryController initData(int sumarryType,
            WorkRecordData data) {
        initData(sumarryType, null, FINANCE, data);
        return this;
    }
    
    /**
     * Replaces all loaded state: both the duty time and the work record fields are overwritten, so
     * whichever one the caller did not pass becomes null.
     */
    private void initData(int sumarryType, WorkDutyTimeData workDutyTimeData,
            int module, WorkRecordData workRecordData) {
        this.sumarryType = sumarryType;
        this.curWorkDutyTimeData = workDutyTimeData;
        this.curWorkRecordData = workRecordData;
        
        // The date row appears only in the history mode and is hidden for the other two modes.
        gdDate.setVisible(module == FINANCE);
        
        switch (sumarryType) {
            
            case PRODUCT_SALE :
                // Only product sales switch on module; the category and cancel branches below
                // always query with workDutyTimeData, which the SINGLE and FINANCE overloads pass
                // as null.
                switch (module) {
                    case MUlTI :
                        // A null source yields an empty list rather than a query, which then falls
                        // into the empty-list branch below.
                        if (workDutyTimeData != null)
                            productSaleList = CateAppManager.getInstance()
                                    .getRestaurantWorker()
                                    .multiShiftOffDutyGetPro(workDutyTimeData);
                        else
                            productSaleList = new ArrayList<>();
                        break;
                    case SINGLE :
                        if (workRecordData != null)
                            productSaleList = CateAppManager.getInstance()
                                    .getRestaurantWorker()
                                    .offDutyJustGetDetail(workRecordData, "%");
                        else
                            productSaleList = new ArrayList<>();
                        break;
                    case FINANCE :
                        if (workRecordData != null)
                        {
                            // The picker's handler is detached while its value is set, so the
                            // value change does not fire the handler and start a second query from
                            // inside this one; it is reattached afterwards.
                            EventHandler<ActionEvent> dayHandler = dpDay.getOnAction();
                            dpDay.setOnAction(null);
                            try
                            {
                                dpDay.setValue(workRecordData.getStartTime()
                                        .toLocalDateTime().toLocalDate());
                            } catch (Exception e)
                            {
                                // 日期无法显示时仍继续查询
                            }
                            dpDay.setOnAction(dayHandler);
                            
                            // The history query takes the record's start and end times converted
                            // to strings.
                            productSaleList = CateAppManager.getInstance()
                                    .getRestaurantWorker()
                                    .FinanceGetProSaleRank(MXUtilsDateTime
                                            .date2String(workRecordData
                                                    .getStartTime()),
                                            MXUtilsDateTime.date2String(
                                                    workRecordData.getEndTime()));
                        } else
                            productSaleList = new ArrayList<>();
                        break;
                    default :
                        break;
                }
                // Orders by count, highest first; equal counts compare as 0, and since
                // Collections.sort is stable, ties keep the order the query returned.
                Collections.sort(productSaleList, new Comparator<OrderDetailData>() {
                    
                    @Override
                    public int compare(OrderDetailData o1,
                            OrderDetailData o2) {
                        if (o1 == o2)
                            return 0;
                        if (o1.getCount() == o2.getCount())
                            return 0;
                        return o1.getCount() - o2.getCount() > 0 ? -1 : 1;
                    }
                });
                
                // Ceiling division: 31 items give 31 / 15 = 2 with a remainder of 1, so maxPage
                // becomes 3; 30 items give exactly 2; an empty list gives 0.
                maxPage = productSaleList.size() / pageSize;
                if (productSaleList.size() % pageSize > 0)
                {
                    ++maxPage;
                }
                
                lbOne.setText(titleCollum1[0]);
                lbTwo.setText(titleCollum1[1]);
                lbThree.setText(titleCollum1[2]);
                lbFour.setText(titleCollum1[3]);
                
                // With no rows, the print and paging buttons are hidden and removed from layout,
                // and curPage is left as it was.
                if (productSaleList.size() == 0)
                {
                    btnLast.setVisible(false);
                    btnNext.setVisible(false);
                    btnLast.setManaged(false);
                    btnNext.setManaged(false);
                    btnPrint.setVisible(false);
                    btnPrint.setManaged(false);
                    // The first five grid children are never hidden; every child after them
                    // belongs to cached rows and is hidden here.
                    if (5 < gdInfo.getChildren().size())
                    {
                        for (Node node : gdInfo.getChildren().subList(5,
                                gdInfo.getChildren().size()))
                        {
                            node.setVisible(false);
                            node.setManaged(false);
                        }
                        
                    }
                } else
                {
                    btnPrint.setVisible(true);
                    btnPrint.setManaged(true);
                    // Each fresh load restarts on page 1.
                    curPage = 1;
                    
                    showProductSale(curPage);
                }
                
                break;
            
            case CATE_SALE :
                // Category ranking takes its totals from the duty period's product categories.
                cateSaleList = CateAppManager.getInstance().getRestaurantWorker()
                        .MSOffDutyJustGetProCate(workDutyTimeData);
                
                // Same descending rule as the product comparator, keyed on sale count.
                Collections.sort(cateSaleList,
                        new Comparator<ProductCategoryData>() {
                            
                            @Override
                            public int compare(ProductCategoryData o1,
                                    ProductCategoryData o2) {
                                if (o1 == o2)
                                    return 0;
                                if (o1.getSaleCount() == o2.getSaleCount())
                                    return 0;
                                return o1.getSaleCount() - o2.getSaleCount() > 0
                                        ? -1
                                        : 1;
                            }
                        });
                lbOne.setText(titleCollum2[0]);
                lbTwo.setText(titleCollum2[1]);
                lbThree.setText(titleCollum2[2]);
                lbFour.setText(titleCollum2[3]);
                
                // Same ceiling page count as above, here for the category list.
                maxPage = cateSaleList.size() / pageSize;
                if (cateSaleList.size() % pageSize > 0)
                {
                    ++maxPage;
                }
                if (cateSaleList.size() == 0)
                {
                    btnLast.setVisible(false);
                    btnNext.setVisible(false);
                    btnLast.setManaged(false);
                    btnNext.setManaged(false);
                    btnPrint.setVisible(false);
                    btnPrint.setManaged(false);
                    if (5 < gdInfo.getChildren().size())
                    {
                        for (Node node : gdInfo.getChildren().subList(5,
                                gdInfo.getChildren().size()))
                        {
                            node.setVisible(false);
                            node.setManaged(false);
                        }
                    }
                } else
                {
                    btnPrint.setVisible(true);
                    btnPrint.setManaged(true);
                    curPage = 1;
                    
                    showCateSale(curPage);
                }
                
                break;
            
            case PRODUCT_CANCEL :
                // The cancel ranking ranks products by how many were cancelled or refunded in the
                // duty period.
                productCancelList = CateAppManager.getInstance().getRestaurantWorker()
                        .multiShiftOffDutyGetCancelPro(workDutyTimeData);
                // Ranks by cancel count plus refund count, highest first; a product with 2 cancels
                // and 3 refunds (5) comes before one with 4 cancels and 0 refunds (4).
                Collections.sort(productCancelList, new Comparator<OrderDetailData>() {
                    
                    @Override
                    public int compare(OrderDetailData o1,
                            OrderDetailData o2) {
                        if (o1 == o2)
                            return 0;
                        if (o1.getCancelCount() + o1.getRefundCount() == o2
                                .getCancelCount() + o2.getRefundCount())
                            return 0;
                        return o1.getCancelCount() + o1.getRefundCount()
                                - (o2.getCancelCount() + o2.getRefundCount()) > 0
                                        ? -1
                                        : 1;
                    }
                });
                
                lbOne.setText(titleCollum3[0]);
                lbTwo.setText(titleCollum3[1]);
                lbThree.setText(titleCollum3[2]);
                lbFour.setText(titleCollum3[3]);
                
                // Same ceiling page count as above, here for the cancel list.
                maxPage = productCancelList.size() / pageSize;
                if (productCancelList.size() % pageSize > 0)
                {
                    ++maxPage;
                }
                if (productCancelList.size() == 0)
                {
                    btnLast.setVisible(false);
                    btnNext.setVisible(false);
                    btnLast.setManaged(false);
                    btnNext.setManaged(false);
                    btnPrint.setVisible(false);
                    btnPrint.setManaged(false);
                    if (5 < gdInfo.getChildren().size())
                    {
                        for (Node node : gdInfo.getChildren().subList(5,
                                gdInfo.getChildren().size()))
                        {
                            node.setVisible(false);
                            node.setManaged(false);
                        }
                    }
                    
                } else
                {
                    btnPrint.setVisible(true);
                    btnPrint.setManaged(true);
                    curPage = 1;
                    
                    showProductCancel(curPage);
                }
                
                break;
            default :
                break;
        }
        
    }
    
    /**
     * Fills rows for one page of productSaleList, reusing cached rows where they exist and
     * creating and caching new ones otherwise, then hides leftover rows and refreshes the paging
     * buttons.
     */
    private void showProductSale(int page) {
        int rowIndex = 2;
        // For page 2, startIndex is 15 and endIndex is 30, clamped below to the list size, so a
        // list of 20 shows items 15 to 19.
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        if (endIndex > productSaleList.size())
        {
            endIndex = productSaleList.size();
        }
        int index = 0;
        // index counts rows on this page from 0, so it picks cached row index and the grid row 2 +
        // 2 * index.
        for (OrderDetailData orderDetailData : productSaleList.subList(startIndex,
                endIndex))
        {
            // A row already exists in the cache when index is below labelcache.size() / 4; its
            // four labels and separator are only retexted.
            if (index < labelcache.size() / 4)
            {
                int realIndex = index * 4;
                Label lb0 = labelcache.get(realIndex);
                // Rank runs on across pages: the first row of page 2 shows 16.
                lb0.setText(
                        String.valueOf((page - 1) * pageSize + index + 1));
                
                Label lb1 = labelcache.get(realIndex + 1);
                lb1.setText(orderDetailData.getProductName());
                
                Label lb2 = labelcache.get(realIndex + 2);
                lb2.setText(String.valueOf(orderDetailData.getCount()));
                
                Label lb3 = labelcache.get(realIndex + 3);
                lb3.setText(MXUtilsBigDecimal.bigDecimal2String_2(
                        orderDetailData.getTotalAmount()));
                
                // Visibility is checked on the first label only, which works because a row's five
                // nodes are always hidden and shown together.
                Separator line = linecache.get(index);
                if (!lb0.isVisible())
                {
                    initVisibleTrue(lb0, lb1, lb2, lb3, line);
                }
                
            } else
            {
                // A new row is needed only when this page has more rows than any earlier page or
                // summary type drew, so the caches only grow.
                Label lb0 = new Label(
                        String.valueOf((page - 1) * pageSize + index + 1));
                lb0.getStyleClass().add("lb-detail-small");
                
                Label lb1 = new Label(orderDetailData.getProductName());
                lb1.getStyleClass().add("lb-detail-big");
                
                Label lb2 = new Label(
                        String.valueOf(orderDetailData.getCount()));
                lb2.getStyleClass().add("lb-detail-mid");
                
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(
                        orderDetailData.getTotalAmount()));
                lb3.getStyleClass().add("lb-detail-mid");
                
                labelcache.add(lb0);
                labelcache.add(lb1);
                labelcache.add(lb2);
                labelcache.add(lb3);
                
                // Label rows use even grid rows starting at 2, and each separator sits on the odd
                // row below, spanning all four columns.
                gdInfo.add(lb0, 0, rowIndex);
                gdInfo.add(lb1, 1, rowIndex);
                gdInfo.add(lb2, 2, rowIndex);
                gdInfo.add(lb3, 3, rowIndex);
                
                Separator line = new Separator();
                line.getStyleClass().add("line");
                linecache.add(line);
                
                gdInfo.add(line, 0, rowIndex + 1, 4, 1);
                
            }
            
            rowIndex += 2;
            ++index;
        }
        
        // Each shown row owns five grid children after the first five, so with 3 rows shown and 80
        // children, the children from index 20 to 79 are hidden. This assumes the grid's child
        // order matches the order rows were added.
        if (index * 5 + 5 < gdInfo.getChildren().size())
        {
            for (Node node : gdInfo.getChildren().subList(index * 5 + 5,
                    gdInfo.getChildren().size()))
            {
                node.setVisible(false);
                node.setManaged(false);
            }
            
        }
        
        // Paging buttons are refreshed after every page draw, since curPage and maxPage may have
        // changed.
        initPageAction();
    }
    
    /**
     * Restores visibility and layout space for one cached row that an earlier, shorter page hid.
     */
    private void initVisibleTrue(Label lb0, Label lb1, Label lb2, Label lb3,
            Separator line) {
        lb0.setVisible(true);
        lb1.setVisible(true);
        lb2.setVisible(true);
        lb3.setVisible(true);
        line.setVisible(true);
        
        lb0.setManaged(true);
        lb1.setManaged(true);
        lb2.setManaged(true);
        lb3.setManaged(true);
        line.setManaged(true);
    }
    
    /**
     * Same row reuse, numbering and hiding as showProductSale, but the columns take the category
     * name, sale count and sale amount.
     */
    private void showCateSale(int page) {
        
        int rowIndex = 2;
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        
        if (endIndex > cateSaleList.size())
        {
            endIndex = cateSaleList.size();
        }
        
        int index = 0;
        for (ProductCategoryData productCategoryData : cateSaleList.subList(
                startIndex, endIndex))
        {
            // Cached rows may have been built by another summary type; only the text changes, and
            // their style classes stay as they were set.
            if (index < labelcache.size() / 4)
            {
                int realIndex = index * 4;
                Label lb0 = labelcache.get(realIndex);
                lb0.setText(
                        String.valueOf((page - 1) * pageSize + index + 1));
                
                Label lb1 = labelcache.get(realIndex + 1);
                lb1.setText(productCategoryData.getName());
                
                Label lb2 = labelcache.get(realIndex + 2);
                // Category sale count in the third column.
                lb2.setText(String.valueOf(productCategoryData.getSaleCount()));
                
                Label lb3 = labelcache.get(realIndex + 3);
                lb3.setText(MXUtilsBigDecimal.bigDecimal2String_2(
                        productCategoryData.getSaleAmount()));
                
                Separator line = linecache.get(index);
                if (!lb0.isVisible())
                {
                    initVisibleTrue(lb0, lb1, lb2, lb3, line);
                }
                
            } else
            {
                Label lb0 = new Label(
                        String.valueOf((page - 1) * pageSize + index + 1));
                lb0.getStyleClass().add("lb-detail-small");
                
                Label lb1 = new Label(productCategoryData.getName());
                lb1.getStyleClass().add("lb-detail-big");
                
                Label lb2 = new Label(
                        String.valueOf(productCategoryData.getSaleCount()));
                lb2.getStyleClass().add("lb-detail-mid");
                
                Label lb3 = new Label(
                        MXUtilsBigDecimal.bigDecimal2String_2(
                                productCategoryData.getSaleAmount()));
                lb3.getStyleClass().add("lb-detail-mid");
                
                labelcache.add(lb0);
                labelcache.add(lb1);
                labelcache.add(lb2);
                labelcache.add(lb3);
                
                gdInfo.add(lb0, 0, rowIndex);
                gdInfo.add(lb1, 1, rowIndex);
                gdInfo.add(lb2, 2, rowIndex);
                gdInfo.add(lb3, 3, rowIndex);
                
                Separator line = new Separator();
                line.getStyleClass().add("line");
                linecache.add(line);
                gdInfo.add(line, 0, rowIndex + 1, 4, 1);
            }
            
            rowIndex += 2;
            ++index;
        }
        
        if (index * 5 + 5 < gdInfo.getChildren().size())
        {
            for (Node node : gdInfo.getChildren().subList(index * 5 + 5,
                    gdInfo.getChildren().size()))
            {
                node.setVisible(false);
                node.setManaged(false);
            }
            
        }
        
        initPageAction();
    }
    
    /**
     * Same row reuse, numbering and hiding as showProductSale, but the count column shows cancels
     * plus refunds.
     */
    private void showProductCancel(int page) {
        
        int rowIndex = 2;
        int startIndex = (page - 1) * pageSize;
        int endIndex = page * pageSize;
        
        if (endIndex > productCancelList.size())
        {
            endIndex = productCancelList.size();
        }
        
        int index = 0;
        for (OrderDetailData orderDetailData : productCancelList.subList(startIndex,
                endIndex))
        {
            if (index < labelcache.size() / 4)
            {
                int realIndex = index * 4;
                Label lb0 = labelcache.get(realIndex);
                lb0.setText(
                        String.valueOf((page - 1) * pageSize + index + 1));
                
                Label lb1 = labelcache.get(realIndex + 1);
                lb1.setText(orderDetailData.getProductName());
                
                Label lb2 = labelcache.get(realIndex + 2);
                // The count shown is the same sum the comparator ranks by, so the displayed order
                // matches the figures.
                lb2.setText(String.valueOf(orderDetailData.getCancelCount()
                        + orderDetailData.getRefundCount()));
                
                Label lb3 = labelcache.get(realIndex + 3);
                // The amount column shows the product's total amount, not an amount derived from
                // the cancel count.
                lb3.setText(MXUtilsBigDecimal.bigDecimal2String_2(
                        orderDetailData.getTotalAmount()));
                
                Separator line = linecache.get(index);
                
                if (!lb0.isVisible())
                {
                    initVisibleTrue(lb0, lb1, lb2, lb3, line);
                }
                
            } else
            {
                Label lb0 = new Label(
                        String.valueOf((page - 1) * pageSize + index + 1));
                lb0.getStyleClass().add("lb-detail-small");
                
                Label lb1 = new Label(orderDetailData.getProductName());
                lb1.getStyleClass().add("lb-detail-big");
                
                Label lb2 = new Label(
                        String.valueOf(orderDetailData.getCancelCount()
                                + orderDetailData.getRefundCount()));
                lb2.getStyleClass().add("lb-detail-mid");
                
                Label lb3 = new Label(MXUtilsBigDecimal.bigDecimal2String_2(
                        orderDetailData.getTotalAmount()));
                lb3.getStyleClass().add("lb-detail-mid");
                
                labelcache.add(lb0);
                labelcache.add(lb1);
                labelcache.add(lb2);
                labelcache.add(lb3);
                
                gdInfo.add(lb0, 0, rowIndex);
                gdInfo.add(lb1, 1, rowIndex);
                gdInfo.add(lb2, 2, rowIndex);
                gdInfo.add(lb3, 3, rowIndex);
                
                Separator line = new Separator();
                line.getStyleClass().add("line");
                linecache.add(line);
                
                gdInfo.add(line, 0, rowIndex + 1, 4, 1);
                
            }
            
            rowIndex += 2;
            ++index;
        }
        
        // Hides the leftover rows of a longer earlier page, by the same five-children-per-row rule
        // as in showProductSale.
        if (index * 5 + 5 < gdInfo.getChildren().size())
        {
            for (Node node : gdInfo.getChildren().subList(index * 5 + 5,
                    gdInfo.getChildren().size()))
            {
                node.setVisible(false);
                node.setManaged(false);
            }
            
        }
        
        initPageAction();
    }
    
    /**
     * Prints the whole current list, not just the visible page, for the current summary type.
     */
    @FXML
    public void onPrint() {
        // The print key is the duty period id when one is loaded, otherwise the work record id.
        String cacheKey = curWorkDutyTimeData == null
                ? String.valueOf(curWorkRecordData.getId())
                : String.valueOf(curWorkDutyTimeData.getId());
        
        switch (sumarryType) {
            // Nothing is printed for a list that is null or empty.
            case PRODUCT_SALE :
                // The outer and inner null checks test the same list, so only the size condition
                // adds a case.
                if (productSaleList != null)
                {
                    if (productSaleList != null && productSaleList.size() > 0)
                    {
                        CateAppManager.getInstance().getCatePrinterManager()
                                .printMSProductRankingList(productSaleList, cacheKey);
                    }
                }
                break;
            case CATE_SALE :
                if (cateSaleList != null)
                {
                    if (cateSaleList != null && cateSaleList.size() > 0)
                    {
                        CateAppManager.getInstance().getCatePrinterManager()
                                .printMSCateRankingList(cateSaleList, cacheKey);
                    }
                }
                break;
            case PRODUCT_CANCEL :
                if (productCancelList != null)
                {
                    if (productCancelList != null && productCancelList.size() > 0)
                    {
                        CateAppManager.getInstance().getCatePrinterManager()
                                .printMSCancelRankingList(productCancelList, cacheKey);
                    }
                }
                break;
            default :
                break;
        }
        
    }
    
    /**
     * Moves one page back and redraws with the current summary type; on page 1 nothing happens,
     * whatever style the button shows.
     */
    @FXML
    public void onLast() {
        if (curPage <= 1)
            return;
        --curPage;
        switch (sumarryType) {
            case PRODUCT_SALE :
                showProductSale(curPage);
                break;
            case CATE_SALE :
                showCateSale(curPage);
                break;
            case PRODUCT_CANCEL :
                showProductCancel(curPage);
                break;
            default :
                break;
        }
    }
    
    /**
     * Moves one page forward; at maxPage nothing happens, which also covers an empty list where
     * maxPage is 0.
     */
    @FXML
    public void onNext() {
        if (curPage >= maxPage)
            return;
        ++curPage;
        switch (sumarryType) {
            case PRODUCT_SALE :
                showProductSale(curPage);
                break;
            case CATE_SALE :
                showCateSale(curPage);
                break;
            case PRODUCT_CANCEL :
                showProductCancel(curPage);
                break;
            default :
                break;
        }
    }
    
    /**
     * Shows the paging buttons only when there is more than one page and marks each end as enabled
     * or disabled by style class alone.
     */
    private void initPageAction() {
        if (maxPage > 1)
        {
            btnLast.setVisible(true);
            btnNext.setVisible(true);
            
            btnLast.setManaged(true);
            btnNext.setManaged(true);
            
            // Clearing removes every style class, including any the layout assigned, so exactly
            // one class is left on each button after this.
            btnLast.getStyleClass().clear();
            btnNext.getStyleClass().clear();
            
            if (curPage > 1)
            {
                btnLast.getStyleClass().add("btn-last");
            } else
            {
                btnLast.getStyleClass().add("btn-last-disable");
            }
            
            if (curPage < maxPage)
            {
                btnNext.getStyleClass().add("btn-next");
            } else
            {
                btnNext.getStyleClass().add("btn-next-disable");
            }
        } else
        {
            // With one page or fewer the buttons are hidden and take no layout space.
            btnLast.setVisible(false);
            btnNext.setVisible(false);
            btnLast.setManaged(false);
            btnNext.setManaged(false);
        }
    }
    
    /**
     * Does nothing when no listener has been set.
     */
    @FXML
    public void onBack() {
        if (backListenner != null)
            backListenner.onBack();
    }
    
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setMainBackListenner(MainBackListenner backListenner) {
        this.backListenner = backListenner;
    }
    
    /**
     * 选择日期
     */
    @FXML
    public void onSelectDate() {
        // Opens the picker's popup; the chosen date then reaches the action handler set in
        // onControl.
        dpDay.show();
    }
    
}
