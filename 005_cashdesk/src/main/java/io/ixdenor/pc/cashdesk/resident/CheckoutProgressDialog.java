/*
 * Keeps one lazily loaded checkout progress dialog controller in a static field and shows it with
 * a message and cancel listener, or closes it; the public annotated methods only delegate to
 * package-level bodies.
 */
package io.ixdenor.pc.cashdesk.resident;

import com.drasatro.javafx.aspectj.MXRunOnFx;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutProgressDialogController;

public class CheckoutProgressDialog {
    
	/**
	 * Null until the first show, then reused, so each show replaces the previous message and
	 * cancel listener.
	 */
	private static CheckoutProgressDialogController loading;
	
	@MXRunOnFx
	public static final void show(final String message, final CheckoutProgressDialogController.CancelListenner cancelListenner) {
	  showBody(message, cancelListenner);
	}
	
	  @MXRunOnFx
	  public static final void close() {
	    closeBody();
	  }
	
	  static final void showBody(final String message, final CheckoutProgressDialogController.CancelListenner cancelListenner){
		if (loading == null) {
	        //先从缓存中取，如果没有取不到，就创建
	        loading = (CheckoutProgressDialogController) MXDialogController.loadController(CheckoutProgressDialogController.PANE_NAME);
	    }
	    //设置显示文字
	    loading.setMessage(message);
	    loading.setCancelListenner(cancelListenner);
	    //显示“资源弹出框”
	    loading.show();
	  }
	
	  static final void closeBody(){
		// Closing before any show does nothing.
		if (loading != null) {
	        //关闭”资源等待框“
	        loading.close();
	    }
	  }
}
