/*
 * Shows one lucky-draw record in a dialog with its verification status, product name, product base
 * price, padded record number, creation time and product image, and lets the operator mark it
 * verified. onCreate captures the FXML text of three labels as format templates, so it must run
 * before setRecordData, which fills them. The product is looked up by the record's product id. Its
 * image is fetched off the FX thread and set back on it. onVerify writes the new status to the
 * record table, asks the app manager to sync the current view, then closes.
 */
package io.ixdenor.pc.cashdesk.controller.dialog;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.utils.MXUtilsDateTime;
import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.view.dialog.MXDialogController;

import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.MarketLuckyDrawRecordData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.io.File;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MarketingFoundLuckyRecordController extends MXDialogController {

    public static String PANE_NAME = "dialog/marketing_found_lucky_record";

    @FXML
    private ImageView imgProduct;

    @FXML
    private Label labelStatus, labelName, labelKillPrice, labelOrderNum, labelPanicTime;

    /**
     * Original label texts used as String.format templates; keeping them lets each setRecordData
     * call format from the template rather than from an already filled label.
     */
    private String labelKillPriceText, labelOrderNumText, labelPanicTimeText;

    private MarketLuckyDrawRecordData recordData;

    @FXML
    private Button buttonVerify;
    private ProductData productData;
    private ResourceBundle rb;

    @Override
    protected void onCreate() {
        rb = MXUtilsResources.getDefaultResourceBundle();
        labelKillPriceText = labelKillPrice.getText();
        labelOrderNumText = labelOrderNum.getText();
        labelPanicTimeText = labelPanicTime.getText();
    }

    public void setRecordData(MarketLuckyDrawRecordData item) {
        recordData = item;
        // Each branch adds its own style class and removes the other, so the label carries only
        // the class that matches the status. The verify button is disabled for a record that is
        // already verified.
        if (recordData.getStatus() == ApplicationConfig.MARKET_VERIFICATITON) {
            // 已核销状态
            labelStatus.setText(rb.getString("label_verification_ed"));
            labelStatus.getStyleClass().add("label-status-isverify");
            labelStatus.getStyleClass().removeAll("label-status-unverify");
            buttonVerify.setDisable(true);
        } else {
            labelStatus.setText(rb.getString("label_un_verification"));
            labelStatus.getStyleClass().add("label-status-unverify");
            labelStatus.getStyleClass().removeAll("label-status-isverify");
            buttonVerify.setDisable(false);
        }
        // 设置name
        labelName.setText(recordData.getProductName());
        // If no product matches the id, the price label keeps its current text and the placeholder
        // image is shown.
        productData = CateAppManager.getInstance().getCateTableManager().getProductTable().findDataById(recordData.getProductId());
        if (productData != null) {
            labelKillPrice.setText(String.format(labelKillPriceText, productData.getBasePrice()));
        }
        // The record id is zero padded to ten digits, so 42 is shown as 0000000042.
        labelOrderNum.setText(String.format(labelOrderNumText, String.format("%010d", recordData.getId())));
        labelPanicTime.setText(String.format(labelPanicTimeText, MXUtilsDateTime.date2String(recordData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));
        if (productData != null) {
            // 缩略图不是图片文件时显示默认图片，否则从后台下载图片
            if (!productData.getThumbnail().matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")) {
                imgProduct.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_logo.png"));
            } else {
                // The wait runs off the calling thread. The file is checked only after
                // downProductLogo releases the latch; the image is then set on the FX thread.
                MXThreadManager.executeCached(() -> {
                    // A new single-count latch for each call, handed to downProductLogo for it to
                    // count down.
                    CountDownLatch countDown = new CountDownLatch(1);
                    CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                    try {
                        countDown.await();
                        // Same cache location that the download fills and that the weigh dialog
                        // also reads.
                        File sf = new File("data/cache/image/" + "/" + productData.getThumbnail());
                        if (sf.exists()) {
                            Platform.runLater(() -> imgProduct.setImage(new Image(String.format("file:///%s/", new File("data").getAbsolutePath()) + "/cache/image/" + productData.getThumbnail())));
                        } else {
                            Platform.runLater(() -> imgProduct.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_logo.png")));
                        }
                    } catch (InterruptedException e) {
                        // On interruption the stack trace is printed and the image keeps its
                        // previous content.
                        e.printStackTrace();
                    }
                });
            }
        } else {
            imgProduct.setImage(MXResourcesManager.getDataImage("product_flow_cell_no_logo.png"));
        }
    }

    @FXML
    public void onCancel() {
        close();
    }

    @FXML
    public void onVerify() {

        // The status is changed on the held record object and then saved through the table update,
        // so the in-memory record and the table agree before the view sync.
        recordData.setStatus(ApplicationConfig.MARKET_VERIFICATITON);
        CateAppManager.getInstance().getCateTableManager().getMarketLuckyDrawRecordTable().update(recordData);
        CateAppManager.getInstance().syncCurrentControl();
        close();
    }
}
