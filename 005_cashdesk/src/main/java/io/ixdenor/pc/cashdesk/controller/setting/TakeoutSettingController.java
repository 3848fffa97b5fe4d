/*
 * Builds the takeout settings pane from the same pool of cells and spacers as the self-pickup
 * pane. onCreate fills a list of setting entries whose content depends on isMultiShif(), lays
 * cells and spacers out alternately in two grids, and hides the second grid. On each restart
 * onStartRepeat forces the top switch on, binds the entries to the first cells, and calls
 * queryMeituanPoiInfo on the restaurant worker. showMeituanStatus lets other code rebind the cells
 * later, and the listener in onControl keeps the top switch from staying off.
 */
package io.ixdenor.pc.cashdesk.controller.setting;

import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.EatInSettingData;
import io.ixdenor.pc.cashdesk.view.EatSettingCell;

import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class TakeoutSettingController extends MXController {
    public static String PANE_NAME = "setting/takeout_setting_pane";
    @FXML
    ToggleButton systemSwitch;
    @FXML
    GridPane gridContent1;
    @FXML
    GridPane gridContent2;

    private CateAppManager cateApp;
    /**
     * Created once in onCreate: cells 0-6 go in gridContent1 and cells 7-13 in gridContent2.
     */
    private List<EatSettingCell> eatSettingCells;
    /**
     * Hidden spacers: 0-5 go in gridContent1 and 6-11 in gridContent2.
     */
    private List<Label> eatSettingSpaces;
    /**
     * Two entries are always present; isMultiShif() true adds two more (4 total), false adds three
     * (5 total). Either count fits the seven cells initContent fills.
     */
    private List<EatInSettingData> systemDatas;

    @Override
    protected void onCreate() {
        super.onCreate();
        cateApp = CateAppManager.getInstance();
        eatSettingCells = new ArrayList<>();
        eatSettingSpaces = new ArrayList<>();
        systemDatas = new ArrayList<>();

        // 14 cells give one per even row across the two 13-row grids.
        for (int i = 0; i < 14; i++) {
            EatSettingCell cell = new EatSettingCell();
            eatSettingCells.add(cell);

        }

        // 12 spacers give one per odd row; the loops below use exactly all of them.
        for (int i = 0; i < 12; i++) {
            Label space = new Label();
            space.getStyleClass().add("label-space");
            space.setVisible(false);
            eatSettingSpaces.add(space);
        }

        EatInSettingData settingData = null;
        // Entries use constructor overloads with one, two or three trailing booleans, and setData
        // hands each entry to its cell as is.
        settingData = new EatInSettingData(1, "外卖自动接单", "外卖自动接单",
                "switch_auto_receive_takeout", false, true);
        systemDatas.add(settingData);
        settingData = new EatInSettingData(2, "外卖不打单", "下外卖单后不会打印总单和拆单",
                "switch_not_print_takeout", false);
        systemDatas.add(settingData);

        // The same two settings get ordinals 3 and 4 here but 4 and 5 in the other branch, where
        // the order-dialog entry comes first.
        if (CateSerializableManager.getInstance().isMultiShif()) {
            settingData = new EatInSettingData(3, "美团外卖营业状态", "开启则表示营业状态，关闭则表示休息状态(请慎重修改)",
                    "switch_meituan_takeout_poi_status", false, false, true);
            systemDatas.add(settingData);
            settingData = new EatInSettingData(4, "外卖拆单显示订单备注", "开启则所有外卖拆单都显示订单备注",
                    "switch_takeout_spit_show_order_remark", false, false);
            systemDatas.add(settingData);
        } else {
            settingData = new EatInSettingData(3, "微信外卖下单弹窗", "当有微信外卖订单时弹出一个提示框，显示外卖信息",
                    "switch_takeout_weachat_dialog", true);
            systemDatas.add(settingData);
            settingData = new EatInSettingData(4, "美团外卖营业状态", "开启则表示营业状态，关闭则表示休息状态(请慎重修改)",
                    "switch_meituan_takeout_poi_status", false, false, true);
            systemDatas.add(settingData);
            settingData = new EatInSettingData(5, "外卖拆单显示订单备注", "开启则所有外卖拆单都显示订单备注",
                    "switch_takeout_spit_show_order_remark", false, false);
            systemDatas.add(settingData);
        }


        Node displayNode;
        int index = 0;
        int indexSpace = 0;
        //放置第一列
        for (int i = 0; i < 13; i++) {
            // Even rows take cells 0-6 and odd rows take spacers 0-5, so the column ends on a
            // cell.
            if (i % 2 == 0) {
                displayNode = eatSettingCells.get(index++);
            } else {
                displayNode = eatSettingSpaces.get(indexSpace++);
            }
            gridContent1.addRow(i, displayNode);
            GridPane.setHgrow(displayNode, Priority.ALWAYS);
        }
        //放置第二列
        for (int i = 0; i < 13; i++) {
            // The counters carry on from the first loop, so this grid gets cells 7-13 and spacers
            // 6-11.
            if (i % 2 == 0) {
                displayNode = eatSettingCells.get(index++);
            } else {
                displayNode = eatSettingSpaces.get(indexSpace++);
            }
            gridContent2.addRow(i, displayNode);
            GridPane.setHgrow(displayNode, Priority.ALWAYS);
        }
        gridContent2.setVisible(false);
    }

    @Override
    protected void onControl() {
        // Undoes any deselect at once, so the switch stays on. The re-fire with true does nothing.
        this.systemSwitch.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                systemSwitch.setSelected(true);
            }
        });
        super.onControl();
    }

    @Override
    protected void onStartRepeat() {
        systemSwitch.setSelected(true);
        initContent();
        // Runs after initContent, so the cells are already bound whatever this call goes on to do.
        cateApp.getRestaurantWorker().queryMeituanPoiInfo();
        super.onStartRepeat();
    }

    /**
     * With 4 entries, cells 0-3 and spacers 0-3 show and cells 4-6 are hidden; with 5, cells 0-4
     * show. Cells 7-13 in the hidden grid never get data.
     */
    private void initContent() {
        gridContent2.setVisible(false);
        for (int i = 0; i < 7; i++) {
            EatSettingCell cell = eatSettingCells.get(i);
            if (i < systemDatas.size()) {
                cell.setVisible(true);
                cell.getController().setData(systemDatas.get(i));
                eatSettingSpaces.get(i).setVisible(true);
            } else {
                cell.setVisible(false);
                eatSettingSpaces.get(i).setVisible(false);
            }
        }
    }

    @FXML
    public void onClose() {
        // Bound from FXML; returns to the main pane through the app manager.
        cateApp.go2MainPane();
    }

    /**
     * Reruns initContent, so every used cell gets setData again with its entry, and the second
     * grid is hidden once more.
     */
    public void showMeituanStatus() {
        initContent();
    }
}
