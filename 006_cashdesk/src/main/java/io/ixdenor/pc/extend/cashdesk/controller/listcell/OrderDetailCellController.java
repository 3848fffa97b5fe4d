/*
 * Fills one order-detail list row from an OrderDetailData. Top-level items (packageId 0) and items
 * that belong to a package get different layouts. initialize keeps the FXML texts of the method
 * and property labels as format patterns. initView, which must run after it, fills those patterns
 * and the other labels. It then shows or hides each optional label by setting both managed and
 * visible, so a hidden label takes no layout space. The flag, weight, method, property and remark
 * labels are decided again on every call, so nothing from an earlier item stays visible.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;

import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/order_detail_list_cell_eat";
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
     * Format patterns taken from the labels' FXML text in initialize. They are kept here because
     * initView overwrites the label text on every call.
     */
    private String lbMothodText;
    private String lbPropertyText;

    @Override
    public void initView(int index, OrderDetailData data, boolean selected) {
        productCount.setText(String.valueOf(data.getCount()));
        //如果不是套餐详情数据的子项
        if (data.getPackageId() == 0) {
            waiterName.setText(CateAppManager.getInstance().getRestaurantWorker().findWaterNameById(data.getUserId()));
            //退菜数量
            cancelCount.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
            //价格单价
            unitPricce.setText(data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege()));
            //价格总计
            totalAmount.setText(data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
        } else {
            cancelCount.setText("");
            waiterName.setText("");
            unitPricce.setText("");
            totalAmount.setText("");
        }
        productName.setText(data.getProductName());
        //根据是否是套餐子项更新：空格，数字等位置
        if (data.getPackageId() == 0) {
            productName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // lbSpace takes layout space only on package item rows. Top-level names are black and
            // package item names are purple.
            lbSpace.setManaged(false);
        } else {
            // The package name is written only here. On top-level rows the label is hidden below,
            // so any old text never shows.
            lbIsPackageDetail.setText(data.getPackageFirstName());
            productName.setStyle("-fx-text-fill: #ac21e0; ");
            lbSpace.setManaged(true);
        }
        //是否是赠送
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);
        //是否是套餐详情
        lbIsPackageDetail.setManaged(data.getPackageId() != 0);
        lbIsPackageDetail.setVisible(data.getPackageId() != 0);
        //是否是临时菜
        lbIsTemp.setManaged(data.getProductType() == 3);
        lbIsTemp.setVisible(data.getProductType() == 3);
        //是否是时价菜
        lbIsTimePrice.setManaged(data.getProductType() == 2);
        lbIsTimePrice.setVisible(data.getProductType() == 2);
        //是否是耗用
        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);
        //未打印分单时显示
        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());
        // Both weight labels start hidden on each call, so a weight from an earlier item does not
        // linger. Only the two checks below can reveal them.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        //普通称按重量计价
        if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
        }
        //超市称按重量计价
        if (data.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
        }
        //做法
        if (!data.getMethodText().trim().equals("")) {
            String methodText = String.format(lbMothodText, data.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        }else{
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        //属性
        if (!data.getPropertyText().trim().equals("")) {
            String propertyText = String.format(lbPropertyText, data.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        }else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }
        //备注
        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
    }

    /**
     * Must run before the first initView, which overwrites both labels' text and would otherwise
     * lose the patterns.
     */
    public void initialize(URL location, ResourceBundle resources) {
        OrderDetailCellController.this.lbMothodText = lbMothod.getText();
        OrderDetailCellController.this.lbPropertyText = lbProperty.getText();
    }
}
