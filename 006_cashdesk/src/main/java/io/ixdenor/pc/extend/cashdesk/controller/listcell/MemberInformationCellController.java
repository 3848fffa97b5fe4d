/*
 * Renders one member as a list row and opens that member's details from the row's button. initView
 * stores the member and fills the name, phone, card number, balance and total spent. It also marks
 * the name with a style class when the card status is 2. buttonMemberCheck uses the stored member
 * together with the MainMemberManageController registered with MXController. A member flagged
 * deleted triggers a toast and a list refresh; otherwise that controller navigates to the member's
 * information.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.extend.cashdesk.controller.main.MainMemberManageController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 会员管理界面加载会员信息列表控制器
 */
public class MemberInformationCellController implements MXListCellController<MemberInfoData>{

	public static final String PANE_NAME = "listcell/member_information_list_cell";
	
	@FXML
    private Label labelMembersiInformationListCode;
    @FXML
    private Label labelMembersiInformationListName;
    @FXML
    private Label labelMembersiInformationListPhoneNum;
    @FXML
    private Label labelMembersiInformationListWallet;
    @FXML
    private Label labelMembersiInformationListCumulative;
    @FXML
    private Label labelMembersiInformationListCardNum;
    
    /**
     * Set by initView and read by buttonMemberCheck, so the button acts on the member last
     * rendered.
     */
    private MemberInfoData item;
    
    private ResourceBundle rb;

	public void initialize(URL location, ResourceBundle resources) {
		// The currency format comes from the default bundle, not from the bundle passed in.
		rb = MXUtilsResources.getDefaultResourceBundle();
	}
	
	@Override
	public void initView(int index, MemberInfoData item, boolean empty) {
		this.item = item;
		labelMembersiInformationListCode.setText(String.valueOf(index + 1));
		labelMembersiInformationListName.setText(item.getName());
		if (item.getCardStatus() == 2) {
			labelMembersiInformationListName.getStyleClass().add("label-has-member-card");
		} else {
			// Removing in the other branch stops the class from staying on the label after a
			// member with card status 2 was shown. removeAll also drops any duplicates left by
			// repeated add calls.
			labelMembersiInformationListName.getStyleClass().removeAll("label-has-member-card");
		}
		// An empty phone or card number is shown as "--".
		labelMembersiInformationListPhoneNum.setText(item.getPhone().isEmpty()?"--":item.getPhone());
		labelMembersiInformationListCardNum.setText(item.getCardNumber().isEmpty()?"--":item.getCardNumber());
		// Both amounts are formatted by bigDecimal2String_2 and then placed into the bundle's
		// format_rmb pattern.
		labelMembersiInformationListWallet.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(item.getRemainAmount())));
		labelMembersiInformationListCumulative.setText(String.format(rb.getString("format_rmb"), MXUtilsBigDecimal.bigDecimal2String_2(item.getSpentAmount())));
	}
	
	@FXML
    public void buttonMemberCheck() {
		// For a member flagged deleted, the main list is asked to refresh when its controller
		// exists, and no navigation happens.
		if (item.getIsDelete()==MixunTableData.TRUE) {
			CateDialogHelper.showToastDialog("该会员已经被删除了！！！", 1);
			MainMemberManageController m=MXController.getController(MainMemberManageController.class);
			if (m!=null) {
				m.refreshData();
			}
			return;
		}
        ((MainMemberManageController)MXController.getController(MainMemberManageController.class)).go2Information(item);
    }

}
