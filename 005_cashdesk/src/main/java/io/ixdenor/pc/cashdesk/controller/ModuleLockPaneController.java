/*
 * Renders one application module entry. setValue writes the module name and number, then chooses
 * two background images from the module key. The status label gets a gray lock image for eatIn,
 * takeOut, member, offDuty and lockScreen and a drag image for any other key. The icon label gets
 * a per-module image.
 */
package io.ixdenor.pc.cashdesk.controller;

import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.table.AppModuleData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

/**
 * 描述：模块锁屏面板
 */
public class ModuleLockPaneController implements Initializable {
    @FXML private Label lbModuleIcon;
    @FXML private Label lbModuleName;//模块名称
    @FXML private Label lbSort;
    @FXML private Label lbIsLock;
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    /**
     * Calling again with another module overwrites both texts and both images, so the cell can be
     * reused.
     */
    public void setValue(AppModuleData moduleKeyData) {
        lbModuleName.setText(moduleKeyData.getModuleName());
        lbSort.setText(String.valueOf(moduleKeyData.getNum()));
        // Keys are compared exactly and case-sensitively; any key outside these five, such as
        // appoint, gets the drag image.
        if(moduleKeyData.getModuleKey().equals("eatIn")||moduleKeyData.getModuleKey().equals("takeOut")||moduleKeyData.getModuleKey().equals("member")||moduleKeyData.getModuleKey().equals("offDuty")||moduleKeyData.getModuleKey().equals("lockScreen"))
        {
            // Builds an inline CSS background-image rule from the resource URL returned for the
            // image name.
            lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_lock_gray_icon.png")));
        }
        else
        {
            lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_drag_mouse_icon.png")));
        }
        // The string switch matches the key with equals, so a key that differs only in case falls
        // to default.
        switch (moduleKeyData.getModuleKey())
        {
            // Each case sets only the icon label; the status image was chosen above, so the two
            // choices are independent.
            case"eatIn"://堂食

                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_eat_in.png")));
                break;
            case"takeOut"://外卖
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_take_out.png")));
                break;
            case"appoint"://预约订单
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_booking_table.png")));
                break;
            case"queue"://排队订单
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_line_up.png")));
                break;
            case"member"://查询会员
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_vip.png")));
                break;
            case"offDuty"://交接班
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_hand_over.png")));
                break;
            case"collection"://收银润道
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_csah_quikly.png")));
                break;
            case"finance"://财务单据
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_account_document.png")));
                break;
            case"market"://营销中心
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_marketing.png")));
                break;
            case"setting"://设置
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_set_up.png")));
                break;
            case"lockScreen"://锁屏
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_lock_screen.png")));
                break;
            case"selfTake"://自提订单
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_menu_icon_self_pickup.png")));
                break;
                // Any key not listed above shows the gray lock image as its icon.
                default:
                    lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_lock_gray_icon.png")));
                    break;
        }
    }
}
