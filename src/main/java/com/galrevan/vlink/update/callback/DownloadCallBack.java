/*
 * The calls a download reports through: start, percent progress, the saved file's path, or an
 * error text.
 */
package com.galrevan.vlink.update.callback;

/**
 * 升级包下载的回调，在下载线程上调用
 */
public interface DownloadCallBack {
    void onStart();

    void onProgress(int progress);

    void onCompleted(String localPath);

    void onError(String errorInfo);
}
