/*
 * Fills one order-detail list row from an OrderDetailData: product name, counts, coupon and total
 * amounts, several flag labels, weight, method, property and remark text, plus an edit box that
 * opens the EditWeighInfoController dialog for the row. initialize must run before initView,
 * because it loads the resource bundle and saves the method and property labels' FXML text as
 * format patterns that initView later fills. initView also looks up the parent order through
 * CateAppManager, and that order has the final say on whether the edit box stays open.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.EditWeighInfoController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;
import io.ixdenor.pc.cashdesk.model.table.OrderInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class EatOrderDetailCellController implements MXListCellController<OrderDetailData> {
    public static final String PANE_NAME = "listcell/order_detail_list_cell";

    @FXML
    private Label lbSpace;
    @FXML
    private Label lbIsPackageDetail;//打包符号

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
    private Label lbIsUndo;//标记已撤销
    //多规格显示
    @FXML
    private Label lbWeightPrice;
    //约重的显示
    @FXML
    private Label lbWeight;
    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbRemark;

    /**
     * Set in initialize; supplies the label_rmb_ pattern that the coupon and total columns are
     * formatted into.
     */
    private ResourceBundle resourceBundle;

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {

        // Rows of the PRODUCT_TYPE_MORE_METHOD type get two leading spaces in front of the product
        // name.
        if (data.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {
            lbEatODProductName.setText(String.format("  %s", data.getProductName()));
        } else {
            lbEatODProductName.setText(data.getProductName());
        }
        // A packageId of 0 marks a row that stands on its own. Any other value is an item inside a
        // package: it shows no quit, coupon or total amount, is drawn in purple, and the spacer
        // label takes layout space.
        if (data.getPackageId() == 0) {
            lbSpace.setManaged(false);//打包的空格
            lbEatODProductName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // The quit column adds cancelled and refunded counts, e.g. 1 cancelled + 2 refunded
            // shows 3.
            lbEatODQuit.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
            // Per-unit values are multiplied by the count: a privilege of 1.5 with count 3 gives
            // 4.50 after two-decimal formatting, which is then placed into the label_rmb_ pattern.
            lbEatODCoupon.setText(String.format(resourceBundle.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));
            lbEatODTotal.setText(String.format(resourceBundle.getString("label_rmb_"), MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));

        } else {
            lbSpace.setManaged(true);
            lbIsPackageDetail.setText(data.getPackageFirstName());
            lbEatODProductName.setStyle("-fx-text-fill: #ac21e0; ");
            lbEatODQuit.setText("");
            lbEatODCoupon.setText("");
            lbEatODTotal.setText("");
        }

        lbEatODCount.setText(String.valueOf(data.getCount()));

        // The edit box starts hidden, so only the eatIn checks further down can open it, and the
        // order checks after those can close it again.
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);

        // Each flag label toggles managed and visible together, so a hidden flag also gives up its
        // layout space.
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);
        //标志是否已点单了打包产品的某一项

        lbIsPackageDetail.setManaged(data.getPackageId() != 0);
        lbIsPackageDetail.setVisible(data.getPackageId() != 0);
        lbIsTemp.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTemp.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
        lbIsTimePrice.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsTimePrice.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);
        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());
        // The weight labels are reset first, so a row without a positive time price or pick flag
        // shows neither of them.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        // compareTo returning 1 means the time price is strictly above zero; a zero or null price
        // leaves both weight labels hidden.
        if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
        }
        //如果是约重
        if (data.getIsPickProduct() == MixunTableData.TRUE) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
        }


        // lbMothodText is the label's FXML text saved in initialize and used as a format pattern;
        // blank method text hides the label.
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

        // Two cases open the edit box: an eatIn row of the weight-price type, or an eatIn
        // temporary product with a time price above zero.
        if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn") && data.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }
        if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn") && data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP && data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal
                .BIG_DECIMAL_ZERO) == 1) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }
        // The parent order decides the final state. It closes the box when it has a nonzero trade
        // id and is not flagged for re-checkout, or when its deliver status is cancel, waiting
        // list or refuse-ordered.
        OrderInfoData orderInfoData = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(data.getOrderId());

        if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != MixunTableData.TRUE) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }
        if (orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL || orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST ||
                orderInfoData.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED) {
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }
        // The handler is rebound on every call, so a click opens the dialog for the item last
        // passed to initView.
        hboxEdit.setOnMouseClicked(event -> CateDialogHelper.showDialog(EditWeighInfoController.class).setOrderDetailData(data));
        // 备注的信息
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        // An empty remark hides the label and frees its space.
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());

    }


    @FXML
    private HBox hboxEdit;

    /**
     * Reading the two labels' text here captures the untouched FXML patterns; initView later
     * overwrites those labels with filled-in text, so reading them there would pick up an earlier
     * row's values.
     */
    public void initialize(URL location, ResourceBundle resources) {
        resourceBundle = MXUtilsResources.getDefaultResourceBundle();
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();

    }

    private String lbMothodText;
    private String lbPropertyText;

}
