/*
 * Serves a fixed 20000-byte array from a local HTTP server and calls ImageLoader.download with a
 * Recorder that logs callbacks in arrival order. The first test expects start first, a
 * full-progress fraction of 1 just before the written file, and file bytes equal to the served
 * array; the second asks for an unmapped path and expects an error message containing 404. Both
 * wait with TestApp.idleUntil, which keeps running the main looper, so callbacks delivered through
 * it are processed.
 */
package com.elroza.andlib.x.engine.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elroza.andlib.x.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static final byte[] IMAGE = new byte[20000];
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < IMAGE.length; i++) {
            IMAGE[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /img.png is mapped; for other paths the server itself answers 404.
        server.createContext("/img.png", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            exchange.getResponseBody().write(IMAGE);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Records the callbacks in order. */
    private static class Recorder implements ImageDownloadCallback {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(float progress, float max) {
            // Progress is stored as a fraction of max, so a finished download shows as 1.0f.
            events.add(progress / max);
        }

        @Override
        public void onSuccess(File fileResult) {
            events.add(fileResult);
        }

        @Override
        public void onError(String message) {
            events.add("error " + message);
        }

        Object last() {
            // null before any callback, which every wait condition treats as not finished.
            return events.isEmpty() ? null : events.get(events.size() - 1);
        }
    }

    @Test
    public void downloadWritesTheFileAndReportsIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        Recorder recorder = new Recorder();
        ImageLoader.download("http://127.0.0.1:" + server.getAddress().getPort() + "/img.png", dir.getPath(), "a.png", recorder);
        // Waits until a File is the latest event, meaning onSuccess has arrived.
        TestApp.idleUntil(() -> recorder.last() instanceof File);
        assertEquals("start", recorder.events.get(0));
        // The event before the File must be the fraction 1f; assertEquals compares the boxed Float
        // values.
        assertEquals(1f, recorder.events.get(recorder.events.size() - 2));
        assertEquals(new File(dir, "a.png"), recorder.last());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(dir, "a.png").toPath()));
    }

    @Test
    public void missingImageReportsAnError() throws Exception {
        Recorder recorder = new Recorder();
        ImageLoader.download("http://127.0.0.1:" + server.getAddress().getPort() + "/none.png",
                RuntimeEnvironment.getApplication().getCacheDir().getPath(), "b.png", recorder);
        // Errors are recorded as strings, as is "start", so the condition excludes "start" to wait
        // for the error itself.
        TestApp.idleUntil(() -> recorder.last() instanceof String && !"start".equals(recorder.last()));
        assertTrue(String.valueOf(recorder.last()).contains("404"));
    }
}
