/*
 * Downloads a URL into a file and reports progress, success or failure to a caller-supplied
 * listener. get() lazily creates one shared instance, so all downloads go through a single
 * OkHttpClient. download enqueues an asynchronous GET and returns at once. The OkHttp callback
 * then creates the target directory if needed, streams the body to the file in 2048-byte chunks
 * and calls the listener as it goes.
 */
package com.syvitro.soeghtool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    private final OkHttpClient okHttpClient;
    private static DownloadUtils downloadUtils;

    public static DownloadUtils get() {
        if (downloadUtils == null) {
            downloadUtils = new DownloadUtils();
        }
        return downloadUtils;
    }

    DownloadUtils() {
        okHttpClient = new OkHttpClient();
    }

    /**
     * Returns before any data arrives. The listener methods run on OkHttp's callback thread, not
     * on the caller's thread.
     */
    public void download(final String url, final String dir, final String name, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {

            // Connection failures and cancellations arrive here without a response, so no file is
            // opened.
            @Override
            public void onFailure(Call call, IOException e) {
                // 下载失败
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                File dirFile = new File(dir);
                if  (!dirFile .exists()  && !dirFile .isDirectory())
                {
                    dirFile.mkdirs();
                }
                File file = new File(dirFile, name);
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // An error status such as 404 is a failure, and an existing file is kept.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());

                    // Opening FileOutputStream truncates an existing file, so from here a failed
                    // transfer leaves only the partial data.
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Example: 512 bytes of 2048 gives a progress of 25. Without a length (total
                        // -1) it stays 0.
                        int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // 下载中
                        listener.onDownloading(progress, total);
                    }
                    fos.flush();
                    // 下载完成
                    listener.onDownloadSuccess(file);
                } catch (Exception e) {
                    listener.onDownloadFailed(e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        });
    }

    /**
     * progress runs from 0 to 100. total is the response content length, or -1 when the server
     * does not report one.
     */
    public interface OnDownloadListener {
        void onDownloading(int progress, long total);
        void onDownloadSuccess(File file);
        void onDownloadFailed(Exception e);
    }
}
