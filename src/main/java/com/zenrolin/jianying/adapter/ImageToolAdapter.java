package com.zenrolin.jianying.adapter;

import com.zenrolin.mycommon.model.ItemViewModel;

import java.util.List;

/**
 * 图片工具图标列表: the same icon list as the video tools.
 */
public class ImageToolAdapter extends VideoBianjiAdapter {
    public ImageToolAdapter(List<ItemViewModel> list) {
        super(list);
    }
}
