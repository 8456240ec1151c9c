package com.pelvovik.listener;

/**
 * An item's click listener that knows the adapter position it was bound to last.
 */
public abstract class BaseItemClickListener extends OnMultiClickListener {
    protected int position;

    public void setPosition(int position) {
        this.position = position;
    }
}
