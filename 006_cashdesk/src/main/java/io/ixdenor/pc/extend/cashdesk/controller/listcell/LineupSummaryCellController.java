/*
 * Fills a summary row for one QueueOrderData: sequence number, prefixed queue code, source icon,
 * table type, status text, people count, phone, minutes waited and take time. The three icons load
 * when the fields are initialized. initialize saves the FXML text of the people-count and
 * wait-time labels as format templates, and each initView call fills those templates.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;

import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LineupSummaryCellController implements MXListCellController<QueueOrderData>{

	public static final String PANE_NAME = "listcell/lineup_summary_list_cell";
	@FXML private Label labelLineupSummaryListCode;
	@FXML private Label labelLineupSummaryListNo;
	@FXML private Label labelLineupSummaryTableName;
	@FXML private Label labelLineupSummaryListStatus;
	@FXML private Label labelLineupSummaryListPeopleCount;
	@FXML private Label labelLineupSummaryListPhone;
	@FXML private Label labelLineupSummaryListWaitTime;
	@FXML private Label labelLineupSummaryListTakeNoTime;
	@FXML private ImageView imageViewTakeNo;
	
	private String labelLineupSummaryListPeopleCountText;
	private String labelLineupSummaryListWaitTimeText;
	private Image pcImage = MXResourcesManager.getDataImage("pc_icon.png");
	private Image mbImage = MXResourcesManager.getDataImage("mb_icon.png");
	private Image wechatImage = MXResourcesManager.getDataImage("wechat_icon.png");
	
	public void initialize(URL location, ResourceBundle resources) {
		labelLineupSummaryListPeopleCountText = labelLineupSummaryListPeopleCount.getText();
		labelLineupSummaryListWaitTimeText = labelLineupSummaryListWaitTime.getText();
	}
	
	@Override
	public void initView(int index, QueueOrderData item, boolean empty) {
		labelLineupSummaryListCode.setText(String.valueOf(index+1));
        // "%s%s" joins prefix and code with no separator, e.g. prefix "A" and code 12 give "A12".
        labelLineupSummaryListNo.setText(String.format("%s%s",item.getCodePrefix(),item.getCode()));
		// fromType 1 picks the pc icon and 2 the mb icon; every other value gets the wechat icon.
		// The Image is set on a fixed ImageView, not used as a label graphic.
		imageViewTakeNo.setImage(item.getFromType() == 1?pcImage:(item.getFromType() == 2?mbImage:wechatImage));
		labelLineupSummaryTableName.setText(item.getTableType());
		// Status n reads QUEUE_STATUS[n-1], so it must lie between 1 and the array length. No
		// style class is applied here.
		labelLineupSummaryListStatus.setText(ApplicationConfig.QUEUE_STATUS[item.getStatus()-1]);
		labelLineupSummaryListPeopleCount.setText(String.format(labelLineupSummaryListPeopleCountText, item.getPeopleCount()));
		labelLineupSummaryListPhone.setText(item.getPhone());
		labelLineupSummaryListWaitTime.setText(String.format(labelLineupSummaryListWaitTimeText, waitTime(item.getCreateTime())));
		// The "\n" in the pattern puts the date and the time on separate lines.
		labelLineupSummaryListTakeNoTime.setText(MXUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd\nHH:mm:ss"));
	}
	
	/**
	 * Whole minutes since creation, truncated toward zero. There is no clamp, so a creation time
	 * 120000 ms ahead gives -2.
	 */
	private long waitTime(Timestamp createTime) {
		Date currentDate = new Date();
		Date createtime = createTime;
		long diff = currentDate.getTime() - createtime.getTime();
		return diff/(1000*60);
	}
	
}
