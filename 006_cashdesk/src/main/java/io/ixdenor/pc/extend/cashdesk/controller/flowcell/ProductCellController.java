/*
 * Fills one reusable product cell from getData() with the name, an optional code, a price text
 * chosen by product type, sold-out and offer-time buttons, and a thumbnail. initView can run again
 * on the same controller, so it resets style classes each time and adds the hover listener only
 * once. Thumbnails go through the String overload of setImageBack, which keeps loaded Images in
 * CateSerializableManager's image map, keyed by file name, and falls back to the DEFAULT_THUMBNAIL
 * placeholder.
 */
package io.ixdenor.pc.extend.cashdesk.controller.flowcell;

import com.drasatro.frame.utils.MXUtilsBigDecimal;
import com.drasatro.javafx.cell.MXPaneCellController;
import com.drasatro.javafx.config.MXAppConfig;
import com.drasatro.javafx.manager.MXAppManager;
import com.drasatro.javafx.manager.MXResourcesManager;
import com.drasatro.javafx.manager.MXStateManager;

import io.ixdenor.pc.extend.cashdesk.controller.order.OrderPaneController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.utils.CateXmlConfig;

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

/**
 * 商品视图控制类
 */

public  class ProductCellController extends MXPaneCellController<ProductData>{

	public final static String PANE_NAME="flowcell/product_flow_cell";
	
	@FXML 
	private Label labelName;
	@FXML 
	private Label labelCode;
	@FXML
	private Label labelPrice;
	@FXML
	private Label lbLogo;
	@FXML
	private Button buttonSellStatus;
	private boolean isClickPicture=false;
	@FXML 
	private Button buttonOfferTime;
	@FXML
	private AnchorPane rootPane;
	private ChangeListener<Boolean> listener=null;
	
	/**
	 * Placeholder file name used when a product has no usable thumbnail; it is also the
	 * placeholder's key in the shared image map.
	 */
	private static String DEFAULT_THUMBNAIL="goods_no_pic.jpg";
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		super.initialize(location, resources);
	}
	
	public void initView(int position) {
		ProductData item=getData();
		labelName.setText(item.getName());		
		// Both size classes are removed first because the controller is reused; without this a
		// recycled cell would keep the previous item's class next to the new one.
		labelName.getStyleClass().removeAll("product-label-font-size-normal","product-label-font-size-big");
		try {
			// Encoding as GB2312 and decoding as ISO-8859-1 gives one char per byte, so length
			// counts a Chinese character as 2 and an ASCII one as 1; e.g. 11 Chinese characters
			// give 22 > 20 and take the normal class, while 8 give 16 and take the big class.
			String name=new String (labelName.getText().getBytes("gb2312"),"iso-8859-1");
			if(name.length()>20){
				labelName.getStyleClass().add("product-label-font-size-normal");
			}else{
				labelName.getStyleClass().add("product-label-font-size-big");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A code equal to the text "null" is shown as empty, and the label is hidden for that
		// value and for an empty code; getCode() must not be null, since equals is called on it.
		labelCode.setText(item.getCode().equals("null")?"":item.getCode());
		labelCode.setVisible(!item.getCode().isEmpty() && !item.getCode().equals("null"));
		// Type 2 shows a fixed label instead of a number, types 4 and 8 show the base price with
		// two decimals plus a unit suffix (the item's weight unit for 4), and every other type
		// shows ProductData.getRealPrice(item) after a currency sign.
		if(item.getType()==2){
			labelPrice.setText("【时价】");
		}else if(item.getType()==4){
			labelPrice.setText(String.format("%s元/%s",MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()),item.getWeightUnit()));
		}else if(item.getType()==8){
			labelPrice.setText(String.format("%s元/串",MXUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));
		}else{
			labelPrice.setText(String.format("￥%s",ProductData.getRealPrice(item)));
		}
		// The sold-out button shows only for status 2 while productOfferTime(item) is true; the
		// offer-time button is hidden and unmanaged in that same case, so it takes no layout
		// space.
		if(item.getStatus()==2&&CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
			buttonSellStatus.setVisible(true);
		}else{
			buttonSellStatus.setVisible(false);
		}
		if(CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)){
			buttonOfferTime.setManaged(false);
			buttonOfferTime.setVisible(false);
		}else{
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}
		// The thumbnail is used only when its name is non-null, non-empty, not the text "null",
		// and the file exists under data/cache/image/show/; every other case passes an empty name,
		// which selects the placeholder.
		if(item.getThumbnail()!=null && !item.getThumbnail().equals("") && !item.getThumbnail().equals("null")){
			File sf=new File("data/cache/image/show/"+item.getThumbnail());
			if(sf.exists()){
				setImageBack(lbLogo,item.getThumbnail());
			}else{
				setImageBack(lbLogo,"");
			}
		}else{
			setImageBack(lbLogo,"");
		}
		// Added once per controller, because adding it on every initView call would stack
		// listeners on hoverProperty.
		if(listener==null){
			listener=(observable, oldValue, newValue) -> {
				if(newValue){
					labelName.setStyle("-fx-text-fill: white ;");
					labelPrice.setStyle("-fx-text-fill: white ;");
				}else{
					labelName.setStyle("-fx-text-fill: rgb(0,0,0);");
					labelPrice.setStyle("-fx-text-fill: #ED622C ;");
				}
			};
			rootPane.hoverProperty().addListener(listener);
		}
		// The narrow style applies only when the root controller is an OrderPaneController and the
		// user setting switch_order_operation_model, default true, is on; otherwise removeAll
		// drops every copy of the class.
		if(MXAppManager.getRootController() instanceof OrderPaneController&&CateXmlConfig.getUserConfig().getBoolean("switch_order_operation_model",true)){
			rootPane.getStyleClass().add("root-small-width");
		}else{
			rootPane.getStyleClass().removeAll("root-small-width");
		}
	}
	
	
	public boolean isClickPicture() {
		return isClickPicture;
	}

	public void setClickPicture(boolean isClickPicture) {
		this.isClickPicture = isClickPicture;
	}

	/**
	 * The fit box comes from the main scene as (width + height) / 2944 * 100, so a 1366x768 scene
	 * gives about 72.5. When ImageIO finds no reader it returns null and the view keeps its old
	 * image.
	 */
	public void showImage(ImageView imageView, String fileUrl) {
		imageView.setPreserveRatio(true);
		imageView.setSmooth(true);
		imageView.setCache(true);
		
		int x=(int) MXStateManager.findMainSceneManager().getCurrentScene().getWidth();
		int y=(int) MXStateManager.findMainSceneManager().getCurrentScene().getHeight();
		
		final double fitWidthAndHeight=(x+y)/2944.0*100;
		imageView.setFitHeight(fitWidthAndHeight);
		imageView.setFitWidth(fitWidthAndHeight);
		try {
			BufferedImage bufferedImage = ImageIO.read(new File(fileUrl));
			if(bufferedImage!=null){
				Image image=SwingFXUtils.toFXImage(bufferedImage, null);
				imageView.setImage(image);
				bufferedImage.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置图片
	 */
	private void setImageBack(Label label,File sf,boolean isExit){
		// Reads sf, or the placeholder under data/image/ when isExit is false, with no caching.
		// The fit size is looked up by a key such as "s1920x1080": 1024x768 and the listed
		// mid-size screens give 64, 1680x1050 gives 90, and anything else, e.g. 1920x1080, gives
		// 94.
		if(!isExit){
			sf=new File("data/image/"+DEFAULT_THUMBNAIL);
		}
		try{
			BufferedImage bufferedImage = ImageIO.read(sf);
			if(bufferedImage!=null){
				Image image=SwingFXUtils.toFXImage(bufferedImage, null);
				ImageView iv = new ImageView(image);
				iv.setPreserveRatio(true);
				iv.setSmooth(true);
				iv.setCache(true);
				int x=(int) MXAppConfig.getScreenWidth();
				int y=(int) MXAppConfig.getScreenHeight();
				double fitWidthAndHeight=0;
				String f=String.format("s%sx%s", x,y);
				switch (f) {
	                case "s1024x768":
	                	fitWidthAndHeight=64;
	                    break;
	                case "s1280x1024":
	                case "s1360x768":
	                case "s1280x800":
	                case "s1366x768":
	                case "s1440x900":
	                    fitWidthAndHeight=64;
	                    break;
	                case "s1680x1050":
	                	fitWidthAndHeight=90;
	                	break;
	                default:
	                	fitWidthAndHeight=94;
	                    break;
                }
				iv.setFitHeight(fitWidthAndHeight);
				iv.setFitWidth(fitWidthAndHeight);
				iv.resize(fitWidthAndHeight, fitWidthAndHeight);
				// Turning preserveRatio off after the fit box is set makes the picture fill the
				// whole square, whatever its aspect ratio.
				iv.setPreserveRatio(false);
				label.setGraphic(iv);
				label.setStyle(null);
				bufferedImage.flush();
				bufferedImage=null;
				image.cancel();
				image=null;
				iv=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the thumbnail graphic before delegating to the base class, so a recycled cell
	 * carries no picture until initView sets one.
	 */
	@Override
	public void clear() {
		lbLogo.setGraphic(null);
		super.clear();
	}
	
	/**
	 * 设置图片
	 */
	private void setImageBack(Label label,String fileName){
		// An empty fileName loads the placeholder from MXResourcesManager, and any other name goes
		// through getDataImage. Each loaded Image is stored in the image map so that later cells
		// reuse it instead of reading the file again.
		try{
			ImageView iv=null;
			if(fileName.isEmpty()){
				if(CateSerializableManager.getInstance().getImageMap().get(DEFAULT_THUMBNAIL)==null){
					Image image=MXResourcesManager.getDataImage(DEFAULT_THUMBNAIL);
					CateSerializableManager.getInstance().getImageMap().put(DEFAULT_THUMBNAIL,image);
					iv = new ImageView(image);
				}else{
					iv = new ImageView((Image)CateSerializableManager.getInstance().getImageMap().get(DEFAULT_THUMBNAIL));
				}
			}else{
				if(CateSerializableManager.getInstance().getImageMap().get(fileName)==null){
					Image image=getDataImage(fileName);
					CateSerializableManager.getInstance().getImageMap().put(fileName,image);
					iv = new ImageView(image);
				}else{
					iv = new ImageView((Image)CateSerializableManager.getInstance().getImageMap().get(fileName));
				}
			}
			iv.setPreserveRatio(true);
			iv.setSmooth(true);
			iv.setCache(true);
			int x=(int) MXAppConfig.getScreenWidth();
			int y=(int) MXAppConfig.getScreenHeight();
			double fitWidthAndHeight=0;
			String f=String.format("s%sx%s", x,y);
			// Same screen-size table as the File overload, except that 1600x900 also gives 64
			// here.
			switch (f) {
                case "s1024x768":
                	fitWidthAndHeight=64;
                    break;
                case "s1280x1024":
                case "s1280x800":
                case "s1366x768":
                case "s1360x768":
                case "s1600x900":
                case "s1440x900":
                    fitWidthAndHeight=64;
                    break;
                case "s1680x1050":
                	fitWidthAndHeight=90;
                	break;
                default:
                	fitWidthAndHeight=94;
                    break;
            }
			iv.setFitHeight(fitWidthAndHeight);
			iv.setFitWidth(fitWidthAndHeight);
			iv.resize(fitWidthAndHeight, fitWidthAndHeight);
			iv.setPreserveRatio(false);
			label.setGraphic(iv);
			label.setStyle(null);
			iv=null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取数据图片
	 */
	public Image getDataImage(String filename) {
		// try-with-resources closes the stream once the Image has been built from it; an
		// IOException is printed and null is returned.
		Image image=null;
		try (FileInputStream in=getDataImageInputStream(filename)) {
			image=new Image(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * 获取数据图片的文件流
	 */
	public FileInputStream getDataImageInputStream(String filename) {
		// A leading slash is stripped and the rest is opened relative to the working directory,
		// e.g. "/data/a.jpg" opens "data/a.jpg"; other names are looked up under
		// data/cache/image/show/. A missing file gives null, and the caller must close the stream
		// it receives.
		try {
			if(filename.startsWith("/")){
				return new FileInputStream(filename.substring(1, filename.length()));
			}
			return new FileInputStream("data/cache/image/show/" + filename);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
}
