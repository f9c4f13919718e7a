/*
 * Probes camera access. It opens the default camera, writes back its own parameters, and starts a
 * preview onto the holder of a new SurfaceView that is never attached to a window. If any step
 * throws, the result is true only when the device has no camera feature, so a device with no
 * camera hardware is not reported as denied. The camera is always stopped and released in finally
 * once it has been opened.
 */
package com.peltavan.loan.base.lib.permissions.checker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraTest implements PermissionTest {

    private Context context;
    /**
     * No-op callbacks exist only because the holder and preview calls take callback objects; being
     * static, one instance serves all tests.
     */
    private static final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    };
    private static final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
        }
    };

    public CameraTest(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean hasPermission() throws Throwable {
        SurfaceView surfaceView = new SurfaceView(context);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(surfaceCallback);
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (Throwable ignored) {
            // The return inside catch still runs finally. camera is null here when open itself
            // failed.
            return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } finally {
            // camera is non-null whenever open succeeded, even if a later step threw, so cleanup
            // happens in both cases.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.setPreviewCallback(null);
                camera.release();
            }
        }
        return true;
    }

}
