/*
 * Fills one row of the queue history list from a QueueOrderData item. initialize runs first: it
 * loads three source badges, saves the FXML text of the people-count and wait-time labels as
 * format templates, and creates a full date-time formatter. initView then fills every label on
 * each call, reusing those templates, the badges and the formatter. The minutes waited are
 * measured from the item's creation time to the current clock.
 */
package io.ixdenor.pc.extend.cashdesk.controller.listcell;

import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.manager.MXResourcesManager;

import io.ixdenor.pc.extend.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.extend.cashdesk.model.table.QueueOrderData;

import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class LineupHistoryCellController implements MXListCellController<QueueOrderData>{

	public static final String PANE_NAME = "listcell/lineup_history_list_cell";
	
	@FXML private Label lbIndex;
	@FXML private Label labelQueueTakeNoListCode;
	@FXML private Label labelQueueTakeNoListNum;
	@FXML private Label labelQueueTakeNoListWaitTime;
    @FXML private Label labelQueueTakeNoListTime;
    @FXML private Label labelQueueTableType;
    @FXML private Label labelQueueOrderStatus;
	
	private String labelQueueTakeNoListNumText;
	private String labelQueueTakeNoListWaitTimeText;
	private  ImageView pcImage;
    private  ImageView mbImage;
    private  ImageView wechatImage;
    private DateFormat sdf;
	
	public void initialize(URL location, ResourceBundle resources) {
		pcImage = new ImageView (MXResourcesManager.getDataImage("order_source_master_cashier_label.png"));
		mbImage = new ImageView (MXResourcesManager.getDataImage("order_source_point_machine_label.png"));
		wechatImage = new ImageView (MXResourcesManager.getDataImage("order_source_wechat_label.png"));
		// The FXML text is read once and kept as a format pattern, because initView overwrites the
		// label text and a later read would return the previous row's output.
		this.labelQueueTakeNoListNumText = labelQueueTakeNoListNum.getText();
		this.labelQueueTakeNoListWaitTimeText = labelQueueTakeNoListWaitTime.getText();
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	@Override
	public void initView(int index, QueueOrderData item, boolean empty) {
		lbIndex.setText(String.valueOf(index+1));
		labelQueueTakeNoListCode.setText(new StringBuilder(String.valueOf(item.getCodePrefix())).append(item.getCode()).toString());
		labelQueueTableType.setText(item.getTableType());
		// Status is 1-based, so status 1 reads QUEUE_STATUS[0]; a status of 0 or above the array
		// length throws ArrayIndexOutOfBoundsException.
		labelQueueOrderStatus.setText(ApplicationConfig.QUEUE_STATUS[item.getStatus()-1]);
		// Clearing drops the class set by an earlier initView call, so at most one of the four
		// status classes applies; a status outside 1 to 4 leaves the label with no style class at
		// all.
		labelQueueOrderStatus.getStyleClass().clear();
		switch (item.getStatus()) {
		case 1:
			labelQueueOrderStatus.getStyleClass().add("lb-waiting");
			break;
		case 2:
			labelQueueOrderStatus.getStyleClass().add("lb-eating");
			break;
		case 3:
			labelQueueOrderStatus.getStyleClass().add("lb-miss");
			break;
		case 4:
			labelQueueOrderStatus.getStyleClass().add("lb-failure");
			break;
		}
		// A fromType of 1 picks the cashier badge and 2 the point-machine badge; any other value
		// falls through to the WeChat badge.
		labelQueueTakeNoListNum.setGraphic(item.getFromType() == 1?pcImage:(item.getFromType() == 2?mbImage:wechatImage));
		labelQueueTakeNoListNum.setText(String.format(labelQueueTakeNoListNumText, item.getPeopleCount()));
		// The phone must not be null. When a phone exists it goes first with a trailing newline,
		// so it sits on its own line above the wait time.
		if (item.getPhone().isEmpty()) {
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, "", waitTime(item.getCreateTime())));
		}else {
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, new StringBuilder(item.getPhone()).append("\n").toString(), waitTime(item.getCreateTime())));
		}
		labelQueueTakeNoListTime.setText(this.sdf.format(item.getCreateTime()));
	}
	
	/**
	 * Returns whole minutes, truncated: a 150000 ms gap gives 2. A creation time later than now is
	 * clamped to 0.
	 */
	private long waitTime(Timestamp createTime) {
		Date currentDate = new Date();
		Date createtime = createTime;
		long diff = currentDate.getTime() - createtime.getTime();
		return diff < 0?0:diff/(1000*60);
	}
	
}
