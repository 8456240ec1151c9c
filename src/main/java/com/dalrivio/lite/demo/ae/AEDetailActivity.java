package com.dalrivio.lite.demo.ae;

import android.content.Context;

import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.activity.TemplateDetailActivity;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;

/**
 * AE模板详情: the editor's template pager (TemplateDetailActivity) over the templates of a list.
 * The list was loaded count items so far (pages of SortModel.PAGE_SIZE), so the pager goes on
 * from the next page of the category at the data URL.
 */
public class AEDetailActivity {

    public static void gotoAEDetail(Context context, ArrayList<AETemplateInfo> list, int position, boolean deluxe,
                                    int index, int count, String searchText, String categoryId, String url, int requestCode) {
        ArrayList<TemplateShowInfo> templates = new ArrayList<>();
        for (AETemplateInfo info : list) {
            templates.add(new TemplateShowInfo(info.getUrl(), info.getName(), info.getIconPath(), info.getVideoUrl(),
                    info.getUrl(), info.getWidth(), info.getHeight()));
        }
        int page = Math.max(1, (count + SortModel.PAGE_SIZE - 1) / SortModel.PAGE_SIZE);
        TemplateDetailActivity.newInstance(context, templates, position, deluxe, page, page + 1, searchText, categoryId,
                url, false, requestCode);
    }
}
