/*
 * Shows one flash-sale product row from a MarketSecondKillProductData and opens its details view.
 * The class extends MXController while also serving as a cell controller. initView keeps the item
 * so that onCheckDetails can pass it to MarketingProductDetailsController after loading that pane.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;

import io.ixdenor.pc.cashdesk.controller.main.MainMarketingController;
import io.ixdenor.pc.cashdesk.controller.marketing.MarketingProductDetailsController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.table.MarketSecondKillProductData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MarketingEventDetailsCell extends MXController implements MXListCellController<MarketSecondKillProductData> {

    public static final String  PANE_NAME = "listcell/marketing_event_details_list_cell";
    
    @FXML private Label labelCode;
    @FXML private Label labelName;
    @FXML private Label labelEventPrice;
    @FXML private Label labelOriginalPrice;
    @FXML private Label labelPutInCount;
    @FXML private Label labelRobbededCount;
    @FXML private Label labelDestroyCount;
    @FXML private Label labelStartTime;
    @FXML private Label labelEndTime;
    
    /**
     * Holds the item currently displayed; onCheckDetails hands it on to the details view.
     */
    private MarketSecondKillProductData item;
    
    @Override
    public void initView(int index, MarketSecondKillProductData item, boolean empty) {
        this.item = item;
        // The row number defaults to the cell position plus one. It is replaced by the item's
        // position in MainMarketingController's list when that controller exists and the list
        // contains the item; for example, list position 4 shows 5.
        labelCode.setText(String.valueOf(index + 1));
        if (MXController.getController(MainMarketingController.class) != null) {
            ArrayList<MarketSecondKillProductData> secondKillProductDatas = MXController.getController(MainMarketingController.class).getKillProductDatas();
            if (secondKillProductDatas.indexOf(item) > -1) {
                labelCode.setText(String.valueOf(secondKillProductDatas.indexOf(item) + 1));
            }
        }
        // The name is looked up by product id in the product table rather than read from the item.
        labelName.setText(CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(item.getProductId()).getName());
        labelEventPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getKillPrice()));
        labelOriginalPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getOriginPrice()));
        labelPutInCount.setText(String.valueOf(item.getStock()));
        labelRobbededCount.setText(String.valueOf(item.getGetNum()));
        labelDestroyCount.setText(String.valueOf(item.getVerifiedNum()));
        // Start and end are taken as millisecond values from getTime() and shown to the minute.
        labelStartTime.setText(MXUtilsDateTime.date2String(item.getStartTime().getTime(), "yyyy-MM-dd HH:mm"));
        labelEndTime.setText(MXUtilsDateTime.date2String(item.getEndTime().getTime(), "yyyy-MM-dd HH:mm"));
    }
    
    @FXML
    public void onCheckDetails() {
        // The details pane is loaded first, then its controller is looked up and given this row's
        // item.
        CateAppManager.getInstance().initRootPaneByFxmlName(MarketingProductDetailsController.PANE_NAME);
        MXController.getController(MarketingProductDetailsController.class).showData(item);
    }
}
