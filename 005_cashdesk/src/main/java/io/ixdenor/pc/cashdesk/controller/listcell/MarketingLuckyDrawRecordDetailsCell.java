/*
 * Shows one lucky-draw record in a list row and lets staff mark a winning record as verified.
 * initView fills the labels from the record and keeps that record in a field. The destroy-button
 * handler reads the field, so initView must have run first. The handler rejects non-winning or
 * already verified records with a toast. Otherwise it sets the verified status, writes the record
 * to its table and calls syncCurrentControl on the app manager.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.main.MainMarketingController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawRecordData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class MarketingLuckyDrawRecordDetailsCell extends MXController implements MXListCellController<MarketLuckyDrawRecordData> {

    public final static String PANE_NAME = "listcell/marketing_luck_draw_details_list_cell";

    @FXML
    private Label labelIndex, labelCode, labelName, labelStatus, labelWin, labelTime;
    @FXML
    private Button btnDestroy;
    /**
     * This is the record last bound by initView. buttonDestory reads and changes this same object
     * before saving it.
     */
    private MarketLuckyDrawRecordData item;

    @Override
    public void initView(int index, MarketLuckyDrawRecordData item, boolean empty) {
        this.item = item;
        // The row number defaults to the list index plus one, so index 0 shows "1".
        labelIndex.setText(String.valueOf(index + 1));
        // When MainMarketingController is available, the item's position in its record list
        // replaces the default number. For example, position 4 shows "5". If indexOf finds no
        // equal element it returns -1, and the index-based number stays.
        MainMarketingController controller = getController(MainMarketingController.class);
        if (controller != null) {
            ArrayList<MarketLuckyDrawRecordData> marketLuckyDrawRecordDatas = controller.getLuckyDrawRecordDatas();
            if (marketLuckyDrawRecordDatas.indexOf(item) > -1) {
                labelIndex.setText(String.valueOf(marketLuckyDrawRecordDatas.indexOf(item) + 1));
            }
        }

        // Pads the id with zeros to ten digits, so an id of 42 becomes "0000000042".
        labelCode.setText(String.format("%010d", item.getId()));
        labelName.setText(item.getProductName());
        labelTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm"));
        // Only a status equal to MARKET_VERIFICATITON counts as verified, for both the text and
        // the background colour. Any other value shows the not-verified red.
        labelStatus.setText(item.getStatus() == ApplicationConfig.MARKET_VERIFICATITON ? "已核销" : "未核销");
        labelStatus.setStyle(item.getStatus() == ApplicationConfig.MARKET_VERIFICATITON ? "-fx-background-color: -mx-color-blue;" : "-fx-background-color: -mx-color-red;");

        labelWin.setText(item.getIsWin() == ApplicationConfig.MARKET_LUCKT ? "中奖" : "不中奖");
        // Both win classes are cleared before one is added, so exactly one applies after the label
        // is bound again.
        labelWin.getStyleClass().removeAll("label-win-yes", "label-win-no");
        if (item.getIsWin() == ApplicationConfig.MARKET_LUCKT) {
            labelWin.getStyleClass().add("label-win-yes");
        } else {
            labelWin.getStyleClass().add("label-win-no");
        }
    }


    @FXML
    public void buttonDestory() {
        // The checks run in order: a record equal to MARKET_UN_LUCKT is rejected first, then a
        // record that is already verified. Each rejection shows a toast and returns without
        // writing anything.
        if (item.getIsWin() == ApplicationConfig.MARKET_UN_LUCKT) {
            //未中奖,不能核销
            CateDialogHelper.showToastDialog("该订单未中奖，不能核销", 1);
            return;
        }
        if (item.getStatus() == ApplicationConfig.MARKET_VERIFICATITON) {
            //已经核销过，不能重复核销
            CateDialogHelper.showToastDialog("该订单已经核销，不能重复核销", 1);
            return;
        }
        // The status is changed on the bound object first, and the table update then saves that
        // object.
        item.setStatus(ApplicationConfig.MARKET_VERIFICATITON);
        CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().update(item);
        CateAppManager.getInstance().syncCurrentControl();
    }

}
