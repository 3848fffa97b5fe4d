/*
 * Maps the product_category table and keeps the in-memory category tree in CateSerializableManager
 * in step with table changes. The observable installed in the constructor updates the id map, the
 * top-level list and each parent's children list on add and delete, and rebuilds the category data
 * on update, before passing each event on to the base observable. The two finders return undeleted
 * top-level rows.
 */
package io.ixdenor.pc.cashdesk.database.table;

import com.drasatro.frame.observer.MXDataObservable;
import com.drasatro.frame.reflection.MXClassParser;
import com.drasatro.javafx.database.MixunDatabaseManager;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.database.CateBaseTable;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;
import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductCategoryTable extends CateBaseTable<ProductCategoryData> {

    public static final String TABLE_NAME = "product_category";

    public ProductCategoryTable(MixunDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, ProductCategoryData.reflection, -1, SocketAction4Android.ACTION_SYNC_PRODUCT_CATEGORY);

        // Each override is synchronized and ends with the super call, so listeners of the base
        // observable see the event after the cache has been changed.
        setTableObservable(new MXDataObservable<ProductCategoryData>() {
            @Override
            public synchronized void dataAdded(ProductCategoryData tableData) {
                // Before the manager has been created, added rows do not touch the cache.
                if (CateSerializableManager.getInstance().isCreated()) {
                    HashMap<Long, ProductCategoryData> map = CateSerializableManager.getInstance().getProductCategoryDataMap();
                    map.put(tableData.getId(), tableData);
                    // parentId 0 marks a top-level category, which joins the standard list. Any
                    // other category is linked into its parent's children, but only if the parent
                    // is already in the map.
                    if (tableData.getParentId() == 0) {
                        CateSerializableManager.getInstance().getProductCategoryDataStandard().add(tableData);
                    }else {
                        if (map.containsKey(tableData.getParentId())){
                            map.get(tableData.getParentId()).addChildren(tableData.getId());
                        }
                    }
                }
                super.dataAdded(tableData);
            }

            @Override
            public synchronized void dataUpdated(ProductCategoryData tableData) {
                // Copies the new field values into the cached object so that existing references
                // see them, then rebuilds the category data whether or not a cached entry was
                // found.
                ProductCategoryData categoryData = CateSerializableManager.getInstance().findProductCategoryData(tableData.getId());
                if (categoryData != null) {
                    MXClassParser.convertBean2Bean(tableData, categoryData);
                }
               CateSerializableManager.getInstance().createCategoryDatas();
                super.dataUpdated(tableData);
            }

            @Override
            public synchronized void dataDeleted(ProductCategoryData tableData) {
                HashMap<Long, ProductCategoryData> map = CateSerializableManager.getInstance().getProductCategoryDataMap();
                // The cached entry is used for the parentId, so the unlinking follows the parent
                // the cache knows about.
                ProductCategoryData categoryData = map.get(tableData.getId());
                if (categoryData != null) {
                    if (categoryData.getParentId() == 0) {
                        CateSerializableManager.getInstance().getProductCategoryDataStandard().remove(categoryData);
                    }else {
                        if (map.containsKey(categoryData.getParentId())){
                            // The id is boxed so that remove(Object) deletes the value instead of
                            // the element at that index.
                            map.get(categoryData.getParentId()).getChildren().remove(Long.valueOf(categoryData.getId()));
                        }
                    }
                    map.remove(Long.valueOf(categoryData.getId()));
                }
                super.dataDeleted(tableData);
            }
        });
    }

    /**
     * 查找所有父类分类
     *
     * @return
     */
    public ArrayList<ProductCategoryData> getParentCategory() {
        // Undeleted categories with parentId 0.
        return findDataListByKey(new String[]{"parentId", "isDelete"}, new String[]{"0", "0"});
    }

    /**
     * 查找所有未删除且parentId为0的分类
     *
     * @return
     */
    public ArrayList<ProductCategoryData> getSubCategory() {
        // Uses the same filter as getParentCategory: parentId 0 and not deleted.
        return findDataListByKey(new String[]{"parentId", "isDelete"}, new String[]{"0", "0"});
    }

}
