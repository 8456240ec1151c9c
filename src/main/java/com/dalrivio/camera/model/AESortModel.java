package com.dalrivio.camera.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍摄模板的分类与列表: the catalogue's items as templates (name, cover, zip, update time).
 */
public class AESortModel extends SortModel {

    public AESortModel(SortAndDataCallBack callBack, String typeUrl, String dataUrl, String type) {
        super(callBack, typeUrl, dataUrl, type);
    }

    /** The templates of the category, through onData. */
    public void getRecorderAE(String sortId) {
        getData(sortId);
    }

    @Override
    protected Object toItem(JSONObject item) throws JSONException {
        AETemplateInfo info = new AETemplateInfo();
        info.setName(item.getString("name"));
        info.setIconPath(item.optString("cover"));
        info.setUrl(item.getString("file"));
        info.setUpdatetime(item.optString("updatetime"));
        return info;
    }
}
