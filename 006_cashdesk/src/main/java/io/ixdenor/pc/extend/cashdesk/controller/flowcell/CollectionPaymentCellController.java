/*
 * Renders one payment-method tile on the main collection screen from a PayModelData. The tile
 * carries a pay-type icon, the pay name, any entered amount, and state colours. Styling goes in
 * order: a neutral baseline, then the amount, selected and disabled steps, then the combined or
 * WeChat step, and each later match overwrites earlier styles. A combined tile pairs WeChat with
 * Alipay and labels its amount from MainCollectionController's paid map; a plain WeChat tile gets
 * a green look.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.controller.main.MainCollectionController;
import io.ixdenor.pc.extend.cashdesk.model.table.PayModelData;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class CollectionPaymentCellController extends MXPaneCellController<PayModelData> {

    public static final String PANE_NAME = "flowcell/collection_payment_flow_cell";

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
        PayModelData item = getData();
        // Only the WeChat branch at the end adds this class, so it is stripped first. Otherwise a
        // tile drawn as WeChat once would keep the class after initView runs with another pay
        // type.
        lbPayModelName.getStyleClass().removeAll("label-pay-model-name-wx");
        // Switching on the pay type string throws NullPointerException for null. Any unlisted type
        // leaves the name label without a graphic.
        switch (item.getPayType()) {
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

        // Hidden and unmanaged by default. The amount appears only when it is above zero, which
        // holds exactly when compareTo returns 1.
        lbPayAmount.setVisible(false);
        lbPayAmount.setManaged(false);
        lbPayModelName.setText(item.getPayName());
        if (item.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbPayAmount.setVisible(true);
            lbPayAmount.setManaged(true);
            lbPayAmount.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
        }

        // Baseline reset of all text colours, the pane background and the lbSelected marker.
        // Without it, styles from a previous initView would leak into this one.
        lbPayModelName.setStyle("-fx-text-fill: #333333;");
        lbPayModelCombine.setStyle("-fx-text-fill: #333333;");
        lbPayAmount.setStyle("-fx-text-fill: #333333;");
        vboxPane.setStyle("-fx-background-color: null;");
        lbSelected.setManaged(false);
        lbSelected.setVisible(false);
        // A positive amount is drawn orange. An unselected tile with a positive amount also shows
        // lbSelected; for example, 15 entered and not selected shows the orange amount and the
        // marker.
        if (item.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbPayModelName.setStyle("-fx-text-fill: #333333;");
            lbPayModelCombine.setStyle("-fx-text-fill: #333333;");
            lbPayAmount.setStyle("-fx-text-fill: #ED622C;");
            if (!item.isSelected()) {
                lbSelected.setManaged(true);
                lbSelected.setVisible(true);
            }
        }
        // Selection whitens all three texts. The background line re-sets the same null value as
        // the baseline.
        if (item.isSelected()) {
            lbPayModelName.setStyle("-fx-text-fill: white;");
            lbPayModelCombine.setStyle("-fx-text-fill: white;");
            lbPayAmount.setStyle("-fx-text-fill: white;");
            vboxPane.setStyle("-fx-background-color: null;");
        }
        // Disabled sets white texts and a dark translucent button, but the selected check right
        // after replaces the button background with the orange gradient.
        if (item.isDisable()) {
            lbPayModelName.setStyle("-fx-text-fill: white;");
            lbPayModelCombine.setStyle("-fx-text-fill: white;");
            lbPayAmount.setStyle("-fx-text-fill: white;");
            tbIsSelected.setStyle("-fx-background-color: rgba(0,0,0,0.5);");
        } else {
            tbIsSelected.setStyle("-fx-background-color: rgba(255,255,255,0.9);");
        }

        if (item.isSelected()){
            tbIsSelected.setStyle("-fx-background-color:linear-gradient(to top,#FF291B,#FF8F17);");
        }
        // Combined mode ignores the item's own pay type and icon. It always shows WeChat on the
        // main label and Alipay on the second.
        if (item.isCombine()) {
            lbPayModelName.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_wechat_label.png")));
            lbPayModelName.setText("微信支付  ");
            lbPayModelCombine.setManaged(true);
            lbPayModelCombine.setVisible(true);
            lbPayModelCombine.setGraphic(new ImageView(MXResourcesManager.getDataImage("payment_way_alipay_label.png")));
            lbPayModelCombine.setText("支付宝支付");
            // Each wx or alipay key rewrites the text with the tile's own amount plus that
            // method's name. The key met last in iteration decides the suffix, and visibility
            // still depends on a positive amount.
            if (MXController.getController(MainCollectionController.class) != null) {
                HashMap<String, BigDecimal> paidDataMap = MXController.getController(MainCollectionController.class).getPaidDataMap();
                for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                    if (payModelData.getKey().equals("wx")) {
                        lbPayAmount.setText(String.format("￥%s(%s)", MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "微信"));
                        continue;
                    }
                    if (payModelData.getKey().equals("alipay")) {
                        lbPayAmount.setText(String.format("￥%s(%s)", MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "支付宝"));
                    }
                }
            }
        } else {
            lbPayModelCombine.setManaged(false);
            lbPayModelCombine.setVisible(false);
            // An enabled plain WeChat tile turns green with white text. This comes after the
            // gradient, so it overrides the selected look as well.
            if (item.getPayType().equals("wx") && !item.isDisable()) {
                lbPayModelName.setStyle("-fx-text-fill: #ffffff;");
                tbIsSelected.setStyle("-fx-background-color: #00D30C;");
                lbPayModelName.getStyleClass().add("label-pay-model-name-wx");
                if (item.getPayAmount().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    // The formatted amount replaces the pay name, and lbPayAmount is hidden right
                    // after so the amount is not shown twice.
                    lbPayModelName.setText(String.format("￥%s", MXUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
                }
                lbPayAmount.setVisible(false);
                lbPayAmount.setManaged(false);
            }
        }
    }
}
