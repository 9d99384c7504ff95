package com.lanrato.riversdk.core.share;

/**
 * The role a share award goes to and the award asked for; sent with every request of a share.
 */
public class ShareAwardInfo {

    private String serverId;
    private String roleId;
    private String roleName;
    /**
     * awardId has no setter and is fixed at construction. The role fields may be filled in later
     * by ShareBase.prepareAwardInfo.
     */
    private String awardId;

    public ShareAwardInfo(String serverId, String roleId, String roleName, String awardId) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.awardId = awardId;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * ShareBase.prepareAwardInfo uses these setters to fill fields the game left empty.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getAwardId() {
        return awardId;
    }
}
