/*
 * Fills one product cell of a flow grid from its ProductData. The name gets a font size chosen
 * from its GB2312 byte length, and the price text depends on the product type. Sell-out and
 * offer-time buttons follow the restaurant worker's productOfferTime check, and a square thumbnail
 * is shown. initView does all the binding and may run again on the same controller, so it removes
 * the style classes it sets before adding them and registers the hover listener only once.
 * Thumbnails come from data/cache/image/show/ or fall back to a default picture. Each loaded Image
 * is kept in the shared CateSerializableManager image map under its file name so later cells reuse
 * it.
 */
package io.ixdenor.pc.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.ApplicationConfig;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.utils.CateXmlConfig;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import javax.imageio.ImageIO;

public class ProductCellController extends MXPaneCellController<ProductData> {

    public static final String PANE_NAME = "flowcell/product_flow_cell";

    @FXML private Label labelName;
    @FXML private Label labelCode;
    @FXML private Label labelPrice;
    @FXML private Label lbLogo;

    @FXML
    private Button buttonSellStatus;

    private boolean isClickPicture = false;

    public boolean isClickPicture() {
        return isClickPicture;
    }

    public void setClickPicture(boolean clickPicture) {
        isClickPicture = clickPicture;
    }

    @FXML
    private Button buttonOfferTime;
    @FXML private AnchorPane rootPane;
    // 鼠标移上事件监听
    private ChangeListener<Boolean> listener = null;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        super.initialize(location, resources);
    }

    /**
     * Binds the current getData() item into the labels and buttons; position is not used here.
     * Each call resets the classes it adds, so rebinding with new data leaves exactly one
     * font-size class on the name.
     */
    public void initView(int position) {
        final ProductData item = getData();
        labelName.setText(item.getName());
        labelName.getStyleClass().removeAll("product-label-font-size-normal","product-label-font-size-big");
        try {
            // 处理UTF8和GB2312的区别
            String s = new String(labelName.getText().getBytes("gb2312"),"iso-8859-1");
            // Encoding to GB2312 and decoding as ISO-8859-1 gives one char per byte, so s.length()
            // is the GB2312 byte count: a Chinese character counts 2 and an ASCII letter 1. Ten
            // Chinese characters give 20 and keep the big font; eleven give 22 and switch to the
            // normal size.
            if( s.length() > 20){
                labelName.getStyleClass().add("product-label-font-size-normal");
            }else{
                labelName.getStyleClass().add("product-label-font-size-big");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A code stored as the text "null" is shown as empty, and the label is hidden when the
        // code is empty or "null".
        labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());

        labelCode.setVisible(!item.getCode().isEmpty() && !item.getCode().equals("null"));
        // Price text by product type: temporary-price items show a fixed marker with no amount,
        // weight-priced items the base price per weight unit, WEIGHT_PRE items the base price per
        // 串, and every other type the result of ProductData.getRealPrice with a ￥ prefix.
        if (item.getType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
            labelPrice.setText("【时价】");
        } else if (item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRICE) {
            labelPrice.setText(String.format("%s元/%s",
                    MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()),
                    item.getWeightUnit()
            ));
        } else if (item.getType() == ApplicationConfig.PRODUCT_TYPE_WEIGHT_PRE) {
            labelPrice.setText(String.format("%s元/串",
                    MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())
            ));
        } else {
            labelPrice.setText(String.format("￥%s",
                    ProductData.getRealPrice(item)));
        }
        // The sell-out button shows only when the status is STATUS_SELLOUT and
        // productOfferTime(item) is true; in every other case it is hidden but still takes layout
        // space, since only its visibility changes.
        if (item.getStatus() == ProductData.STATUS_SELLOUT) {
            //进入是否停售时间
            if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item))
                buttonSellStatus.setVisible(true);
            else {
                buttonSellStatus.setVisible(false);
            }

        } else {
            buttonSellStatus.setVisible(false);
        }
        // The offer-time button is the opposite case: shown when productOfferTime is false, and
        // when true it is both hidden and unmanaged so the layout closes the gap.
        if(CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
            buttonOfferTime.setManaged(false);
            buttonOfferTime.setVisible(false);
        }else {
            buttonOfferTime.setManaged(true);
            buttonOfferTime.setVisible(true);
        }

        // A thumbnail name that is null, empty or the text "null" means no picture. The name is
        // passed on only if the file exists under data/cache/image/show/, the same folder
        // getDataImageInputStream uses for a name without a leading slash; otherwise the empty
        // name selects the default picture.
        if (item.getThumbnail() != null && !item.getThumbnail().equals("") && !item.getThumbnail().equals("null")) {
            final File thumbnailFile = new File("data/cache/image/show/" + item.getThumbnail());
            //背景图
            // 如果文件存在，显示
            if (thumbnailFile.exists()) {
                setImageBack(lbLogo, item.getThumbnail());
            } else {
                setImageBack(lbLogo, "");
            }
        } else {
            setImageBack(lbLogo, "");
        }

        // Cells are rebound by calling initView again, so the hover listener is added only on the
        // first call; adding it each time would stack one more listener per rebind. While hovered,
        // the name and price turn white; otherwise the name is black and the price orange.
        if (listener == null) {
            listener = (observable, oldValue, newValue) -> {
                if (newValue) {
                    labelName.setStyle("-fx-text-fill: white "+ ";");
                    labelPrice.setStyle("-fx-text-fill: white "+ ";");
                }
                else {
                    labelName.setStyle("-fx-text-fill: rgb(0,0,0)"+ ";");
                    labelPrice.setStyle("-fx-text-fill: #ED622C "+ ";");
                }
            };
            rootPane.hoverProperty().addListener(listener);
        }

        // The narrow root style applies only when the root controller is an OrderPaneController
        // and the user setting switch_order_operation_model is true, which is also its value when
        // unset; removeAll drops it otherwise when the cell is reused.
        if (MXAppManager.getRootController() instanceof OrderPaneController
                && CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model", true)
                ) {
            rootPane.getStyleClass().add("root-small-width");
        }else{
            rootPane.getStyleClass().removeAll("root-small-width");
        }
    }

    /**
     * Sizes the view from the main scene rather than the screen: the fit side is (width + height)
     * / 2944 * 100, so a 1920x1080 scene gives 3000 / 2944 * 100 ≈ 101.9 and a 1366x768 scene ≈
     * 72.5. The fit is set before reading, so a file ImageIO cannot decode returns early with the
     * view resized but its image unchanged.
     */
    public void showImage(ImageView imageView, String fileUrl) {
        imageView.setPreserveRatio(true);

        imageView.setSmooth(true);

        imageView.setCache(true);


        final int x = (int) MXStateManager.findMainSceneManager().getCurrentScene().getWidth();
        final int y = (int) MXStateManager.findMainSceneManager().getCurrentScene().getHeight();
        final double fitWidthAndHeight = (x + y) / 2944.0 * 100.0;
        imageView.setFitHeight(fitWidthAndHeight);
        imageView.setFitWidth(fitWidthAndHeight);

        try {
            final BufferedImage bufferedImage = ImageIO.read(new File(fileUrl));
            if (bufferedImage == null) {
                return;
            }

            final Image image = SwingFXUtils.toFXImage(bufferedImage, null);

            imageView.setImage(image);

            // The AWT image can be flushed once converted, because toFXImage copies its pixels
            // into the JavaFX image the view holds.
            bufferedImage.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the file directly with ImageIO on every call, without the shared image map; when
     * isExit is false it shows data/image/goods_no_pic.jpg instead. A null decode result leaves
     * the label unchanged and any exception is printed.
     */
    private void setImageBack(Label label, File file, boolean isExit) {
        if (!isExit) {
            file = new File("data/image/goods_no_pic.jpg");

        }
        try {
            BufferedImage bufferedImage = ImageIO.read(file);

            if (bufferedImage != null) {
                final Image image = SwingFXUtils.toFXImage(bufferedImage, null);

                ImageView iv = new ImageView(image);

                iv.setPreserveRatio(true);

                iv.setSmooth(true);

                iv.setCache(true);


                // The int casts make the key read like s1920x1080 without decimals, so it can
                // match the case strings. Only exact screen sizes match: 1680x1050 gives 90, the
                // other listed sizes 64, and anything else, 1920x1080 for example, 94.
                final int x = (int) MXAppConfig.getScreenWidth();
                final int y = (int) MXAppConfig.getScreenHeight();
                double fitWidthAndHeight = 0;
                // 显示的时候缩小，适应父窗口
                final String resolution = String.format("s%sx%s", x, y);
                switch (resolution) {
                    case "s1600x900":
                        fitWidthAndHeight = 64.0;
                        break;
                    case "s1680x1050":
                        fitWidthAndHeight = 90.0;
                        break;
                    case "s1360x768":
                        fitWidthAndHeight = 64.0;
                        break;
                    case "s1366x768":
                        fitWidthAndHeight = 64.0;
                        break;
                    case "s1280x800":
                        fitWidthAndHeight = 64.0;
                        break;
                    case "s1440x900":
                        fitWidthAndHeight = 64.0;
                        break;
                    case "s1280x1024":
                        fitWidthAndHeight = 64.0;
                        break;
                    case "s1024x768":
                        fitWidthAndHeight = 64.0;
                        break;
                    default:
                        fitWidthAndHeight = 94.0;
                        break;
                }
                // Preserve-ratio is turned off after the fit is set, so the picture is drawn as a
                // fit-by-fit square whatever its own aspect ratio; setStyle(null) drops any inline
                // style on the label.
                iv.setFitHeight(fitWidthAndHeight);
                iv.setFitWidth(fitWidthAndHeight);
                iv.resize(fitWidthAndHeight, fitWidthAndHeight);
                iv.setPreserveRatio(false);


                label.setGraphic(iv);
                label.setStyle(null);
                bufferedImage.flush();
                bufferedImage = null;
                image.cancel();
                iv = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the thumbnail view before the base class clears the cell, so a cleared cell stops
     * showing the previous product's picture.
     */
    @Override
    public void clear() {
        lbLogo.setGraphic(null);
        super.clear();
    }

    /**
     * Key in the shared image map for the placeholder, and the name handed to
     * MXResourcesManager.getDataImage to load it.
     */
    private static String DEFAULT_THUMBNAIL = "goods_no_pic.jpg";

    /**
     * Looks up the Image in the CateSerializableManager image map first and loads it only on a
     * miss, then stores it under the same key. An empty fileName uses the DEFAULT_THUMBNAIL entry
     * loaded through MXResourcesManager; any other name is loaded by getDataImage. Each call
     * builds a new ImageView around the shared Image, since a node can have only one parent while
     * one Image can back many views.
     */
    private void setImageBack(Label label,String fileName) {
        try {
            ImageView iv = null;
            if(fileName.isEmpty()){
                if(CateSerializableManager.getInstance().getImageMap().get(DEFAULT_THUMBNAIL) == null){
                    Image image = MXResourcesManager.getDataImage(DEFAULT_THUMBNAIL);
                    CateSerializableManager.getInstance().getImageMap().put(DEFAULT_THUMBNAIL,image);
                    iv = new ImageView(image);
                }else{
                    iv = new ImageView(CateSerializableManager.getInstance().getImageMap().get(DEFAULT_THUMBNAIL));
                }
            }else{
                if(CateSerializableManager.getInstance().getImageMap().get(fileName) == null){
                    Image image = getDataImage(fileName);
                    CateSerializableManager.getInstance().getImageMap().put(fileName,image);
                    iv = new ImageView(image);
                }else{
                    iv = new ImageView(CateSerializableManager.getInstance().getImageMap().get(fileName));
                }
            }
            iv.setPreserveRatio(true);
            iv.setSmooth(true);
            iv.setCache(true);
            // Same resolution table as the File-based loader: exact screen sizes map to 64 or 90
            // and all others to 94, and preserve-ratio ends up off so the picture fills the
            // square.
            final int x = (int) MXAppConfig.getScreenWidth();
            final int y = (int) MXAppConfig.getScreenHeight();

            double fitWidthAndHeight = 0;
            // 显示的时候缩小，适应父窗口
            final String resolution = String.format("s%sx%s", x, y);
            switch (resolution) {
                case "s1600x900":
                    fitWidthAndHeight = 64.0;
                    break;
                case "s1680x1050":
                    fitWidthAndHeight = 90.0;
                    break;
                case "s1360x768":
                    fitWidthAndHeight = 64.0;
                    break;
                case "s1366x768":
                    fitWidthAndHeight = 64.0;
                    break;
                case "s1280x800":
                    fitWidthAndHeight = 64.0;
                    break;
                case "s1440x900":
                    fitWidthAndHeight = 64.0;
                    break;
                case "s1280x1024":
                    fitWidthAndHeight = 64.0;
                    break;
                case "s1024x768":
                    fitWidthAndHeight = 64.0;
                    break;
                default:
                    fitWidthAndHeight = 94.0;
                    break;
            }
            iv.setFitHeight(fitWidthAndHeight);
            iv.setFitWidth(fitWidthAndHeight);
            iv.resize(fitWidthAndHeight, fitWidthAndHeight);
            iv.setPreserveRatio(false);
            label.setGraphic(iv);
            label.setStyle(null);
            iv = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取图片
     */
    public Image getDataImage(String resourcesName) {
        // The stream is null when the file is missing. An Image built from a stream reads it fully
        // in its constructor, so closing the stream in the finally block does not affect the
        // returned image.
        final FileInputStream in = getDataImageInputStream(resourcesName);
        try {
            return new Image(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
     }

    /**
     * 获取图片流
     */
    public FileInputStream getDataImageInputStream(String resourcesName) {
         // A name starting with / is taken relative to the working directory without that slash,
         // so /data/image/a.png opens data/image/a.png; any other name is looked up in
         // data/cache/image/show/. A missing file yields null instead of an exception, so callers
         // have to handle a null stream.
         try {
             if (resourcesName.startsWith("/")) {
                 return new FileInputStream(resourcesName.substring(1, resourcesName.length()));
             } else {

                 return new FileInputStream("data/cache/image/show/" + resourcesName);
             }
         } catch (FileNotFoundException e) {
             return null;
         }
         }
}
