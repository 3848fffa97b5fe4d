/*
 * Settings page for managing products as three paged grids: top-level categories, an optional row
 * of sub-categories, and the products of whichever category is picked. Picking a top-level
 * category with children opens the sub-category row; picking a leaf or sub-category sets the
 * shared categoryId and reloads the products. Products that are sold out or off shelf are grouped
 * under a synthetic category, which is placed first whenever such products exist. Table observers
 * rebuild the grids when categories or products change. The action buttons act on selectedDatas
 * and check the "eat_update_product" permission first, falling back to a verification dialog for
 * another staff account.
 */
package io.ixdenor.pc.cashdesk.controller.setting;

import com.drasatro.frame.utils.MXUtilsResources;
import com.drasatro.javafx.cell.MXPaneCellManager;
import com.drasatro.javafx.cell.MXSelectedCellManager;
import com.drasatro.javafx.core.MXController;
import com.drasatro.javafx.database.MixunTableData;
import com.drasatro.javafx.observer.MXDataObserverFx;

import io.ixdenor.pc.cashdesk.controller.dialog.CheckoutRepayWarningController;
import io.ixdenor.pc.cashdesk.controller.dialog.DirectPreferentialController;
import io.ixdenor.pc.cashdesk.controller.dialog.DiscountSettingController;
import io.ixdenor.pc.cashdesk.controller.dialog.PermissionVerificationController;
import io.ixdenor.pc.cashdesk.controller.dialog.PrintProductLabelController;
import io.ixdenor.pc.cashdesk.controller.dialog.ScanCodeFindProductController;
import io.ixdenor.pc.cashdesk.controller.dialog.UpdateShowStatusController;
import io.ixdenor.pc.cashdesk.controller.dialog.UpdateStateController;
import io.ixdenor.pc.cashdesk.controller.flowcell.ProductManageCellController;
import io.ixdenor.pc.cashdesk.core.CateDialogHelper;
import io.ixdenor.pc.cashdesk.core.PageController;
import io.ixdenor.pc.cashdesk.core.manager.CateAppManager;
import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;
import io.ixdenor.pc.cashdesk.model.table.ProductData;
import io.ixdenor.pc.cashdesk.model.table.StaffAccountData;
import io.ixdenor.pc.cashdesk.model.table.StaffAuthorizationRecordsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class ProductManageController extends MXController {

    public static final String PANE_NAME = "setting/product_manage";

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
    /**
     * Both managers are singletons, fetched once in onCreate and then used by every handler and
     * data getter below.
     */
    private CateAppManager cateApp;
    private CateSerializableManager cateSM;
    private MXSelectedCellManager<ProductCategoryData> categoryManager;
    private MXSelectedCellManager<ProductCategoryData> categoryManager2;
    private MXPaneCellManager<ProductData> productManager;
    /**
     * Cells per page for the top-level category, sub-category and product grids. Each value is
     * handed to its cell manager, which pages with its PageController's up/down buttons.
     */
    private int MAX_CATEGORY_NUM = 14;
    private int MAX_CATEGORY_NUM2 = 7;
    private int MAX_PRODUCT_NUM = 35;
    private PageController categoryPageController;
    private PageController categoryPageController2;
    private PageController productPageController;
    private ProductCategoryData curCategoryData;
    private ProductCategoryData curCategoryDataChildren;
    /**
     * Id whose products are shown. Top-level and sub-category clicks both write it, so the most
     * recent click decides what getProducts loads.
     */
    private long categoryId = 0;
    /**
     * Products picked in the product grid. Every action handler except onResetProduct reads this
     * list and clears it once its action finishes.
     */
    private ArrayList<ProductData> selectedDatas;
    /**
     * Reused buffer for sub-categories. getCategorys2 refills it only when the current category
     * has children; otherwise it returns whatever it last held.
     */
    private List<ProductCategoryData> categoryDatas = new ArrayList<>();
    private ProductCategoryData abnormalCategoryData;
    /**
     * Id of the synthetic category. It is built from the serial id head followed by "9999", so a
     * head of "12" gives 129999. Long.valueOf throws NumberFormatException if the head is not
     * numeric.
     */
    private long abnormalCategroy = 0;
    /**
     * Records whether the synthetic category was included the last time getCategorys ran.
     * syncProduct compares it with the live state to decide whether the category grid must be
     * rebuilt.
     */
    private boolean isAbnormalCategroy = false;
    @FXML
    Button btnShowStatus;

    @Override
    protected void onCreate() {
        cateApp = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        // Synthetic category that groups sold-out and off-shelf products
        abnormalCategroy = Long.valueOf(String.format("%s%s", cateSM.getIdHead(), "9999"));
        abnormalCategoryData = new ProductCategoryData();
        abnormalCategoryData.setName("售罄/下架");
        abnormalCategoryData.setId(abnormalCategroy);
        selectedDatas = new ArrayList<>();
        // A top-level pick clears the sub-category selection before initChildren runs, so the
        // previous parent's child is not carried over. A leaf category hides the sub-category
        // pane, and setManaged(false) also frees its layout space.
        categoryManager = MXSelectedCellManager.createInstance(flowCategory, "flowcell/category_flow_cell", (node, item) -> {
            ProductCategoryData category = item;
            curCategoryData = category;
            categoryId = curCategoryData.getId();
            if (category.getChildren() != null) {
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

        // A sub-category pick overrides categoryId with the child's id, so products come from the
        // child rather than its parent.
        categoryManager2 = MXSelectedCellManager.createInstance(flowCategory2, "flowcell/category_flow_cell", (node, item) -> {
            ProductCategoryData category = item;
            curCategoryDataChildren = category;
            categoryId = curCategoryDataChildren.getId();
            initProduct();
        });
        categoryManager2.setPageSize(MAX_CATEGORY_NUM2);

        // A click on a product cell reaches its cell controller through the node's userData and
        // calls select on it.
        productManager = new MXPaneCellManager<>(flowProduct, "flowcell/product_manage_flow_cell", event -> {
            ProductManageCellController controller =
                    (ProductManageCellController) ((Node) event.getSource()).getUserData();
            controller.select();
        });
        productManager.setPageSize(MAX_PRODUCT_NUM);

        categoryPageController = new PageController(categoryManager, btnCategoryUp, btnCategoryDown);
        categoryPageController2 = new PageController(categoryManager2, btnCategoryUp2, btnCategoryDown2);
        productPageController = new PageController(productManager, btnProductUp, btnProductDown);
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // The show-status button appears only when the current branch setting flags a custom store
        // (value 1).
        btnShowStatus.setVisible(cateSM.getCurSubbranchSettingData().getIsCustomStore() == 1);
    }

    @Override
    protected void onControl() {
        // The query is trimmed before searching, so whitespace-only input counts as empty and is
        // ignored by initProduct(String).
        tfSearch.textProperty().addListener((observable, oldValue, newValue) -> initProduct(newValue.trim()));
        addObservable(cateApp.getCateTableManager().getProductCategoryTable().getTableObservable(), (MXDataObserverFx<ProductCategoryData>) this::syncData);
        addObservable(cateApp.getCateTableManager().getProductTable().getTableObservable(), (MXDataObserverFx<ProductData>) tableData -> syncProduct());
    }

    /**
     * A product change can make the synthetic category appear or disappear. The category grid is
     * rebuilt only when that happens; the product grid is reloaded on every change.
     */
    private void syncProduct() {
        if(cateApp.getRestaurantWorker().isExistAbnormalProduct() != isAbnormalCategroy)
            initCategory();
        initProduct();
    }

    /**
     * Changed category rows replace the remembered top-level and sub-category objects, and deleted
     * rows clear them. Each surviving choice is then re-read from the serial category map, which
     * may also return null. After that the grids are rebuilt, and the sub-category row only if the
     * current category still has children.
     */
    private void syncData(List<ProductCategoryData> datas) {
        for (ProductCategoryData productCategoryData : datas) {
            if (curCategoryData != null && curCategoryData.getId() == productCategoryData.getId()) {
                if (productCategoryData.getIsDelete() == MixunTableData.TRUE) {
                    curCategoryData = null;
                } else {
                    curCategoryData = productCategoryData;
                }
            }
        }
        for (ProductCategoryData productCategoryData : datas) {
            if (curCategoryDataChildren != null && curCategoryDataChildren.getId() == productCategoryData.getId()) {
                if (productCategoryData.getIsDelete() == MixunTableData.TRUE) {
                    curCategoryDataChildren = null;
                } else {
                    curCategoryDataChildren = productCategoryData;
                }
            }
        }
        if (curCategoryData != null) {
            curCategoryData = cateSM.getProductCategoryDataMap().get(curCategoryData.getId());
        }
        if (curCategoryDataChildren != null) {
            curCategoryDataChildren = cateSM.getProductCategoryDataMap().get(curCategoryDataChildren.getId());
        }
        initCategory();
        if (curCategoryData != null && curCategoryData.getChildren() != null) {
            initChildren();
        }
    }

    @Override
    protected void onStart() {
        initCategory();
    }

    /**
     * Restores the remembered category by its index in the freshly built list, and falls back to
     * the first category when none is remembered. If the remembered category is not in the new
     * list, select is not called at all. getCategorys is evaluated again on each use here.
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
     * Like initCategory, but a remembered child that is missing from the list falls back to index
     * 0 instead of leaving no selection.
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
     * Clearing the search box fires the text listener with an empty string, which
     * initProduct(String) ignores, so the category's products are loaded only once, here.
     */
    private void initProduct() {
        if (!tfSearch.getText().trim().isEmpty()) {
            tfSearch.setText("");
        }
        productManager.initDatas(getProducts());
        productPageController.init();
    }

    /**
     * Empty queries do nothing, so removing the search text leaves the last result shown until a
     * category is picked again.
     */
    private void initProduct(String newValue) {
        if (!newValue.isEmpty()) {
            productManager.initDatas(getSearchProducts(newValue));
            productPageController.init();
        }
    }

    /**
     * Used as the scan-success callback: the grid then shows only the scanned product. A null scan
     * result leaves the grid as it is.
     */
    private void initProduct(ProductData productData) {
        if (!(productData != null)) return;
        List<ProductData> datas = new ArrayList<>();
        datas.add(productData);
        productManager.initDatas(datas);
        productPageController.init();
    }

    @FXML
    public void onClose() {
        cateApp.go2MainPane();
    }


    @FXML
    public void scanning() {
        CateDialogHelper.showDialog(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(this::initProduct);
    }

    public List<ProductData> getSelectedDatas() {
        return selectedDatas;
    }

    /**
     * Public reset: rebuilds categories, drops the whole selection and reloads the products for
     * the current categoryId.
     */
    public void setReset() {
        initCategory();
        selectedDatas.clear();
        initProduct();
    }

    @FXML
    public void onPrintProductLabel() {
        // Only the first selected product is shown in the label dialog, but on confirm labels are
        // printed for the entire selection.
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            CateDialogHelper.showDialog(PrintProductLabelController.class).showProductData(selectedDatas.get(0))
                    .setPrintProductLabelListener(new PrintProductLabelController.PrintProductLabelListener() {
                        @Override
                        public void onConfirm(String productionDate, String shelfLife, int count) {
                            // ArrayList.clone makes a shallow copy, so the clear on the next line
                            // does not empty the list handed to the printer. The refresh after the
                            // clear lets the product cells redraw against the now-empty selection.
                            cateApp.getCatePrinterManager().printProductLabel((ArrayList<ProductData>) selectedDatas.clone(), productionDate, shelfLife, count);
                            selectedDatas.clear();
                            productManager.refresh();
                        }
                    });
        }

    }

    @FXML
    public void buttonResetDishes() {
        // Reset, state, preferential and discount actions share one flow. With nothing selected, a
        // toast is shown. If the logged-in staff has "eat_update_product", the action runs at
        // once. Otherwise a denial toast is shown and a verification dialog asks for another
        // account, whose own permission list is checked again in onConfirm.
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
                // A copy of the selection is passed, so clearing selectedDatas right afterwards
                // does not affect the reset.
                cateApp.getRestaurantWorker().resetProduct((ArrayList<ProductData>) selectedDatas.clone());
                selectedDatas.clear();
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                                    cateApp.getRestaurantWorker().resetProduct((ArrayList<ProductData>) selectedDatas.clone());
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
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
                // The live selection list is passed, not a copy, and it is cleared only when the
                // dialog reports that an update happened.
                CateDialogHelper.showDialog(UpdateStateController.class).initData(selectedDatas)
                        .setUpdateStatusListener(() -> selectedDatas.clear());
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                                    CateDialogHelper.showDialog(UpdateStateController.class).initData(selectedDatas)
                                            .setUpdateStatusListener(() -> selectedDatas.clear());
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
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
                // This dialog receives the staff account, not the selection. The same holds for
                // the discount dialog below.
                CateDialogHelper.showDialog(DirectPreferentialController.class).setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData, StaffAuthorizationRecordsData recordsData) {
                                if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                                    // On the verified path the authorizing account is passed, not
                                    // the logged-in one.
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
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
                CateDialogHelper.showDialog(DiscountSettingController.class).setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
     * Sorts the serial category list in place. When abnormal products exist, the synthetic
     * category is inserted at index 0. When none exist, a remembered synthetic choice is dropped,
     * so initCategory falls back to the first real category. In both branches the flag is updated
     * for syncProduct.
     */
    private List<ProductCategoryData> getCategorys() {
        List<ProductCategoryData> categorys = cateSM.getCategoryDatas();
        Collections.sort(categorys);
        if(cateApp.getRestaurantWorker().isExistAbnormalProduct()){
            isAbnormalCategroy = true;
            categorys.add(0,abnormalCategoryData);
        }else {
            isAbnormalCategroy = false;
            if(curCategoryData != null && curCategoryData.getId() == abnormalCategroy)
                curCategoryData = null;
        }
        return categorys;
    }

    /**
     * Resolves child ids through the category map and skips ids with no entry, so stale children
     * disappear. The remaining children are sorted before they are shown.
     */
    private List<ProductCategoryData> getCategorys2() {
        if (curCategoryData != null && curCategoryData.getChildren() != null) {
            categoryDatas.clear();
            for (Long id : curCategoryData.getChildren()) {
                ProductCategoryData categoryData = cateSM.getProductCategoryDataMap().get(id);
                if (categoryData != null) {
                    categoryDatas.add(categoryData);
                }
            }
            Collections.sort(categoryDatas);
        }
        return categoryDatas;
    }

    /**
     * The synthetic category has no stored product list, so its products are found by scanning
     * every product for sold-out or off-shelf status. For any other id, a null lookup becomes an
     * empty list, so initDatas always receives a list.
     */
    private List<ProductData> getProducts() {
        if(categoryId == abnormalCategroy){
            List<ProductData> productDatas = new ArrayList<>();
            for (ProductData data : cateSM.getProductMap().values()) {
                if(data != null && (data.getStatus() == ProductData.STATUS_SELLOUT || data.getStatus() == ProductData.STATUS_UNSHELVE))
                    productDatas.add(data);
            }
            return productDatas;
        }
        ArrayList<ProductData> productDatas = cateSM.findProductList(categoryId);
        if(productDatas == null)
            productDatas = new ArrayList<>();
        return productDatas;
    }

    /**
     * Table search hits are mapped to their cached ProductData by id. Hits with no cache entry, or
     * with a null module list, are skipped. The contains check keeps a product from being added
     * twice when several hits share an id.
     */
    private List<ProductData> getSearchProducts(String newValue) {
        List<ProductData> productDatas = new ArrayList<>();
        List<ProductData> datas = cateApp.getCateTableManager().getProductTable().findDataBySearch(newValue);
        for (ProductData productData : datas) {
            ProductData product = cateSM.findProductData(productData.getId());
            if (product != null && !productDatas.contains(product) && product.getModuleList() != null)
                productDatas.add(product);
        }
        return productDatas;
    }

    /**
     * Public shortcut to jump to the synthetic category. It sets the remembered choice first so
     * that initCategory selects it at index 0. When no abnormal product exists, it does nothing.
     */
    public void abnormalCategroy(){
        if(cateApp.getRestaurantWorker().isExistAbnormalProduct()){
            curCategoryData = abnormalCategoryData;
            initCategory();
        }
    }

    @FXML
    public void onResetProduct() {
        // The button only acts while abnormal products exist. Otherwise a toast reports there is
        // nothing to restore. The permission flow matches the other actions, but it does not need
        // a selection.
        if(cateApp.getRestaurantWorker().isExistAbnormalProduct()){
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_update_product")) {
                oneKeySale();
            } else {
                CateDialogHelper.showToastDialog("您没有商品管理模块权限！", 1);
                CateDialogHelper.showDialog(PermissionVerificationController.class).initData("", "eat_update_product", null)
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
        }else {
            CateDialogHelper.showToastDialog("当前没有售罄或下架商品",1);
        }
    }

    /**
     * Asks for confirmation, then sends every sold-out or off-shelf product to the worker with
     * STATUS_ONSELL in one call. A cancelled dialog changes nothing.
     */
    private void oneKeySale() {
        CateDialogHelper.showDialog(CheckoutRepayWarningController.class).setMessage("",
                "所有商品包括售罄和下架商品",
                "一键恢复上架，会对【所有的商品】",
                "进行上架操作，是否确认？",true,true,true)
                .setCheckoutRepayWarningListener(isConfirm -> {
                    if (isConfirm) {
                        ArrayList<ProductData> productDatas = new ArrayList<>();
                        // Iterates over a copy of the map's values, so the loop reads a fixed
                        // snapshot of the products.
                        for (ProductData data : new ArrayList<>(cateSM.getProductMap().values())) {
                            if(data != null && (data.getStatus() == ProductData.STATUS_SELLOUT || data.getStatus() == ProductData.STATUS_UNSHELVE))
                                productDatas.add(data);
                        }
                        cateApp.getRestaurantWorker().manageProductStatus(productDatas,ProductData.STATUS_ONSELL);
                    }
                });
    }

    @FXML
    public void onShowStatus() {
        // Unlike the other selection actions, there is no permission check here. Only a non-empty
        // selection is required, and it is cleared when the dialog reports a change.
        if (selectedDatas.size() < 1) {
            CateDialogHelper.showToastDialog(MXUtilsResources.getDefaultResourceBundle().getString("dialog_select_produect"), 1);
        } else {
            CateDialogHelper.showDialog(UpdateShowStatusController.class).initData(selectedDatas)
                    .setUpdateShowStatusListener(() -> selectedDatas.clear());
        }
    }
}
