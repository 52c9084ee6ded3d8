/*
 * Parses a product-details JSON into price, currency, title and description, reading each with an
 * opt accessor so an absent key gives 0 or "".
 */
package com.belvitec.innotechgamesdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Play 商品详情（Play 返回的商品 JSON）
 */
public class SkuDetails {

    private long mPriceAmountMicros;
    private String mPriceCurrencyCode;
    private String mTitle;
    private String mDescription;

    /**
     * Only malformed JSON throws; any other keys in the object are ignored.
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // For example, 990000 with currency "USD" means 0.99 USD; divide by 1,000,000 to show the
        // price.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    // 价格，单位百万分之一
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
