/*
 * Drives one row of the eat-in settings list. The row shows an EatInSettingData entry with either
 * a toggle or a button. Toggle changes are saved to the user config, and one takeout store-status
 * key asks for confirmation before requesting a status change. setData fills the labels only when
 * a different object arrives, but it refreshes the button highlight on every call.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.EatInSettingData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class EatSettingCellController implements Initializable {

    private EatInSettingData data;
    @FXML
    Label labelIndex;
    @FXML
    Label labelContent;
    @FXML
    Label labelDetail;
    @FXML
    ToggleButton toggleSwitch;
    @FXML
    Button btnSwitch;
    /**
     * 该变量存储要修改成的美团外卖营业状态
     */
    private int status;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Each change updates the data object and saves the value under the data's key. When
        // isSync2Client is true, it also passes the localized open or close text to syncSwitch.
        toggleSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> {

            if (data != null) {
                data.setUsed(newValue);
                CateXmlConfig.getUserConfig().setValue(data.getKey(),newValue).saveConfig();
                if (data.isSync2Client()) {
                    CateAppManager.getInstance().getRestaurantWorker().syncSwitch(newValue ?
                            MXUtilsResources.getDefaultResourceBundle().getString("tb_switch_open"):MXUtilsResources.getDefaultResourceBundle().getString("tb_switch_close"));
                }
            }
        });
        btnSwitch.setOnAction(event -> {
            // Only the store-status key reacts. The target status is the opposite of the saved
            // flag, e.g. a saved false gives MixunTableData.TRUE.
            if(data!=null&&data.getKey().equals("switch_meituan_takeout_poi_status")){
                String message="";
                if(!CateXmlConfig.getUserConfig().getBoolean("switch_meituan_takeout_poi_status",false)){
                    status= MixunTableData.TRUE;
                    message="当前美团外卖的营业状态为休息中，修改为【营业】状态用户则可以下美团外卖订单，是否继续？";
                }else {
                    status= MixunTableData.FALSE;
                    message="当前美团外卖的营业状态为【营业中】，修改为【休息】状态用户则下不了美团外卖订单，是否继续？";
                }
                CateDialogHelper.showConfirmDialog(message, new ConfirmController.ConfirmListener() {
                    @Override
                    public void onSubmit() {
                        CateAppManager.getInstance().getRestaurantWorker().updateMeituanPoiInfo(status);
                    }
                });
            }
        });
    }

    public void setData(EatInSettingData data) {
        // Because data is assigned before initData, the toggle update made there reaches the
        // listener, which saves and syncs whenever the selected state actually changes.
        if (this.data != data) {
            this.data = data;
            if (data != null) {
                initData();
            }
        }
        // Runs even when the same object is passed again, so the highlight follows the latest
        // saved status.
        if(data!=null&&data.getKey().equals("switch_meituan_takeout_poi_status")) {
            if(CateXmlConfig.getUserConfig().getBoolean("switch_meituan_takeout_poi_status",false)){
                btnSwitch.getStyleClass().add("button-selected");
            }else {
                btnSwitch.getStyleClass().removeAll("button-selected");
            }
        }
    }

    public EatInSettingData getData() {
        return data;
    }

    private void initData(){
        labelIndex.setText(String.valueOf(data.getIndex()));
        labelContent.setText(data.getContent());
        labelDetail.setText(data.getDetail());
        toggleSwitch.setSelected(data.isUsed());
        // isClick shows exactly one of the two controls; managed false also removes the hidden one
        // from layout.
        btnSwitch.setManaged(data.isClick());
        btnSwitch.setVisible(data.isClick());
        toggleSwitch.setManaged(!data.isClick());
        toggleSwitch.setVisible(!data.isClick());
    }
}
