package com.alvaza.listener;

public interface ExportListener {
    void onExportStart();

    /** Progress in ms of total; false asks the export to stop. */
    boolean onExporting(int progress, int max);

    /** result >= VirtualVideo.RESULT_SUCCESS on success. */
    void onExportEnd(int result, int extra, String info);
}
