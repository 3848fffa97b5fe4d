/*
 * Renders one preset amount in a list cell, showing its position and the amount with two decimals.
 * A delete button asks for confirmation, then flags the item as deleted and sends it over the
 * "cate" socket client.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.system.ConfirmController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.SettingAmountData;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class SettingAmountCellController implements MXListCellController<SettingAmountData> {

    public static final String PANE_NAME = "listcell/setting_amount_list_cell";

    @FXML
    Label lbIndex, lbPrice;

    private SettingAmountData item;

    @Override
    public void initView(int index, SettingAmountData item, boolean isEmpty) {
        this.item = item;
        // index is zero-based, so the first row shows 1.
        lbIndex.setText(String.valueOf(index + 1));
        lbPrice.setText(MXUtilsBigDecimal.bigDecimal2String_2(item.getSettingAmount()));
    }


    @FXML
    public void onDel() {
        // Guards against a click before initView has bound an item.
        if (item == null) return;

        CateDialogHelper.showConfirmDialog("确定要删除该金额？", new ConfirmController.ConfirmListener() {
            @Override
            public void onSubmit() {
                // The delete flag is set on the bound item itself. If the client has no worker,
                // nothing is sent but the item stays flagged.
                item.setIsDelete(MixunTableData.TRUE);
                if (MixunSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2190).setData(item));
                }
            }
        });
    }
}
