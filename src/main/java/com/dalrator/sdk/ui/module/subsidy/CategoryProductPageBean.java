package com.dalrator.sdk.ui.module.subsidy;

/**
 * One page of the products of a category search: the answer in the form {"options": {"products": [...]}},
 * the number of products found in all and the number per page.
 */
public class CategoryProductPageBean {

	private String json;
	private int totalProducts;
	private int pageSize;

	/**
	 * Callers round the page count up, so 45 products at 20 per page give 3 pages.
	 */
	public CategoryProductPageBean(String json, int totalProducts, int pageSize) {
		this.json = json;
		this.totalProducts = totalProducts;
		this.pageSize = pageSize;
	}

	public String getJson() {
		return json;
	}

	public int getTotalProducts() {
		return totalProducts;
	}

	public int getPageSize() {
		return pageSize;
	}
}
