/*
 * A tag with its id and name, plus a check flag that, unlike the other fields, can change after
 * creation.
 */
package com.zenrolin.mycommon.model;

/**
 * 标签
 */
public class TagListModel {
    private int id;
    private String name;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
