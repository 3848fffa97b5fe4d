/*
 * Renders one order line for the eat-first view. It shows the product name, count, status badges,
 * weight, method and property text, and the remark. Lines inside a package get a spacer, a purple
 * name and a badge naming the package. An edit box is shown for eat-in weighed products, and for
 * eat-in temporary dishes with a positive time price. It is hidden again when the owning order has
 * a trade id and is not a re-checkout. Clicking the box opens the weigh-info edit dialog for the
 * item currently in the cell.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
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

/**
 * 菜档信息Cell控制器
 */
public class EatFirstOrderDetailCellController implements MXListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/eat_first_order_detail_list_cell";
    @FXML
    private Label lbSpace;
    @FXML
    private Label lbEatODProductName;
    @FXML
    private Label lbEatODCount; //数量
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
    private Label lbIsPackageDetail; //套餐内菜品
    @FXML
    private Label lbRemark;
    @FXML
    private HBox hboxEdit;

    /**
     * These hold the FXML texts of the method and property labels, which are captured in
     * initialize and used as String.format patterns in initView.
     */
    private String lbMothodText;
    private String lbPropertyText;

    /**
     * 菜档Cell初始化界面
     */
    public void initView(int index, OrderDetailData orderDetailData, boolean empty) {
        // Products of the multi-method type are indented by two leading spaces in front of the
        // name.
        if(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {
            lbEatODProductName.setText(String.format("  %s", orderDetailData.getProductName()));               //商品名
        } else{
            lbEatODProductName.setText(orderDetailData.getProductName());                                       //商品名
        }
        // A packageId of 0 means a standalone line: the spacer takes no space and the name is
        // black. Otherwise the spacer keeps its slot, the badge shows the package's first name and
        // the name turns purple.
        if(orderDetailData.getPackageId() == 0){
            lbSpace.setManaged(false);
            lbEatODProductName.setStyle("-fx-text-fill: rgb(0,0,0); ");
        }else{
            lbSpace.setManaged(true);
            lbIsPackageDetail.setText(orderDetailData.getPackageFirstName());
            lbEatODProductName.setStyle("-fx-text-fill: #ac21e0; ");

        }
        lbEatODCount.setText(String.valueOf(orderDetailData.getCount()));  //数量
        //餐档图标显示
        lbIsPackageDetail.setManaged(orderDetailData.getPackageId() != 0);
        lbIsPackageDetail.setVisible(orderDetailData.getPackageId() != 0);
        lbIsGift.setManaged(orderDetailData.getCouponType() == 2);      //0：无礼券，1：有礼券(实收为0)，2：有礼券
        lbIsGift.setVisible(orderDetailData.getCouponType() == 2);         //0：无礼券，1：有礼券(实收为0)，2：有礼券
        lbIsTemp.setManaged(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);          //3:临时菜   2：时价菜  1：普通菜
        lbIsTemp.setVisible(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);       //3:临时菜   2：时价菜  1：普通菜
        lbIsTimePrice.setManaged(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);          //3:临时菜   2：时价菜  1：普通菜
        lbIsTimePrice.setVisible(orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);          //3:临时菜   2：时价菜  1：普通菜
        lbIsHage.setManaged(orderDetailData.getStatus() == 3);                  //1：支付前，2：支付后，3：已退菜
        lbIsHage.setVisible(orderDetailData.getStatus() == 3);                  //1：支付前，2：支付后，3：已退菜
        lbIsUndo.setManaged(!orderDetailData.isPrintSplitOrder());
        lbIsUndo.setVisible(!orderDetailData.isPrintSplitOrder());
        // The weight labels are reset to hidden and are shown only when the time price is strictly
        // positive. The pick-product branch then overrides the weight text with the bracketed
        // approximate form.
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

        // The method and property texts are used as stored on the item and are not rebuilt here.
        // Both getters must return non-null values because trim is called on them.
        if(!orderDetailData.getMethodText().trim().equals("")) {
            String methodText = String.format(lbMothodText, orderDetailData.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        }else{
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        if(!orderDetailData.getPropertyText().trim().equals("")) {
            String propertyText = String.format(lbPropertyText, orderDetailData.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        }else{
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        //堂食的称重菜和带时价的临时菜 加编辑按钮
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);
        if (orderDetailData.getModuleKey() != null && orderDetailData.getModuleKey().equals("eatIn")
                && orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE){
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        if (orderDetailData.getModuleKey() != null && orderDetailData.getModuleKey().equals("eatIn")
                && orderDetailData.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP
                && orderDetailData.getTimePrice() != null
                && orderDetailData.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        // The owning order is looked up by the line's orderId. A missing order leaves the earlier
        // decision standing. A non-zero trade id hides the box unless the order is marked for
        // re-checkout.
        OrderInfoData orderInfoData =
                CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(orderDetailData.getOrderId());
        if (orderInfoData != null
                && orderInfoData.getTradeId() != 0
                && orderInfoData.getIsReCheckout() != MixunTableData.TRUE){
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }

        // The click handler is replaced on every initView and captures this call's item, so a
        // click always edits the item currently shown. The handler is attached even while the box
        // is hidden.
        hboxEdit.setOnMouseClicked(event -> {
            //编辑 修改数量或者重量
            CateDialogHelper.showDialog(EditWeighInfoController.class).setOrderDetailData(orderDetailData);
        });

        //备注显示
        lbRemark.setText(String.format("备注：%s", orderDetailData.getRemark()));
        // getRemark must be non-null. An empty remark removes the label from the layout.
        lbRemark.setVisible(!orderDetailData.getRemark().isEmpty());
        lbRemark.setManaged(!orderDetailData.getRemark().isEmpty());
    }

    /**
     * The label texts are captured before initView overwrites them, and initView needs these
     * patterns to already be set.
     */
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
    }
}
