package com.pelvovik.model;

/**
 * 导出信息 that an edit helper's template step takes (IEditHelper.onTemplate).
 */
public class ExportInfo {
}
