package com.zenrolin.mycommon.model;

import java.util.List;

/**
 * 分页数据: one page of a list.
 */
public class NetPageResponse<T> {
    private List<T> dataList;

    public List<T> getDataList() {
        return dataList;
    }
}
