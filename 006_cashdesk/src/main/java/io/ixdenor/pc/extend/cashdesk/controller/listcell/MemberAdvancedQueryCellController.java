/*
 * Fills one row of the member advanced query list. It shows a radio icon that follows the item's
 * select flag, plus row number, card status, card number, name, phone, remaining balance, creation
 * date and old card number. The two icons and a yyyy-MM-dd formatter are created per controller
 * when the fields are initialized, and every initView call reuses them.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.table.MemberInfoData;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 会员高级查询ListCell控制器 
 */
public class MemberAdvancedQueryCellController implements MXListCellController<MemberInfoData> {

	public static final String PANE_NAME = "listcell/member_advanced_query_list_cell";
	
	@FXML private ImageView imageViewIssueChoice;
	@FXML private Label labelMemberIssueListCode;
	@FXML private Label labelMemberIssueListStatus;
	@FXML private Label labelMemberIssueListNumber;
	@FXML private Label labelMemberIssueListName;
	@FXML private Label labelMemberIssueListPhone;
	@FXML private Label labelMemberIssueListAcount;
	@FXML private Label labelMemberIssueListCreateTime;
	@FXML private Label labelMemberIssueListOldNumber;
	
	/**
	 * Both images load once per controller; initView only swaps which one the ImageView shows.
	 */
	private Image imageYes = MXResourcesManager.getDataImage("yes_radio_icon.png");
	private Image imageNo = MXResourcesManager.getDataImage("no_radio_icon.png");
	/**
	 * Keeps only the date part, with no time of day.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@Override
	public void initView(int index, MemberInfoData item, boolean empty) {
		if (item.isSelect()) { //是否选中
			imageViewIssueChoice.setImage(imageYes);
		}else {
			imageViewIssueChoice.setImage(imageNo);
		}
		labelMemberIssueListCode.setText(String.valueOf(index+1));
		// A cardStatus of 1 shows the bundle's "no" text and every other value shows "yes". Both
		// strings come from the default resource bundle.
		labelMemberIssueListStatus.setText(item.getCardStatus() == 1 ? 
				MXUtilsResources.getDefaultResourceBundle().getString("no") : 
				MXUtilsResources.getDefaultResourceBundle().getString("yes"));
		labelMemberIssueListNumber.setText(item.getCardNumber());
		labelMemberIssueListName.setText(item.getName());
		labelMemberIssueListPhone.setText(item.getPhone());
		// Concatenating with "" shows the amount in its default string form.
		labelMemberIssueListAcount.setText(item.getRemainAmount()+"");
		labelMemberIssueListCreateTime.setText(df.format(item.getCreateTime())); //创建时间
		
		//原卡号
		labelMemberIssueListOldNumber.setText(item.getOldCardNumber().isEmpty() ? "--" :item.getOldCardNumber());
	}

}
