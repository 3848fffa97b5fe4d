/*
 * Fills one row of an order-detail list from an OrderDetailData record, choosing per field what
 * text to show and which marker labels take up layout space. initialize runs first: it fetches the
 * database manager and saves the FXML text of the method and property labels as format patterns.
 * Each initView call then fills those saved patterns, so overwriting the label text never loses
 * the pattern. Rows that belong to a package (non-zero package id) blank the waiter, cancel count
 * and prices, turn the name purple and give the spacer label layout space.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OrderDetailCellController implements MXListCellController<OrderDetailData> {

    public final static String PANE_NAME = "listcell/order_detail_list_cell_eat";

    @FXML
    private Label lbSpace;

    @FXML
    private Label lbIsPackageDetail;

    @FXML
    private Label productName;

    @FXML
    private Label waiterName;

    @FXML
    private Label productCount;

    @FXML
    private Label cancelCount;

    @FXML
    private Label unitPricce;

    @FXML
    private Label totalAmount;

    @FXML
    private Label lbIsGift;

    @FXML
    private Label lbIsHage;

    @FXML
    private Label lbIsTemp;

    @FXML
    private Label lbIsTimePrice;

    @FXML
    private Label lbIsUndo;
    @FXML
    private Label lbWeightPrice;
    @FXML
    private Label lbWeight;

    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbRemark;


    /**
     * Set once in initialize and used only to look up the waiter's name from the item's user id.
     */
    private CateDatabaseManager cateTable;
    /**
     * Holds the text lbMothod had when FXML loaded; it is a String.format pattern, read once so
     * later calls still have it after the label text is replaced.
     */
    private String lbMothodText;
    private String lbPropertyText;


    @Override
    public void initView(int index, OrderDetailData data, boolean selected) {
        productCount.setText(String.valueOf(data.getCount()));

        // Only stand-alone items (package id 0) get waiter, cancel count and price texts.
        if (data.getPackageId() == 0) {
            waiterName.setText(cateTable.getStaffAccountTable().findNameById(data.getUserId()));

            // Cancelled and refunded units are shown as one figure, e.g. 1 cancelled plus 2
            // refunded shows 3.
            cancelCount.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
            // A negative privileged amount is shown as 0.00; otherwise it is formatted with two
            // decimals.
            unitPricce.setText(data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege()));
            // The total is unit amount times count, e.g. 12.50 × 3 = 37.50. The int count becomes
            // a BigDecimal via its string form, so the product stays exact. A negative unit amount
            // again shows 0.00.
            totalAmount.setText(data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==-1?
                    "0.00" :
                    MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
        } else {
            // These labels are written on every call, either with values or with empty strings, so
            // no earlier call's text stays on them.
            cancelCount.setText("");
            waiterName.setText("");
            unitPricce.setText("");
            totalAmount.setText("");
        }
        productName.setText(data.getProductName());

        if (data.getPackageId() == 0) {
            productName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // An unmanaged spacer takes no layout space; package members get it back.
            lbSpace.setManaged(false);
        } else {
            // Only the text is set here; the label's visibility is decided a few lines below from
            // the same package id.
            lbIsPackageDetail.setText(data.getPackageFirstName());
            productName.setStyle("-fx-text-fill: #ac21e0; ");
            lbSpace.setManaged(true);
        }
        // Each marker sets managed and visible together, so a hidden marker also frees its space;
        // coupon type 2 alone selects this one.
        lbIsGift.setManaged(data.getCouponType() == 2);    //赠送商品
        lbIsGift.setVisible(data.getCouponType() == 2);    //赠送商品

        lbIsPackageDetail.setManaged(data.getPackageId() != 0);   //套餐商品
        lbIsPackageDetail.setVisible(data.getPackageId() != 0);

        lbIsTemp.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);    //时价
        lbIsTemp.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);    //时价

        lbIsTimePrice.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);   //限时价
        lbIsTimePrice.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);   //限时价

        // Only status 3 shows this marker.
        lbIsHage.setManaged(data.getStatus() == 3);   //催菜
        lbIsHage.setVisible(data.getStatus() == 3);   //催菜

        // Shown whenever the item is not flagged as printed on a split order.
        lbIsUndo.setManaged(!data.isPrintSplitOrder());    //未出单
        lbIsUndo.setVisible(!data.isPrintSplitOrder());    //未出单

        // Both weighing labels start hidden on every call and are turned back on only by the
        // checks below.
        lbWeightPrice.setManaged(false);  //标准称重
        lbWeightPrice.setVisible(false);  //标准称重

        lbWeight.setManaged(false);   //称重商品重量
        lbWeight.setVisible(false);

        // Weighed pricing needs a timePrice that is present and strictly positive; null or zero
        // leaves both labels hidden. E.g. timePrice 25.00 with unit kg shows "25.00元/kg", and
        // weight 1.2 shows "1.2kg".
        if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);  //标准称重
            lbWeightPrice.setVisible(true);  //标准称重

            lbWeight.setManaged(true);   //称重商品重量
            lbWeight.setVisible(true);

            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
        }

        // Pick products always show the weight label with an approximate-weight wording. It
        // replaces any weight text set above but leaves the price label as it was.
        if(data.getIsPickProduct() == MixunTableData.TRUE){
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
        }


        ////制法///////////////
        if (!data.getMethodText().trim().equals("")) {
            // The saved pattern takes the method text. Text that is all whitespace hides the label
            // instead. getMethodText is trimmed without a null check, so a null there throws.
            String methodText = String.format(lbMothodText, data.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }

        ///属性//////

        if (!data.getPropertyText().trim().equals("")) {
            // Same rule as the method label, using the saved property pattern.
            String propertyText = String.format(lbPropertyText, data.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        //备注/////////
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        // Hidden and unmanaged only when the remark is empty. A remark of only spaces still shows,
        // because this check does not trim.
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());

    }


    public void initialize(URL location, ResourceBundle resources) {
        // The manager is cached once per controller rather than fetched for every row.
        cateTable = CateAppManager.getInstance().getCateTableManager();
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
    }
}
