/*
 * Holds purchases keyed by SKU in insertion order and lists the owned SKUs of one item type.
 */
package com.belvitec.innotechgamesdk.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户在 Play 上已拥有（未消耗）的商品
 */
public class Inventory {

    private Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    /**
     * Package-private, so only this package fills the inventory; a later purchase with the same
     * SKU replaces the earlier one but keeps its original iteration position.
     */
    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * Builds a new list on each call; a type no purchase has yields an empty list.
     */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : mPurchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                skus.add(purchase.getSku());
            }
        }
        return skus;
    }
}
