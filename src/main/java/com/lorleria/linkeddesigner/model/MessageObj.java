/*
 * Carries the ids a message refers to: shop, project, node and presale order id strings, a project
 * name and an integer order type. Every method is a plain getter or setter with no checks, and
 * string fields stay null until set.
 */
package com.lorleria.linkeddesigner.model;

public class MessageObj {
    private String shopId;
    private String projectId;
    private String projectName;
    private String nodeId;
    private String presaleOrderId;
    /**
     * Primitive int, so an unset orderType reads as 0 rather than null. Callers cannot tell an
     * unset value from an explicit 0.
     */
    private int orderType;

    public String getNodeId() {
        return nodeId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPresaleOrderId() {
        return presaleOrderId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPresaleOrderId(String presaleOrderId) {
        this.presaleOrderId = presaleOrderId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
