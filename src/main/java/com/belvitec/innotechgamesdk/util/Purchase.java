/*
 * Parses one purchase record from its JSON text and keeps that text and its signature exactly as
 * received, exposing the parsed fields through getters.
 */
package com.belvitec.innotechgamesdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔 Play 内购订单（Play 返回的购买数据 JSON 和它的签名）
 */
public class Purchase {

    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    /**
     * Malformed JSON makes the constructor throw JSONException; a missing field becomes "" because
     * optString falls back to an empty string.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        // The text is kept unparsed, so the exact string paired with mSignature stays available
        // regardless of which fields were extracted.
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads "purchaseToken" first and falls back to "token"; if neither key exists, the token
        // is "".
        mToken = o.optString("purchaseToken", o.optString("token"));
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        // Gives for example "Purchase(inapp sku1, order GPA.1)"; the token, payload and signature
        // are left out.
        return "Purchase(" + mItemType + " " + mSku + ", order " + mOrderId + ")";
    }
}
