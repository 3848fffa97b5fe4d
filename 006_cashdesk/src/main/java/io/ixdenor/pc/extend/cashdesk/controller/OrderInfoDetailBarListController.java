/*
 * Fills one row of an order detail list from an OrderDetailData: index, name, count, amounts and
 * creation time, plus tag and detail labels that each appear only when their condition holds.
 * initialize saves the FXML text of four labels as format templates, so setValue must run after
 * FXML loading. A row can be filled again with another item because the templates are kept in
 * fields rather than read back from the labels. Hidden labels are made both invisible and
 * unmanaged, so they take no layout space. setValue also writes recomputed property and method
 * prices back into package items that have no order id yet.
 */
package io.ixdenor.pc.extend.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;

public class OrderInfoDetailBarListController implements Initializable{

    @FXML
    private Label lbBarIndex;
    @FXML
    private Label lbBarProductName;
    @FXML
    private Label lbBarProductCount;
    @FXML
    private Label lbBarCoupon;
    @FXML
    private Label lbBarPrice;
    @FXML
    private Label lbBarCreateTime;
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
    private Label lbIsBack;
    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbWeightPrice;
    @FXML
    private Label lbWeight;
    @FXML
    private Label lbCouponAmount;
    @FXML
    private Label lbDiscountAmount;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbCancalReason;
    @FXML
    private Label lbGiftReason;
    @FXML
    private Separator stBackProduct;
    
    /**
     * Format templates holding %s placeholders, taken once from the FXML text. setValue overwrites
     * the label text, so these copies are what later calls format into.
     */
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }
    
    public void setValue(int index, OrderDetailData item){

        lbBarIndex.setText(String.valueOf(index+1));
        // Only rows with packageId 0 show a number. The label is hidden but stays managed, so
        // package member rows keep the space and stay aligned.
        lbBarIndex.setVisible(item.getPackageId() == 0);
        lbBarProductName.setText(item.getProductName());
        lbBarProductCount.setText(String.valueOf(item.getCount()));
        lbBarCoupon.setText(String.format("¥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getPrivilege())));
        // For rows with packageId 0 this price is replaced at the end of setValue, so only package
        // members keep the amount without privilege.
        lbBarPrice.setText(String.format("¥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithoutPrivilege())));
        lbBarCreateTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        
        lbIsPackage.setManaged(item.getIsPackage() == 1);
        lbIsPackage.setVisible(item.getIsPackage() == 1);
        // The weigh tag appears when timePrice is above zero or the item is a pick product. A null
        // timePrice counts as not weighed.
        lbIsWeigh.setManaged((item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1)
                || (item.getIsPickProduct() == 1));
        lbIsWeigh.setVisible((item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1)
                || (item.getIsPickProduct() == 1));
        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);
        // Gift rows (couponType 2) also show a reason, with 无 as the fallback when the reason text
        // is null or empty.
        if(item.getCouponType() == 2){
            lbGiftReason.setManaged(true);
            lbGiftReason.setVisible(true);
            if(item.getGiftReasonText() != null && !item.getGiftReasonText().isEmpty()){
                lbGiftReason.setText(String.format("赠送理由:%s", item.getGiftReasonText()));
            }else{
                lbGiftReason.setText("赠送理由:无");
            }
        }else{
            lbGiftReason.setManaged(false);
            lbGiftReason.setVisible(false);
        }
        lbIsTemp.setManaged(item.getProductType() == 3);
        lbIsTemp.setVisible(item.getProductType() == 3);
        lbIsTimePrice.setManaged(item.getProductType() == 2);
        lbIsTimePrice.setVisible(item.getProductType() == 2);
        lbIsHage.setManaged(item.getStatus() == 3);
        lbIsHage.setVisible(item.getStatus() == 3);
        lbIsUndo.setManaged(!item.isPrintSplitOrder());
        lbIsUndo.setVisible(!item.isPrintSplitOrder());
        // A count of zero marks a returned item. The same test drives the back tag, the cancel
        // reason label and the separator below.
        lbIsBack.setManaged(item.getCount() == 0);
        lbIsBack.setVisible(item.getCount() == 0);
        
        lbRemark.setText(String.format("备注：%s", item.getRemark()));
        // The remark label is shown only when the remark is a non-empty string.
        lbRemark.setVisible(!item.getRemark().isEmpty());
        lbRemark.setManaged(!item.getRemark().isEmpty());
        if(item.getCount() == 0){
            lbCancalReason.setManaged(true);
            lbCancalReason.setVisible(true);
            if(item.getCancelReasonText() != null && !item.getCancelReasonText().isEmpty()){
                lbCancalReason.setText(String.format("退单理由:%s", item.getCancelReasonText()));
            }else{
                lbCancalReason.setText("退单理由:无");
            }
        }else{
            lbCancalReason.setManaged(false);
            lbCancalReason.setVisible(false);
        }
        stBackProduct.setManaged(item.getCount() == 0);
        stBackProduct.setVisible(item.getCount() == 0);
        // Both weight labels start hidden so that a reused row never keeps the previous item's
        // values. The blocks below show them again. For a pick product, the second block replaces
        // the weight text with the approximate form: weight 1.5 with unit kg gives 【约1.5kg】.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);
        lbWeight.setManaged(false);
        lbWeight.setVisible(false);
        if(item.getTimePrice() != null && item.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
            lbWeight.setText(String.format("共%s%s", item.getWeight(), item.getWeightUnit()));
        }
        if(item.getIsPickProduct() == 1){
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", item.getWeight(), item.getWeightUnit()));
        }
        
        // Emptiness is tested on the trimmed text, but the untrimmed text is put into the
        // template.
        if(!item.getMethodText().trim().isEmpty()){
            String methodText = String.format(lbMothodText,item.getMethodText());
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        }else{
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }
        
        if(!item.getPropertyText().trim().isEmpty()){
            String propertyText = String.format(lbPropertyText, item.getPropertyText());
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        }else{
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }
        
        // The coupon line appears only when baseCoupon is strictly greater than zero.
        if(item.getBaseCoupon().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
            lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        }else{
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        // The comparison uses compareTo, so 1.00 counts as no discount. The shown amount is
        // basePrice × (1 − baseDiscount) floored to two decimals: basePrice 38 and discount 0.85
        // give 38 × 0.15 = 5.70.
        if(item.getBaseDiscount().compareTo(MXUtilsBigDecimal.getBigDecimal("1")) != 0 ){
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, 
                    MXUtilsBigDecimal.bigDecimalFloor_2(item.getBasePrice()
                            .multiply(MXUtilsBigDecimal.getBigDecimal("1").subtract(item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        }else{
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
            
        }
        
        
        // This mutates the item passed in. Package items not yet tied to an order (orderId 0) get
        // their property and method prices recomputed and stored.
        if(item.getIsPackage() == MixunTableData.TRUE && item.getOrderId() == 0){
        	item.setPropertyPrice(item.calculatePropertyPrice());
        	item.setMethodPrice(item.calculateMethodPrice());
        }
        // Top-level rows show the amount with privilege instead, with negative values clamped to
        // 0.00. For example, −3.20 is shown as ¥0.00.
        if(item.getPackageId() == 0){
            lbBarPrice.setText(String.format("¥%s",
            		item.getAmountWithPrivilege().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?"0.00"
            				:MXUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        }
    }

}
