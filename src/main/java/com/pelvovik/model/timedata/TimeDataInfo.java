package com.pelvovik.model.timedata;

/**
 * 时间轴数据 of one edit item (the timeline view's; the book editor shows none).
 */
public class TimeDataInfo {
}
