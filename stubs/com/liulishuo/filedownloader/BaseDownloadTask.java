/*
 * Stand-in for FileDownloader, whose served versions dropped the OkHttp maker API: it downloads
 * with the OkHttp client that the maker builds, on a worker thread, to the task's path.
 */
package com.liulishuo.filedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

public class BaseDownloadTask {
    private final String url;
    private String path;
    private FileDownloadListener listener;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getTargetFilePath() {
        return path;
    }

    /**
     * Starts the download on its own thread and returns its id.
     */
    public int start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Listener callbacks run on this worker thread, whereas FileDownloader by default
                // posts them to the main thread.
                download();
            }
        });
        thread.start();
        // Returns the worker thread's id, not the id FileDownloader derives from the URL and path.
        return (int) thread.getId();
    }

    private void download() {
        listener.pending(this, 0, -1);
        File target = new File(path);
        File temp = new File(path + ".temp");
        try {
            Request request = new Request.Builder().url(url).build();
            Response response = FileDownloader.getImpl().getClient().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                int total = (int) response.body().contentLength();
                int soFar = 0;
                InputStream input = response.body().byteStream();
                OutputStream output = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                        soFar += read;
                        listener.progress(this, soFar, total);
                    }
                } finally {
                    output.close();
                }
            } finally {
                response.close();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move the download to " + path);
            }
        } catch (Exception e) {
            temp.delete();
            listener.error(this, e);
            return;
        }
        listener.completed(this);
    }
}
