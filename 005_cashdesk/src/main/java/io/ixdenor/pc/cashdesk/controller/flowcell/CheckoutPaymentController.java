/*
 * Renders one PayModelData entry as a payment-option cell on the checkout screen. initView reads
 * the item from getData() and styles the injected labels, toggle button and pane. It resets every
 * control to a baseline, then overrides it in a fixed order for amount, selected, disabled and
 * selected again. Because setStyle replaces the whole inline style, that order decides the final
 * look. A combined item shows two fixed captions and takes its amount caption from the paidDataMap
 * of a registered CheckoutController or MainFastFoodController. A plain "wx" item that is not
 * disabled is drawn as a green button with the amount placed in the name label.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.controller.checkout.CheckoutController;
import io.ixdenor.pc.cashdesk.controller.main.MainFastFoodController;
import io.ixdenor.pc.cashdesk.model.table.PayModelData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class CheckoutPaymentController extends MXPaneCellController<PayModelData> {

    public static final String PANE_NAME = "flowcell/checkout_payment";

    @FXML
    private ToggleButton tbIsSelected;
    @FXML
    private Label lbPayModelName;
    @FXML
    private Label lbPayModelCombine;
    @FXML
    private Label lbPayAmount;
    @FXML
    private Label lbSelected;
    @FXML
    private VBox vboxPane;


    @Override
    public void initView(int position) {

        // getPayType() and getPayAmount() must not be null, because the switch and compareTo below
        // throw NullPointerException on null.
        PayModelData item=getData();

        // This class may be added near the end of the method for a "wx" item. Removing it first
        // stops it from staying on the label after the cell later renders a different item.
        lbPayModelName.getStyleClass().removeAll("label-pay-model-name-wx");
        // Unknown pay types get no graphic, which also removes any icon set by an earlier render.
        switch (item.getPayType()){
            case "cash":
                lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_cash_label.png")));
                break;
            case "member_wallet":
                lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_vip_wallet_label.png")));
                break;
            case "union":
                lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_unionpay_card_label.png")));
                break;
            case "alipay":
                lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
                break;
            case "wx":
                lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_wechat_label.png")));
                break;
            default:
                lbPayModelName.setGraphic(null);
                break;
        }

        // compareTo returns -1, 0 or 1, so == 1 means strictly above zero. An amount of 0 leaves
        // the label hidden and out of layout, and 8.5 shows "￥" followed by the
        // bigDecimal2String_2 text.
        lbPayAmount.setVisible(false);
        lbPayAmount.setManaged(false);

        lbPayModelName.setText(item.getPayName());
        if (item.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
            lbPayAmount.setVisible(true);
            lbPayAmount.setManaged(true);
            lbPayAmount.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
        }

        // This is the baseline inline style. Each setStyle call below replaces the whole style
        // string instead of merging with it.
        lbPayModelName.setStyle("-fx-text-fill: #333333;");
        lbPayModelCombine.setStyle("-fx-text-fill: #333333;");
        lbPayAmount.setStyle("-fx-text-fill: #333333;");

        vboxPane.setStyle("-fx-background-color: null;");

        // lbSelected appears only for a positive amount on an unselected item.
        lbSelected.setManaged(false);
        lbSelected.setVisible(false);
        if (item.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
            lbPayModelName.setStyle("-fx-text-fill: #333333;");
            lbPayModelCombine.setStyle("-fx-text-fill: #333333;");
            // A positive amount is coloured orange, and the selected or disabled branches later
            // override it to white.
            lbPayAmount.setStyle("-fx-text-fill: #ED622C;");
            if (!item.isSelected()){
                lbSelected.setManaged(true);
                lbSelected.setVisible(true);
            }
        }

        if(item.isSelected()){
            lbPayModelName.setStyle("-fx-text-fill: white;");
            lbPayModelCombine.setStyle("-fx-text-fill: white;");
            lbPayAmount.setStyle("-fx-text-fill: white;");
            vboxPane.setStyle("-fx-background-color: null;");
        }

        // The disabled check sets the button background first, so the selected check that follows
        // overrides it.
        if (item.isDisable()){
            lbPayModelName.setStyle("-fx-text-fill: white;");
            lbPayModelCombine.setStyle("-fx-text-fill: white;");
            lbPayAmount.setStyle("-fx-text-fill: white;");
            tbIsSelected.setStyle("-fx-background-color: rgba(0,0,0,0.5);");
        }else {
            tbIsSelected.setStyle("-fx-background-color: rgba(255,255,255,0.9);");
        }

        // Selected wins over disabled for the button background, because this line runs later.
        if (item.isSelected()){
            tbIsSelected.setStyle("-fx-background-color:linear-gradient(to top,#FF291B,#FF8F17);");
        }

        // A combined item replaces the pay name and type icon with fixed wx and alipay captions.
        // The amount label stays visible only if the amount check above showed it.
        if (item.isCombine()){
            lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_wechat_label.png")));
            lbPayModelName.setText("微信支付  ");
            lbPayModelCombine.setManaged(true);
            lbPayModelCombine.setVisible(true);
            lbPayModelCombine.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
            lbPayModelCombine.setText("支付宝支付");

            // Only the map's keys matter here, and the amount printed is the item's own amount. If
            // both "wx" and "alipay" are present, the one iterated last decides the caption, which
            // depends on HashMap order.
            if (MXController.getController(CheckoutController.class)!=null){
                HashMap<String, BigDecimal> paidDataMap = MXController.getController(CheckoutController.class).getPaidDataMap();
                for (Map.Entry<String,BigDecimal> payModelData:paidDataMap.entrySet()){
                    if (payModelData.getKey().equals("wx")){
                        lbPayAmount.setText(String.format("￥%s(%s)",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()),"微信"));
                    }else if(payModelData.getKey().equals("alipay")){
                        lbPayAmount.setText(String.format("￥%s(%s)",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()),"支付宝"));
                    }
                }
            }

            // This block runs after the CheckoutController block, so its caption wins whenever
            // both controllers are registered and a key matches.
            if (MXController.getController(MainFastFoodController.class)!=null){
                HashMap<String, BigDecimal> paidDataMap = MXController.getController(MainFastFoodController.class).getPaidDataMap();
                for (Map.Entry<String,BigDecimal> payModelData:paidDataMap.entrySet()){
                    if (payModelData.getKey().equals("wx")){
                        lbPayAmount.setText(String.format("￥%s(%s)",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()),"微信"));
                    }else if(payModelData.getKey().equals("alipay")){
                        lbPayAmount.setText(String.format("￥%s(%s)",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()),"支付宝"));
                    }
                }
            }
        }else {
            // For a non-combined item, the combine label is hidden and removed from layout.
            lbPayModelCombine.setManaged(false);
            lbPayModelCombine.setVisible(false);

            // This runs last and so overrides the earlier styling for a "wx" item that is not
            // disabled. The name turns white, and the button turns green even when the item is
            // selected.
            if(item.getPayType().equals("wx") && !item.isDisable()){
                lbPayModelName.setStyle("-fx-text-fill: #ffffff;");
                tbIsSelected.setStyle("-fx-background-color: #00D30C;");

                // The class added here is the one removed at the start of the method.
                lbPayModelName.getStyleClass().add("label-pay-model-name-wx");
                // With a positive amount, the name label shows the amount, such as "￥" plus the
                // formatted 12, in place of the pay name. With zero, it keeps the pay name.
                if (item.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO)==1) {
                    lbPayModelName.setText(String.format("￥%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
                }

                // The amount is already in the name label, so the separate amount label is hidden
                // even when the amount is positive.
                lbPayAmount.setVisible(false);
                lbPayAmount.setManaged(false);
            }
        }
    }
}
