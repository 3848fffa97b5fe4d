/*
 * Lets the user choose a serial port and one of two scale drivers, MXScaleShunzhan or
 * MXScaleAclas, then test them live before saving. onStartRepeat fills the port list and restores
 * the saved driver and port from user config. When the port popup closes, checkCom shuts any open
 * scale and queues electronicScale or electronicScaleP on the FX thread; that method opens the
 * chosen driver on curCOM and shows its readings. sure writes the port under exactly one of two
 * config keys, blanks the other, closes the dialog and calls the listener. curCOM, scale and
 * scaleP are shared by all of these, and only the selection listener sets curCOM.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.display.MXCustomerDisplay;
import com.drasatro.display.MXScaleAclas;
import com.drasatro.display.MXScaleCallBack;
import com.drasatro.display.MXScaleShunzhan;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class ElectronicScaleSettingController extends MXDialogController {

    public static String PANE_NAME = "dialog/electronic_scale_setting";

    @FXML private ComboBox<String> cbboxList;
    @FXML private Label labelElectronicScale;

    private MXScaleShunzhan scale;
    private MXScaleAclas scaleP;

    private String curCOM = "";

    private SettingConfirmListenner listenner;

    @FXML private RadioButton rbElectronicScale;
    @FXML private RadioButton rbElectronicScaleP;
    private ToggleGroup group;

    @FXML Label lbWeigh;
    @FXML Label lbPrice;
    @FXML Label lbTatol;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        rbElectronicScale.setToggleGroup(group);
        rbElectronicScaleP.setToggleGroup(group);
    }

    @Override
    protected void onStartRepeat() {
        // Readings start as a placeholder so values from an earlier opening of the dialog are not
        // shown.
        lbWeigh.setText("无");
        lbPrice.setText("无");
        lbTatol.setText("无");
        cbboxList.getItems().clear();
        // Reset after the list is cleared, so sure() rejects saving until a port is picked again.
        curCOM = "";
        List<String> comNames = MXCustomerDisplay.getComNames();
        for (String data : comNames) {
            cbboxList.getItems().add(data);
        }
        if (comNames.size() > 0) {
            String com = "";
            // The first driver's key is checked first, so if both keys hold a port, the first
            // driver wins.
            com = CateXmlConfig.getUserConfig().getString("electronic_scale_com_name","");
            if (!com.isEmpty()){
                rbElectronicScale.setSelected(true);
            } else {
                com = CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name","");
                if (!com.isEmpty()){
                    rbElectronicScaleP.setSelected(true);
                }
            }
            // A saved port that is no longer attached, or no saved port at all, falls back to the
            // first listed port with the first driver and probes it at once.
            if (!com.isEmpty() && comNames.contains(com)) {
                cbboxList.getSelectionModel().select(com);
            }else {
                rbElectronicScale.setSelected(true);
                cbboxList.getSelectionModel().select(0);
                checkCom();
            }

        }
    }

    /**
     * Closes both drivers before the probe so only one serial listener can hold a port. The open
     * method is queued with Platform.runLater, which lets the toast below appear before the port
     * is opened. If neither radio button is selected, nothing is opened but the toast still shows.
     */
    private void checkCom(){
        if (rbElectronicScale.isSelected()){
            if (scale != null) scale.close();
            if (scaleP!=null) scaleP.close();
            Platform.runLater(() -> {
                electronicScale();
            });
        } else if (rbElectronicScaleP.isSelected()){
            if (scale != null) scale.close();
            if (scaleP!=null) scaleP.close();
            Platform.runLater(() -> {
                electronicScaleP();
            });
        }
        CateDialogHelper.showToastDialog("检测串口中...", 1);
    }

    @Override
    protected void onControl() {
        // curCOM follows every selection change, so the probe and sure() always use the latest
        // pick.
        cbboxList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> curCOM = newValue);
        // Probing runs when the popup closes (newValue false), not on each selection change, so
        // picking the same port again still re-tests it.
        cbboxList.showingProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue){
                checkCom();
            }
        });
    }

    /**
     * Opens the first driver on curCOM. The warning label keeps saying the port is wrong until the
     * first reading arrives, so a port that sends nothing stays marked wrong. Both driver fields
     * are closed and nulled first because either one may be open from an earlier probe.
     */
    private void electronicScale() {
        labelElectronicScale.setText("*未选中正确的COM口!");
        lbWeigh.setText("无");
        lbPrice.setText("无");
        lbTatol.setText("无");
        if (scale!=null){
            scale.close();
            scale = null;
        }
        if (scaleP!=null){
            scaleP.close();
            scaleP = null;
        }
        MXScaleShunzhan mxElectronicScale = MXScaleShunzhan.getNewIntance(curCOM, new MXScaleCallBack() {
            @Override
            public void onCallBack(BigDecimal serverWeight, BigDecimal serverUnitPrice, BigDecimal serverTotalPrice) {
                // Readings are posted through Platform.runLater, so the labels are updated on the
                // FX thread whatever thread the driver calls back on.
                Platform.runLater(() -> {
                    lbWeigh.setText(String.format("%sKG", serverWeight));
                    lbPrice.setText(String.format("%s元", serverUnitPrice));
                    lbTatol.setText(String.format("%s元", serverTotalPrice));
                    labelElectronicScale.setText(String.format("*正确的电子秤串口%s!",curCOM));
                });
            }
        });
        // When getNewIntance returns null, no listener starts and the warning stays.
        if (mxElectronicScale != null){
            scale = mxElectronicScale;
            scale.startListener();
        }
    }

    /**
     * Same probe as electronicScale, but for MXScaleAclas. The readings start at zero values
     * instead of a placeholder, and the driver is kept in scaleP.
     */
    private void electronicScaleP() {
        labelElectronicScale.setText("*未选中正确的COM口!");
        lbWeigh.setText("0KG");
        lbPrice.setText("0.00元");
        lbTatol.setText("0.00元");
        if (scale!=null){
            scale.close();
            scale = null;
        }
        if (scaleP!=null){
            scaleP.close();
            scaleP = null;
        }
        MXScaleAclas mxElectronicScale = MXScaleAclas.getNewIntance(curCOM, new MXScaleCallBack() {
            @Override
            public void onCallBack(BigDecimal serverWeight, BigDecimal serverUnitPrice, BigDecimal serverTotalPrice) {
                Platform.runLater(() -> {
                    lbWeigh.setText(String.format("%sKG", serverWeight));
                    lbPrice.setText(String.format("%s元", serverUnitPrice));
                    lbTatol.setText(String.format("%s元", serverTotalPrice));
                    labelElectronicScale.setText(String.format("*正确的电子秤串口%s!",curCOM));
                });
            }
        });
        if (mxElectronicScale != null){
            scaleP = mxElectronicScale;
            scaleP.startListener();
        }
    }

    @FXML public void sure() {
        // An empty curCOM means no port is chosen, so nothing is saved and the dialog stays open.
        if (curCOM.isEmpty()) {
            CateDialogHelper.showToastDialog("请选择一个COM串口", 1);
        } else {
            if (rbElectronicScale.isSelected()){
                if (scale != null) scale.close();
                if (scaleP!=null) scaleP.close();
                // The other driver's key is blanked, so onStartRepeat restores only this driver
                // next time.
                CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", curCOM)
                        .setValue("electronic_scale_p_com_name", "").saveConfig();
            } else if (rbElectronicScaleP.isSelected()){
                if (scale != null) scale.close();
                if (scaleP!=null) scaleP.close();
                CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "")
                        .setValue("electronic_scale_p_com_name", curCOM).saveConfig();
            }
            // The dialog closes before the listener is told, so the listener runs after the
            // settings are already saved.
            close();
            listenner.onConfirm();
        }
    }

    /**
     * Leaves the config untouched and only stops any probe that is running.
     */
    @FXML public void cancel() {
        if (scale!=null) scale.close();
        if (scaleP!=null) scaleP.close();
        close();
    }

    public void setSettingConfirmListenner(SettingConfirmListenner listenner) {
        this.listenner = listenner;
    }

    public interface SettingConfirmListenner {
        void onConfirm();
    }
}
