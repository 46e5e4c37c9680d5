/*
 * Drives a camera preview on this view's surface, and every path goes through refreshCamera, the
 * surface callbacks included. refreshCamera stops the previous camera's preview, stores the new
 * camera and restarts the preview only when both a camera and a surface exist.
 */
package com.elsazo.antitheftsecurityalarm.Helper;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview on its surface. The camera may be handed in later through
 * refreshCamera, which also restarts the preview after a picture has stopped it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder mHolder;

    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Stopping first means at most one camera previews here. A null camera leaves the view idle,
     * and a missing surface defers the start to surfaceCreated.
     */
    public void refreshCamera(Camera camera) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        mCamera = camera;
        if (mCamera == null || mHolder.getSurface() == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // On failure the new camera is still stored, but its preview stays stopped.
            Log.e("CameraPreview", "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
