/*
 * Holds one catalogue product and builds it from server JSON. Parsing starts at
 * getMerchantsProductsFromStr, which splits a tagged string into object chunks, or at
 * getMerchantsProductsFromJsonArray, which walks a JSON array. Both pass each object to
 * getMerchantsProduct and keep only the non-null results. getMerchantsProduct copies each key that
 * is present onto a new instance and hands nested images, pricing, inventory, tags, order and
 * group pricing to those types' own parsers. It recurses through getMerchantsProductsFromJsonArray
 * for the related, cross-sell and up-sell sets, and keys left out keep Java field defaults unless
 * given a fallback.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.suyun.order.ProductOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so writing an instance also writes its nested pricing, inventory, image, tag,
 * order and group-pricing objects and the contents of its lists; each of those must be
 * serializable too.
 */
public class MerchantsProduct implements Serializable{

	private static final long serialVersionUID = -4903107312403938616L;

	// 0 包邮
	public static final int post_yes = 0;
	// 1不包邮
	public static final int post_no = 1;

	int id;

	String name;

	String sku;

	int priority;

	String description;

	String shortDescription;

	double weight;

	String weightUnit;

	String newFrom;

	String newTo;

	String disabled;

	/**
	 * Raw list of MerchantsImage objects parsed from the "images" key; getFirstImg casts its first
	 * element.
	 */
	List productImgs;

	/**
	 * Single image from the separate "image" key, independent of productImgs.
	 */
	MerchantsImage productImg;

	/**
	 * Each of the three sets holds MerchantsProduct objects parsed recursively from a JSON array;
	 * if an array fails partway, the products read before the failure are kept.
	 */
	List relatedProductSet;

	List crossSellsProductSet;

	List upSellsProductSet;

	MerchantsPricing pricing;

	MerchantsInventory inventory;

	String brand;

	MechantsLinkedTags linkedTags;

	String tag;

	ProductOrder productOrder;
	
	double shippingPrice;
	
	MerchantsGroupPricing groupPricing;
	
	/**
	 * Set to 0 by getMerchantsProduct when the key is missing.
	 */
	int eDelivery;
	
	String htmlPageUID;

	/**
	 * Looks only at productImgs, not productImg. A null list and an empty list both give null;
	 * otherwise element 0 is cast to MerchantsImage, so a list holding another type throws
	 * ClassCastException.
	 */
	public MerchantsImage getFirstImg() {
		List productImgs = getProductImgs();
		if (productImgs == null || productImgs.size() <= 0) {
			return null;
		}
		return (MerchantsImage) productImgs.get(0);

	}

	/**
	 * Null or empty input gives an empty list, never null. MerStringOperator yields one chunk per
	 * call until hasNext is false, and each chunk is parsed as a JSONObject. A chunk that is not
	 * valid JSON is logged and skipped, and the loop goes on to the next one.
	 */
	public static List getMerchantsProductsFromStr(String productsStr) {
		List res = new ArrayList();
		if (productsStr == null || (productsStr != null && productsStr.equals(""))) {
			return res;
		}
		MerStringOperator stringOperator = new MerStringOperator(productsStr);
		while (stringOperator.hasNext()) {
			try {
				String productStr = stringOperator.getStringBetweenTag();
				JSONObject productJsonObject = new JSONObject(productStr);
				MerchantsProduct product = getMerchantsProduct(productJsonObject);
				// getMerchantsProduct returns null when a present field has the wrong type, so
				// such products are dropped here.
				if (product != null)
					res.add(product);
			} catch (JSONException e) {
				e.printStackTrace();
				AyLog.d("Merchants", "categories e => " + e.getMessage());
			}
		}

		AyLog.d("Merchants", "products size => " + res.size());

		return res;
	}

	/**
	 * Unlike the string variant, the whole array shares one try block. A malformed array yields an
	 * empty list. Any element that throws, such as a non-object entry failing the cast, stops the
	 * loop, and products already added stay in the list.
	 */
	public static List getMerchantsProductsFromJsonArray(String productsStr) {
		List res = new ArrayList();
		if (productsStr == null || (productsStr != null && productsStr.equals(""))) {
			return res;
		}
		try {
			JSONArray productsJSONArray = new JSONArray(productsStr);
			int productSize = productsJSONArray.length();
			for (int i = 0; i < productSize; i++) {
				MerchantsProduct product = getMerchantsProduct((JSONObject) productsJSONArray.opt(i));
				if (product != null)
					res.add(product);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		AyLog.d("Merchants", "products size => " + res.size());

		return res;
	}

	/**
	 * Every key is optional and checked with has before it is read. If a present key holds a value
	 * of the wrong type, the getter throws JSONException and the whole product is discarded, so
	 * the method returns null instead of a half-filled object. A null argument is not handled here
	 * and throws NullPointerException.
	 */
	public static MerchantsProduct getMerchantsProduct(JSONObject productJsonObject) {
		MerchantsProduct product = new MerchantsProduct();
		try {
			// The delivery flag is the only numeric field given an explicit default; the other
			// numeric fields rely on field defaults.
			if(productJsonObject.has("eDelivery"))
				product.seteDelivery(productJsonObject.getInt("eDelivery"));
			else
				product.seteDelivery(0);
			if(productJsonObject.has("htmlPageUID"))
				product.setHtmlPageUID(productJsonObject.getString("htmlPageUID"));
			// Only the id and name of the nested category object are kept; a missing inner key
			// leaves 0 or null.
			if(productJsonObject.has("cloudCategory")){
				JSONObject cloudCategoryJson = productJsonObject.getJSONObject("cloudCategory");
				if(cloudCategoryJson.has("id"))
					product.setCloudCategoryId(cloudCategoryJson.getLong("id"));
				if(cloudCategoryJson.has("name"))
					product.setCloudCategoryName(cloudCategoryJson.getString("name"));
			}
			// Only the first entry of the booth array is stored; an empty array leaves
			// cloudBoothId at 0.
			if(productJsonObject.has("cloudBooth")){
				JSONArray cloudBooth = productJsonObject.getJSONArray("cloudBooth");
				if(cloudBooth.length()>0)
				product.setCloudBoothId(cloudBooth.getLong(0));
			}
			if (productJsonObject.has("id"))
				product.setId(productJsonObject.getInt("id"));
			if (productJsonObject.has("name"))
				product.setName(productJsonObject.getString("name"));
			if (productJsonObject.has("sku"))
				product.setSku(productJsonObject.getString("sku"));
			if (productJsonObject.has("priority"))
				product.setPriority(productJsonObject.getInt("priority"));
			if (productJsonObject.has("description"))
				product.setDescription(productJsonObject.getString("description"));
			if (productJsonObject.has("shortDescription"))
				product.setShortDescription(productJsonObject.getString("shortDescription"));
			if (productJsonObject.has("weight"))
				product.setWeight(productJsonObject.getDouble("weight"));
			if (productJsonObject.has("shippingPrice"))
				product.setShippingPrice(productJsonObject.getDouble("shippingPrice"));
			if (productJsonObject.has("weightUnit"))
				product.setWeightUnit(productJsonObject.getString("weightUnit"));
			if (productJsonObject.has("newFrom"))
				product.setNewFrom(productJsonObject.getString("newFrom"));
			if (productJsonObject.has("newTo"))
				product.setNewTo(productJsonObject.getString("newTo"));
			if (productJsonObject.has("disabled"))
				product.setDisabled(productJsonObject.getString("disabled"));
			// Nested values are read back as strings and handed to each type's own parser, which
			// parses them again.
			if (productJsonObject.has("images"))
				product.setProductImgs(MerchantsImage.getMerchantsImages(productJsonObject.getString("images")));
			// Related, cross-sell and up-sell entries are full products parsed by this same
			// method. Failures inside them do not null this product, because
			// getMerchantsProductsFromJsonArray catches its own errors.
			if (productJsonObject.has("relatedProductSet"))
				product.setRelatedProductSet(getMerchantsProductsFromJsonArray(productJsonObject.getString("relatedProductSet")));
			if (productJsonObject.has("crossSellsProductSet"))
				product.setCrossSellsProductSet(getMerchantsProductsFromJsonArray(productJsonObject.getString("crossSellsProductSet")));
			if (productJsonObject.has("upSellsProductSet"))
				product.setUpSellsProductSet(getMerchantsProductsFromJsonArray(productJsonObject.getString("upSellsProductSet")));
			if (productJsonObject.has("linkedTags"))
				product.setLinkedTags(MechantsLinkedTags.getMechantsLinkedTags(productJsonObject.getString("linkedTags")));
			if (productJsonObject.has("pricing"))
				product.setPricing(MerchantsPricing.getMerchantsPricing(productJsonObject.getString("pricing")));
			if (productJsonObject.has("inventory"))
				product.setInventory(MerchantsInventory.getMerchantsInventory(productJsonObject.getString("inventory")));
			if (productJsonObject.has("image"))
				product.setProductImg(MerchantsImage.getMerchantsImage(productJsonObject.getString("image")));
			if (productJsonObject.has("tag"))
				product.setTag(productJsonObject.getString("tag"));
			// After a successful parse, brand is never null or empty. For example, "brand":"",
			// "brand":"null" and a missing key all give "其它", while "brand":"X" is kept as it is.
			if (productJsonObject.has("brand")) {
				String brand = productJsonObject.getString("brand");
				if (brand.equals("") || brand.equals("null"))
					product.setBrand("其它");
				else
					product.setBrand(brand);
			} else
				product.setBrand("其它");
			if (productJsonObject.has("order"))
				product.setProductOrder(ProductOrder.getProductOrder(productJsonObject
						.getString("order")));
			if (productJsonObject.has("groupPricing"))
				product.setGroupPricing(MerchantsGroupPricing.getMerchantsGroupPricing(productJsonObject
						.getString("groupPricing")));
		} catch (JSONException e) {
			// Discarding the partly filled instance makes each object all-or-nothing for callers.
			product = null;
			e.printStackTrace();
		}
		return product;
	}

	/**
	 * Declared after the parsing code but filled by it from the cloudCategory and cloudBooth keys;
	 * absent keys leave 0 and null.
	 */
	long cloudCategoryId;
	
	String cloudCategoryName;
	
	long cloudBoothId;
	
	public long getCloudCategoryId() {
		return cloudCategoryId;
	}

	public void setCloudCategoryId(long cloudCategoryId) {
		this.cloudCategoryId = cloudCategoryId;
	}
	
	public String getCloudCategoryName() {
		return cloudCategoryName;
	}

	public void setCloudCategoryName(String cloudCategoryName) {
		this.cloudCategoryName = cloudCategoryName;
	}
	
	public long getCloudBoothId() {
		return cloudBoothId;
	}

	public void setCloudBoothId(long cloudBoothId) {
		this.cloudBoothId = cloudBoothId;
	}

	public int geteDelivery() {
		return eDelivery;
	}

	public void seteDelivery(int eDelivery) {
		this.eDelivery = eDelivery;
	}

	public MerchantsGroupPricing getGroupPricing() {
		return groupPricing;
	}

	public void setGroupPricing(MerchantsGroupPricing groupPricing) {
		this.groupPricing = groupPricing;
	}

	public MerchantsImage getProductImg() {
		return productImg;
	}

	public void setProductImg(MerchantsImage productImg) {
		this.productImg = productImg;
	}

	public MerchantsInventory getInventory() {
		return inventory;
	}

	public void setInventory(MerchantsInventory inventory) {
		this.inventory = inventory;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * Divides the stored weight by 1000 and appends the ton suffix, ignoring weightUnit; for
	 * example, 2500 gives "2.5吨". A weight of exactly zero, including an unset weight, returns the
	 * not-filled text "未填" instead.
	 */
	public String getWeightShowForWLSJ() {
		double weightShow = getWeight()/1000d;
		if(weightShow-0d!=0)
			return weightShow+"吨";
		return "未填";
	}
	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getShippingPrice() {
		return shippingPrice;
	}

	public void setShippingPrice(double shippingPrice) {
		this.shippingPrice = shippingPrice;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public String getNewFrom() {
		return newFrom;
	}

	public void setNewFrom(String newFrom) {
		this.newFrom = newFrom;
	}

	public String getNewTo() {
		return newTo;
	}

	public void setNewTo(String newTo) {
		this.newTo = newTo;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public List getProductImgs() {
		return productImgs;
	}

	public void setProductImgs(List productImgs) {
		this.productImgs = productImgs;
	}

	public List getRelatedProductSet() {
		return relatedProductSet;
	}

	public void setRelatedProductSet(List relatedProductSet) {
		this.relatedProductSet = relatedProductSet;
	}

	public List getCrossSellsProductSet() {
		return crossSellsProductSet;
	}

	public void setCrossSellsProductSet(List crossSellsProductSet) {
		this.crossSellsProductSet = crossSellsProductSet;
	}

	public List getUpSellsProductSet() {
		return upSellsProductSet;
	}

	public void setUpSellsProductSet(List upSellsProductSet) {
		this.upSellsProductSet = upSellsProductSet;
	}

	public MerchantsPricing getPricing() {
		return pricing;
	}

	public void setPricing(MerchantsPricing pricing) {
		this.pricing = pricing;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public MechantsLinkedTags getLinkedTags() {
		return linkedTags;
	}

	public void setLinkedTags(MechantsLinkedTags linkedTags) {
		this.linkedTags = linkedTags;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public ProductOrder getProductOrder() {
		return productOrder;
	}

	public void setProductOrder(ProductOrder productOrder) {
		this.productOrder = productOrder;
	}

	public String getHtmlPageUID() {
		return htmlPageUID;
	}

	public void setHtmlPageUID(String htmlPageUID) {
		this.htmlPageUID = htmlPageUID;
	}
}
