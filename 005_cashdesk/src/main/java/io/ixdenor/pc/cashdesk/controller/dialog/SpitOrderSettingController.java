/*
 * Lets the user pick one of seven spit order settings, shows a preview of it, and saves the choice
 * as an integer under the user config key "spit_order_setting". The toggles tb1 to tb7 share one
 * ToggleGroup built in onCreate. onStartRepeat selects the toggle that matches the stored value,
 * and initData shows the matching name and preview image. onSure maps the selected toggle back to
 * 0 through 6 and saves it, so the toggle order in both methods must stay aligned.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class SpitOrderSettingController extends MXDialogController {

    public static String PANE_NAME = "dialog/spit_order_setting";

    @FXML
    Label lbName;
    @FXML
    ToggleButton tb1;
    @FXML
    ToggleButton tb2;
    /**
     * One group holds all seven toggles, so at most one can be selected.
     */
    private ToggleGroup group;

    @FXML
    Label lbIMG;
    @FXML
    ToggleButton tb3;
    @FXML
    ToggleButton tb4;
    @FXML
    ToggleButton tb5;
    @FXML
    ToggleButton tb6;
    @FXML
    ToggleButton tb7;


    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        tb1.setToggleGroup(group);
        tb2.setToggleGroup(group);
        tb3.setToggleGroup(group);
        tb4.setToggleGroup(group);
        tb5.setToggleGroup(group);
        tb6.setToggleGroup(group);
        tb7.setToggleGroup(group);
    }

    @Override
    protected void onControl() {
        // Relies on the group built in onCreate. A null new value means the selected toggle was
        // clicked off, and reselecting the old one keeps exactly one choice active.
        group.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                //界面选中切换
                initData();
            } else if (oldValue != null) {
                //不允许取消选中，恢复原选中项
                oldValue.setSelected(true);
            }
        });
    }

    /**
     * Sets the name label and preview image from the selected toggle. tb4 shows fixed merchant
     * back-office template text and clears the image. With no selection, the tb1 preview is used.
     */
    private void initData(){
        if(tb1.isSelected()){
            lbName.setText(tb1.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order1.jpg").toExternalForm()));
        } else if(tb2.isSelected()){
            lbName.setText(tb2.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order2.jpg").toExternalForm()));
        } else if(tb3.isSelected()){
            lbName.setText(tb3.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order3.jpg").toExternalForm()));
        } else if(tb4.isSelected()){
            lbName.setText("使用商家后台模板");
            lbIMG.setStyle("-fx-background-image: null");
        } else if(tb5.isSelected()){
            lbName.setText(tb5.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order5.jpg").toExternalForm()));
        } else if(tb6.isSelected()){
            lbName.setText(tb6.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order6.jpg").toExternalForm()));
        } else if(tb7.isSelected()){
            lbName.setText(tb7.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order7.jpg").toExternalForm()));
        } else{
            lbName.setText(tb1.getText());
            lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order1.jpg").toExternalForm()));
        }
    }

    @Override
    protected void onStartRepeat() {
        // Stored values 0 to 6 select tb1 to tb7. A missing key reads as 0, and any other value
        // falls back to tb1. Example: a stored 3 selects tb4.
        if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 0) {
            tb1.setSelected(true);
        } else if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 1) {
            tb2.setSelected(true);
        } else if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 2) {
            tb3.setSelected(true);
        } else if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 3) {
            tb4.setSelected(true);
        } else if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 4) {
            tb5.setSelected(true);
        } else if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 5) {
            tb6.setSelected(true);
        } else if(CateXmlConfig.getUserConfig().getInt("spit_order_setting", 0) == 6) {
            tb7.setSelected(true);
        } else {
            tb1.setSelected(true);
        }
        // Called directly because selecting a toggle that is already selected fires no change
        // event, so the listener alone would not refresh the preview.
        initData();
    }

    @FXML
    public void onSure(){
        // Stays 0 if no toggle is selected, which matches the tb1 default.
        int spitOrder=0;
        if(tb1.isSelected()){
            spitOrder=0;
        } else if(tb2.isSelected()){
            spitOrder=1;
        } else if(tb3.isSelected()){
            spitOrder=2;
        } else if(tb4.isSelected()){
            spitOrder=3;
        } else if(tb5.isSelected()){
            spitOrder=4;
        } else if(tb6.isSelected()){
            spitOrder=5;
        } else if(tb7.isSelected()){
            spitOrder=6;
        }
        // Written to the user config and saved right away, before the confirmation toast and the
        // close.
        CateXmlConfig.getUserConfig().setValue("spit_order_setting", spitOrder).saveConfig();
        CateDialogHelper.showToastDialog("设置成功", 1);
        close();
    }

    @FXML
    public void onCancel(){
        close();
    }

    /**
     * Changes only the preview, to the takeout split name and image. The toggle selection is
     * untouched, so onSure still saves whichever toggle is selected.
     */
    @FXML
    public void onTakeoutSpit(){
        lbName.setText("外卖拆单");
        lbIMG.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("spit_order_takeout.jpg").toExternalForm()));
    }

}
