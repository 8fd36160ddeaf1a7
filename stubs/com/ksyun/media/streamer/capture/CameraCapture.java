// Stand-in of the KSY streamer SDK's CameraCapture: opens the Android camera and runs its preview.
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {
  private Camera mCamera;

  public void start(int cameraId) {
    stop();
    mCamera = Camera.open(cameraId);
    mCamera.startPreview();
  }

  public void stop() {
    if (mCamera != null) {
      mCamera.stopPreview();
      mCamera.release();
      mCamera = null;
    }
  }

  /** The open camera's parameters; null while no camera is open. */
  public Camera.Parameters getCameraParameters() {
    return mCamera == null ? null : mCamera.getParameters();
  }

  public void setCameraParameters(Camera.Parameters parameters) {
    if (mCamera != null) {
      mCamera.setParameters(parameters);
    }
  }
}
