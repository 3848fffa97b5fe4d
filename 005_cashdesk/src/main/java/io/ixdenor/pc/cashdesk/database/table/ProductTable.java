/*
 * Maps the product table and keeps CateSerializableManager's product map and per-category product
 * lists in step with added and updated rows. The constructor's observable prepares order-detail
 * data on each added product and indexes it by id and by category. Updates are copied onto the
 * cached object, and the product map is then rebuilt. The finders search undeleted rows by exact
 * code, pinyin code or barcode, or by substring, using LOCATE.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.javafx.database.MixunDatabaseManager;
import com.drasatro.javafx.database.MixunTableData;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.SocketAction4Internet;
import io.ixdenor.pc.cashdesk.model.table.ProductData;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductTable extends CateBaseTable<ProductData> {

    public static final String TABLE_NAME = "product";

    public ProductTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, ProductData.reflection, SocketAction4Internet.ACTION_UPLOAD_PRODUCT, SocketAction4Android.ACTION_SYNC_PRODUCT_DATA);
        // Only add and update are overridden, so delete events go straight to the base observable.
        setTableObservable(new MXDataObservable<ProductData>() {
            @Override
            public synchronized void dataAdded(ProductData data) {
                if (CateSerializableManager.getInstance().isCreated()){
                    HashMap<Long, ProductData> dataMap = CateSerializableManager.getInstance().getProductMap();
                    // The property data is built before the product is put into the map, and the
                    // package is built only after both indexes hold it.
                    data.createOrderDetailPropertyData();
                    dataMap.put(data.getId(), data);

                    HashMap<Long, ArrayList<ProductData>> dataListMap = CateSerializableManager.getInstance().getProductListMap();
                    // A new category gets a fresh one-item list, and a known category has the
                    // product appended to its list.
                    if (dataListMap.containsKey(data.getCategoryId())) {
                        dataListMap.get(data.getCategoryId()).add(data);
                    } else {
                        ArrayList<ProductData> productDatas = new ArrayList<>();
                        productDatas.add(data);
                        dataListMap.put(data.getCategoryId(), productDatas);
                    }

                    data.createOrderDetailPackage();
                }
                super.dataAdded(data);
            }

            @Override
            public synchronized void dataUpdated(ProductData data) {
                ProductData productData = CateSerializableManager.getInstance().findProductData(data.getId());
                if (productData!= null){
                    MXClassParser.convertBean2Bean(data, productData);
                }
                // The map is rebuilt even when no cached product was found to copy into.
                CateSerializableManager.getInstance().createProductMap();
                super.dataUpdated(data);
            }
        });
    }

    /**
     * 通过商品码或拼音码查询商品数据，全匹配
     *
     * @param scanValue
     * @return
     */
    public ArrayList<ProductData> findDataByCodeOrPycode(String scanValue) {
        // One compound clause with three placeholders, so scanValue is bound twice, followed by
        // the isDelete flag.
        return findDataListByKeyAndOperator(new String[]{"(code = ? or pyCode = ?) and isDelete=?"}, new String[]{scanValue, scanValue, String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 通过商品码、拼音码或条码查询商品数据，全匹配
     *
     * @param scanValue
     * @return
     */
    public ArrayList<ProductData> findDataByScanOrder(String scanValue) {
        // Adds barCode to the exact match, so the same scanned value is bound three times.
        return findDataListByKeyAndOperator(new String[]{"(code = ? or pyCode = ? or barCode = ?) and isDelete=?"}, new String[]{scanValue, scanValue, scanValue, String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 根据code模糊查询商品
     *
     * @param code
     * @return
     */
    public ArrayList<ProductData> findDataByCodeAndBlurry(String code) {
        // LOCATE(?, col) > 0 is a substring test, so code 12 matches a product with code A12B.
        return findDataListByKeyAndOperator(new String[]{"(LOCATE(?, code) > 0 or LOCATE(?, pyCode) > 0) and isDelete=?"}, new String[]{code, code, String.valueOf(MixunTableData.FALSE)});
    }

    /**
     * 根据商品码、拼音码或名称模糊查询商品
     *
     * @param name
     * @return
     */
    public ArrayList<ProductData> findDataBySearch(String name) {
        // Extends the substring search to the name column, binding the term once for each of the
        // three columns.
        return findDataListByKeyAndOperator(new String[]{"(LOCATE(?, code) > 0 or LOCATE(?, pyCode) > 0 or LOCATE(?, name) > 0) and isDelete=?"}, new String[]{name, name, name, String.valueOf(MixunTableData.FALSE)});
    }

    public ProductData findDataByBarCode(String barCode) {
        // Undeleted product with exactly this barcode; how several matches are handled depends on
        // findDataByKey.
        return findDataByKey(new String[]{"barCode", "isDelete"}, new String[]{barCode, String.valueOf(MixunTableData.FALSE)});
    }

    @Override
    public void update(ProductData data) {
        // Only delegates to the base update.
        super.update(data);
    }

    public ProductData findDataByProductName(String name) {
        // Exact name match with no isDelete filter, so deleted products can match too.
        return findDataByKey("name", name);
    }
}
