/*
 * Builds the self-pickup settings pane as a column of labelled switch cells. onCreate creates a
 * fixed pool of 14 cells and 12 spacer labels, fills the list of setting entries, places cells and
 * spacers alternately in gridContent1 and gridContent2, and hides the second grid. Each time the
 * pane starts again, onStartRepeat forces the top switch on, and initContent binds the entries to
 * the first cells and hides the rest. The listener added in onControl keeps the top switch from
 * staying off.
 */
package io.ixdenor.pc.cashdesk.controller.setting;

import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.data.EatInSettingData;
import io.ixdenor.pc.cashdesk.view.EatSettingCell;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SelftakeSettingController extends MXController {
    public static String PANE_NAME = "setting/selftake_setting_pane";
    @FXML
    ToggleButton systemSwitch;
    @FXML
    GridPane gridContent1;
    @FXML
    GridPane gridContent2;

    private CateAppManager cateApp;
    /**
     * Created once in onCreate: cells 0-6 sit in gridContent1 and cells 7-13 in gridContent2.
     */
    private List<EatSettingCell> eatSettingCells;
    /**
     * Hidden spacer labels: 0-5 go in gridContent1 after cells 0-5, and 6-11 go in gridContent2.
     */
    private List<Label> eatSettingSpaces;
    /**
     * Entries in display order: six are always added and a seventh only when isMultiShif() is
     * false, so size is 6 or 7, within the seven cells initContent fills.
     */
    private List<EatInSettingData> systemDatas;

    @Override
    protected void onCreate() {
        super.onCreate();
        cateApp = CateAppManager.getInstance();
        eatSettingCells = new ArrayList<>();
        eatSettingSpaces = new ArrayList<>();
        systemDatas = new ArrayList<>();

        // 14 cells is 7 per grid, one for each even row of the 13-row loops below.
        for (int i = 0; i < 14; i++) {
            EatSettingCell cell = new EatSettingCell();
            eatSettingCells.add(cell);
        }

        // 12 spacers is 6 per grid, one for each odd row; the two loops use up exactly all cells
        // and spacers, so changing a count alone throws IndexOutOfBoundsException or leaves nodes
        // unplaced.
        for (int i = 0; i < 12; i++) {
            Label space = new Label();
            space.getStyleClass().add("label-space");
            space.setVisible(false);
            eatSettingSpaces.add(space);
        }

        EatInSettingData settingData = null;
        // Each entry holds an ordinal, a title, a description, a key string and a boolean; it
        // reaches its cell through setData in initContent.
        settingData = new EatInSettingData(1, "声音提醒模式", "微信下自取订单时声音提醒",
                "switch_selftake_voice", true);
        systemDatas.add(settingData);
        settingData = new EatInSettingData(2, "微信免接单模式", "微信下单自动接单并打印结账单",
                "switch_selftake_order_wechat", true);
        systemDatas.add(settingData);
        settingData = new EatInSettingData(3, "支付宝免接单模式", "支付宝下单自动接单并打印结账单",
                "switch_selftake_order_aliPay", true);
        systemDatas.add(settingData);
        settingData = new EatInSettingData(4, "会员钱包免接单模式", "会员钱包下单自动接单并打印结账单",
                "switch_selftake_order_member", true);
        systemDatas.add(settingData);
        settingData = new EatInSettingData(5, "货到付款免接单模式", "货到付款下单自动接单并打印结账单",
                "switch_selftake_order_cash", false);
        systemDatas.add(settingData);
        settingData = new EatInSettingData(6, "线上订单自动完成", "已支付线上订单自动接单后自动完成（慎用）",
                "switch_selftake_auto_finish", false);
        systemDatas.add(settingData);

        // With isMultiShif() false the order-dialog entry is added as ordinal 7, giving 7 entries
        // instead of 6.
        if (!CateSerializableManager.getInstance().isMultiShif()) {
            settingData = new EatInSettingData(7, "微信自取下单弹窗", "当有微信自取订单时弹出一个提示框，显示自取信息",
                    "switch_takeself_weachat_dialog", true);
            systemDatas.add(settingData);
        }

        Node displayNode;
        int index = 0;
        int indexSpace = 0;
        //放置第一列
        for (int i = 0; i < 13; i++) {
            // Rows 0, 2, …, 12 take cells 0-6 and rows 1, 3, …, 11 take spacers 0-5, so the column
            // starts and ends with a cell.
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
            // index and indexSpace carry on from the first loop, so this grid gets cells 7-13 and
            // spacers 6-11.
            if (i % 2 == 0) {
                displayNode = eatSettingCells.get(index++);
            } else {
                displayNode = eatSettingSpaces.get(indexSpace++);
            }
            gridContent2.addRow(i, displayNode);
            GridPane.setHgrow(displayNode, Priority.ALWAYS);
        }
        // The second grid is filled but hidden, and initContent hides it again on every start.
        gridContent2.setVisible(false);
    }

    @Override
    protected void onControl() {
        // Deselecting the switch is undone at once, so it stays selected. The re-select fires this
        // listener again with true, which does nothing, so it does not loop.
        this.systemSwitch.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (!newValue) {
                    systemSwitch.setSelected(true);
                }
            }
        });
        super.onControl();
    }

    @Override
    protected void onStartRepeat() {
        // Resets the switch to on each time the pane is shown again.
        systemSwitch.setSelected(true);
        initContent();
        super.onStartRepeat();
    }

    /**
     * Touches only cells 0-6, all in gridContent1. With 6 entries, cells 0-5 get data and spacers
     * 0-5 show, while cell 6 and spacer 6 are hidden; with 7 entries cell 6 and spacer 6 show too.
     * Spacer 6 is in the hidden second grid.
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
        // Bound from FXML; hands navigation back to the main pane through the app manager.
        cateApp.go2MainPane();
    }
}
