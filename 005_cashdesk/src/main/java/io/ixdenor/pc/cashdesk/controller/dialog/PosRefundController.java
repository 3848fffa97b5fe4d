/*
 * Refunds a stored POS payment record on a background thread and shows the outcome on the FX
 * thread. showRefund converts the record amount to cents and calls PosManage.refund with the
 * configured union type and the record's voucher. On success it keeps the old voucher, stores the
 * new trace, appends the reply to the record's result and saves it, then shows a toast, syncs the
 * current control and closes. A failure with a non-empty reply is also appended and saved. Every
 * failure shows a toast and closes the dialog.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PosManage;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.data.RespInfoData;
import io.ixdenor.pc.cashdesk.model.table.UnionRecordData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import javafx.application.Platform;

public class PosRefundController extends MXDialogController {
    public static final String PANE_NAME = "dialog/pos_refund";

    public PosRefundController() {
        super();
    }


     public void showRefund(UnionRecordData unionRecordData){
         MXThreadManager.executeCached(new Runnable() {
             @Override
             public void run() {
                 // Amount in cents, rounded half up with mode 4, e.g. 8.5 becomes "850".
                 String payAmount = String.valueOf(unionRecordData.getAmount().multiply(MXUtilsBigDecimal.getBigDecimal("100")).setScale(0, 4));
                 PosManage.getInstance().refund(CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", ""), payAmount, unionRecordData.getVoucher(), new PosManage.PosListener() {
                     @Override
                     public void Success(String result, RespInfoData respInfoData) {
                         // The old voucher has to be copied before setVoucher overwrites it with
                         // the refund trace.
                         unionRecordData.setOldVoucher(unionRecordData.getVoucher());
                         unionRecordData.setVoucher(respInfoData.getTrace());
                         StringBuffer sb = new StringBuffer();
                         // The result field keeps a comma-separated history, e.g.
                         // "payReply,refundReply".
                         sb.append(String.format("%s,%s", unionRecordData.getResult(), result));
                         unionRecordData.setResult(sb.toString());
                         // The table update runs on the callback thread, before the UI work is
                         // queued.
                         CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData); // 更新快钱支付记录为退款
                         Platform.runLater(()->{
                             CateDialogHelper.showToastDialog("退款成功!", 1);
                             CateAppManager.getInstance().syncCurrentControl();
                             PosRefundController.this.close();
                         });

                     }

                     @Override
                     public void Fail(String json) {
                         Platform.runLater(()->{
                             // An empty reply means the POS could not be reached, so the record is
                             // left unchanged.
                             if(json.isEmpty()){
                                 CateDialogHelper.showToastDialog("网络异常或POS机端口不正确，请检查!", 2);
                             }else{
                                 StringBuffer sb = new StringBuffer();
                                 sb.append(String.format("%s,%s", unionRecordData.getResult(), json));
                                 unionRecordData.setResult(sb.toString());
                                 CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData);
                             }
                             CateDialogHelper.showToastDialog("退款失败，请重试",2);
                             PosRefundController.this.close();
                         });
                     }
                 });
             }
         });
     }

}
