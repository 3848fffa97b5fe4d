/*
 * Row in the module password list: shows the module name, a lock-state icon and a module icon,
 * each as a CSS background image on a label. All image URLs come from the resource manager's data
 * image location.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.cashdesk.model.table.AppModuleData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Description: 修改密码界面模块密码列表
 */
public class ModuleLockCellController extends MXPaneCellController<AppModuleData> {
    public static final String PANE_NAME = "flowcell/module_lock_flow_cell";
    
    @FXML
    private Label lbModuleIcon;
    @FXML
    private Label lbModuleName;
    @FXML
    private Label lbIsLock;
    
    @Override
    public void initView(int position) {
        AppModuleData moduleKeyData = getData();
        lbModuleName.setText(moduleKeyData.getModuleName());
        
        // Only the two flag values set the lock icon. Any other value leaves the lock label's
        // style as it was before this call.
        if (moduleKeyData.getIsLock() == MixunTableData.TRUE) {
            // The URL object is formatted with %s, which uses its toString; for a URL this gives
            // the same text as toExternalForm.
            lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_lessen_exit_icon.png")));
        } else if (moduleKeyData.getIsLock() == MixunTableData.FALSE) {
            lbIsLock.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_add_entrance_icon.png")));
        }
        
        // Seven known module keys each map to their own menu icon. The switch compares strings
        // with equals, so keys must match exactly, including case.
        switch (moduleKeyData.getModuleKey()) {
            case "setting":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_set_up.png")));
                break;
            case "finance":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_account_document.png")));
                break;
            case "collection":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_cash_quikly.png")));
                break;
            case "queue":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_line_up.png")));
                break;
            case "market":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_marketing.png")));
                break;
            case "appoint":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_booking_table.png")));
                break;
            case "selfTake":
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_all_menu_entrance_icon_self_pickup.png")));
                break;
            // Any key not listed above gets the gray lock icon.
            default:
                lbModuleIcon.setStyle(String.format("-fx-background-image: url(%s)", MXResourcesManager.getDataImageURL("table_lock_gray_icon.png")));
                break;
        }
    }
}
