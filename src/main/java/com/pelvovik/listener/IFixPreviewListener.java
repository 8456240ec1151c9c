package com.pelvovik.listener;

/**
 * Where an edit helper's cover fix (IEditHelper.fixCover) is delivered.
 */
public interface IFixPreviewListener {
}
