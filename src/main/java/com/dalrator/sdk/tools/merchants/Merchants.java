/*
 * Builds Merchants records from JSON text, either a JSON array or a string that MerStringOperator
 * splits into delimited object segments. Each object goes to getMerchants(JSONObject), which
 * copies the keys that are present and hands nested images, categories, addresses, hot category
 * and tagged products to those classes' parsers. The records answer queries over their categories,
 * first address and first image. A static insertion sort orders a list of records by the
 * MerchantsTool.getIntDistanceToSaleAddress value of each record's closest address. Parse errors
 * are logged or swallowed, which leaves partial results.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Merchants {
	String htmlPageUID;// 介绍商家信息的网址
	String metaKeywords;
	String id;
	/**
	 * Stays 0 when the JSON has no priority key.
	 */
	int priority;
	String name;
	String kind;
	String disabled;
	String description;
	String shortDesc;
	String lable;

	List images;
	List categories;
	List addressesList;
	List taggedProducts;
	MerchantsCategory hotCategory;// 热销的一类产品
	/**
	 * Compared exactly, case included, against each category's tag by hasCloudCategory.
	 */
	private static final String cloudTag = "CLOUD";

	/**
	 * True as soon as one category's tag equals cloudTag. False when categories is null or empty
	 * or no tag matches, and null tags are skipped.
	 */
	public boolean hasCloudCategory() {
		List<MerchantsCategory> categories = getCategories();
		boolean isHasTag = false;
		if (categories == null) {
			return isHasTag;
		}
		for (MerchantsCategory mc : categories) {
			String tag = mc.getTag();
			if (tag != null && tag.equals(cloudTag)) {
				isHasTag = true;
				break;
			}
		}
		return isHasTag;
	}

	/**
	 * Concatenates every category's cloud products in category order. Returns null, not an empty
	 * list, when there are no categories, so callers must check for both.
	 */
	public List getAllCloudProducts() {
		List allCLoudProductsList = new ArrayList();
		List<MerchantsCategory> categories = getCategories();
		int categoriesSize = categories == null ? 0 : categories.size();
		if (categoriesSize == 0) {
			return null;
		}
		for (int i = 0; i < categoriesSize; i++) {
			List<MerchantsProduct> cloudProducts = categories.get(i)
					.getCloudProducts();
			int productsSize = cloudProducts.size();
			for (int j = 0; j < productsSize; j++) {
				allCLoudProductsList.add(cloudProducts.get(j));
			}
		}
		return allCLoudProductsList;
	}

	/**
	 * Returns null when the address list is null or empty.
	 */
	public MerchantsAddress getFirstAddress() {
		List addressesList = getAddressesList();
		if (addressesList != null && addressesList.size() > 0) {
			return (MerchantsAddress) addressesList.get(0);
		}
		return null;
	}

	/**
	 * Returns null when the image list is null or empty.
	 */
	public MerchantsImage getFirstImg() {
		List images = getImages();
		if (images != null && images.size() > 0) {
			return (MerchantsImage) images.get(0);
		}
		return null;
	}

	/**
	 * Sorts the given list in place and returns that same list with the smallest value first. With
	 * asc false, insertSort swaps when the later merchant's value is lower, so values 7 then 3
	 * become 3 then 7.
	 */
	public static List getMerchantsByOrder(List list) {
		insertSort(list, false);
		return list;
	}

	/**
	 * Picks the address with the lowest MerchantsTool.getIntDistanceToSaleAddress value. On a tie
	 * the earlier address stays, and an empty list yields null. The merchant's addressesList must
	 * not be null, which is how getMerchants leaves it when the JSON has no addresses key.
	 */
	private static MerchantsAddress getClosestAddress(Merchants merchants) {
		List addressesList = merchants.addressesList;
		int size = addressesList.size();
		if (size == 1) {
			return (MerchantsAddress) addressesList.get(0);
		} else {
			MerchantsAddress closeAddress = null;
			for (int i = 0; i < size; i++) {
				MerchantsAddress element = (MerchantsAddress) addressesList
						.get(i);
				if (closeAddress == null
						|| (MerchantsTool
								.getIntDistanceToSaleAddress(closeAddress) > MerchantsTool
								.getIntDistanceToSaleAddress(element))) {
					closeAddress = element;
				}
			}
			return closeAddress;
		}
	}

	/**
	 * Insertion sort: the element at i moves left while shouldSwap holds and stops at the first
	 * pair already in order, since everything left of it is already sorted.
	 */
	private static void insertSort(List a, boolean asc) {
		int size = a.size();
		for (int i = 1; i < size; i++) {
			for (int j = i; j > 0; j--) {
				Merchants merchants1 = (Merchants) a.get(j);
				Merchants merchants2 = (Merchants) a.get(j - 1);
				MerchantsAddress address1 = getClosestAddress(merchants1);
				MerchantsAddress address2 = getClosestAddress(merchants2);
				boolean shouldSwap = (a.get(j) != null) && (a.get(j - 1) != null);
				// asc true swaps when the later value is greater, which puts the largest first.
				// asc false puts the smallest first.
				if (asc) {
					shouldSwap = shouldSwap
							&& (MerchantsTool
									.getIntDistanceToSaleAddress(address1) > MerchantsTool
									.getIntDistanceToSaleAddress(address2));
				} else {
					shouldSwap = shouldSwap
							&& (MerchantsTool
									.getIntDistanceToSaleAddress(address1) < MerchantsTool
									.getIntDistanceToSaleAddress(address2));
				}
				if (shouldSwap) {
					Merchants temp = (Merchants) a.get(j);
					a.set(j, a.get(j - 1));
					a.set(j - 1, temp);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Returns an empty list for null or empty input. It also returns an empty list when the text
	 * is not a JSON array, because the constructor throws before anything is added.
	 */
	public static List getMerchantsFromJsonArray(String jsonByType) {
		List arrai = new ArrayList();
		if (jsonByType == null || (jsonByType != null && "".equals(jsonByType))) {
			return arrai;
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonByType);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				arrai.add(getMerchants((JSONObject) jsonArray.opt(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AyLog.d("Merchants", "Merchants  => " + e.getMessage());
		}
		return arrai;
	}

	/**
	 * Parses each MerStringOperator segment as one JSON object. A segment that fails to parse is
	 * logged and skipped, and the remaining segments are still read.
	 */
	public static List getMerchants(String jsonByType) {
		List arrai = new ArrayList();
		if (jsonByType == null || (jsonByType != null && "".equals(jsonByType))) {
			return arrai;
		}
		MerStringOperator mstrOperator = new MerStringOperator(jsonByType);
		while (mstrOperator.hasNext()) {
			try {
				String oneMerchant = mstrOperator.getStringBetweenTag();
				arrai.add(getMerchants(new JSONObject(oneMerchant)));
			} catch (JSONException e) {
				e.printStackTrace();
				AyLog.d("Merchants", "Merchants  => " + e.getMessage());
			}
		}
		return arrai;
	}

	/**
	 * Copies only the keys that are present, in the order below. getString passes nested arrays
	 * and objects to the other parsers as JSON text.
	 */
	public static Merchants getMerchants(JSONObject jsonObject) {

		Merchants merchants = new Merchants();
		try {
			if (jsonObject.has("htmlPageUID")) {
				merchants.setHtmlPageUID(jsonObject.getString("htmlPageUID"));
			}
			if (jsonObject.has("id")) {
				merchants.setId(jsonObject.getString("id"));
			}
			if (jsonObject.has("priority")) {
				merchants.setPriority(jsonObject.getInt("priority"));
			}
			if (jsonObject.has("name")) {
				merchants.setName(jsonObject.getString("name"));
			}
			if (jsonObject.has("kind")) {
				merchants.setKind(jsonObject.getString("kind"));
			}
			if (jsonObject.has("disabled")) {
				merchants.setDisabled(jsonObject.getString("disabled"));
			}
			if (jsonObject.has("description")) {
				merchants.setDescription(jsonObject.getString("description"));
			}
			if (jsonObject.has("shortDescription")) {
				merchants
						.setShortDesc(jsonObject.getString("shortDescription"));
			}
			if (jsonObject.has("images")) {
				merchants.setImages(MerchantsImage
						.getMerchantsImages(jsonObject.getString("images")));
			}
			if (jsonObject.has("categories")) {
				merchants.setCategories(MerchantsCategory
						.getMerchantsCategoriesFromJsonArray(jsonObject
								.getString("categories")));
			}
			if (jsonObject.has("addresses")) {
				merchants.setAddressesList(MerchantsAddress
						.getMerchantsAddress(jsonObject.getString("addresses")));
			}
			if (jsonObject.has("hotCategory")) {
				// The hot category's text is parsed back into a JSONObject before
				// MerchantsCategory builds it.
				merchants.setHotCategory(MerchantsCategory
						.getMerchantsCategory(new JSONObject(jsonObject
								.getString("hotCategory"))));
			}
			if (jsonObject.has("taggedProducts")) {
				merchants
						.setTaggedProducts(MerchantsProduct
								.getMerchantsProductsFromJsonArray(jsonObject
										.getString("taggedProducts")));
			}
			if (jsonObject.has("label")) {
				String lable = jsonObject.getString("label");
				// The text "null" becomes an empty label, while an absent key leaves lable null.
				merchants.setLable((lable == null || "null".equals(lable)) ? ""
						: lable);
			}
			if (jsonObject.has("metaKeywords")) {
				merchants
						.setMetaKeywords(jsonObject.getString("metaKeywords"));
			}
		} catch (Exception e) {
		}
		// Reached even after any exception above, such as getInt on a non-numeric priority. Keys
		// after the failing one stay unset, and the partly filled record is still returned.
		return merchants;
	}

	public String getMetaKeywords() {
		return metaKeywords;
	}

	public void setMetaKeywords(String metaKeywords) {
		this.metaKeywords = metaKeywords;
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public MerchantsCategory getHotCategory() {
		return hotCategory;
	}

	public void setHotCategory(MerchantsCategory hotCategory) {
		this.hotCategory = hotCategory;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List getImages() {
		return images;
	}

	public void setImages(List images) {
		this.images = images;
	}

	public List getCategories() {
		return categories;
	}

	public void setCategories(List categories) {
		this.categories = categories;
	}

	public List getAddressesList() {
		return addressesList;
	}

	public void setAddressesList(List addressesList) {
		this.addressesList = addressesList;
	}

	public List getTaggedProducts() {
		return taggedProducts;
	}

	public void setTaggedProducts(List taggedProducts) {
		this.taggedProducts = taggedProducts;
	}

	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public void setHtmlPageUID(String htmlPageUID) {
		this.htmlPageUID = htmlPageUID;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}
}
