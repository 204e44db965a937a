/*
 * Stand-in for FileDownloader, whose served versions dropped the OkHttp maker API: it downloads
 * with the OkHttp client that the maker builds, on a worker thread, to the task's path.
 */
package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {
    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }
}
