/*
 * Holds one OkHttp client that is shared by a Retrofit API, whose callbacks run on the main
 * thread, and by a resumable file download. downloadFile requests the bytes from range onward.
 * save writes them into the APK file at the matching offset, records the byte count in
 * SPDownloadUtil at each new percent, and reports progress on OkHttp's thread. Completion is
 * posted to the main thread. The most recent call is kept so that cancelDownload can stop it.
 */
package com.galrevan.vlink.update.http;

import android.os.Handler;
import android.os.Looper;

import com.galrevan.vlink.http.RetrofitService;
import com.galrevan.vlink.update.callback.DownloadCallBack;
import com.galrevan.vlink.update.service.UpgradeService;
import com.galrevan.vlink.update.util.SPDownloadUtil;
import com.galrevan.vlink.update.util.URLConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;

public class RetrofitHttp {
    private static RetrofitHttp instance;
    private final OkHttpClient client = new OkHttpClient();
    private final RetrofitService retrofitApi;
    /**
     * Only the latest download is kept. Starting another replaces it, so cancelDownload cannot
     * reach an earlier one.
     */
    private Call downloadCall;
    // 回调回到主线程
    private final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // A new Handler per command, all on the main looper, so commands run in the order they
            // are submitted.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private RetrofitHttp() {
        retrofitApi = new Retrofit.Builder().baseUrl(RetrofitService.BASE_URL).client(client).callbackExecutor(mainThread)
                .build().create(RetrofitService.class);
    }

    /**
     * synchronized, so two threads making the first call at the same time still share one
     * instance.
     */
    public static synchronized RetrofitHttp getInstance() {
        if (instance == null) {
            instance = new RetrofitHttp();
        }
        return instance;
    }

    public RetrofitService getRetrofitApi() {
        return retrofitApi;
    }

    /**
     * 从第 range 个字节起下载到 URLConstant.DOWNLOAD_APK_ABSOLUTEPATH。从头下载时文件先占满整个长度，
     * 已下载的字节数存在 UpgradeService.KEY_DOWNRANGE，等于文件长度时即下载完成。
     */
    public void downloadFile(final long range, String url, final DownloadCallBack callBack) {
        // "bytes=N-" asks for everything from byte N onward, and a range of 0 asks for the whole
        // file.
        Request request = new Request.Builder().url(url).header("Range", "bytes=" + range + "-").build();
        final Call call = client.newCall(request);
        downloadCall = call;
        // onStart runs on the caller's thread before the request goes out. onError and onProgress
        // run on OkHttp's thread.
        callBack.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response, range, callBack);
                } catch (IOException e) {
                    callBack.onError(e.toString());
                } finally {
                    // Closing in finally releases the connection whether save finished or threw.
                    response.close();
                }
            }
        });
    }

    private void save(Response response, long range, DownloadCallBack callBack) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        // Only a 206 answer means the server honoured the range. A plain 200 resends the whole
        // file, so writing starts at 0. For example, range 4000 with a 206 and a 6000-byte body
        // gives done 4000 and total 10000.
        long done = response.code() == HttpURLConnection.HTTP_PARTIAL ? range : 0;
        long total = done + response.body().contentLength();
        File file = new File(URLConstant.DOWNLOAD_APK_ABSOLUTEPATH);
        file.getParentFile().mkdirs();
        InputStream in = response.body().byteStream();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            if (done == 0) {
                // On a fresh start the file is sized to its full length at once, so a later resume
                // that gets a 206 can seek into it.
                out.setLength(total);
            }
            out.seek(done);
            byte[] buffer = new byte[8192];
            int count;
            long percent = -1;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                done += count;
                // 每过一个百分点记一次已下载的字节数；中断后从记下的位置续传，多下的部分被覆盖
                if (done * 100 / total != percent) {
                    percent = done * 100 / total;
                    SPDownloadUtil.getInstance().save(UpgradeService.KEY_DOWNRANGE, done);
                    callBack.onProgress((int) percent);
                }
            }
        } finally {
            out.close();
        }
        // 完成回到主线程，排在各次进度回调投递到主线程的更新之后
        final String path = file.getAbsolutePath();
        mainThread.execute(new Runnable() {
            @Override
            public void run() {
                callBack.onCompleted(path);
            }
        });
    }

    public void cancelDownload() {
        if (downloadCall != null) {
            // Cancelling makes the call fail. Before the response, that goes through onFailure.
            // During reading, save gets an IOException. Either way it ends in onError.
            downloadCall.cancel();
        }
    }
}
