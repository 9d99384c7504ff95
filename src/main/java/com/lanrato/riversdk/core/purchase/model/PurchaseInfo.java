/*
 * Holds one purchase request as a mutable bean. The two constructors fill the role and product
 * fields for two request shapes, setters fill the rest, and toString prints all thirteen instance
 * fields for logs. The role, server, product, order and flag values are Strings; only purchaseType
 * is an int.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * What the game asks to buy and for which role; passed through the purchase Intent, so it is
 * Serializable. Account fields are filled from UserInfo when left empty.
 */
public class PurchaseInfo implements Serializable {

    /**
     * Pinned so that a serialized instance still reads back after compatible field changes;
     * changing it makes previously serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    // 游戏角色信息
    private String roleId;// 游戏角色ID
    private String roleName;// 游戏角色名称
    private String roleLevel;// 游戏角色等级
    private String serverId;// 服务器ID
    // 商品信息
    private String productId;// 商店的商品id
    private String cpOrderId;// CP的订单ID
    private String cpProductId;// CP的商品id
    private String remark;// 备注
    /**
     * The initializer gives 1, so the no-arg constructor and the reward constructor both yield an
     * in-app purchase unless setPurchaseType is called.
     */
    private int purchaseType = 1;// 购买类型 1:内购 2:订阅
    /**
     * A String, not a boolean; it stays null unless the reward constructor or setReward sets it.
     */
    private String isReward;// "1" 表示预注册奖励
    private String channelSource;// "thirdPage" 表示从支付方式选择页进入
    // 登录账号信息
    private String loginAccount;
    private String userId;

    public PurchaseInfo() {
    }

    /**
     * Leaves isReward, channelSource, loginAccount and userId null; callers set them afterwards
     * through the setters.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * In-app purchase (type 1) carrying the reward flag, as the pre-register reward claim builds it.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, String isReward) {
        // This constructor has no cpProductId parameter, so cpProductId stays null here.
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.isReward = isReward;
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

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * Returns the raw String flag rather than a boolean, so callers test it with a string
     * comparison such as "1".equals(info.isReward()).
     */
    public String isReward() {
        return isReward;
    }

    /**
     * Stores the value as given, including null; no check is made that it is "1" or any other
     * value.
     */
    public void setReward(String isReward) {
        this.isReward = isReward;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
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

    @Override
    public String toString() {
        // Unset String fields print as the text null inside quotes, e.g. roleId='null';
        // purchaseType prints unquoted. loginAccount and userId are included, so this string
        // carries account identifiers wherever it is logged.
        return "PurchaseInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", isReward='" + isReward + '\'' +
                ", channelSource='" + channelSource + '\'' +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
