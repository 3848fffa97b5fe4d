/*
 * Makes a tree root whose value is a new ProductCategoryData with a fixed display name and the id
 * 0L.
 */
package io.ixdenor.pc.cashdesk.view;

import io.ixdenor.pc.cashdesk.model.table.ProductCategoryData;

import javafx.scene.control.TreeItem;

public class TreeItemRootCategory extends TreeItem<ProductCategoryData> {

	public TreeItemRootCategory() {
		ProductCategoryData productCategoryData = new ProductCategoryData();
		productCategoryData.setName("菜品分类");
		productCategoryData.setId(0L);
		this.setValue(productCategoryData);
	}
}
