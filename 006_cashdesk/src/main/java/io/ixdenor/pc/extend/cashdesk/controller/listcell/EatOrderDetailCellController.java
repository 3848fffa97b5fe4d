/*
 * Renders one order-detail line in a list cell, in two layouts. A top-level line shows its quit
 * count, discount and total, while a package member line is indented and tinted and shows its
 * package's name instead of amounts. Marker, weight, method, property and remark labels are then
 * switched on or off from the item's fields; hidden labels are unmanaged so they leave no gap. An
 * edit box opening the weigh-info dialog is shown for some eatIn lines and hidden again by the
 * order's state, looked up by order id in CateSerializableManager. initialize must run before
 * initView, which depends on the bundle and templates it stores.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * 菜品列表Item
 *
 */
public class EatOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/order_detail_list_cell";

    @FXML
    private Label lbSpace;

    @FXML
    private Label lbIsPackageDetail;

    @FXML
    private Label lbEatODProductName;

    @FXML
    private Label lbEatODCount;

    @FXML
    private Label lbEatODQuit;

    @FXML
    private Label lbEatODCoupon;

    @FXML
    private Label lbEatODTotal;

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

    /**
     * 备注
     */
    @FXML
    private Label lbRemark;

    /**
     * Default bundle from MXUtilsResources, set in initialize; its label_rmb_ entry is the format
     * template for both money columns.
     */
    private ResourceBundle resourceBundle;

    /**
     * Original FXML text of lbMothod, kept as a format template because initView overwrites the
     * label itself.
     */
    private String lbMothodText;

    private String lbPropertyText;

    @FXML
    private HBox hboxEdit;

    public void initialize(URL location, ResourceBundle resources) {
        resourceBundle = MXUtilsResources.getDefaultResourceBundle();

        lbMothodText = lbMothod.getText();

        lbPropertyText = lbProperty.getText();
    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        if (data.getProductType() == 7) {
            lbEatODProductName.setText(String.format("  %s", data.getProductName()));
        } else {
            lbEatODProductName.setText(data.getProductName());
        }
        // packageId 0 marks a top-level line. The text colour is set in both branches so a reused
        // cell never keeps the purple of a member line.
        if (data.getPackageId() == 0) {
            lbSpace.setManaged(false);
            lbEatODProductName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // The quit column is cancelCount plus refundCount; for example, 1 cancelled and 2
            // refunded show 3.
            lbEatODQuit.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
            // Amounts are per unit and multiplied by count: privilege 1.5 with count 4 gives 6.0
            // before bigDecimal2String_2 and the label_rmb_ template format it.
            lbEatODCoupon.setText(String.format(resourceBundle.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(
                    data.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
            lbEatODTotal.setText(String.format(resourceBundle.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(
                    data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
        } else {
            // lbSpace is only made managed here, so its width indents the member line; the amount
            // columns are cleared so a reused cell shows none.
            lbSpace.setManaged(true);
            lbIsPackageDetail.setText(data.getPackageFirstName());
            lbEatODProductName.setStyle("-fx-text-fill: #ac21e0; ");
            lbEatODQuit.setText("");
            lbEatODCoupon.setText("");
            lbEatODTotal.setText("");
        }

        lbEatODCount.setText(String.valueOf(data.getCount()));

        // The edit box starts hidden; the two shows below come before the two hides, so the hides
        // take precedence.
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);

        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);

        // The package-name label appears only on member lines, matching the branch above.
        lbIsPackageDetail.setManaged(data.getPackageId() != 0);
        lbIsPackageDetail.setVisible(data.getPackageId() != 0);

        lbIsTemp.setManaged(data.getProductType() == 3);
        lbIsTemp.setVisible(data.getProductType() == 3);

        lbIsTimePrice.setManaged(data.getProductType() == 2);
        lbIsTimePrice.setVisible(data.getProductType() == 2);

        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);

        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());

        // The weight labels are reset for each item; only a timePrice above zero (compareTo
        // returns 1) shows price per unit and weight, e.g. 38元/kg.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);

        lbWeight.setManaged(false);
        lbWeight.setVisible(false);

        if (data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
        }

        // Pick products replace the weight text with an approximate value in 【约…】 brackets.
        if (data.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));

        }

        // Method and property appear only when non-blank, filled into the templates captured in
        // initialize; no extra indent is added for member lines.
        if (!data.getMethodText().trim().equals("")) {
            String methodText = String.format(lbMothodText, data.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }

        if (!data.getPropertyText().trim().equals("")) {
            String propertyText = String.format(lbPropertyText, data.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn") && data.getProductType() == 4) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn") 
                && data.getProductType() == 3 && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        // The order is read straight from the shared map by id; null leaves the edit box as set
        // above.
        OrderInfoData orderInfoData = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(data.getOrderId());

        // An order with a trade id that is not marked for re-checkout disables editing.
        if (orderInfoData != null && orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }

        // A deliver status of 1, 3 or 5 also hides the edit box.
        if(orderInfoData != null &&(orderInfoData.getDeliverStatus() == 5 
                || orderInfoData.getDeliverStatus() == 1
                || orderInfoData.getDeliverStatus() == 3)){
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }
        
        // Setting the handler on each render binds the click to the item now shown in this cell.
        hboxEdit.setOnMouseClicked(event ->CateDialogHelper.showDialog(EditWeighInfoController.class)
                .setOrderDetailData(data));

        // The remark text is always set, but the label takes space only when the remark is
        // non-empty.
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
    }

}
