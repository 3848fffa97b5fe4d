package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;

import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Shows a full-window background picture chosen by payment type, one picture for each of four
 * ApplicationConfig constants.
 */
public class DualPanelShowPaywayController extends MXDialogController{
    public static String PANE_NAME = "dialog/dual_panel_show_payway";
    
    @FXML
    private VBox vboxRoot;
    
    
    /**
     * Swaps the root's inline style to a background image resolved from the data images; any other
     * type leaves the previous style, and so the previous picture, in place.
     */
    public void setPayWay(int payType){
        if(payType == ApplicationConfig.DUAL_PANEL_SHOW_PAYWAY_WEACHAT){
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("dual_panel_show_payway_wepay_pic.png").toExternalForm()));
        }else if (payType == ApplicationConfig.DUAL_PANEL_SHOW_PAYWAY_ALIPAY) {
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("dual_panel_show_payway_alipay_pic.png").toExternalForm()));

        }else if (payType == ApplicationConfig.DUAL_PANEL_SHOW_WX_PAYWAY_ALIPAY) {
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)",MXResourcesManager.getDataImageURL("dual_panel_show_payway_wx_alipay_pic.jpg").toExternalForm()));

        }else if (payType == ApplicationConfig.DUAL_PANEL_SHOW_WX_PAYWAY_UNION_ONLINE) {
            vboxRoot.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("dual_panel_show_payway_union_pic.jpg").toExternalForm()));

        }
    }
}
