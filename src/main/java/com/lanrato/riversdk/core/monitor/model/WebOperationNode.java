package com.lanrato.riversdk.core.monitor.model;

public final class WebOperationNode {
    private final String type;
    /**
     * 操作事件名称
     */
    private final String operation;
    /**
     * 扩展参数
     */
    private final String extentParam;
    /**
     * 操作时间
     */
    private final String oprationTime;

    public WebOperationNode(String type, String operation, String extentParam, String oprationTime) {
        this.type = type;
        this.operation = operation;
        this.extentParam = extentParam;
        this.oprationTime = oprationTime;
    }

    public String getType() {
        return type;
    }

    public String getOperation() {
        return operation;
    }

    public String getExtentParam() {
        return extentParam;
    }

    public String getOprationTime() {
        return oprationTime;
    }

    @Override
    public String toString() {
        return "WebOperationNode{" +
                "type='" + type + '\'' +
                ", operation='" + operation + '\'' +
                ", extentParam='" + extentParam + '\'' +
                ", oprationTime='" + oprationTime + '\'' +
                '}';
    }
}
