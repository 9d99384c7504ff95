/*
 * Mutable bean for one purchase order, carrying the game role and server, the logged-in account,
 * and payment data such as order ID, product ID, signature, merchant, timestamp and product
 * details. Every field has a plain getter and setter with no checks. Any field can therefore be
 * null except purchaseType, which is an int that starts at 1. toString prints every field, quoting
 * the string ones except ext.
 */
package com.lanrato.riversdk.core.purchase.model;

public class OrderInfo {
    // 游戏角色信息
    private String roleId;// 游戏角色ID
    private String roleName;// 游戏角色名称
    /**
     * Held as text rather than a number, so no numeric range is enforced here.
     */
    private String roleLevel;// 游戏角色等级
    private String serverId;// 服务器ID
    private String cpOrderId;// CP的订单ID
    private String remark;// 备注
    /**
     * Being a primitive, it can never be null; an order whose type was never set reports 1, not 0.
     */
    private int purchaseType = 1;// 购买类型 默认1
    // 登录账号信息
    private String loginAccount;
    private String userId;
    private String gpId;

    // 支付信息
    private String orderId;
    private String productId;// 购买商品的id
    private String sign;// 订单的签名串
    private String merchantName;//商家名
    /**
     * Stored as a string; no format or unit is checked when it is set.
     */
    private String timestamp;//时间戳
    private String ext;
    /**
     * Holds the very instance passed to setProductDetails, not a copy, so later changes to that
     * object show through this order.
     */
    private PurchaseProductDetails productDetails;

    public OrderInfo() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    /**
     * Accepts any int with no range check, replacing the default of 1.
     */
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGpId() {
        return gpId;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // ext and productDetails are appended without quotes, and productDetails is rendered by
        // its own toString. A null field shows as the text null rather than throwing.
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", gpId='" + gpId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", sign='" + sign + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext=" + ext +
                ", productDetails=" + productDetails +
                '}';
    }
}
