/*
 * A JavaFX settings screen for browsing products through a two-level category tree and acting on a
 * chosen set of them. onCreate builds three paged cell managers for top categories, child
 * categories and products. Picking a top category either opens the child panel or loads its
 * products, and picking a child loads its products; categoryId carries the last pick into
 * getProducts. Action buttons require a non-empty selectedDatas and the "eat_update_product"
 * permission, with a staff verification dialog as fallback, then open a dialog or send an
 * ActionManageProduct through the "cate" socket client.
 */
package io.ixdenor.pc.extend.cashdesk.controller.setting;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.socket.MixunSocketMain;
import com.drasatro.socket.core.MixunSocketData;

import io.ixdenor.pc.extend.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.DirectPreferentialController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.DiscountSettingController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.PrintProductLabelController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.ScanCodeFindProductController;
import io.ixdenor.pc.extend.cashdesk.controller.dialog.UpdateStateController;
import io.ixdenor.pc.extend.cashdesk.controller.flowcell.ProductManageCellController;
import io.ixdenor.pc.extend.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.extend.cashdesk.core.PageController;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.extend.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.extend.cashdesk.model.data.ActionManageProduct;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.extend.cashdesk.model.table.ProductData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.extend.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class ProductManageController extends MXController {

    public static final String PANE_NAME = "setting/product_manage";

    /**
     * Holds the child-category flow; visible and managed are always toggled together, so when
     * hidden it also takes no layout space.
     */
    @FXML
    AnchorPane apCategory2;
    @FXML
    FlowPane flowCategory;
    @FXML
    FlowPane flowCategory2;
    @FXML
    FlowPane flowProduct;
    @FXML
    Button btnCategoryUp;
    @FXML
    Button btnCategoryDown;
    @FXML
    Button btnCategoryUp2;
    @FXML
    Button btnCategoryDown2;
    @FXML
    Button btnProductUp;
    @FXML
    Button btnProductDown;
    @FXML
    TextField tfSearch;

    private CateAppManager cateApp;
    private CateSerializableManager cateSM;

    private MXSelectedCellManager<ProductCategoryData> categoryManager;
    private MXSelectedCellManager<ProductCategoryData> categoryManager2;
    private MXPaneCellManager<ProductData> productManager;

    /**
     * Cells per page for the top-category, child-category and product panes, handed to setPageSize
     * in onCreate.
     */
    private int MAX_CATEGORY_NUM = 14;
    private int MAX_CATEGORY_NUM2 = 7;
    private int MAX_PRODUCT_NUM = 35;

    private PageController categoryPageController;
    private PageController categoryPageController2;
    private PageController productPageController;

    /**
     * Top category currently picked. initCategory uses it to restore the selection after a
     * rebuild, syncData swaps it for a fresh copy or clears it, and getCategorys clears it when it
     * is the sold-out category and that category is no longer listed.
     */
    private ProductCategoryData curCategoryData;

    private ProductCategoryData curCategoryDataChildren;
    /**
     * Id whose products getProducts loads. The top-category listener sets it first and the child
     * listener overwrites it, so it holds whichever level was picked last.
     */
    private long categoryId = 0L;

    /**
     * Products the user has marked, exposed through getSelectedDatas. The action methods hand this
     * same list to dialogs or ActionManageProduct and clear it once their action is sent or
     * confirmed.
     */
    private ArrayList<ProductData> selectedDatas;

    /**
     * Reused for every getCategorys2 call, which clears and refills it, so callers always receive
     * this same list object.
     */
    private List<ProductCategoryData> categoryDatas = new ArrayList<>();

    /**
     * Synthetic "sold out / delisted" category that getCategorys puts at the front of the list
     * while the restaurant worker reports abnormal products.
     */
    private ProductCategoryData abnormalCategoryData;

    private long abnormalCategroy = 0L;

    /**
     * Records whether the last getCategorys call included the sold-out category; setReset compares
     * it with the worker's current answer to decide whether the category list must be rebuilt.
     */
    private boolean isAbnormalCategroy = false;

    @Override
    protected void onCreate() {
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();

        // The id is the id head text with "9999" appended, parsed as a long; for example a head of
        // "12" gives 129999. A head that is not numeric makes Long.valueOf throw
        // NumberFormatException.
        abnormalCategroy = Long.valueOf(String.format("%s%s", cateSM.getIdHead(), "9999"));
        abnormalCategoryData = new ProductCategoryData();
        abnormalCategoryData.setName("售罄/下架");
        abnormalCategoryData.setId(abnormalCategroy);

        selectedDatas = new ArrayList<>();

        // Stores the clicked top category and its id. If the category has a children list, the
        // child panel is refilled and shown; otherwise products load directly and the panel is
        // hidden.
        categoryManager = MXSelectedCellManager.createInstance(flowCategory, "flowcell/category_flow_cell", (node, item) -> {
            ProductCategoryData category = (ProductCategoryData) item;
            curCategoryData = category;
            categoryId = curCategoryData.getId();
            if (category.getChildren() != null) {
                // Drops the selection left from the previous parent before initChildren refills
                // the child pane with this parent's children.
                categoryManager2.clearSelected();
                initChildren();
                apCategory2.setVisible(true);
                apCategory2.setManaged(true);
            } else {
                initProduct();
                apCategory2.setVisible(false);
                apCategory2.setManaged(false);
            }
        });
        categoryManager.setPageSize(MAX_CATEGORY_NUM);
        categoryManager2 = MXSelectedCellManager.createInstance(flowCategory2, "flowcell/category_flow_cell", (node, item) -> {
            ProductCategoryData category = (ProductCategoryData) item;
            curCategoryDataChildren = category;
            categoryId = curCategoryDataChildren.getId();
            initProduct();
        });
        categoryManager2.setPageSize(MAX_CATEGORY_NUM2);
        // The clicked cell's controller is kept in the node's user data, so the event source leads
        // straight back to it.
        productManager = new MXPaneCellManager<>(flowProduct, "flowcell/product_manage_flow_cell", event -> {
            ProductManageCellController controller = (ProductManageCellController) ((Node) ((MouseEvent) event).getSource()).getUserData();
            controller.select();
        });
        productManager.setPageSize(MAX_PRODUCT_NUM);
        // Each PageController ties a manager to its up/down buttons; its init() is called again
        // after every initDatas so paging reflects the new data.
        categoryPageController = new PageController(categoryManager, btnCategoryUp, btnCategoryDown);
        categoryPageController2 = new PageController(categoryManager2, btnCategoryUp2, btnCategoryDown2);
        productPageController = new PageController(productManager, btnProductUp, btnProductDown);
        super.onCreate();
    }

    /**
     * 同步数据更新
     */
    public void syncData(ArrayList<ProductCategoryData> arg0) {
        // Matches each incoming category by id against both current picks, replacing a pick with
        // the fresh object or clearing it when that object is flagged deleted. A null list skips
        // matching, but the views are still rebuilt.
        if (arg0 != null) {
            for (ProductCategoryData productCategoryData : arg0) {
                if (curCategoryData != null) {
                    if (curCategoryData.getId() == productCategoryData.getId()) {
                        if (productCategoryData.getIsDelete() == MixunTableData.TRUE) {
                            curCategoryData = null;
                        } else {
                            curCategoryData = productCategoryData;
                        }
                    }
                }
            }
            for (ProductCategoryData productCategoryData : arg0) {
                if (curCategoryDataChildren != null) {
                    if (curCategoryDataChildren.getId() == productCategoryData.getId()) {
                        if (productCategoryData.getIsDelete() == MixunTableData.TRUE) {
                            curCategoryDataChildren = null;
                        } else {
                            curCategoryDataChildren = productCategoryData;
                        }
                    }
                }
            }
        }
        // Rebuilds the top level first, then refills the child level only if the surviving top
        // pick still has children.
        initCategory();
        if (curCategoryData != null && curCategoryData.getChildren() != null) {
            initChildren();
        }
    }

    @Override
    protected void onControl() {
        // Every edit runs a search on the trimmed text. Empty text is ignored by
        // initProduct(String), so clearing the field leaves the current list in place.
        tfSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            initProduct(newValue.trim());
        });
        super.onControl();
    }

    protected void onStart() {
        initCategory();
    }

    /**
     * Restores the previous pick by indexOf, which relies on ProductCategoryData equality; if it
     * is gone, nothing is selected. With no previous pick or an empty list, index 0 is selected.
     * Each getCategorys call rebuilds the list and also updates isAbnormalCategroy.
     */
    private void initCategory() {
        categoryManager.initDatas(getCategorys());
        if (curCategoryData != null && getCategorys().size() > 0) {
            int index = getCategorys().indexOf(curCategoryData);
            if (index > -1) {
                categoryManager.select(index);
            }
        } else {
            categoryManager.select(0);
        }
        categoryPageController.init();
    }

    /**
     * Unlike initCategory, falls back to index 0 when the previous child is no longer among the
     * children.
     */
    private void initChildren() {
        categoryManager2.initDatas(getCategorys2());
        if (curCategoryDataChildren != null && getCategorys2().size() > 0) {
            int index = getCategorys2().indexOf(curCategoryDataChildren);
            if (index > -1) {
                categoryManager2.select(index);
            } else {
                categoryManager2.select(0);
            }
        } else {
            categoryManager2.select(0);
        }
        categoryPageController2.init();
    }

    /**
     * Clearing the search text makes the pane show category products. The listener then receives
     * an empty string, which initProduct(String) ignores, so this reload is not replaced.
     */
    private void initProduct() {
        if (!tfSearch.getText().trim().isEmpty()) {
            tfSearch.setText("");
        }
        productManager.initDatas(getProducts());
        productPageController.init();
    }

    private void initProduct(String newValue) {
        if (!newValue.isEmpty()) {
            productManager.initDatas(getSearchProducts(newValue));
            productPageController.init();
        }
    }

    /**
     * Shows only the scanned product. A null result leaves the product pane unchanged.
     */
    private void initProduct(ProductData productData) {
        if (productData != null) {
            List<ProductData> datas = new ArrayList<>();
            datas.add(productData);
            productManager.initDatas(datas);
            productPageController.init();
        }
    }

    @FXML
    public void onClose() {
        cateApp.go2MainPane();
    }

    @FXML
    public void scanning() {
        // The scan dialog reports its match through the single-product overload of initProduct.
        CateDialogHelper.showDialog(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(this::initProduct);
    }

    public List<ProductData> getSelectedDatas() {
        return selectedDatas;
    }

    /**
     * 重置数据状态
     */
    public void setReset() {
        // The category list is rebuilt only when the presence of abnormal products has changed
        // since the last getCategorys; products are always reloaded.
        if (cateApp.getRestaurantWorker().isExistAbnormalProduct() != isAbnormalCategroy) {
            initCategory();
        }
        initProduct();
    }

    @FXML
    public void onPrintProductLabel() {
        // Each action button starts with this same guard, showing a toast when nothing is
        // selected.
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            // The dialog previews only the first selected product, but on confirm the whole
            // selection is sent as action 2172 with the entered production date, shelf life and
            // count. The selection is then cleared and the product cells refreshed.
            CateDialogHelper.showDialog(PrintProductLabelController.class).showProductData(selectedDatas.get(0)).setPrintProductLabelListener(new PrintProductLabelController.PrintProductLabelListener() {
                @Override
                public void onConfirm(String productionDate, String shelfLife, int count) {
                    ActionManageProduct actionManageProduct = new ActionManageProduct();
                    actionManageProduct.setProductDataArrayList(selectedDatas);
                    actionManageProduct.setProductionDate(productionDate);
                    actionManageProduct.setShelfLife(shelfLife);
                    actionManageProduct.setCount(count);
                    MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2172).setData(actionManageProduct));
                    selectedDatas.clear();
                    productManager.refresh();
                }
            });
        }
    }

    @FXML
    public void buttonResetDishes() {
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            // Resets the selection to coupon "0.00", discount "1.00" and status 1 via action 2133.
            // Without the permission, a toast is followed by a verification dialog, and the
            // verifying staff's permissions are checked before the same payload is sent.
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_update_product")) {
                ActionManageProduct actionManageProduct = new ActionManageProduct();
                actionManageProduct.setCoupon("0.00");
                actionManageProduct.setDiscount("1.00");
                actionManageProduct.setStatus(1);
                actionManageProduct.setProductDataArrayList(selectedDatas);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2133).setData(actionManageProduct));
                selectedDatas.clear();
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            ActionManageProduct actionManageProduct = new ActionManageProduct();
                            actionManageProduct.setCoupon("0.00");
                            actionManageProduct.setDiscount("1.00");
                            actionManageProduct.setStatus(1);
                            actionManageProduct.setProductDataArrayList(selectedDatas);
                            MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2133).setData(actionManageProduct));
                            selectedDatas.clear();
                        } else {
                            CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                        }
                    }
                });
            }


        }
    }

    @FXML
    public void buttonChangeState() {
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_update_product")) {
                // The state dialog receives the selection list itself; its update callback clears
                // that list.
                CateDialogHelper.showDialog(UpdateStateController.class).initData(selectedDatas).setUpdateStatusListener(() -> selectedDatas.clear());
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            CateDialogHelper.showDialog(UpdateStateController.class).initData(selectedDatas).setUpdateStatusListener(() -> selectedDatas.clear());
                        } else {
                            CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                        }
                    }
                });
            }

        }
    }

    @FXML
    public void buttonDirectPreferential() {
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_update_product")) {
                // The dialog gets the logged-in account here and the verifying staff's account in
                // the fallback branch.
                CateDialogHelper.showDialog(DirectPreferentialController.class).setStaffAccountData(CateSerializableManager.getInstance().getStaffAccount());
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            CateDialogHelper.showDialog(DirectPreferentialController.class).setStaffAccountData(staffAccountData);
                        } else {
                            CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                        }
                    }
                });
            }

        }
    }

    @FXML
    public void buttonDiscountSet() {
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_update_product")) {
                // Same permission flow as the other actions; the discount dialog gets whichever
                // account passed the check.
                CateDialogHelper.showDialog(DiscountSettingController.class).setStaffAccountData(cateSM.getStaffAccount());
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            CateDialogHelper.showDialog(DiscountSettingController.class).setStaffAccountData(staffAccountData);
                        } else {
                            CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                        }
                    }
                });
            }

        }
    }

    /**
     * Copies the stored categories, sorts them by their natural order and puts the sold-out
     * category at index 0 when abnormal products exist. Otherwise it clears curCategoryData if it
     * pointed at the sold-out id, so initCategory falls back to index 0.
     */
    private List<ProductCategoryData> getCategorys() {
        List<ProductCategoryData> categorys = new ArrayList<>();
        for (ProductCategoryData productCategoryData : cateSM.getCategoryDataArrayList()) {
            categorys.add(productCategoryData);
        }
        Collections.sort(categorys);
        if (cateApp.getRestaurantWorker().isExistAbnormalProduct()) {
            isAbnormalCategroy = true;
            categorys.add(0, abnormalCategoryData);
        } else {
            isAbnormalCategroy = false;
            if (curCategoryData != null) {
                if (curCategoryData.getId() == abnormalCategroy) {
                    curCategoryData = null;
                }
            }
        }
        return categorys;
    }

    /**
     * Resolves the current parent's child ids through the category map, skipping ids with no
     * entry, and sorts the result. With no parent or no children list, the previous contents are
     * returned unchanged.
     */
    private List<ProductCategoryData> getCategorys2() {
        if (curCategoryData != null) {
            if (curCategoryData.getChildren() != null) {
                categoryDatas.clear();
                for (Long id : curCategoryData.getChildren()) {
                    ProductCategoryData categoryData = cateSM.getCategoryDataMap().get(id);
                    if (categoryData != null) {
                        categoryDatas.add(categoryData);
                    }
                }
                Collections.sort(categoryDatas);
            }
        }
        return categoryDatas;
    }

    /**
     * The sold-out id lists every product with status 2 or 3 from the full product map. Any other
     * id uses findProductList, with null turned into an empty list.
     */
    private List<ProductData> getProducts() {
        if (categoryId == abnormalCategroy) {
            List<ProductData> productDatas = new ArrayList<>();
            for (ProductData data : cateSM.getProductDataHashMap().values()) {
                if (data != null) {
                    if (data.getStatus() == 2 || data.getStatus() == 3) {
                        productDatas.add(data);
                    }
                }
            }
            return productDatas;
        } else {
            List<ProductData> productDatas = cateSM.findProductList(categoryId);
            if (productDatas == null) {
                productDatas = new ArrayList<>();
            }
            return productDatas;
        }
    }

    /**
     * Reads the field's trimmed text, the same value the listener passes in, and matches it
     * case-sensitively as a substring of code, pinyin code or name. Status 3 products are skipped
     * and duplicates dropped.
     */
    private List<ProductData> getSearchProducts(String newValue) {
        List<ProductData> productDatas = new ArrayList<>();
        final List<ProductData> datas = new ArrayList<>();
        for (ProductData productData : cateSM.getProductDataHashMap().values()) {
            if (productData.getCode().contains(tfSearch.getText().trim()) || productData.getPyCode().contains(tfSearch.getText().trim()) || productData.getName().contains(tfSearch.getText().trim())) {
                if (productData.getStatus() != 3) {
                    if (datas.contains(productData)) {
                        continue;
                    }
                    datas.add(productData);
                }
            }
        }


        // Each match is looked up again by id and kept only if that record exists, has a non-null
        // module list and is not already in the result.
        for (ProductData productData : datas) {
            ProductData product = cateSM.findProductData(productData.getId());
            if (product != null && !productDatas.contains(product)) {
                if (product.getModuleList() != null) {
                    productDatas.add(product);
                }
            }
        }
        return productDatas;
    }

    @FXML
    public void onResetProduct() {
        // The one-key restore is offered only while abnormal products exist; otherwise a toast
        // says there are none.
        boolean existAbnormalProduct = cateApp.getRestaurantWorker().isExistAbnormalProduct();
        if (existAbnormalProduct) {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_update_product")) {
                oneKeySale();
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            oneKeySale();
                        } else {
                            CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                        }
                    }
                });
            }
        } else {
            CateDialogHelper.showToastDialog("当前没有售罄或下架商品", 1);
        }
    }

    private void oneKeySale() {
        // Only after the warning dialog is confirmed, every status 2 or 3 product is collected
        // from a copy of the map's values. They are sent with the same action 2133 reset payload
        // as buttonResetDishes, and selectedDatas is left untouched.
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("所有商品包括售罄和下架商品", "一键恢复上架，会对【所有的商品】", "进行上架操作，是否确认？", true, true, true).setCheckoutRepayWarningListener(isConfirm -> {
            if (isConfirm) {
                ArrayList<ProductData> productDatas = new ArrayList<>();
                for (ProductData data : new ArrayList<>(cateSM.getProductDataHashMap().values())) {
                    if (data != null) {
                        if (data.getStatus() == 2 || data.getStatus() == 3) {
                            productDatas.add(data);
                        }
                    }
                }
                ActionManageProduct actionManageProduct = new ActionManageProduct();
                actionManageProduct.setCoupon("0.00");
                actionManageProduct.setDiscount("1.00");
                actionManageProduct.setStatus(1);
                actionManageProduct.setProductDataArrayList(productDatas);
                MixunSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new MixunSocketData().setAction(2133).setData(actionManageProduct));
            }
        });
    }
}
