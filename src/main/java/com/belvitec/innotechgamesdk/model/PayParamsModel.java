/*
 * Mutable bean the game fills with purchase parameters: product id, count and unit, role name,
 * currency and amount. Each field has a plain getter and setter with no checks, so numbers left
 * unset stay 0 and strings left unset stay null.
 */
package com.belvitec.innotechgamesdk.model;

/**
 * 游戏传入的支付参数
 */
public class PayParamsModel {
    private String productId;//商品ID
    private int productCount;//商品数量
    private int productUnit;//商品单位
    private String roleName;//角色名
    private String currency;//币种
    /**
     * A binary float, so a decimal price such as 0.99 is held only approximately.
     */
    private float amount;//价格

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getProductUnit() {
        return productUnit;
    }

    public void setProductUnit(int productUnit) {
        this.productUnit = productUnit;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
