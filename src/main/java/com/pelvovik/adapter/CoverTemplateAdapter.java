/*
 * Lists cover templates by name and icon, keyed by id. A tap on a template with no local folder
 * yet goes to startDown, which reuses an unpacked folder or downloads and unzips the zip, stores
 * the folder on the item and only then runs the base tap handling. Later taps go straight to the
 * base handling.
 */
package com.pelvovik.adapter;

import android.content.Context;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.bumptech.glide.RequestManager;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 封面模板: a tap fetches and unzips the template first (into the template folder), then tells the
 * listener.
 */
public class CoverTemplateAdapter extends BaseDataAdapter<CoverTemplateInfo> {

    public CoverTemplateAdapter(Context context, RequestManager requestManager) {
        super(context, requestManager);
    }

    @Override
    String getName(CoverTemplateInfo item) {
        return item.getName();
    }

    @Override
    String getIcon(CoverTemplateInfo item) {
        return item.getIcon();
    }

    @Override
    String getKey(CoverTemplateInfo item) {
        return item.getId();
    }

    @SuppressWarnings("unchecked")
    public void addStyles(ArrayList list, int checked) {
        addAll(list, checked);
    }

    @Override
    void onClick(int position) {
        CoverTemplateInfo info = getItem(position);
        // A set path means the template is on disk already.
        if (info != null && info.getPath() == null) {
            startDown(position);
        } else {
            super.onClick(position);
        }
    }

    @Override
    public void startDown(int position) {
        CoverTemplateInfo info = getItem(position);
        if (info == null) {
            return;
        }
        // The folder name comes from the MD5 of the file address, so the same file maps to the
        // same folder each time.
        String folder = new File(PathUtils.getTemplatePath(), "cover_" + MD5.getMD5(info.getFile())).getPath();
        // A config.json counts as a finished unpack, and the download is skipped.
        if (new File(folder, "config.json").exists()) {
            info.setPath(folder);
            super.onClick(position);
            return;
        }
        // The zip is saved beside the folder under the same name with a .zip suffix.
        new DownLoadUtils(mContext, position, info.getFile(), folder + ".zip").DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskID, int progress) {
            }

            @Override
            public void Finished(long taskID, String path) {
                try {
                    // The path unzip returns becomes the template's folder; the base handling then
                    // checks the item and tells the listener.
                    info.setPath(FileUtils.unzip(mContext, path, folder));
                    CoverTemplateAdapter.super.onClick(position);
                } catch (IOException e) {
                    // A failed unzip leaves the path unset, so the next tap tries again.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(long taskID, int code) {
                // A failed download only shows a network toast; the item stays unfetched.
                Utils.autoToastNormal(mContext, com.pelvovik.R.string.please_check_network);
            }

            @Override
            public void Canceled(long taskID) {
            }
        });
    }
}
