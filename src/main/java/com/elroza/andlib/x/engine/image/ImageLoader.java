/*
 * Downloads an image over HTTP with one shared OkHttpClient, and hands out ImageLoaderOption
 * builders. download posts onStart through Tasker.runOnUiThread and then enqueues the request. The
 * body is streamed to the target file in 8 KB chunks, with progress posted after each chunk, and
 * onSuccess follows. A network failure, a status outside 200-299, a missing body or a file error
 * leads to onError instead of onSuccess.
 */
package com.elroza.andlib.x.engine.image;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.elroza.andlib.x.tasker.Tasker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ImageLoader {

    /**
     * One client serves all downloads, so they share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient DOWNLOAD_CLIENT = new OkHttpClient();

    /**
     * Downloads url into localSavePath/fileName in the background; the callback runs on the main thread.
     */
    public static void download(String url, String localSavePath, String fileName, final ImageDownloadCallback callback) {
        final File file = new File(localSavePath, fileName);
        // onStart is posted before the request is even enqueued.
        Tasker.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        DOWNLOAD_CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                reportError(callback, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early return for
                // an error status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        reportError(callback, "HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length, so max can be -1 and
                    // progress then has no total to compare against.
                    final float max = body.contentLength();
                    // The mkdirs result is not checked; a folder that cannot be made shows up as
                    // an IOException from FileOutputStream below.
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Copied into a final local so each posted Runnable reports the byte
                            // count as of its own chunk.
                            final float progress = done;
                            Tasker.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, max);
                                }
                            });
                        }
                    }
                    // Posted only after both streams have closed, so the file is fully written
                    // when onSuccess runs.
                    Tasker.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    // Catches failures from reading the body, creating the file and writing to it.
                    reportError(callback, String.valueOf(e));
                }
            }
        });
    }

    /**
     * Delivers errors through Tasker.runOnUiThread, the same route that onStart, onProgress and
     * onSuccess use.
     */
    private static void reportError(final ImageDownloadCallback callback, final String message) {
        Tasker.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(message);
            }
        });
    }

    /**
     * Each with overload wraps its argument in a new ImageLoaderOption; no loading happens in this
     * call.
     */
    public static ImageLoaderOption with(Context context) {
        return new ImageLoaderOption(context);
    }

    public static ImageLoaderOption with(Activity activity) {
        return new ImageLoaderOption(activity);
    }

    public static ImageLoaderOption with(Fragment fragment) {
        return new ImageLoaderOption(fragment);
    }
}
