/*
 * Fills one row of the member management list and opens that member when the row's button is
 * clicked. initialize caches the default resource bundle, whose "format_rmb" pattern wraps the
 * balance and spent amounts. initView keeps the item for buttonMemberCheck. The click handler
 * refuses members flagged as deleted: it shows a toast and asks MainMemberManageController to
 * refresh. Any other member is passed to that controller's go2Information.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MemberInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员信息列表格子控制器
 */

public class MemberInformationCellController implements MXListCellController<MemberInfoData> {

    public static final String PANE_NAME = "listcell/member_information_list_cell";

    @FXML  private Label labelMembersiInformationListCode;
    @FXML  private Label labelMembersiInformationListName;
    @FXML  private Label labelMembersiInformationListPhoneNum;
    @FXML  private Label labelMembersiInformationListWallet;
    @FXML  private Label labelMembersiInformationListCumulative;
    @FXML  private Label labelMembersiInformationListCardNum;

    /**
     * Holds the item from the most recent initView call; buttonMemberCheck reads it.
     */
    private MemberInfoData item;

    private ResourceBundle rb;

    public void initialize(URL location, ResourceBundle resources) {
        rb = MXUtilsResources.getDefaultResourceBundle();
    }

    @Override
    public void initView(int index, MemberInfoData item, boolean empty) {


        this.item = item;


        labelMembersiInformationListCode.setText(String.valueOf(index + 1));
        labelMembersiInformationListName.setText(item.getName());

        // The style class is added when the card is handed and removed otherwise. Because cells
        // are reused, this removal keeps the style from a previous member off this row, and
        // removeAll clears every copy that repeated adds left behind.
        if(item.getCardStatus() == ApplicationConfig.MEMBER_CARD_STATUS_HAS_HANDED){
            labelMembersiInformationListName.getStyleClass().add("label-has-member-card");
        }else {
            labelMembersiInformationListName.getStyleClass().removeAll("label-has-member-card");
        }

        // An empty phone number or card number is displayed as "--".
        labelMembersiInformationListPhoneNum.setText(item.getPhone().isEmpty() ? "--" : item.getPhone());

        labelMembersiInformationListCardNum.setText(item.getCardNumber().isEmpty() ? "--" : item.getCardNumber());

        // The balance is first turned into a string by bigDecimal2String_2 and then placed into
        // the "format_rmb" pattern; the cumulative spend below is built the same way.
        labelMembersiInformationListWallet.setText(
                String.format(rb.getString("format_rmb"),
                        MXUtilsBigDecimal.bigDecimal2String_2(item.getRemainAmount())));

        labelMembersiInformationListCumulative.setText(
                String.format(rb.getString("format_rmb"),
                        MXUtilsBigDecimal.bigDecimal2String_2(item.getSpentAmount())));



    }

    @FXML
    public void buttonMemberCheck(){

        // For a deleted member the list is refreshed only if the management controller is found,
        // and the early return keeps go2Information from being called.
        if(item.getIsDelete() == MixunTableData.TRUE){
            CateDialogHelper.showToastDialog("该会员已经被删除了！！！", 1);

            MainMemberManageController controller = MXController.getController(MainMemberManageController.class);

            if(controller != null){
                controller.refreshData();
            }

            return;
        }

         MXController.getController(MainMemberManageController.class).go2Information(item);

    }

}
