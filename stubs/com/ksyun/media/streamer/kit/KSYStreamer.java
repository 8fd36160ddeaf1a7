// Stand-in of the KSY streamer SDK's KSYStreamer (camera capture, GL renderer, encoder and RTMP
// publisher). It keeps the settings that it answers from, runs the Android camera's preview,
// takes screenshots of the preview's size, creates the record file and reports a stream as open
// once it has an rtmp:// url. Settings that only the encoder would use are taken and dropped.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TextureView;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.filter.imgtex.ImgTexMixer;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class KSYStreamer {
  public static final int INFO_OPEN_STREAM_SUCCESS = 0;
  public static final int ERROR_CONNECT_FAILED = -1006;
  /** Width and height of each preview resolution index: 360p, 480p, 540p, 720p. */
  private static final int[][] RESOLUTIONS = {{640, 360}, {854, 480}, {960, 540}, {1280, 720}};

  public interface OnErrorListener {
    void onError(int what, int msg1, int msg2);
  }

  public interface OnInfoListener {
    void onInfo(int what, int msg1, int msg2);
  }

  private final GLRender mGLRender = new GLRender();
  private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
  private final ImgTexMixer mImgTexMixer = new ImgTexMixer();
  private final CameraCapture mCameraCapture = new CameraCapture();
  private OnErrorListener mOnErrorListener;
  private OnInfoListener mOnInfoListener;
  private int mCameraFacing;
  private int mPreviewResolution;
  private float mPreviewFps = 15;
  private int mVideoBitrate;
  private int mMaxVideoBitrate;
  private int mMinVideoBitrate;
  private String mUrl;
  private FileOutputStream mRecord;
  private String mBgmPath;
  private boolean mBgmLoop;

  public KSYStreamer(Context context) {
  }

  public GLRender getGLRender() {
    return mGLRender;
  }

  public ImgTexFilterMgt getImgTexFilterMgt() {
    return mImgTexFilterMgt;
  }

  public ImgTexMixer getImgTexMixer() {
    return mImgTexMixer;
  }

  public CameraCapture getCameraCapture() {
    return mCameraCapture;
  }

  public void setOnErrorListener(OnErrorListener listener) {
    mOnErrorListener = listener;
  }

  public void setOnInfoListener(OnInfoListener listener) {
    mOnInfoListener = listener;
  }

  /**
   * Nothing is drawn here, whereas the KSY SDK renders its camera preview into this TextureView.
   */
  public void setDisplayPreview(TextureView textureView) {
  }

  public void setPreviewResolution(int idx) {
    mPreviewResolution = Math.max(0, Math.min(idx, RESOLUTIONS.length - 1));
  }

  public void setTargetResolution(int idx) {
  }

  public void setPreviewFps(float fps) {
    mPreviewFps = fps;
  }

  public float getPreviewFps() {
    return mPreviewFps;
  }

  public void setTargetFps(float fps) {
  }

  public void setVideoKBitrate(int initVideoBitrate, int maxVideoBitrate, int minVideoBitrate) {
    mVideoBitrate = initVideoBitrate;
    mMaxVideoBitrate = maxVideoBitrate;
    mMinVideoBitrate = minVideoBitrate;
  }

  public void setVideoBitrate(int kBitrate) {
    mVideoBitrate = kBitrate;
  }

  public int getMaxVideoBitrate() {
    return mMaxVideoBitrate;
  }

  public int getMinVideoBitrate() {
    return mMinVideoBitrate;
  }

  public void setAudioSampleRate(int sampleRate) {
  }

  public void setAudioKBitrate(int kBitrate) {
  }

  public void setEncodeMethod(int encodeMethod) {
  }

  public void setRotateDegrees(int degrees) {
  }

  public void setEnableStreamStatModule(boolean enable) {
  }

  public void setFrontCameraMirror(boolean mirror) {
  }

  public void startCameraPreview() {
    startCameraPreview(mCameraFacing);
  }

  public void startCameraPreview(int facing) {
    mCameraFacing = facing;
    mCameraCapture.start(facing);
  }

  public void stopCameraPreview() {
    mCameraCapture.stop();
  }

  public void switchCamera() {
    if (mCameraCapture.getCameraParameters() != null) {
      startCameraPreview(1 - mCameraFacing);
    }
  }

  /** Focuses on a focus area around the point (x, y) of a view of the given size. */
  public void setAutoFocusAtPoint(float x, float y, int viewWidth, int viewHeight) {
    Camera.Parameters params = mCameraCapture.getCameraParameters();
    if (params != null) {
      int cx = Math.round(x / viewWidth * 2000 - 1000);
      int cy = Math.round(y / viewHeight * 2000 - 1000);
      Rect area = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
          Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
      mCameraCapture.setCameraParameters(params);
    }
  }

  /**
   * The listener runs at once on the calling thread with a blank bitmap of the preview size,
   * whereas the KSY SDK captures the rendered frame.
   */
  public void requestScreenShot(GLRender.ScreenShotListener listener) {
    int[] size = RESOLUTIONS[mPreviewResolution];
    listener.onBitmapAvailable(Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888));
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  public boolean startStream() {
    if (mUrl == null || !mUrl.startsWith("rtmp://")) {
      if (mOnErrorListener != null) {
        mOnErrorListener.onError(ERROR_CONNECT_FAILED, 0, 0);
      }
      return false;
    }
    if (mOnInfoListener != null) {
      mOnInfoListener.onInfo(INFO_OPEN_STREAM_SUCCESS, 0, 0);
    }
    return true;
  }

  public boolean stopStream() {
    return true;
  }

  public int startRecord(String recordUrl) {
    try {
      stopRecord();
      mRecord = new FileOutputStream(recordUrl);
      return 0;
    } catch (IOException e) {
      return -1;
    }
  }

  public void stopRecord() {
    try {
      if (mRecord != null) {
        mRecord.close();
      }
    } catch (IOException e) {
      // the file is closed either way
    }
    mRecord = null;
  }

  public void startBgm(String path, boolean loop) {
    mBgmPath = path;
    mBgmLoop = loop;
  }

  public void stopBgm() {
    mBgmPath = null;
  }

  public void release() {
    stopRecord();
    stopCameraPreview();
  }
}
