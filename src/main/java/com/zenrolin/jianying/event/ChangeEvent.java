/*
 * Carries one tab index, set only through the constructor and read back with getTab.
 */
package com.zenrolin.jianying.event;

public class ChangeEvent {
    private int tab;

    public int getTab() {
        return tab;
    }

    public ChangeEvent(int tab) {
        this.tab = tab;
    }

}
