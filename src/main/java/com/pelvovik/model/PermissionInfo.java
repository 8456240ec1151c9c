/*
 * Holds an icon id, a permission string, a name and a memo for one permission entry, with getters
 * and setters that change nothing but the field.
 */
package com.pelvovik.model;

public class PermissionInfo {

    private int mIcon;
    private String mPermission;
    private String mName;
    private String mMemo;

    public PermissionInfo(int icon, String permission, String name, String memo) {
        this.mIcon = icon;
        this.mPermission = permission;
        this.mName = name;
        this.mMemo = memo;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public String getPermission() {
        return mPermission;
    }

    public void setPermission(String mPermission) {
        this.mPermission = mPermission;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getMemo() {
        return mMemo;
    }

    public void setMemo(String mMemo) {
        this.mMemo = mMemo;
    }

    /**
     * Lists all four fields. Strings are shown in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "PermissionInfo{" +
                "mIcon=" + mIcon +
                ", mPermission='" + mPermission + '\'' +
                ", mName='" + mName + '\'' +
                ", mMemo='" + mMemo + '\'' +
                '}';
    }
}
