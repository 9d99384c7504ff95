package com.lanrato.riversdk.core.model;

/**
 * Game role reported when the player enters a server.
 */
public class RoleData {

    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    private final String diamonds;

    /**
     * No value is checked or parsed; a null is kept and shows as "null" in toString.
     */
    public RoleData(String serverId, String roleId, String roleName, String roleLevel,
                    String vipLevel, String diamonds) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    @Override
    public String toString() {
        // Every field is included in this string.
        return "RoleData{serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", diamonds=" + diamonds + "}";
    }
}
