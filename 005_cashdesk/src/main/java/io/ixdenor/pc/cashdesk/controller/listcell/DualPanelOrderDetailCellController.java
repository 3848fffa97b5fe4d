/*
 * Renders one order line in the dual-panel view. It shows a row number, name, unit and total
 * price, status badges, weight, method, property, coupon, discount and remark. initialize captures
 * the FXML label texts of the method, property, coupon and discount labels as format patterns. It
 * also adds a stylesheet chosen by the dual-panel scene size. initView then fills those patterns
 * per item, and every optional label toggles managed and visible together so hidden parts take no
 * space. Items inside a package, with a non-zero packageId, are drawn greyed out with their number
 * and prices blanked.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.dual_panel.DualMainPaneController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

/**
 * 菜档信息Cell控制器
 */
public class DualPanelOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/dual_panel_order_detail_list_cell";
    @FXML
    private Label labelCode; //序号
    @FXML
    private Label labelName; //商品名称
    @FXML
    private Label labelPrice; //单价
    @FXML
    private Label labelCount; //数量
    @FXML
    private Label labelTotal; //总额
    @FXML
    private Label lbIsPackage; //套餐主菜
    @FXML
    private Label lbIsGift; //赠品
    @FXML
    private Label lbIsHage; //退菜
    @FXML
    private Label lbIsTemp; //临时菜
    @FXML
    private Label lbIsTimePrice; //时价菜
    @FXML
    private Label lbIsUndo; //已撤销
    @FXML
    private Label lbWeightPrice; //单价
    @FXML
    private Label lbWeight; //数量
    @FXML
    private Label lbMothod; //做法
    @FXML
    private Label lbProperty; //属性
    @FXML
    private Label lbCouponAmount; //劵金额
    @FXML
    private Label lbDiscountAmount; //产品折扣
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbIsBack; //退菜

    /**
     * These hold the labels' original FXML text, which initView uses as String.format patterns.
     * They must be captured before the label text is overwritten.
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    @FXML
    private Separator stBackProduct;

    @FXML
    private GridPane rootPane;

    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
        // The scene size picks a stylesheet named after the pixel dimensions; a 1920×1080 scene
        // looks for s1920x1080.css. Sizes with no such file keep the default styling.
        int x = (int) MXStateManager.findSceneManager("dual_panel_state").getCurrentScene().getWidth();
        int y = (int) MXStateManager.findSceneManager("dual_panel_state").getCurrentScene().getHeight();
        File file = new File(String.format("data/css/dual_panel/list_cell/s%dx%d.css", x, y));
        // The existence check uses a path relative to the working directory. The stylesheet itself
        // is resolved through MXResourcesManager by its name without the .css extension.
        if (file.exists()){
            rootPane.getStylesheets().add(MXResourcesManager.getDataCssURL(String.format("dual_panel/list_cell/s%dx%d", x, y)).toExternalForm());
        }
    }

    @Override
    public void initView(int index, OrderDetailData orderDetailData, boolean empty) {
        //序号显示
        labelCode.setText(String.valueOf(index + 1));
        //查找出当前显示的是第几个
        DualMainPaneController controller = MXController.getController(DualMainPaneController.class);
        // The cell index gives a first guess at the row number. If the item appears in the main
        // pane's detail list, its first position there wins; an item at list position 4 shows "5"
        // whatever the cell index is.
        if(null != controller){
            ArrayList<OrderDetailData> orderDetailDatas = controller.getDetailDatas();
            if(null != orderDetailDatas && orderDetailDatas.indexOf(orderDetailData) > -1){
                labelCode.setText(String.valueOf(orderDetailDatas.indexOf(orderDetailData) + 1));
            }
        }

        labelName.setText(orderDetailData.getProductName());                   //商品名
        // The unit price is amountWithPrivilege. The total multiplies it by count, so 12.50 × 3
        // gives 37.50. The price text may be replaced again at the end of initView.
        labelPrice.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege())));    //单价
        labelCount.setText(String.valueOf(orderDetailData.getCount()));       //数量
        labelTotal.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege()
                .multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))))));         //总额
        //餐档图标显示
        lbIsPackage.setManaged(orderDetailData.getIsPackage() == MixunTableData.TRUE);            //0：非，1：是
        lbIsPackage.setVisible(orderDetailData.getIsPackage() == MixunTableData.TRUE);            //0：非，1：是
        lbIsGift.setManaged(orderDetailData.getCouponType() == 2);      //0：无礼券，1：有礼券(实收为0)，2：有礼券
        lbIsGift.setVisible(orderDetailData.getCouponType() == 2);         //0：无礼券，1：有礼券(实收为0)，2：有礼券
        lbIsTemp.setManaged(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);          //3:临时菜   2：时价菜  1：普通菜
        lbIsTemp.setVisible(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);       //3:临时菜   2：时价菜  1：普通菜
        lbIsTimePrice.setManaged(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);          //3:临时菜   2：时价菜  1：普通菜
        lbIsTimePrice.setVisible(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);       //3:临时菜   2：时价菜  1：普通菜
        lbIsHage.setManaged(orderDetailData.getStatus() == 3);                  //1：支付前，2：支付后，3：已退菜
        lbIsHage.setVisible(orderDetailData.getStatus() == 3);                  //1：支付前，2：支付后，3：已退菜
        // The undo badge is shown whenever the item's split-order print flag is false.
        lbIsUndo.setManaged(!orderDetailData.isPrintSplitOrder());
        lbIsUndo.setVisible(!orderDetailData.isPrintSplitOrder());
        //备注显示
        lbRemark.setText(String.format("备注：%s", orderDetailData.getRemark()));
        // getRemark must be non-null because isEmpty is called on it. An empty remark hides the
        // label completely.
        lbRemark.setVisible(!orderDetailData.getRemark().isEmpty());
        lbRemark.setManaged(!orderDetailData.getRemark().isEmpty());
        //退菜显示
        lbIsBack.setManaged(orderDetailData.getCount() == 0);
        lbIsBack.setVisible(orderDetailData.getCount() == 0);
        stBackProduct.setManaged(orderDetailData.getCount() == 0);
        stBackProduct.setVisible(orderDetailData.getCount() == 0);

        // Both weight labels are reset to hidden first. A reused cell therefore does not keep them
        // from a previous item unless one of the branches below turns them back on.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);

        //称重显示
        if (orderDetailData.getTimePrice() != null && orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);

            lbWeight.setManaged(true);
            lbWeight.setVisible(true);

            //称重  时价保存时的价格进行显示
            lbWeightPrice.setText(String.format("%s元/%s", orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
            //数量
            lbWeight.setText(String.format("%s%s", orderDetailData.getWeight(), orderDetailData.getWeightUnit()));
        }

        //拾取商品显示 重量显示逻辑
        if (orderDetailData.getIsPickProduct() == MixunTableData.TRUE){
            //称重   数量
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", orderDetailData.getWeight(), orderDetailData.getWeightUnit()));
        }

        // Under the order pane root, the method text is rebuilt from the item and stored back on
        // it, so rendering changes the model. Under other roots the stored text is used as it is,
        // and it must be non-null.
        if(MXAppManager.getRootController() instanceof OrderPaneController){
            orderDetailData.setMethodText(orderDetailData.createMethodText());
        }
        if(!orderDetailData.getMethodText().trim().isEmpty()) {
            String methodText = String.format(lbMothodText, orderDetailData.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        }else{
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        if(MXAppManager.getRootController() instanceof OrderPaneController){
            orderDetailData.setPropertyText(orderDetailData.createPropertyText());
        }
        if(!orderDetailData.getPropertyText().trim().isEmpty()) {
            String propertyText = String.format(lbPropertyText, orderDetailData.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        }else{
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }
        // The coupon label appears for any non-zero base coupon, negative values included.
        if(orderDetailData.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, orderDetailData.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        }else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        // The discount label appears when baseDiscount is not 1. The amount shown is basePrice ×
        // (1 − baseDiscount) passed through bigDecimalFloor_2; a base price of 40 at discount 0.8
        // gives 40 × 0.2 = 8.
        if(orderDetailData.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText
                    , MXUtilsBigDecimal.bigDecimalFloor_2(orderDetailData.getBasePrice().multiply(
                            MXUtilsBigDecimal.getBigDecimal("1").subtract(orderDetailData.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        }else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
        // A package header with orderId 0 has its property and method prices recalculated and
        // stored on the item. Nothing on screen reads those values here.
        if(orderDetailData.getIsPackage() == MixunTableData.TRUE && orderDetailData.getOrderId() == 0){
            orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
            orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
        }

        // A top-level line shows its unit price again, with a negative amountWithPrivilege clamped
        // to "0.00", and uses dark text. A line inside a package clears its number, price and
        // total and uses grey text.
        if(orderDetailData.getPackageId()==0) {
            labelPrice.setText(String.format("￥%s", ((orderDetailData.getAmountWithPrivilege()).compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1)
                    ?"0.00" : MXUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getAmountWithPrivilege())));
            labelCount.setStyle("-fx-text-fill: #333333; ");
            labelName.setStyle("-fx-text-fill: #333333; ");
        }else {
            labelCode.setText("");
            labelPrice.setText("");
            labelTotal.setText("");
            labelCount.setStyle("-fx-text-fill: #666666; ");
            labelName.setStyle("-fx-text-fill: #666666; ");
        }
    }
}
