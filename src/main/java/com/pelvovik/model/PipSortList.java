package com.pelvovik.model;

import java.util.ArrayList;

/**
 * The overlays of an edit in drawing order (bottom first).
 */
public class PipSortList extends ArrayList<IPip> {
}
