/*
 * Receives download events: start, byte progress against total, saved file, or error.
 */
package com.elroza.andlib.x.engine.image;

import java.io.File;

public interface ImageDownloadCallback {

    void onStart();

    void onProgress(float progress, float max);

    void onSuccess(File fileResult);

    void onError(String message);
}
