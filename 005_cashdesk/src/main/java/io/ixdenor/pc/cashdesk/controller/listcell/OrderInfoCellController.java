/*
 * Renders one order line as a list row: its name, price and count, tag labels for its flags, and
 * the weight, method, property, coupon and discount lines. For a package line it also renders a
 * nested list of the package's sub-items. initialize must run before initView, because it saves
 * the FXML label texts as format patterns and creates the nested cell manager. Selection styling
 * depends on whether the line is checked and on which root controller is showing. For lines whose
 * orderId is 0, initView also rebuilds the method text, property text and package prices and
 * writes them back into the data object.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class OrderInfoCellController implements MXListCellController<OrderDetailData> {
	public static final String PANE_NAME = "listcell/order_info_list_cell";
	@FXML
	private Label labelName;
	@FXML
	private Label labelPrice;
	@FXML
	private Label labelCount;
	
	@FXML
	private Label lbIsPackage;
	@FXML
	private Label lbIsWeigh;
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
	private Label lbCouponAmount;
	@FXML
	private Label lbDiscountAmount;
	@FXML
	private Label lbIsOrderDiscount;
	@FXML
	private Label lbRemark;
	@FXML 
	private Label lbIsBack;
	@FXML 
	private Label lbWeighPre;
	
	/**
	 * These four patterns are read once in initialize from the FXML labels. Each initView formats
	 * from the original pattern, not from text that an earlier row has already filled in.
	 */
	private String lbMothodText;
	private String lbPropertyText;
	private String lbCouponAmountText;
	private String lbDiscountAmountText;
	
	@FXML
	private Separator stBackProduct;
	
	@FXML 
	private Label lbIcon;
	
	@FXML
	private GridPane rootPane;
	
	@FXML
	VBox vboxPackageDetails;
	/**
	 * Renders package sub-items into vboxPackageDetails with the package detail flow cell.
	 * orderDetailDatas is a buffer that is cleared and refilled for each row before it is handed
	 * to the manager.
	 */
	private MXPaneCellManager<OrderDetailData> orderDetailFlowManager;
	private List<OrderDetailData> orderDetailDatas;
	
	/**
	 * Needs the injected labels, so it runs after FXML injection and before any initView call.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbDiscountAmountText = lbDiscountAmount.getText();
		orderDetailDatas = new ArrayList<>();
		orderDetailFlowManager = new MXPaneCellManager<>(vboxPackageDetails, "flowcell/package_detail_flow_cell");
	}
	
	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		try {
			//是订单对象，加背景色
            if (data.isOrder()) {
                // A cell is reused for different rows, so the style class is removed when the line
                // is not an order. removeAll drops every copy of the class.
                rootPane.getStyleClass().add("order-info-order");
            }else {
            	rootPane.getStyleClass().removeAll("order-info-order");
            }
            
            // Multi-select only counts when an OrderPaneController exists and is also the current
            // root controller. In any other case the icon uses the single-select images.
            boolean isMultiSelect = false;
            if (MXController.getController(OrderPaneController.class) != null 
            		&& MXAppManager.getRootController() instanceof OrderPaneController) {
            	isMultiSelect = MXController.getController(OrderPaneController.class).isMultiSelect();
            }
            
            // Checked rows get dark text on the select style, and unchecked rows go back to white
            // text. Both branches set every label, so no colour carries over from the row the cell
            // showed before.
            if (data.isCheck()) {
            	if (isMultiSelect) {
            		lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("check_box_focused_icon.png")));
            	}else {
            		lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("ordering_focused_icon.png")));
            	}
            	rootPane.getStyleClass().add("order-info-select");
            	labelName.setStyle("-fx-text-fill: #333333;");
    			labelPrice.setStyle("-fx-text-fill: #333333;");
    			labelCount.setStyle("-fx-text-fill: #333333;");
    			lbRemark.setStyle("-fx-text-fill: #333333;");
    			lbMothod.setStyle("-fx-text-fill: #333333;");
    			lbProperty.setStyle("-fx-text-fill: #333333;");
    			lbWeightPrice.setStyle("-fx-text-fill: #333333;");
    			lbWeight.setStyle("-fx-text-fill: #333333;");
    			lbCouponAmount.setStyle("-fx-text-fill: #333333;");
    			lbDiscountAmount.setStyle("-fx-text-fill: #333333;");
    			lbIsOrderDiscount.setStyle("-fx-text-fill: #333333;");
            }else {
            	//未选中时恢复默认样式
            	if (isMultiSelect) {
            		lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("check_box_default_icon.png")));
            	}else {
            		lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("ordering_new_goods_icon.png")));
            	}
            	rootPane.getStyleClass().removeAll("order-info-select");
            	labelName.setStyle("-fx-text-fill: white;");
    			labelPrice.setStyle("-fx-text-fill: white;");
    			labelCount.setStyle("-fx-text-fill: white;");
    			lbRemark.setStyle("-fx-text-fill: white;");
    			lbMothod.setStyle("-fx-text-fill: white;");
    			lbProperty.setStyle("-fx-text-fill: white;");
    			lbWeightPrice.setStyle("-fx-text-fill: white;");
    			lbWeight.setStyle("-fx-text-fill: white;");
    			lbCouponAmount.setStyle("-fx-text-fill: white;");
    			lbDiscountAmount.setStyle("-fx-text-fill: white;");
    			lbIsOrderDiscount.setStyle("-fx-text-fill: white;");
            }
            
            // Under the checkout root, this icon replaces whichever icon was chosen above.
            if(MXAppManager.getRootController() instanceof CheckoutController) {
            	lbIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("ordering_current_addition_goods_icon.png")));
            }
			
            labelName.setText(data.getProductName());
            
            //是否为套餐
            lbIsPackage.setManaged(data.getIsPackage() == MixunTableData.TRUE);
            lbIsPackage.setVisible(data.getIsPackage() == MixunTableData.TRUE);
            
            // The weigh tag shows when timePrice is strictly above zero (compareTo returns 1) or
            // when the line is a pick product. A null timePrice counts as not priced by weight.
            lbIsWeigh.setManaged(((data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || data.getIsPickProduct() == MixunTableData.TRUE));
            lbIsWeigh.setVisible((data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) || data.getIsPickProduct() == MixunTableData.TRUE);
            //是否为赠菜
            lbIsGift.setManaged((data.getCouponType() == 2));
            lbIsGift.setVisible((data.getCouponType() == 2));
            
            //是否为临时菜
            lbIsTemp.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
            lbIsTemp.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TMP);
            
            //是否为时价菜
            lbIsTimePrice.setManaged(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
            lbIsTimePrice.setVisible(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE);
            
            //是否为划单
            lbIsHage.setManaged(data.getStatus() == 3);
            lbIsHage.setVisible(data.getStatus() == 3);
            
            //是否未打印分单
            lbIsUndo.setManaged(data.isPrintSplitOrder() ? false: true);
            lbIsUndo.setVisible(data.isPrintSplitOrder() ? false: true);
            
            lbRemark.setText(String.format("备注：%s", data.getRemark()));
            // The remark text is always set, but the label is hidden when the remark is null or
            // empty. A remark made only of spaces is still shown.
            lbRemark.setVisible(data.getRemark() == null || data.getRemark().isEmpty() ? false : true);
            lbRemark.setManaged(data.getRemark() == null || data.getRemark().isEmpty() ? false : true);

            //是否已退菜
            lbIsBack.setManaged(data.getCount() == 0);
            
            lbIsBack.setVisible(data.getCount() == 0);
            stBackProduct.setManaged(data.getCount() == 0);
            stBackProduct.setVisible(data.getCount() == 0);
             
            // Both weight labels are hidden first and then shown again only by the cases below, so
            // a reused cell never keeps the previous row's weight.
            lbWeightPrice.setManaged(false);
            lbWeightPrice.setVisible(false);
            lbWeight.setManaged(false);
            lbWeight.setVisible(false);
            
            if(data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            	lbWeightPrice.setManaged(true);
            	lbWeightPrice.setVisible(true);
            	lbWeight.setManaged(true);
            	lbWeight.setVisible(true);
            	lbWeightPrice.setText(String.format("%s元/%s", MXUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()),data.getWeightUnit()));
            	// The weight is rounded half-up to three places: 1.23456 shows as 1.235, and 0.4
            	// shows as 0.400.
            	lbWeight.setText(String.format("共%s%s",data.getWeight().setScale(3,BigDecimal.ROUND_HALF_UP),data.getWeightUnit()));
            }
            // Pick products show only an approximate weight in brackets. If timePrice is also
            // positive, this text replaces the total weight set above.
            if(data.getIsPickProduct() == MixunTableData.TRUE) {
            	lbWeight.setManaged(true);
            	lbWeight.setVisible(true);
            	lbWeight.setText(String.format("【约%s%s】", data.getWeight().setScale(3,BigDecimal.ROUND_HALF_UP),data.getWeightUnit()));
            }
            
            lbWeighPre.setManaged(false);
        	lbWeighPre.setVisible(false);
        	if(data.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
        		lbWeighPre.setManaged(true);
        		lbWeighPre.setVisible(true);
        		// A negative amountWithPrivilege is shown as 0.00 per skewer.
        		lbWeighPre.setText(String.format("%s元/串",data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
        	}
            
            // Only lines with orderId 0 have their method text rebuilt from the data. Other lines
            // show the text they already hold.
            if (data.getOrderId() == 0 ) {
            	data.setMethodText(data.createMethodText());
			}
            
            if (!data.getMethodText().trim().isEmpty()) {
            	// The FXML text of lbMothod is the format pattern, and the method text is passed
            	// to it as the argument.
            	String methodText = String.format(lbMothodText, data.getMethodText());
            	lbMothod.setText(methodText);
                lbMothod.setManaged(true);
                lbMothod.setVisible(true);
            }else {
            	lbMothod.setManaged(false);
                lbMothod.setVisible(false);
			}
            
            // Same rule as for the method text: the property text is rebuilt only when orderId is
            // 0.
            if (data.getOrderId() == 0 ) {
            	data.setPropertyText(data.createPropertyText());
			}
            
            if (!data.getPropertyText().trim().isEmpty()) {
            	String propertyText = String.format(lbPropertyText, data.getPropertyText());
            	lbProperty.setText(propertyText);
            	lbProperty.setManaged(true);
            	lbProperty.setVisible(true);
            }else {
            	lbProperty.setManaged(false);
                lbProperty.setVisible(false);
			}
            
            // Any nonzero baseCoupon shows the coupon line, including a negative one.
            if (data.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
				lbCouponAmount.setText(String.format(lbCouponAmountText, MXUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
				lbCouponAmount.setManaged(true);
				lbCouponAmount.setVisible(true);
			}else {
				lbCouponAmount.setManaged(false);
				lbCouponAmount.setVisible(false);
			}
            
            // The discount shown is basePrice × (1 − baseDiscount), rounded down by
            // bigDecimalFloor_2. For example, basePrice 20 with baseDiscount 0.8 gives 20 × 0.2 =
            // 4.0. compareTo ignores scale, so a baseDiscount of 1.00 also hides the line.
            if (data.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0) {
            	lbDiscountAmount.setText(String.format(lbDiscountAmountText, MXUtilsBigDecimal.bigDecimalFloor_2(data.getBasePrice().multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(data.getBaseDiscount())))));
            	lbDiscountAmount.setManaged(true);
            	lbDiscountAmount.setVisible(true);
			}else {
				lbDiscountAmount.setManaged(false);
				lbDiscountAmount.setVisible(false);
			}
            
            // For package lines with orderId 0, the property and method prices are recalculated
            // and stored back on the data object.
            if (data.getIsPackage() == MixunTableData.TRUE && data.getOrderId() == 0) {
				data.setPropertyPrice(data.calculatePropertyPrice());
				data.setMethodPrice(data.calculateMethodPrice());
			}
            
            // Price, count, the order-discount tag and the icon are set only when packageId is 0.
            // Otherwise the order-discount tag is hidden, and the other labels keep their earlier
            // text.
            if(data.getPackageId() == 0){
            	labelPrice.setText(String.format("￥%s", data.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege())));
	            labelCount.setText(String.valueOf(data.getCount()));
	            if (data.getCount() == 0) {
					// A fully returned line shows how many were removed. For example, 1 cancelled
					// plus 2 refunded shows 3.
					labelCount.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
				}
	            // The tag shows when isOrderDiscount equals FALSE.
	            lbIsOrderDiscount.setManaged(data.getIsOrderDiscount() == MixunTableData.FALSE);
	            lbIsOrderDiscount.setVisible(data.getIsOrderDiscount() == MixunTableData.FALSE);
	            if (data.getProductType() == ApplicationConfig.PRODUCT_TYPE_MORE_METHOD ) {
					lbIcon.setVisible(false);
				}else {
					lbIcon.setVisible(true);
				}
	            if (data.getProductType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE ) {
	            	// Weight-pre products replace the plain count with a skewer count: a count of
	            	// 4 shows as "4串".
	            	labelCount.setText(String.format("%d串", data.getCount()));
				}
            }else {
            	lbIsOrderDiscount.setManaged(false);
	            lbIsOrderDiscount.setVisible(false);
            }

            // The nested box is shown only for a package line with at least one sub-item.
            vboxPackageDetails.setVisible(data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas().size() > 0);
            vboxPackageDetails.setManaged(data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas().size() > 0);
            // The manager is cleared on every call so that a reused cell drops the sub-items of
            // its previous row.
            orderDetailFlowManager.clear();
            if ((data.getIsPackage() == MixunTableData.TRUE && data.getOrderDetailDatas().size() > 0) ) { 
            	orderDetailDatas.clear();
            	try {
            		// Sorts the data's own list in place by the natural order of OrderDetailData.
            		// If sorting throws, the error is ignored and the list keeps its current
            		// order.
            		Collections.sort(data.getOrderDetailDatas());
				} catch (Exception e) {
				}
            	for (OrderDetailData itemData : data.getOrderDetailDatas()) {
            		// Null entries and entries with packageId 0 are skipped.
            		if(itemData == null || itemData.getPackageId() == 0) {
            			continue ;
            		}
            		// Each sub-item takes the parent's order and check flags, so nested cells are
            		// styled like the parent row. This changes the sub-item objects themselves.
            		itemData.setOrder(data.isOrder());
            		itemData.setCheck(data.isCheck());
            		orderDetailDatas.add(itemData);
				}
            	orderDetailFlowManager.initDatas(orderDetailDatas);
			}
		} catch (Exception e) {
		}
        	
	}
}
