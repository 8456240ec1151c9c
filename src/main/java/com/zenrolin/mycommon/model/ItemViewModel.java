/*
 * Immutable pairing of an entry's label with its int icon; both are fixed by the constructor.
 */
package com.zenrolin.mycommon.model;

/**
 * 功能入口: a name and its icon.
 */
public class ItemViewModel {
    private final String name;
    private final int icon;

    public ItemViewModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
