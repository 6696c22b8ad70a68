/*
 * Holds one purchasable item and converts lists of items to and from JSON. The item carries a
 * name, an image id, price strings, quantity, stock, option attributes and assorted ids.
 * getGoodsListJsonArray and getGoodsList form a matching pair over the key set in the key_
 * constants. getGoodsListFromJson reads a different, smaller shape, and getGoodsJson writes a
 * third per-item shape with keys such as attr and itemId. setGoodsNum keeps subTotal in step with
 * quantity and unit price, so the order in which price and quantity are set decides what subTotal
 * holds.
 */
package com.dalrator.sdk.pay;

import com.dalrator.sdk.tools.AyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goods {

    /**
     * Values for goodsType; isBoxGoods tests for 1, and a new instance starts at 1.
     */
    public static final int GOODSType_box = 1;
    public static final int GOODSType_goodmanager = 2;

    /**
     * JSON key names shared by getGoodsList and getGoodsListJsonArray; some differ from the field
     * names, e.g. goodsQuantity is stored under goodsNum and shippingFee under goodsPostage.
     */
    private static final String key_goodsName = "goodsName";
    private static final String key_goodsImageId = "goodsImageId";
    private static final String key_goodsInventory = "goodsInventory";
    private static final String key_attrJsonStr = "attrJsonStr";
    private static final String key_goodsQuantity = "goodsNum";
    private static final String key_goodsPrice = "goodsPrice";
    private static final String key_originalPrice = "originalPrice";
    private static final String key_modifyTime = "modifyTime";
    private static final String key_goodsSerialnumber = "goodsSerialnumber";
    private static final String key_hasImage = "hasImage";
    private static final String key_isCheck = "isCheck";
    private static final String key_parentId = "parentId";
    private static final String key_sku = "sku";
    private static final String key_shippingFee = "goodsPostage";
    private static final String key_startTime = "startTime";
    private static final String key_endTime = "endTime";
    private static final String key_goodsType = "goodsType";
    private static final String key_type = "type";
    private static final String key_pid = "pid";
    private static final String key_valueSetId = "valueSetId";
    private static final String key_groupPricingId = "groupPricingId";
    private static final String key_subTotal = "subTotal";
    private static final String key_rate = "rate";
    public static final int Default_valueSetId = -1;
    private static final String key_serviceId = "serviceId";
    private static final String key_serviceTag = "serviceTag";
    private static final String key_baseMoney = "baseMoney";
    private static final String key_baseCount = "baseCount";
    private static final String key_moreMoney = "moreMoney";
    private static final String key_relatedBoothId = "relatedBoothId";
    private static final String key_relatedCategoryId = "relatedCategoryId";
    private static final String key_eDelivery = "eDelivery";
    /**
     * Public and read or written directly by both list serializers rather than through accessors;
     * false on a new instance.
     */
    public boolean isCheck = false;
    // 商品名称
    private String goodsName;
    // 商品图片id
    private String goodsImageId;
    // 每个属性值编码
    private JSONObject attrJsonStr;
    // 商品库存
    private int goodsInventory;
    // 商品数量
    private int goodsQuantity;
    // 商品原価
    private String goodsPrice;
    // 商品原価（原始）
    private String originalPrice;
    private String modifyTime;
    // 商品编号
    private String goodsSerialnumber;
    // 是否传递图片过来
    private String hasImage;

    private String sku;

    /**
     * Boxed so absence can be represented: getGoodsList stores null when the parentId key is
     * missing, and getGoodsListJsonArray then leaves the key out again.
     */
    private Long parentId;

    private String shippingFee;

    private String startTime;
    private String endTime;

    // 货币单位
    private String currency;
    // 汇率
    private String rate;
    /**
     * Starts as the box type (1); getGoodsList overwrites it with the stored goodsType.
     */
    public int goodsType = GOODSType_box;
    public String type="0";
 /**
  * Stays 0 unless the eDelivery key is present when reading with getGoodsList.
  */
 private int eDelivery=0;//电子券商品
    private int pid;

    private int valueSetId;

    private int groupPricingId;

    /**
     * Quantity times unit price as computed by setGoodsNum, unless getGoodsList replaces it with
     * the stored value; 0 until either happens.
     */
    private double subTotal;
    private int serviceId;
    private String serviceTag;

    private int relatedBoothId;
    private int relatedCategoryId;

    /**
     * These three are only stored, copied by clone and carried through the list JSON; nothing in
     * this class computes with them.
     */
    private double baseMoney;
    private int baseCount;
    private double moreMoney;
    
    /**
     * Builds a new Goods by copying every instance field directly, including subTotal, so nothing
     * is recomputed; attrJsonStr ends up as the same JSONObject in both copies, so changing its
     * contents through one copy shows in the other.
     */
    @Override
    public Goods clone(){
    	Goods goods = new Goods();
    	goods.goodsName=this.goodsName;
    	goods.goodsImageId=this.goodsImageId;
    	goods.goodsInventory=this.goodsInventory;
    	goods.attrJsonStr=this.attrJsonStr;
    	goods.goodsQuantity=this.goodsQuantity;
    	goods.goodsPrice=this.goodsPrice;
    	goods.originalPrice=this.originalPrice;
    	goods.modifyTime=this.modifyTime;
    	goods.goodsSerialnumber=this.goodsSerialnumber;
    	goods.hasImage=this.hasImage;
    	goods.isCheck=this.isCheck;
    	goods.sku=this.sku;
    	goods.parentId=this.parentId;
    	goods.shippingFee=this.shippingFee;
    	goods.startTime=this.startTime;
    	goods.endTime=this.endTime;
    	goods.rate=this.rate;
    	goods.currency=this.currency;
    	goods.baseMoney=this.baseMoney;
    	goods.baseCount=this.baseCount;
    	goods.moreMoney=this.moreMoney;
    	goods.eDelivery=this.eDelivery;
    	goods.goodsType=this.goodsType;
    	goods.type=this.type;
    	goods.pid=this.pid;
    	goods.valueSetId=this.valueSetId;
    	goods.groupPricingId=this.groupPricingId;
    	goods.subTotal=this.subTotal;
    	goods.serviceId=this.serviceId;
    	goods.serviceTag=this.serviceTag;
    	goods.relatedBoothId=this.relatedBoothId;
    	goods.relatedCategoryId=this.relatedCategoryId;
    	return goods;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getValueSetId() {
        return valueSetId;
    }

    public void setValueSetId(int valueSetId) {
        this.valueSetId = valueSetId;
    }

    public int getGroupPricingId() {
        return groupPricingId;
    }

    public void setGroupPricingId(int groupPricingId) {
        this.groupPricingId = groupPricingId;
    }

    public double getSubTotal() {
        return subTotal;
    }

    /**
     * Private, so outside code can change subTotal only through setGoodsNum; getGoodsList uses it
     * to restore the saved value.
     */
    private void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getGoodsShippingFee() {
        return shippingFee;
    }

    public void setGoodsShippingFee(String shippingFee) {
        this.shippingFee = shippingFee;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Parses the text written by getGoodsListJsonArrayStr. Keys read with get* are required: a
     * missing or mistyped one throws JSONException, which ends the whole loop, and the items
     * parsed so far (possibly none) are returned. Keys guarded by has or read with optString may
     * be absent and leave the field at its default or null.
     */
    public static List getGoodsList(String goodList) {
        AyLog.d("本地读商品", goodList);
        List<Goods> goods = new ArrayList<Goods>();
        try {
            JSONArray goodsListJSONArray = new JSONArray(goodList);
            int numberOfGoods = goodsListJSONArray.length();
            for (int i = 0; i < numberOfGoods; i++) {
                JSONObject goodJson = (JSONObject) goodsListJSONArray.opt(i);
                Goods g = new Goods();
                g.setRate(goodJson.optString(key_rate, null));
                g.setGoodsName(goodJson.getString(key_goodsName));
                g.setGoodsImageId(goodJson.getString(key_goodsImageId));
                g.setGoodsInventory(goodJson.getInt(key_goodsInventory));
                if (goodJson.has(key_attrJsonStr))
                    g.setAttrJsonStr(goodJson.getJSONObject(key_attrJsonStr));
                // Price is set before quantity so that setGoodsNum can compute subTotal; e.g.
                // goodsPrice "2.5" and goodsNum 4 give 10.0, which the later setSubTotal call then
                // replaces.
                g.setGoodsPrice(goodJson.getString(key_goodsPrice));
                g.setGoodsNum(goodJson.getInt(key_goodsQuantity));
                g.setGoodsSerialnumber(goodJson.getString(key_goodsSerialnumber));
                g.setHasImage(goodJson.getString(key_hasImage));
                g.setModifyTime(goodJson.getString(key_modifyTime));
                g.isCheck = goodJson.getBoolean(key_isCheck);
                g.setSku(goodJson.getString(key_sku));
                g.setOriginalPrice(goodJson.getString(key_originalPrice));
                // A missing parentId key becomes null rather than 0.
                g.setParentId(goodJson.has(key_parentId) ? goodJson.getLong(key_parentId) : null);
                g.setGoodsShippingFee(goodJson.getString(key_shippingFee));
                g.setStartTime(goodJson.optString(key_startTime, null));
                g.setEndTime(goodJson.optString(key_endTime, null));
                g.goodsType = goodJson.getInt(key_goodsType);
                g.type = goodJson.getString(key_type);
                g.setPid(goodJson.getInt(key_pid));
                g.setValueSetId(goodJson.getInt(key_valueSetId));
                g.setGroupPricingId(goodJson.getInt(key_groupPricingId));
                // Overrides the computed subTotal with the saved one, so a stored value that
                // differs from price times quantity survives the round trip.
                g.setSubTotal(goodJson.getDouble(key_subTotal));
                g.setServiceId(goodJson.getInt(key_serviceId));

                if (goodJson.has(key_serviceTag)) {
                    g.setServiceTag(goodJson.getString(key_serviceTag));
                }
                if (goodJson.has(key_baseMoney)) {
                    g.setBaseMoney(goodJson.getDouble(key_baseMoney));
                }
                if (goodJson.has(key_baseCount)) {
                    g.setBaseCount(goodJson.getInt(key_baseCount));
                }
                if (goodJson.has(key_moreMoney)) {
                    g.setMoreMoney(goodJson.getDouble(key_moreMoney));
                }
                if (goodJson.has(key_relatedBoothId)) {
                    g.setRelatedBoothId(goodJson.getInt(key_relatedBoothId));
                }
                if (goodJson.has(key_relatedCategoryId)) {
                    g.setRelatedCategoryId(goodJson.getInt(key_relatedCategoryId));
                }
                if (goodJson.has(key_eDelivery)) {
                    g.seteDelivery(goodJson.getInt(key_eDelivery));
                }
                goods.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AyLog.d("本地读商品", e.getMessage());
        }
        // Logged on success and failure alike, so the count shows how far parsing got.
        AyLog.d("本地读商品", "商品个数 => " + goods.size());
        return goods;
    }

    /**
     * True only for goodsType 1; any other value, including 2, gives false. A null argument throws
     * NullPointerException.
     */
    public static boolean isBoxGoods(Goods goods) {
        return goods.goodsType == Goods.GOODSType_box;
    }

    /**
     * Writes each item under the key_ names in the form getGoodsList expects. org.json drops a key
     * when put is given null, so null fields such as parentId, startTime or serviceTag are absent
     * from the output. getGoodsList accepts that only for keys it reads through has or optString.
     * currency is not written, so it does not survive this round trip.
     */
    public static JSONArray getGoodsListJsonArray(List<Goods> goodsList) {
        JSONArray goodsListJsonArray = new JSONArray();
        for (int i = 0; i < goodsList.size(); i++) {
            try {
                JSONObject goodsJsonObject = new JSONObject();
                Goods goods = goodsList.get(i);

                goodsJsonObject.put(key_rate, goods.getRate());
                goodsJsonObject.put(key_goodsName, goods.getGoodsName());
                goodsJsonObject.put(key_goodsImageId, goods.getGoodsImageId());
                goodsJsonObject.put(key_goodsInventory, goods.getGoodsInventory());
                goodsJsonObject.put(key_attrJsonStr, goods.getAttrJsonStr());
                goodsJsonObject.put(key_goodsQuantity, goods.getGoodsNum());
                // Goes through getGoodsPrice, so an empty price is written as "0".
                goodsJsonObject.put(key_goodsPrice, goods.getGoodsPrice());
                goodsJsonObject.put(key_originalPrice, goods.getOriginalPrice());
                goodsJsonObject.put(key_goodsSerialnumber, goods.getGoodsSerialnumber());
                goodsJsonObject.put(key_hasImage, goods.getHasImage());
                goodsJsonObject.put(key_modifyTime, goods.getModifyTime());
                goodsJsonObject.put(key_isCheck, goods.isCheck);
                goodsJsonObject.put(key_sku, goods.getSku());
                goodsJsonObject.put(key_parentId, goods.getParentId());
                goodsJsonObject.put(key_shippingFee, goods.getGoodsShippingFee());
                goodsJsonObject.put(key_startTime, goods.getStartTime());
                goodsJsonObject.put(key_endTime, goods.getEndTime());
                goodsJsonObject.put(key_goodsType, goods.goodsType);
                goodsJsonObject.put(key_type, goods.type);
                goodsJsonObject.put(key_pid, goods.getPid());
                goodsJsonObject.put(key_valueSetId, goods.getValueSetId());
                goodsJsonObject.put(key_groupPricingId, goods.getGroupPricingId());
                goodsJsonObject.put(key_subTotal, goods.getSubTotal());
                goodsJsonObject.put(key_serviceId, goods.getServiceId());
                goodsJsonObject.put(key_serviceTag, goods.getServiceTag());
                goodsJsonObject.put(key_baseMoney, goods.getBaseMoney());
                goodsJsonObject.put(key_baseCount, goods.getBaseCount());
                goodsJsonObject.put(key_moreMoney, goods.getMoreMoney());
                goodsJsonObject.put(key_relatedBoothId, goods.getRelatedBoothId());
                goodsJsonObject.put(key_relatedCategoryId, goods.getRelatedCategoryId());
                goodsJsonObject.put(key_eDelivery, goods.geteDelivery());
                
                goodsListJsonArray.put(goodsJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return goodsListJsonArray;
    }

    /**
     * Text form of getGoodsListJsonArray, the input format of getGoodsList.
     */
    public static String getGoodsListJsonArrayStr(List<Goods> goodList) {
        String goodsListJsonArrayStr = getGoodsListJsonArray(goodList).toString();
        return goodsListJsonArrayStr.trim();
    }

    /**
     * Builds a single-item object with its own key names: goodsSerialnumber, currency, goodsName,
     * goodsNum, attr, attrPrice, attrOriginalPrice and itemId. Every key except goodsNum is added
     * only when its value is non-null; goodsNum is always present and is 0 on a new item.
     * attrPrice comes through getGoodsPrice, so an empty price is sent as "0".
     */
    public static JSONObject getGoodsJson(Goods goods) {
        JSONObject json = new JSONObject();
        try {
            String goodsSerialnumber = goods.getGoodsSerialnumber();
            if (goodsSerialnumber != null)
                json.put("goodsSerialnumber", goodsSerialnumber);
            String currency = goods.getCurrency();
            if (currency != null)
                json.put("currency", currency);
            String goodsName = goods.getGoodsName();
            if (goodsName != null) {
                json.put("goodsName", goodsName);
            }
            json.put("goodsNum", goods.getGoodsNum());
            JSONObject attrJsonStr = goods.getAttrJsonStr();
            if (attrJsonStr != null)
                json.put("attr", attrJsonStr);
            String goodsPrice = goods.getGoodsPrice();
            if (goodsPrice != null)
                json.put("attrPrice", goodsPrice);
            String originalPrice = goods.getOriginalPrice();
            if (originalPrice != null)
                json.put("attrOriginalPrice", originalPrice);
            String goodsImageId = goods.getGoodsImageId();
            if (goodsImageId != null)
                json.put("itemId", goodsImageId);

        } catch (JSONException e) {
            // On failure the returned object keeps whatever keys were put before the exception.
            e.printStackTrace();
        }
        return json;
    }

    public int geteDelivery() {
        return eDelivery;
    }

    public void seteDelivery(int eDelivery) {
        this.eDelivery = eDelivery;
    }

    public double getBaseMoney() {
        return baseMoney;
    }

    public void setBaseMoney(double baseMoney) {
        this.baseMoney = baseMoney;
    }

    public int getBaseCount() {
        return baseCount;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    public double getMoreMoney() {
        return moreMoney;
    }

    public void setMoreMoney(double moreMoney) {
        this.moreMoney = moreMoney;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getHasImage() {
        return hasImage;
    }

    public void setHasImage(String hasImage) {
        this.hasImage = hasImage;
    }

    public JSONObject getAttrJsonStr() {
        return attrJsonStr;
    }

    public void setAttrJsonStr(JSONObject attrJsonStr) {
        this.attrJsonStr = attrJsonStr;
    }

    public String getGoodsSerialnumber() {
        return goodsSerialnumber;
    }

    public void setGoodsSerialnumber(String goodsSerialnumber) {
        this.goodsSerialnumber = goodsSerialnumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImageId() {
        return goodsImageId;
    }

    public void setGoodsImageId(String goodsImageId) {
        this.goodsImageId = goodsImageId;
    }

    public int getGoodsInventory() {
        return goodsInventory;
    }

    public void setGoodsInventory(int goodsInventory) {
        this.goodsInventory = goodsInventory;
    }

    public int getGoodsNum() {
        return goodsQuantity;
    }

    // 设置商品数量，同步更新商品总价
    public void setGoodsNum(int goodsNum) {
        // subTotal is recomputed only when a price is already set; with price null it keeps its
        // previous value. A price that does not parse counts as 0, so goodsPrice "abc" with
        // quantity 3 gives subTotal 0.0, while "1.50" with 3 gives 4.5.
        this.goodsQuantity = goodsNum;
        if (goodsPrice != null) {
            double price = 0;
            try {
                price = Double.parseDouble(goodsPrice);
            } catch (Exception e) {
            }
            this.subTotal = this.goodsQuantity * price;
        }
    }

    public String getGoodsPrice() {
        // Normalizes an empty price to "0" and stores it, so this getter can change the field;
        // null is returned unchanged.
        if ("".equals(goodsPrice)) {
            goodsPrice = "0";
        }
        return goodsPrice;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public void setGoodsPrice(String goodsPrice) {
        // Maps an empty string to "0"; a null argument throws NullPointerException because equals
        // is called on it. subTotal is not recomputed here, only in setGoodsNum, so callers that
        // need subTotal must set the price before the quantity.
        this.goodsPrice = goodsPrice.equals("") ? "0" : goodsPrice;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getRelatedBoothId() {
        return relatedBoothId;
    }

    public void setRelatedBoothId(int relatedBoothId) {
        this.relatedBoothId = relatedBoothId;
    }

    public int getRelatedCategoryId() {
        return relatedCategoryId;
    }

    public void setRelatedCategoryId(int relatedCategoryId) {
        this.relatedCategoryId = relatedCategoryId;
    }

    /**
     * Reads a different item shape than getGoodsList: itemId, parentId, number, goodsKey,
     * goodsName, rate and options, each optional, so missing keys leave defaults. goodsPrice is
     * never set here, so setGoodsNum leaves subTotal at 0. A JSONException from a present but
     * mistyped key ends the loop, and the items collected so far are returned.
     */
    public static List<Goods> getGoodsListFromJson(String goodList) {
        List<Goods> goods = new ArrayList<Goods>();
        JSONArray goodsListJSONArray;
        try {
            goodsListJSONArray = new JSONArray(goodList);
            int numberOfGoods = goodsListJSONArray.length();
            for (int i = 0; i < numberOfGoods; i++) {
                JSONObject goodJson = (JSONObject) goodsListJSONArray.opt(i);
                Goods g = new Goods();
                if (goodJson.has("itemId"))
                    g.setGoodsImageId(goodJson.getString("itemId"));
                if (goodJson.has("parentId"))
                    g.setParentId(goodJson.getLong("parentId"));
                if (goodJson.has("number"))
                    g.setGoodsNum(goodJson.getInt("number"));
                if (goodJson.has("goodsKey"))
                    g.setGoodsSerialnumber(goodJson.getString("goodsKey"));
                if (goodJson.has("goodsName"))
                    g.setGoodsName(goodJson.getString("goodsName"));
                if (goodJson.has("rate"))
                    g.setRate(goodJson.getString("rate"));
                if (goodJson.has("options")) {
                    try {
                        // options holds JSON encoded as a string and is parsed separately; if that
                        // fails the message is logged, attrJsonStr stays null, and the item is
                        // still added.
                        g.setAttrJsonStr(new JSONObject(goodJson.getString("options")));
                    } catch (Exception e) {
                        AyLog.d("Goods", e.getMessage());
                    }
                }
                goods.add(g);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return goods;
    }

    @Override
    public String toString() {
        // Lists the descriptive and pricing fields only; type ids, subTotal, service, booth and
        // amount fields are left out.
        return "Goods [goodsName=" + goodsName + ", goodsImageId=" + goodsImageId + ", goodsInventory=" + goodsInventory
                + ", attrJsonStr=" + attrJsonStr + ", goodsNum=" + goodsQuantity
                + ", goodsPrice=" + goodsPrice + ", originalPrice=" + originalPrice
                + ", modifyTime=" + modifyTime + ", goodsSerialnumber=" + goodsSerialnumber
                + ", hasImage=" + hasImage + ", sku=" + sku + ", isCheck=" + isCheck
                + ", parentId=" + parentId + ", goodsPostage=" + shippingFee + ", startTime=" + startTime + ", endTime=" + endTime
                + ", currency=" + currency + ", rate=" + rate + "]";
    }

}
