/*
 * Stand-in for FileDownloader, whose served versions dropped the OkHttp maker API: it downloads
 * with the OkHttp client that the maker builds, on a worker thread, to the task's path.
 */
package com.liulishuo.filedownloader;

import android.content.Context;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import okhttp3.OkHttpClient;

public class FileDownloader {
    private static final FileDownloader impl = new FileDownloader();
    private FileDownloadHelper.OkHttpClientCustomMaker maker;
    private OkHttpClient client;

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker maker) {
        impl.maker = maker;
        impl.client = null;
    }

    public static FileDownloader getImpl() {
        return impl;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    synchronized OkHttpClient getClient() {
        if (client == null) {
            client = maker != null ? maker.customMake() : new OkHttpClient();
        }
        return client;
    }
}
