package com.pelvovik.contracts;

/**
 * 系统文件选择: the MIME types to offer and whether several files may be picked.
 */
public class SAFRequst {
    final String[] mimeTypes;
    final boolean multiple;

    public SAFRequst(String[] mimeTypes, boolean multiple) {
        this.mimeTypes = mimeTypes;
        this.multiple = multiple;
    }
}
