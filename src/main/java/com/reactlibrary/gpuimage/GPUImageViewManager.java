/*
 * Bridges a React Native camera view to a MoyoStreamer that previews, filters, records and
 * publishes the camera feed. createViewInstance builds the streamer, filter parser, handler and
 * view and stores them in fields, so each new view replaces the objects that later commands act
 * on. JavaScript sends numbered commands, named in getCommandsMap, and receiveCommand unpacks the
 * argument array and calls the matching method. setCameraSource must run first: it configures the
 * streamer, registers the error and info listeners and attaches the streamer to the view as its
 * session. Streamer callbacks and recording calls report back as "liveSessionStateChanged" events
 * carrying a numeric state, and captures report through their own events.
 */
package com.reactlibrary.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class GPUImageViewManager extends SimpleViewManager<GPUImageView> {
  public static final String LOG_TAG = "GPUImage";
  public static final String REACT_CLASS = "GPUImageView";
  static final String TEMP_FILE_PREFIX = "gpuimage_capture_";

  /**
   * Streamer of the most recently created view. Most commands use this field rather than the
   * view's own session, while setFilters and setBeautyLevel go through view.getSession().
   */
  private MoyoStreamer mStreamer;
  /**
   * Created without a looper argument in createViewInstance, so it posts to that thread; used only
   * to delay the camera preview restart.
   */
  private Handler mHandler;
  private ReactContext reactContext;
  /**
   * Keeps the beauty level and the last filter params between calls, which setBeautyLevel needs to
   * rebuild the chain.
   */
  private GPUImageFilterParser filterParser;
  /**
   * Maps streamer error codes to a log name and a short message, which notifyError sends with
   * state 4. Code -2007 (evicted) only logs, and unlisted codes only log their raw values.
   */
  private MoyoStreamer.OnErrorListener mOnErrorListener = new MoyoStreamer.OnErrorListener() {
    @Override
    public void onError(int what, int msg1, int msg2)
    {
      switch (what) {
        case -2001:
          Log.d(LOG_TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN");
          notifyError("CAMERA_ERROR_UNKNOWN");
          break;
        case -2006:
          Log.d(LOG_TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
          notifyError("CAMERA_ERROR_SERVER_DIED");
          break;
        case -2007:
          Log.d(LOG_TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED");
          break;
        case -2002:
          Log.d(LOG_TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED");
          notifyError("CAMERA_ERROR_START_FAILED");
          break;
        case -2003:
          Log.d(LOG_TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED");
          notifyError("AUDIO_RECORDER_ERROR_START_FAILED");
          break;
        case -2005:
          Log.d(LOG_TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN");
          notifyError("AUDIO_RECORDER_ERROR_UNKNOWN");
          break;
        case -1003:
          Log.d(LOG_TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN");
          notifyError("ENCODER_ERROR_UNKNOWN");
          break;
        case -1004:
          Log.d(LOG_TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED");
          notifyError("VIDEO_ENCODER_ERROR_UNSUPPORTED");
          break;
        case -1011:
          Log.d(LOG_TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN");
          notifyError("AUDIO_ENCODER_ERROR_UNKNOWN");
          break;
        case -1008:
          Log.d(LOG_TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED");
          notifyError("AUDIO_ENCODER_ERROR_UNSUPPORTED");
          break;
        case -2004:
          // For this code msg1 carries a delay in milliseconds, so the message reads like
          // "AV_ASYNC 120ms".
          Log.d(LOG_TAG, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms");
          notifyError("AV_ASYNC " + msg1 + "ms");
          break;
        case -1006:
          Log.d(LOG_TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED");
          notifyError("CONNECT_FAILED");
          break;
        case -1010:
          Log.d(LOG_TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED");
          notifyError("PUBLISH_FAILE");
          break;
        case -1007:
          Log.d(LOG_TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED");
          notifyError("CONNECT_BREAKED");
          break;
        case -1009:
          Log.d(LOG_TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED");
          notifyError("DNS_PARSE_FAILED");
          break;
        default:
          Log.d(LOG_TAG, "what=" + what + " msg1=" + msg1 + " msg2=" + msg2);
          break;
      }

      // This second pass does recovery only. Camera and audio errors just log again, and only
      // server-died acts.
      switch (what) {
        case -2005:
        case -2002:
        case -2001:
        case -2003:
          Log.d(LOG_TAG, ".KSY_STREAMER_CAMERA_ERROR");
          break;
        case -2006: // 相机服务死掉，需要重新startcamerapreview
          Log.d(LOG_TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED");
          // The preview is stopped at once and restarted on mHandler 5000 ms later, so the camera
          // service has time to come back.
          mStreamer.stopCameraPreview();
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              mStreamer.startCameraPreview();
            }
          }, 5000);
          break;
      }
    }
  };
  /**
   * Open-stream success (code 0) is the only info code that reaches JavaScript, as state 2.
   * Bandwidth codes divide msg1 by 1000, so 2,500,000 logs as 2500kbps. Code 1000 is ignored
   * without logging.
   */
  private MoyoStreamer.OnInfoListener mOnInfoListener = new MoyoStreamer.OnInfoListener() {
    @Override
    public void onInfo(int what, int msg1, int msg2) {
      switch (what) {
        case 0:
          Log.d(LOG_TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS");
          WritableMap paramsMap = Arguments.createMap();
          paramsMap.putInt("state", 2);
          sendEvent("liveSessionStateChanged", paramsMap);
          break;
        case 3001:
          Log.d(LOG_TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms");
          break;
        case 3002:
          Log.d(LOG_TAG, "BW raise to " + msg1 / 1000 + "kbps");
          break;
        case 3003:
          Log.d(LOG_TAG, "BW drop to " + msg1 / 1000 + "kpbs");
          break;
        case 1000:
          break;
        default:
          Log.d(LOG_TAG, "OnInfo: " + what + " msg1: " + msg1 + " msg2: " + msg2);
      }
    }
  };

  /**
   * Command ids must match the values exported by getCommandsMap, since JavaScript sends these
   * numbers back to receiveCommand.
   */
  public static final int SET_CAMERA_SOURCE = 1;
  public static final int SET_FILTERS = 2;
  public static final int BLEND_VIEW = 3;
  public static final int PAUSE_CAMERA = 4;
  public static final int RESUME_CAMERA = 5;
  public static final int START_RECORDING = 6;
  public static final int END_RECORDING = 7;
  public static final int SWITCH_CAMERA = 8;
  public static final int DESTROY = 9;
  public static final int CAPTURE = 10;
  public static final int SET_ZOOM = 11;
  public static final int AUTO_FOCUS_AT_POINT = 12;
  public static final int SET_BEAUTIFY_LEVEL = 13;
  public static final int SET_CAPTURE_EXPOSURE = 14;
  public static final int SET_CAPTURE_RESOLUTION = 15;
  public static final int SET_BITRATE = 16;
  public static final int START_BGM = 17;
  public static final int STOP_BGM = 18;

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  protected GPUImageView createViewInstance(ThemedReactContext themedReactContext) {
    // Each call overwrites the shared fields, so earlier views lose the manager's reference to
    // their streamer and parser.
    reactContext = themedReactContext;

    filterParser = new GPUImageFilterParser(themedReactContext);
    mHandler = new Handler();
    mStreamer = new MoyoStreamer(reactContext);
    GPUImageView gpuView = new GPUImageView(themedReactContext);

    if (mStreamer != null) {
      mStreamer.setDisplayPreview(gpuView);
    }

    return gpuView;
  }

  @Override
  public void receiveCommand(GPUImageView view, int commandId, @Nullable ReadableArray args) {
    switch (commandId) {
      case SET_CAMERA_SOURCE: {
        ReadableMap options = args.getMap(0);
        this.setCameraSource(view, options);
        break;
      }
      case SET_FILTERS: {
        this.setFilters(view, args.getArray(0));
        break;
      }
      case BLEND_VIEW: {
        int viewTag = args.getInt(0);
        boolean realtime = args.getBoolean(1); 
        this.blendView(view, viewTag, realtime);
        break;
      }
      case PAUSE_CAMERA: {
        this.pauseCamera(view);
        break;
      }
      case RESUME_CAMERA: {
        this.resumeCamera(view);
        break;
      }
      case START_RECORDING: {
        ReadableMap options = args.getMap(0);
        this.startRecording(view, options);
        break;
      }
      case END_RECORDING: {
        this.stopRecording(view);
        break;
      }
      case SWITCH_CAMERA: {
        this.switchCamera(view);
        break;
      }
      case DESTROY: {
        this.destroy(view);
        break;
      }
      case CAPTURE: {
        this.doCapture(view);
        break;
      }
      case SET_ZOOM: {
        double percent = args.getDouble(0);
        this.setZoomPercent(view, percent);
        break;
      }
      case AUTO_FOCUS_AT_POINT: {
        double x = args.getDouble(0);
        double y = args.getDouble(1);
        this.autoFocusAtPoint(view, x, y);
        break;
      }
      case SET_BEAUTIFY_LEVEL: {
        int level = args.getInt(0);
        this.setBeautyLevel(view, level);
        break;
      }
      case SET_CAPTURE_EXPOSURE: {
        double value = args.getDouble(0);
        mStreamer.setCaptureExposure(value);
        break;
      }
      case SET_CAPTURE_RESOLUTION: {
        int res = args.getInt(0);
        this.setCaptureResolution(res);
        break;
      }
      case SET_BITRATE: {
        int bps = args.getInt(0);
        this.setBitrate(bps);
        break;
      }
      case START_BGM: {
        String path = args.getString(0);
        boolean loop = args.getBoolean(1);
        this.startBGM(path, loop);
        break;
      }
      case STOP_BGM: {
        this.stopBGM();
        break;
      }
    }
  }

  @Override
  @Nullable
  public Map<String, Integer> getCommandsMap() {
    // The first seven name/id pairs go through MapBuilder.of and the rest are added with put.
    // Putting setFilters again keeps the same id.
    Map map = MapBuilder.of(
      "setCameraSource",
      SET_CAMERA_SOURCE,
      "setFilters",
      SET_FILTERS,
      "blendView",
      BLEND_VIEW,
      "pauseCamera",
      PAUSE_CAMERA,
      "resumeCamera",
      RESUME_CAMERA,
      "startRecording",
      START_RECORDING,
      "stopRecording",
      END_RECORDING
    );

    map.put("switchCamera", SWITCH_CAMERA);
    map.put("destroy", DESTROY);
    map.put("capture", CAPTURE);
    map.put("setFilters", SET_FILTERS);
    map.put("setZoomPercent", SET_ZOOM);
    map.put("autoFocusAtPoint", AUTO_FOCUS_AT_POINT);
    map.put("setBeautyLevel", SET_BEAUTIFY_LEVEL);
    map.put("setCaptureExposure", SET_CAPTURE_EXPOSURE);
    map.put("setCaptureResolution", SET_CAPTURE_RESOLUTION);
    map.put("setBitrate", SET_BITRATE);
    map.put("startBGM", START_BGM);
    map.put("stopBGM", STOP_BGM);

    return map;
  }

  @Override
  @Nullable
  public Map getExportedCustomDirectEventTypeConstants() {
    // Exposes the capture event names to JavaScript under the prop names onCaptureFailed and
    // onCaptureDone.
    return MapBuilder.of(
        "GPUImageCaptureFailed", MapBuilder.of("registrationName", "onCaptureFailed"),
        "GPUImageCaptureDone", MapBuilder.of("registrationName", "onCaptureDone"));
  }

  @ReactMethod
  public void setCameraSource(GPUImageView view, ReadableMap options) {
    // Expects videoSize with width and height, plus bitRate, frameRate and cameraPos. A cameraPos
    // of 2 selects camera 1 and any other value selects camera 0.
    ReadableMap videoSize = options.getMap("videoSize");
    int videoW = videoSize.getInt("width");
    int videoH = videoSize.getInt("height");
    int bitrate = options.getInt("bitRate");
    int frameRate = options.getInt("frameRate");
    int cameraPos = options.getInt("cameraPos") == 2 ? 1 : 0;

    MoyoStreamer streamer = mStreamer;

    if (streamer != null) {
      streamer.setPreviewResolution(1);
      streamer.setTargetResolution(1);
      streamer.setPreviewFps(frameRate);
      streamer.setTargetFps(frameRate);
      // bitRate is divided by 1024 before it is passed as the kilobit rate, so 1,048,576 becomes
      // 1024.
      streamer.setVideoKBitrate(bitrate / 1024, 2400, 500);

      streamer.setAudioSampleRate(44100);
      streamer.setAudioKBitrate(48);
      streamer.setEncodeMethod(3);

      streamer.setRotateDegrees(0);
      streamer.setEnableStreamStatModule(false);

      // Listeners are registered only here, so errors raised before setCameraSource are not
      // reported to JavaScript.
      streamer.setOnErrorListener(mOnErrorListener);
      streamer.setOnInfoListener(mOnInfoListener);

      streamer.setFrontCameraMirror(true);

      // Attaching the session is what lets setFilters and setBeautyLevel work; until then both
      // return early.
      view.setSession(streamer);
      streamer.startCameraPreview(cameraPos);
    }
  }

  /**
   * Picks the resolution from the rate and then applies the rate. For example, bps 1,536,000 gives
   * 1500 kbps, which is above 1000, so resolution 3 is used; 819,200 gives 800 kbps and resolution
   * 1.
   */
  public void setBitrate(int bps) {
    int kbps = bps / 1024;

    if (kbps > 1000) {
      mStreamer.setPreviewResolution(3);
      mStreamer.setTargetResolution(3);
    } else {
      mStreamer.setPreviewResolution(1);
      mStreamer.setTargetResolution(1);
    }
    // A rate outside the streamer's min/max is ignored, but the resolution change above still
    // takes effect.
    if (kbps >= mStreamer.getMinVideoBitrate() && kbps <= mStreamer.getMaxVideoBitrate()) {
      mStreamer.setVideoBitrate(kbps);
    }
  }

  /**
   * Values of 0 or below map to resolution 0, and positive values are shifted up by one, so res 2
   * becomes 3. Preview and target are kept equal.
   */
  public void setCaptureResolution(int res) {
    if(mStreamer != null) {
      int resolution = 0;
      if(res > 0) {
        resolution = res + 1;
      }
      mStreamer.setPreviewResolution(resolution);
      mStreamer.setTargetResolution(resolution);
    }
  }

  @ReactMethod
  public void setFilters(GPUImageView view, ReadableArray params) {
    // Filters are built on the session's renderer, so nothing is done before setCameraSource.
    if (view.getSession() == null) {
      return;
    }
    // Builds the filters on the session's GL renderer. An empty result leaves the current filter
    // chain in place.
    List<ImgFilterBase> filters = filterParser.genFilter(params, view.getSession().getGLRender());
    MoyoStreamer streamer = view.getSession();

    if (filters.size() > 0) {
      streamer.getImgTexFilterMgt().setFilter(filters);
    }
  }

  @ReactMethod
  public void setBeautyLevel(GPUImageView view, int level) {
    if (view.getSession() == null) {
      return;
    }
    // The chain is rebuilt from the stored params only when beauty turns on or off. Going from 0
    // to 3 rebuilds it; going from 2 to 5 only stores the new level for the next rebuild.
    int current = filterParser.getLevel();
    filterParser.setLevel(level);
    if ((current == 0 && level > 0) || (current > 0 && level == 0)) {
      List<ImgFilterBase> filters = filterParser.genFilter(filterParser.getParams(), view.getSession().getGLRender());
      MoyoStreamer streamer = view.getSession();
      if (filters.size() > 0) {
        streamer.getImgTexFilterMgt().setFilter(filters);
      }
    }
  }

  @ReactMethod
  public void blendView(final GPUImageView gpuView, final int viewTag, final Boolean realtime) {
    final UIManagerModule uiManager = this.reactContext.getNativeModule(UIManagerModule.class);
    // The tag is resolved inside a UI block so it runs against the native view hierarchy. Failures
    // are logged, not thrown to JavaScript.
    uiManager.addUIBlock(new UIBlock() {
      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        try {
          View view = nativeViewHierarchyManager.resolveView(viewTag);
          // The blend view is refreshed at the streamer's preview frame rate.
          mStreamer.getViewBlender().setBlendView(view, (int) mStreamer.getPreviewFps());
        } catch (Exception e) {
          Log.e(LOG_TAG, e.getMessage());
        }
      }
    });
  }

  public void startBGM(String path, boolean loop) {
    // An empty path does nothing.
    if (mStreamer != null && !path.isEmpty()) {
      mStreamer.startBgm(path, loop);
    }
  }

  public void stopBGM() {
    if (mStreamer != null) {
      mStreamer.stopBgm();
    }
  }

  @ReactMethod
  public void pauseCamera(GPUImageView view) {
    view.pauseCamera();
  }

  @ReactMethod
  public void resumeCamera(GPUImageView view) {
    view.resumeCamera();
  }

  @ReactMethod
  public void startRecording(GPUImageView view, ReadableMap options) {
    if (mStreamer != null) {
      // Recording to a file and publishing to a URL are independent, so either or both may start.
      // The URL must be set before startStream.
      String path = options.getString("path");

      if (path != null && !path.isEmpty()) {
        mStreamer.startRecord(path);
      }

      String streamURL = options.getString("streamURL");

      if (streamURL != null && !streamURL.isEmpty()) {
        mStreamer.setUrl(streamURL);
        view.setStreaming(true);
        mStreamer.startStream();
      }
    }
  }

  @ReactMethod
  public void stopRecording(GPUImageView view) {
    if (mStreamer != null) {
      // Both the stream and the recording are stopped, and state 3 is sent even if neither was
      // running.
      view.setStreaming(false);

      mStreamer.stopStream();
      mStreamer.stopRecord();

      WritableMap paramsMap = Arguments.createMap();

      paramsMap.putInt("state", 3);

      sendEvent("liveSessionStateChanged", paramsMap);
    }
  }

  @ReactMethod
  public void switchCamera(GPUImageView view) {
    view.switchCamera();
  }

  @ReactMethod
  public void destroy(GPUImageView view) {
    view.destroy();
  }

  @ReactMethod
  public void autoFocusAtPoint(GPUImageView view, double pX, double pY) {
    if (mStreamer != null) {
      // Passes the tap point together with the view's size, so the streamer can scale it to camera
      // coordinates.
      mStreamer.setAutoFocusAtPoint((float) pX, (float) pY, view.getWidth(), view.getHeight());
    }
  }

  @ReactMethod
  public void setZoomPercent(GPUImageView view, double percent) {
    // Only fractions from 0 to 1 of the camera's maximum zoom are accepted.
    if (percent < 0 || percent > 1) {
      // Illegal percent, exit directly
      return;
    }
    MoyoStreamer streamer = mStreamer;
    if (streamer != null) {
      Camera.Parameters params = streamer.getCameraCapture().getCameraParameters();
      if (params.isZoomSupported()) {
        int maxRatio = params.getMaxZoom();
        // The value is truncated: maxZoom 30 with percent 0.5 gives 15, and 0.99 gives 29.
        int zoom = (int) (maxRatio * percent);
        params.setZoom(zoom);
        // The changed zoom takes effect only once the parameters are written back to the camera.
        streamer.getCameraCapture().setCameraParameters(params);
      }
    }
  }

  /**
   * Emits through the global device event emitter, and does nothing if no view has been created
   * yet.
   */
  private void sendEvent(String eventName, Object params)
  {
    if (reactContext != null) {
      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, params);
    }
  }

  /**
   * Saves the current frame into a new cache file. Success sends the uri and path as
   * "GPUImageCaptureDone", and any exception thrown while starting the save sends its message as
   * "GPUImageCaptureFailed".
   */
  public void doCapture(final GPUImageView view) {
    try {
      File file = createTempFile(this.reactContext);
      view.saveToPictures(file.getParent(), file.getName(),
        new GPUImageView.OnPictureSavedListener() {
          @Override
          public void onPictureSaved(Uri uri, String path) {
            WritableMap paramsMap = Arguments.createMap();
            paramsMap.putString("uri", uri.toString());
            paramsMap.putString("path", path);
            sendEvent("GPUImageCaptureDone", paramsMap);
          }
        });
    } catch (Throwable e) {
      sendEvent("GPUImageCaptureFailed", e.getMessage());
    }
  }

  /**
   * Uses whichever cache directory exists, and the one with more free space when both do. For
   * example, external with 2 GB free beats internal with 500 MB. The name is the prefix, a
   * generated part and ".jpg".
   */
  private static File createTempFile(Context context) throws IOException {
    File externalCacheDir = context.getExternalCacheDir();
    File internalCacheDir = context.getCacheDir();
    if (externalCacheDir == null && internalCacheDir == null) {
      throw new IOException("No cache directory available");
    }
    File cacheDir = internalCacheDir;
    if (externalCacheDir == null) {
      cacheDir = internalCacheDir;
    } else {
      if (internalCacheDir == null) {
        cacheDir = externalCacheDir;
      } else {
        cacheDir = externalCacheDir.getFreeSpace() > internalCacheDir.getFreeSpace() ?
                externalCacheDir : internalCacheDir;
      }
    }
    return File.createTempFile(TEMP_FILE_PREFIX, ".jpg", cacheDir);
  }

  /**
   * State 4 marks an error for JavaScript, and "msg" is included only when a message is given.
   */
  private void notifyError(String msg) {
    WritableMap paramsMap = Arguments.createMap();

    paramsMap.putInt("state", 4);
    if (msg != null) {
      paramsMap.putString("msg", msg);
    }

    sendEvent("liveSessionStateChanged", paramsMap);
  }
}
