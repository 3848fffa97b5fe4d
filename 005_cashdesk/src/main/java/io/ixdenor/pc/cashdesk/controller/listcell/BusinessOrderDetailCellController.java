/*
 * Renders one order detail line of the business order view: index, count, cancelled plus refunded
 * count, privilege, line total, time, and a name tagged for gifts, called items, package contents
 * and weight-priced items. Package contents come from the database manager fetched in initialize,
 * so initialize must run before initView.
 */
package io.ixdenor.pc.cashdesk.controller.listcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.javafx.cell.MXListCellController;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.database.CateDatabaseManager;
import io.ixdenor.pc.cashdesk.model.table.OrderDetailData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class BusinessOrderDetailCellController implements MXListCellController<OrderDetailData> {
 public static final String PANE_NAME = "listcell/business_order_detail_list_cell_eat";

 @FXML
 private Label productIndex;
 @FXML
 private Label productName;
 @FXML
 private Label productCount;
 @FXML
 private Label privilage;
 @FXML
 private Label cancelCount;
 @FXML
 private Label totalAmount;
 @FXML
 private Label createTime;

 private CateDatabaseManager cateTable;

 @Override
 public void initView(int index, OrderDetailData data, boolean empty) {
  productIndex.setText(String.valueOf(index + 1));
  productCount.setText(String.valueOf(data.getCount()));
  cancelCount.setText(String.valueOf(data.getCancelCount() + data.getRefundCount()));
  createTime.setText(MXUtilsDateTime.date2String(data.getCreateTime()));
  privilage.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege()));
  // The line total is the per-unit amount after privilege times the count, for example 12.50 × 3
  // gives 37.50.
  totalAmount.setText(MXUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(MXUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));

  StringBuilder allName = new StringBuilder();
  allName.append(data.getProductName());
  if (data.getCouponType() == 2) {
   allName.append(" 【送】");
  }
  if (data.getStatus() == 3) {
   allName.append(" 【叫】");
  }
  if (data.getIsPackage() == MixunTableData.TRUE) {
   String packageDetail = "";
   // Child rows are found with this detail's id as their parent id. Each is written as name, "x",
   // count and a comma, e.g. "Teax1,Cakex2,".
   for (OrderDetailData packageOrderDetailData : cateTable.getOrderDetailTable().findDataListByParentId(data.getId())) {
    packageDetail += packageOrderDetailData.getProductName() + "x" + packageOrderDetailData.getCount() + ",";
   }
   // The trailing comma is cut off. A list still longer than 20 characters gets a newline after
   // its 20th character, and the list goes in parentheses on a new line after the 【套】 tag.
   if (packageDetail.length() > 0) {
    allName.append("【套】").append("\n(").append(packageDetail.substring(0, packageDetail.length() - 1).length() > 20 ? new StringBuffer(packageDetail.substring(0, packageDetail.length() - 1)).insert(20, "\n") : packageDetail.substring(0, packageDetail.length() - 1)).append(")");
   }
  }
  // BigDecimal compareTo returns 1 only when the time price exceeds zero, so a null or zero price
  // adds no weight tag.
  if (data.getTimePrice() != null && data.getTimePrice().compareTo(MXUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {

   allName.append(String.format("【%s元/%s】【共%s%s】", MXUtilsBigDecimal.bigDecimal2String_2(data.getTimePrice()), data.getWeightUnit(), MXUtilsBigDecimal.bigDecimal2String_2(data.getWeight()), data.getWeightUnit()));
  }

  productName.setText(allName.toString());

 }

 public void initialize(URL location, ResourceBundle resources) {
  cateTable = CateAppManager.getInstance().getCateTableManager();

 }

}
