/*
 * Takes one picture per capture. A start command is ignored while a picture is still pending, that
 * is while camera is held. Otherwise it opens the front camera (camera 0 if none faces front),
 * starts a preview on an off-screen texture and asks for one JPEG. The picture callback releases
 * the camera, writes the file, broadcasts the path and stops the service. A failure while opening
 * or capturing logs the error and stops at once.
 */
package com.belvinor.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one picture of the intruder with the front camera, writes it to a JPEG file in the app's
 * storage, sends its path on the local broadcast "image_receiver" (extra "image") and stops.
 */
public class CameraService extends Service {
    private static final String TAG = "CameraService";
    private Camera camera;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // camera is non-null only between open and the picture callback; a second open would fail
        // on a camera this service already holds.
        if (camera != null) {
            return START_NOT_STICKY;
        }
        try {
            camera = Camera.open(frontCameraId());
            // The camera needs a preview target before startPreview and takePicture. The texture
            // is never drawn; it exists only so these calls can run.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // The third callback receives the JPEG bytes; the shutter and raw callbacks are not
            // used.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    savePicture(data);
                }
            });
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "No picture taken", e);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        // With no front-facing camera, camera 0 is used, whichever way it faces.
        return 0;
    }

    private void savePicture(byte[] data) {
        // The camera is released and cleared before the file work, so a later start command can
        // take a new picture.
        camera.release();
        camera = null;
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "intruder_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Null data gives an empty file, and its path is still broadcast.
            out.write(data == null ? new byte[0] : data);
            Intent intent = new Intent("image_receiver");
            intent.putExtra("image", file.getAbsolutePath());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (IOException e) {
            Log.e(TAG, "Picture not saved", e);
        }
        // The service stops whether or not the file was saved.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
