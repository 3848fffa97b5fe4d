/*
 * Waits for a scanned bar code, looks up the product, and passes it to a ScanBarCodeLintener. A
 * MixunEventHandler attached as an event filter on the dialog collects input. Blank values are
 * ignored, and the rest go to scan, which throttles to one accepted attempt per 2000 ms. It
 * searches the product table by bar code, and on a match it detaches the filter, closes the dialog
 * and re-fetches the product by id before the callback. An unknown bar code shows a toast and
 * keeps the dialog open for another scan. Cancel closes the dialog without notifying the listener.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.MixunEventHandler;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

public class ScanCodeFindProductController extends MXDialogController
{
	public static String PANE_NAME = "dialog/scan_code_find_product";
	
	private String barCode = null;
	private ScanBarCodeLintener lintener;
	private long currentTime = 0L;
	private MixunEventHandler eventHandler;
	
	protected void onStart()
	{
		eventHandler = new MixunEventHandler(getDialog()){

			@Override
			public void isEnd(String value) {
				if(!value.trim().isEmpty()){
					barCode = value;
					scan();
				}
			}
			
		};
	}
	
	@Override
	protected void onStartRepeat()
	{
		if (getDialog() != null)
		{
			getDialog().addEventFilter(InputEvent.ANY, eventHandler);
		}
	}

	private void scan() {

		if (System.currentTimeMillis() - currentTime > 2000L) {
			// The timestamp is set before the lookup, so a failed lookup also starts the throttle:
			// an unknown code followed by a correct one 1000 ms later gets the "too frequent"
			// toast.
			currentTime = System.currentTimeMillis();
			ProductData productData = CateAppManager.getInstance().getCateTableManager().getProductTable()
					.findDataByBarCode(barCode);
			if (productData != null) {
				if (getDialog() != null) {
					getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
				}
				close();
				// The table lookup only supplies the id; the object handed to the listener is the
				// one CateSerializableManager returns for that id.
				productData = CateSerializableManager.getInstance().findProductData(productData.getId());
				if (lintener != null) {
					lintener.onScanSucceedListener(productData);
				}
			} else {
				CateDialogHelper.showToastDialog("未找到商品，请重新扫码!",1);
			}
		} else {
			CateDialogHelper.showToastDialog("扫码过于频繁!",1);
		}
	}
	
	@FXML
	public void onCancel()
	{
		if (getDialog() != null)
		{
			getDialog().removeEventFilter(InputEvent.ANY, eventHandler);
		}
		close();
	}
	
	public void setScanBarCodeSuccessLintener(ScanBarCodeLintener lintener)
	{
		this.lintener = lintener;
	}
	
	public interface ScanBarCodeLintener
	{
		/**
		 * 扫码找到商品后回调
		 * @param productData 找到的商品
		 */
		public void onScanSucceedListener(ProductData productData);
	
	}

}
