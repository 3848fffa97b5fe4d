/*
 * Lets the user pick a serial port and one of two scale drivers, tests the choice live and saves
 * it to the user config. Each start refills the port list and restores the saved port and scale
 * type. Closing the dropdown runs checkCom, which closes any open scale and queues the matching
 * connect method on the FX thread. Each connect method opens a scale on curCOM and shows every
 * reading in the three value labels. On confirm the port is written to the key of the chosen type
 * and the other key is emptied.
 */
package io.ixdenor.pc.extend.cashdesk.controller.dialog;

import com.drasatro.display.MXCustomerDisplay;
import com.drasatro.display.MXScaleAclas;
import com.drasatro.display.MXScaleShunzhan;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

public class ElectronicScaleSettingController extends MXDialogController {

    public static String PANE_NAME = "dialog/electronic_scale_setting";

    @FXML
    private ComboBox<String> cbboxList;
    @FXML
    private Label labelElectronicScale;

    /**
     * Live test connection for the first scale type. Both connect methods close and null scale and
     * scaleP before opening a new one, so after a connect at most one of them is non-null.
     */
    private MXScaleShunzhan scale;
    private MXScaleAclas scaleP;
    /**
     * Port picked in cbboxList, kept in step by the selection listener in onControl. It stays
     * empty until a port is picked, and sure() refuses an empty value.
     */
    private String curCOM = "";
    /**
     * Called by sure() after the dialog closes, with no null check, so it must be set before the
     * user confirms.
     */
    private SettingConfirmListenner listenner;

    @FXML
    private RadioButton rbElectronicScale;
    @FXML
    private RadioButton rbElectronicScaleP;
    private ToggleGroup group;

    @FXML
    Label lbWeigh;
    @FXML
    Label lbPrice;
    @FXML
    Label lbTatol;

    public interface SettingConfirmListenner {
        void onConfirm();
    }

    @Override
    protected void onCreate() {
        // Putting both radio buttons in one group means selecting one scale type deselects the
        // other.
        group = new ToggleGroup();
        rbElectronicScale.setToggleGroup(group);
        rbElectronicScaleP.setToggleGroup(group);
    }

    @Override
    protected void onStartRepeat() {
          // Clears the readings from the last session so old values are not shown before a new
          // reading arrives.
          lbWeigh.setText("无");
          lbPrice.setText("无");
          lbTatol.setText("无");
        cbboxList.getItems().clear();
        curCOM = "";
        List<String> comNames = MXCustomerDisplay.getComNames();
        for (String data : comNames) {
            cbboxList.getItems().add(data);
        }

        // With no ports the combobox stays empty and no scale is opened, so curCOM stays empty and
        // sure() will warn.
        if (comNames.size() > 0) {
            String com = "";
            // A port saved under the first key wins, and the second key is read only when the
            // first is empty. For example, if the first key is "" and the second is "COM3", the
            // second radio is selected and com becomes "COM3".
            com = CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "");
            if (!com.isEmpty()) {
                rbElectronicScale.setSelected(true);
            }else {
                com = CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name","");
                if (!com.isEmpty()){
                    rbElectronicScaleP.setSelected(true);
                }
            }

            // A saved port that still exists is only selected, with no live test until the
            // dropdown is next closed. Otherwise the code falls back to the first port and the
            // first scale type and tests that at once.
            if (!com.isEmpty() && comNames.contains(com)) {
                cbboxList.getSelectionModel().select(com);
            } else {
                rbElectronicScale.setSelected(true);
                cbboxList.getSelectionModel().select(0);
                checkCom();
            }
        }
    }
    /**
     * Closes both scales and then queues the connect for the selected type with Platform.runLater
     * instead of running it here. The toast is shown in every case, even when neither radio button
     * is selected.
     */
    private void checkCom() {
        if (rbElectronicScale.isSelected()){
            if (scale != null)
                scale.close();
            if (scaleP != null)
                scaleP.close();
            Platform.runLater(() -> electronicScale());
        }else if (rbElectronicScaleP.isSelected()){
            if (scale != null)
                scale.close();
            if (scaleP != null)
                scaleP.close();
            Platform.runLater(() -> electronicScaleP());
        }
        CateDialogHelper.showToastDialog("检测串口中...", 1);
    }


    @Override
    protected void onControl() {
        cbboxList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            curCOM = newValue;
        });
        // A showing value of false means the dropdown has closed. The port is tested again on
        // every close, even when the same port was picked again.
        cbboxList.showingProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                checkCom();
            }
        });
    }

    private void electronicScale() {
        // The failure text is set first and is replaced only when the first reading arrives, so it
        // stays if the port sends nothing.
        labelElectronicScale.setText("*未选中正确的COM口!");
          lbWeigh.setText("无");
          lbPrice.setText("无");
          lbTatol.setText("无");

        if (this.scale != null) {
            this.scale.close();
            this.scale = null;
        }
        if(scaleP != null){
            scaleP.close();
            scaleP = null;
        }
        // The callback wraps the label updates in Platform.runLater so they happen on the FX
        // thread, whatever thread delivers the reading.
        MXScaleShunzhan scale = MXScaleShunzhan.getNewIntance(curCOM, (weight, unitPrice, totalPrice) -> {
            // 电子秤重量传递
            Platform.runLater(() -> {
                lbWeigh.setText(String.format("%sKG", weight));
                lbPrice.setText(String.format("%s元", unitPrice));
                lbTatol.setText(String.format("%s元", totalPrice));
                labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
            });
        });

        // A null return means no connection was made: nothing listens, and the failure text stays.
        if (scale != null) {
            this.scale = scale;
            scale.startListener();
        }
    }
    /**
     * Works like electronicScale, except that the labels start at zero values and the scale is
     * kept in scaleP.
     */
    private  void electronicScaleP(){
        labelElectronicScale.setText("*未选中正确的COM口!");
        lbWeigh.setText("0KG");
        lbPrice.setText("0.00元");
        lbTatol.setText("0.00元");
        if (this.scale != null) {
            this.scale.close();
            this.scale = null;
        }
        if(scaleP != null){
            scaleP.close();
            scaleP = null;
        }
        MXScaleAclas scale = MXScaleAclas.getNewIntance(curCOM, (weight, unitPrice, totalPrice) -> {
            // 电子秤重量传递
            Platform.runLater(() -> {
                lbWeigh.setText(String.format("%sKG", weight));
                lbPrice.setText(String.format("%s元", unitPrice));
                lbTatol.setText(String.format("%s元", totalPrice));
                labelElectronicScale.setText(String.format("*正确的电子秤串口%s!", curCOM));
            });
        });

        if (scale != null) {
            this.scaleP = scale;
            scaleP.startListener();
        }

    }
    @FXML
    public void sure() {
        if (curCOM.isEmpty()) {
            CateDialogHelper.showToastDialog("请选择一个COM串口", 1);
            return;
        }
        // Only the test scale of the selected type is closed here. Both keys are written and
        // saved, so a later start finds exactly one of them non-empty.
        if (rbElectronicScale.isSelected()){
            if (scale != null)
                scale.close();
            CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name",curCOM).saveConfig();
            CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name","").saveConfig();
        }else if (rbElectronicScaleP.isSelected()){
            if (scaleP != null)
                scaleP.close();
            CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name","").saveConfig();
            CateXmlConfig.getUserConfig().setValue("electronic_scale_p_com_name",curCOM).saveConfig();
        }
        close();
        listenner.onConfirm();
    }

    @FXML
    public void cancel() {
        // Cancelling closes both test scales and leaves the saved config unchanged.
        if (scale != null)
            scale.close();
        if (scaleP != null)
            scaleP.close();
        close();

    }

    public void setSettingConfirmListenner(SettingConfirmListenner listenner) {
        this.listenner = listenner;
    }

}
