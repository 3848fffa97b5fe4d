/*
 * Root tree item whose value is a new ProductCategoryData carrying a fixed category name and id 0;
 * no children are added here.
 */
package io.ixdenor.pc.extend.cashdesk.view;

import io.ixdenor.pc.extend.cashdesk.model.table.ProductCategoryData;

import javafx.scene.control.TreeItem;

public class TreeItemRootCategory extends TreeItem<ProductCategoryData>{

	
	public TreeItemRootCategory() {
		super();
		
		ProductCategoryData productCategoryData = new ProductCategoryData();
		productCategoryData.setName("菜品分类");
		productCategoryData.setId(0l);
		
		this.setValue(productCategoryData);
		
	}
}
