/*
 * Tracks one check-list entry: a name, whether the check is done, and whether it found a fault.
 */
package com.melmera.speed.management.model;

/**
 * 检查项目列表条目 Bean 类
 */

public class CheckItemBean {

    private int status;     //0 未检查  1 检查完成
    private String name;        // 检查条目名称
    private boolean brokenDown; // 是否故障

    public CheckItemBean(String name) {
        this.name = name;
    }

    public CheckItemBean() {
    }



    public String getName() {
        return name;
    }

    public boolean isBrokenDown() {
        return brokenDown;
    }

    /**
     * Any status other than 1 counts as still checking, so a new bean starts out checking.
     */
    public boolean isChecking() {
        return status == 1 ? false : true;
    }

    /**
     * Recording a result also marks the item as done.
     */
    public void setBrokenDown(boolean brokenDown) {
        status = 1;
        this.brokenDown = brokenDown;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
