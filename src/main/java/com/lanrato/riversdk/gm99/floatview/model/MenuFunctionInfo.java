/*
 * Holds one floating menu entry as fifteen String fields, each with a getter and a setter. Nothing
 * is validated, trimmed or parsed, so values such as ROLE_LEVEL_LIMIT or SHOW_RED_TIME stay text
 * and a null stays null. toString prints a subset of the fields for logging.
 */
package com.lanrato.riversdk.gm99.floatview.model;

/**
 * Description:悬浮球菜单对应的功能信息
 */
public class MenuFunctionInfo {

    /**
     * Field names keep their exact spelling, upper case with underscores, and the accessors follow
     * it, as in getFUNCTION_CONFIG_ID.
     */
    private String ID;
    private String ACTIVITY_ID;
    private String GAME_ID;
    private String FUNCTION_CONFIG_ID;
    private String FUNCTION_TYPE;
    private String FUNCTION_NAME;
    private String FORWARD_LINK;
    private String IOS_STATE;
    private String ANDROID_STATE;
    private String FUNCTION_ICON;
    private String FUNCTION_OPEN;
    /**
     * Stored as a String like every other field here. A caller that needs a number must parse it
     * and deal with null or non-numeric text itself.
     */
    private String ROLE_LEVEL_LIMIT;
    private String SHOW_RED_POINT;
    private String SHOW_RED_TIME;
    private String HAS_RED_POINT;

    /**
     * Each getter returns the stored value unchanged. Each setter overwrites it with no null
     * check, so setting null clears the field.
     */
    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getACTIVITY_ID() {
        return ACTIVITY_ID;
    }

    public void setACTIVITY_ID(String ACTIVITY_ID) {
        this.ACTIVITY_ID = ACTIVITY_ID;
    }

    public String getGAME_ID() {
        return GAME_ID;
    }

    public void setGAME_ID(String GAME_ID) {
        this.GAME_ID = GAME_ID;
    }

    public String getFUNCTION_CONFIG_ID() {
        return FUNCTION_CONFIG_ID;
    }

    public void setFUNCTION_CONFIG_ID(String FUNCTION_CONFIG_ID) {
        this.FUNCTION_CONFIG_ID = FUNCTION_CONFIG_ID;
    }

    public String getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public void setFUNCTION_TYPE(String FUNCTION_TYPE) {
        this.FUNCTION_TYPE = FUNCTION_TYPE;
    }

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public void setFUNCTION_NAME(String FUNCTION_NAME) {
        this.FUNCTION_NAME = FUNCTION_NAME;
    }

    public String getFORWARD_LINK() {
        return FORWARD_LINK;
    }

    public void setFORWARD_LINK(String FORWARD_LINK) {
        this.FORWARD_LINK = FORWARD_LINK;
    }

    public String getIOS_STATE() {
        return IOS_STATE;
    }

    public void setIOS_STATE(String IOS_STATE) {
        this.IOS_STATE = IOS_STATE;
    }

    public String getANDROID_STATE() {
        return ANDROID_STATE;
    }

    public void setANDROID_STATE(String ANDROID_STATE) {
        this.ANDROID_STATE = ANDROID_STATE;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public void setFUNCTION_ICON(String FUNCTION_ICON) {
        this.FUNCTION_ICON = FUNCTION_ICON;
    }

    public String getFUNCTION_OPEN() {
        return FUNCTION_OPEN;
    }

    public void setFUNCTION_OPEN(String FUNCTION_OPEN) {
        this.FUNCTION_OPEN = FUNCTION_OPEN;
    }

    public String getROLE_LEVEL_LIMIT() {
        return ROLE_LEVEL_LIMIT;
    }

    public void setROLE_LEVEL_LIMIT(String ROLE_LEVEL_LIMIT) {
        this.ROLE_LEVEL_LIMIT = ROLE_LEVEL_LIMIT;
    }

    public String getSHOW_RED_POINT() {
        return SHOW_RED_POINT;
    }

    public void setSHOW_RED_POINT(String SHOW_RED_POINT) {
        this.SHOW_RED_POINT = SHOW_RED_POINT;
    }

    public String getSHOW_RED_TIME() {
        return SHOW_RED_TIME;
    }

    public void setSHOW_RED_TIME(String SHOW_RED_TIME) {
        this.SHOW_RED_TIME = SHOW_RED_TIME;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    /**
     * Prints eight of the fifteen fields and leaves out ID, ACTIVITY_ID, GAME_ID, IOS_STATE,
     * ROLE_LEVEL_LIMIT, SHOW_RED_POINT and SHOW_RED_TIME. Log lines therefore cannot tell apart
     * entries that differ only in those fields. A null field prints as the text null inside the
     * quotes, as in FORWARD_LINK='null'.
     */
    @Override
    public String toString() {
        return "MenuFunctionInfo{" +
                "FUNCTION_CONFIG_ID='" + FUNCTION_CONFIG_ID + '\'' +
                ", FUNCTION_TYPE='" + FUNCTION_TYPE + '\'' +
                ", FUNCTION_NAME='" + FUNCTION_NAME + '\'' +
                ", FORWARD_LINK='" + FORWARD_LINK + '\'' +
                ", ANDROID_STATE='" + ANDROID_STATE + '\'' +
                ", FUNCTION_ICON='" + FUNCTION_ICON + '\'' +
                ", FUNCTION_OPEN='" + FUNCTION_OPEN + '\'' +
                ", HAS_RED_POINT='" + HAS_RED_POINT + '\'' +
                '}';
    }
}
