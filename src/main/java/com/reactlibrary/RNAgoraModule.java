/*
 * Bridges JavaScript calls from React Native to one RTC engine held in the `engine` field, plus an
 * optional YUV beautify pre-processor. `startEngineWithAppId` must run first. Until it has created
 * the engine, and again after `destroy`, each method that takes a Promise rejects with code "-100"
 * and never touches the engine. Those methods share one pattern: call the engine, reject with its
 * numeric return code as a string when it signals failure, and otherwise resolve with the result.
 * The event handler built in the constructor is handed to every engine this module creates, while
 * the beautify pair keeps its own lazily created enhancer that lives independently of the engine
 * field.
 */
package com.reactlibrary;

import android.app.Activity;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

public class RNAgoraModule extends ReactContextBaseJavaModule {

  private static final String KEY_PRP_SMOOTHNESS = "smoothness";
  private static final String KEY_PRP_LIGHTNESS = "lightness";

  /**
   * Null until `startEngineWithAppId` receives a non-null id, and set back to null by `destroy`;
   * every Promise-taking method tests it first, so JavaScript sees a "-100" rejection rather than
   * a crash when the order of calls is wrong.
   */
  private RtcEngine engine;
  /**
   * Created once per module instance and passed to every engine `startEngineWithAppId` creates, so
   * restarting the engine keeps the same event sink.
   */
  private final RtcEngineEventHandler mEventHandler;
  private ReactApplicationContext mContext;
  /**
   * Holds the instance handed out by `sharedInstance`; modules built directly through the public
   * constructor are not stored here and do not share its engine.
   */
  private static RNAgoraModule _sharedInstance = null;
  /**
   * Created on the first `enableBeautify(true)` while an engine exists, then kept for the life of
   * the module, through later disables and engine restarts alike.
   */
  private AgoraYuvEnhancer yuvEnhancer;

  /**
   * Creates the shared module on the first call and returns that same object afterwards; the
   * `reactContext` of any later call is ignored, so the first caller's context is the one the
   * shared module keeps.
   */
  public static RNAgoraModule sharedInstance(ReactApplicationContext reactContext) {
    if (_sharedInstance == null) {
      _sharedInstance = new RNAgoraModule(reactContext);

    }
    return _sharedInstance;
  }

  public RNAgoraModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The handler is built before any engine exists, which lets `startEngineWithAppId` pass the
    // same handler to each engine it creates.
    mEventHandler = new RtcEngineEventHandler(reactContext);
    mContext=reactContext;
  }

  @Override
  public String getName() {
    // React Native exposes the module to JavaScript under this name, so scripts reach these
    // methods as `NativeModules.RNAgora`; changing the string breaks every caller.
    return "RNAgora";
  }

  @ReactMethod
  public void startEngineWithAppId(String appId) {
    // A null `appId` makes the whole call a silent no-op that leaves any running engine in place;
    // there is no Promise, so JavaScript gets no signal of success or failure.
    if (appId != null) {
      if (engine != null) {
        // The running engine is released before the new one is created, so calling this again with
        // another id restarts the engine under that id and the field only ever points at the
        // newest engine.
        destroy();
      }
      engine = RtcEngine.create(getReactApplicationContext(), appId, mEventHandler);
    }
  }

  @ReactMethod
  public void destroy() {
    if (engine != null) {
      // The release goes through the static `RtcEngine.destroy`, which takes no instance; clearing
      // the field afterwards makes every later call reject with "-100" instead of using the
      // released engine.
      RtcEngine.destroy();
      engine = null;
    }
  }

  @ReactMethod
  public void setKeepScreenOn(final boolean enable) {

    // `getCurrentActivity` returns null when no activity is attached; the request is then dropped
    // without any error or result reaching JavaScript.
    final Activity activity = getCurrentActivity();

    if (activity != null) {
      // Window flags are changed on the UI thread, while React methods run on the native modules
      // thread, so the change is posted and takes effect asynchronously, after this method has
      // returned.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (enable) {
            // The flag keeps the display awake only while this activity's window is shown;
            // clearing it in the else branch returns the screen to its normal timeout.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          }
        }
      });
    }
  }

  @ReactMethod
  public void joinChannel(String channelKey, String channelName, String info, int uid, Promise promise) {
    if (engine == null) {
      // This is the same "-100" code that every Promise method uses for a missing engine;
      // JavaScript can test the error code to tell this ordering problem apart from a failure the
      // engine reported.
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "joinChannel");
      // A return of 0 resolves the promise with the string "0"; any other value, such as -2,
      // rejects with code "-2" and the message "joinChannel failed".
      int res = engine.joinChannel(channelKey, channelName, info, uid);
      if (res != 0) {
        promise.reject(String.valueOf(res), "joinChannel failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void leaveChannel(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "leaveChannel");
      // It follows the same rule as `joinChannel`: only the return value 0 resolves, and the
      // engine field is kept, so a later `joinChannel` works without restarting the engine.
      int res = engine.leaveChannel();
      if (res != 0) {
        promise.reject(String.valueOf(res), "leaveChannel failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void enableLastmileTest(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The promise carries only the engine's return code; nothing in this wrapper returns test
      // measurements to JavaScript.
      int res = engine.enableLastmileTest();
      if (res != 0) {
        promise.reject(String.valueOf(res), "enableLastmileTest failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void disableLastmileTest(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.disableLastmileTest();
      if (res != 0) {
        promise.reject(String.valueOf(res), "disableLastmileTest failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void enableVideo(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "enableVideo");
      // `enableVideo` and `disableVideo` leave the engine object in place, so toggling video does
      // not require calling `startEngineWithAppId` again.
      int res = engine.enableVideo();
      if (res != 0) {
        promise.reject(String.valueOf(res), "enableVideo failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }

  }

  @ReactMethod
  public void disableVideo(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "disableVideo");
      int res = engine.disableVideo();
      if (res != 0) {
        promise.reject(String.valueOf(res), "disableVideo failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void disableAudio(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "disableAudio");
      // The audio wrappers follow the common pattern, for example `disableAudio` returning 0
      // resolves "0", and they do not touch the video state kept by the engine.
      int res = engine.disableAudio();
      if (res != 0) {
        promise.reject(String.valueOf(res), "disableAudio failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void enableAudio(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "enableAudio");
      int res = engine.enableAudio();
      if (res != 0) {
        promise.reject(String.valueOf(res), "enableAudio failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void enableLocalVideo(int enable, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "enableLocalVideo");
      // The JavaScript side passes an int, and only exactly 1 turns local video on: 1 maps to
      // true, while 0, 2 or -1 all map to false.
      int res = engine.enableLocalVideo(enable == 1);
      if (res != 0) {
        promise.reject(String.valueOf(res), "enableLocalVideo failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void startPreview(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "startPreview");
      // `startPreview` and `stopPreview` resolve with the return code as a string, "0" on success,
      // just like the other int-returning wrappers.
      int res = engine.startPreview();
      if (res != 0) {
        promise.reject(String.valueOf(res), "startPreview failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void stopPreview(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "stopPreview");
      int res = engine.stopPreview();
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopPreview failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setParameters(String params, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The params string is forwarded unchanged; whether it is well formed is left to the engine,
      // which reports through its nonzero return code.
      int res = engine.setParameters(params);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setParameters failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void getParameter(String params, String args, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // Unlike the int-returning wrappers, any non-null string counts as success and is resolved
      // as-is, so an empty string resolves too; only a null result rejects.
      String res = engine.getParameter(params, args);
      if (res == null) {
        promise.reject(res, "setParameters failed");
      } else {
        promise.resolve(res);
      }
    }
  }

  @ReactMethod
  public void getCallId(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // It uses the same null-means-failure rule as `getParameter`; the resolved string is the
      // kind of value `rate` and `complain` accept as `callId`.
      String res = engine.getCallId();
      if (res == null) {
        promise.reject(res, "getCallId failed");
      } else {
        promise.resolve(res);
      }
    }
  }

  @ReactMethod
  public void rate(String callId, int rating, String description, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `rating` and `description` are passed through with no range or null check, so any
      // rejection depends solely on the engine's return code.
      int res = engine.rate(callId, rating, description);
      if (res != 0) {
        promise.reject(String.valueOf(res), "rate failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void complain(String callId, String description, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.complain(callId, description);
      if (res != 0) {
        promise.reject(String.valueOf(res), "complain failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setEnableSpeakerphone(boolean enable, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The engine call is logged both before and after, so the second log line appears whether
      // the promise resolved or rejected.
      Log.d("RtcEngineEventHandler", "setEnableSpeakerphone1");
      int res = engine.setEnableSpeakerphone(enable);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setEnableSpeakerphone failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
      Log.d("RtcEngineEventHandler", "setEnableSpeakerphone");
    }
  }

  @ReactMethod
  public void isSpeakerphoneEnabled(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // This is the one wrapper that resolves a boolean instead of a string, and it has no failure
      // path once the engine exists.
      boolean res = engine.isSpeakerphoneEnabled();
      promise.resolve(res);
    }
  }

  @ReactMethod
  public void enableAudioVolumeIndication(int interval, int smooth, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `interval` and `smooth` reach the engine unchanged; the promise carries only the return
      // code, for example "0" when accepted.
      int res = engine.enableAudioVolumeIndication(interval, smooth);
      if (res != 0) {
        promise.reject(String.valueOf(res), "enableAudioVolumeIndication failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void startAudioRecording(String filePath, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "startAudioRecording");
      // `filePath` is passed with no null or writability check, so a bad path surfaces only as a
      // nonzero return code.
      int res = engine.startAudioRecording(filePath);
      if (res != 0) {
        promise.reject(String.valueOf(res), "startAudioRecording failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void stopAudioRecording(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.stopAudioRecording();
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopAudioRecording failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `loopback`, `replace` and `cycle` reach the engine in this order, unchanged; swapping the
      // two booleans on the JavaScript side would silently change the mixing behavior without any
      // error.
      int res = engine.startAudioMixing(filePath, loopback, replace, cycle);
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopAudioRecording failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void stopAudioMixing(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.stopAudioMixing();
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopAudioMixing failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void startEchoTest(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `startEchoTest` and `stopEchoTest` use the common pattern: a return of 0 resolves "0", and
      // any other code rejects with that code as a string.
      int res = engine.startEchoTest();
      if (res != 0) {
        promise.reject(String.valueOf(res), "startEchoTest failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void stopEchoTest(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.stopEchoTest();
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopEchoTest failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void muteLocalAudioStream(boolean mute, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `mute` true or false is passed straight through; the same wrapper both mutes and unmutes.
      int res = engine.muteLocalAudioStream(mute);
      if (res != 0) {
        promise.reject(String.valueOf(res), "muteLocalAudioStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void muteAllRemoteAudioStreams(boolean mute, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.muteAllRemoteAudioStreams(mute);
      if (res != 0) {
        promise.reject(String.valueOf(res), "muteAllRemoteAudioStreams failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void muteRemoteAudioStream(int uid, boolean mute, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `uid` is the int from JavaScript; the same id also targets one remote user in
      // `muteRemoteVideoStream`, `setRemoteRenderMode` and `setRemoteVideoStream`.
      int res = engine.muteRemoteAudioStream(uid, mute);
      if (res != 0) {
        promise.reject(String.valueOf(res), "muteRemoteAudioStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  public void setupVideo(VideoCanvas canvas, boolean isLocal) {
    if (canvas != null && canvas.view != null) {
      Log.d("RtcEngineEventHandler", "setupVideo" + isLocal);
      if (isLocal) {
        engine.setupLocalVideo(canvas);
      } else {
        engine.setupRemoteVideo(canvas);
      }
    }
  }

  @ReactMethod
  public void setupLocalVideo(String canvas) {
    if (engine != null)
      engine.setupLocalVideo(null);
  }

  @ReactMethod
  public void setLocalRenderMode(int renderMode, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "setLocalRenderMode");
      // `renderMode` is forwarded as a bare int; this wrapper does not interpret or range-check
      // it.
      int res = engine.setLocalRenderMode(renderMode);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setLocalRenderMode failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setRemoteRenderMode(int uid, int renderMode, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.setRemoteRenderMode(uid, renderMode);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setRemoteRenderMode failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void switchCamera(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "switchCamera");
      // Each call asks the engine to switch cameras once; the promise reports only whether the
      // engine accepted that request.
      int res = engine.switchCamera();
      if (res != 0) {
        promise.reject(String.valueOf(res), "switchCamera failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setVideoProfile(int profile, boolean swapWidthAndHeight, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "setVideoProfile");
      // `profile` and `swapWidthAndHeight` are forwarded unchanged; only a zero return resolves.
      int res = engine.setVideoProfile(profile, swapWidthAndHeight);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setVideoProfile failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }


  @ReactMethod
  public void setVideoQualityParameters(boolean enable, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      Log.d("RtcEngineEventHandler", "setVideoQualityParameters");
      int res = engine.setVideoQualityParameters(enable);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setVideoQualityParameters failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void muteLocalVideoStream(boolean mute, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The video mute wrappers mirror the audio ones, with the same boolean pass-through and the
      // same "0" on success.
      int res = engine.muteLocalVideoStream(mute);
      if (res != 0) {
        promise.reject(String.valueOf(res), "muteLocalVideoStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void muteAllRemoteVideoStreams(boolean mute, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.muteAllRemoteVideoStreams(mute);
      if (res != 0) {
        promise.reject(String.valueOf(res), "muteAllRemoteVideoStreams failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void muteRemoteVideoStream(int uid, boolean mute, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.muteRemoteVideoStream(uid, mute);
      if (res != 0) {
        promise.reject(String.valueOf(res), "muteRemoteVideoStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setLogFile(String filePath, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The log path is forwarded as-is; `setLogFilter` below takes its filter as a plain int in
      // the same way.
      int res = engine.setLogFile(filePath);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setLogFile failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setLogFilter(int filter, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.setLogFilter(filter);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setLogFilter failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void renewChannelKey(String channelKey, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.renewChannelKey(channelKey);
      if (res != 0) {
        promise.reject(String.valueOf(res), "renewChannelKey failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setChannelProfile(int profile, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `setChannelProfile` and `setClientRole` only forward their ints, plus the key for the
      // role, and report the engine's return code.
      int res = engine.setChannelProfile(profile);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setChannelProfile failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setClientRole(int profile, String key, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.setClientRole(profile, key);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setClientRole failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void enableDualStreamMode(boolean enable, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `enable` passes straight to the engine, so the same wrapper turns dual-stream mode on and
      // off.
      int res = engine.enableDualStreamMode(enable);
      if (res != 0) {
        promise.reject(String.valueOf(res), "enableDualStreamMode failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setEncryptionMode(String mode, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.setEncryptionMode(mode);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setEncryptionMode failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setEncryptionSecret(String secret, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The secret and the mode string are each forwarded unchanged in separate calls, and each
      // call returns its own code.
      int res = engine.setEncryptionSecret(secret);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setEncryptionSecret failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void setRemoteVideoStream(int uid, int type, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The JavaScript name `setRemoteVideoStream` differs from the engine method
      // `setRemoteVideoStreamType` it calls, so callers must use the shorter name.
      int res = engine.setRemoteVideoStreamType(uid, type);
      if (res != 0) {
        promise.reject(String.valueOf(res), "setRemoteVideoStreamType failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void startPlayingStream(String uri, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // `uri` is passed through, and the stream is stopped only by the separate
      // `stopPlayingStream` wrapper.
      int res = engine.startPlayingStream(uri);
      if (res != 0) {
        promise.reject(String.valueOf(res), "startPlayingStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void stopPlayingStream(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.stopPlayingStream();
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopPlayingStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void startRecordingService(String recordingKey, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // The same `recordingKey` string is passed to both the start and the stop recording
      // wrappers.
      int res = engine.startRecordingService(recordingKey);
      if (res != 0) {
        promise.reject(String.valueOf(res), "startRecordingService failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void stopRecordingService(String recordingKey, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.stopRecordingService(recordingKey);
      if (res != 0) {
        promise.reject(String.valueOf(res), "stopRecordingService failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void refreshRecordingServiceStatus(Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      int res = engine.refreshRecordingServiceStatus();
      if (res != 0) {
        promise.reject(String.valueOf(res), "refreshRecordingServiceStatus failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void createDataStream(String streamId, boolean reliable, boolean ordered, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      // a positive result is the new stream id, a negative one an error code
      int res = engine.createDataStream(reliable, ordered);
      // The test is `< 0` rather than `!= 0`, so a returned id such as 1 resolves as the string
      // "1"; JavaScript must turn it back into an int before passing it to `sendStreamMessage`.
      if (res < 0) {
        promise.reject(String.valueOf(res), "createDataStream failed");
      } else {
        promise.resolve(String.valueOf(res));
      }
    }
  }

  @ReactMethod
  public void sendStreamMessage(int streamId, String dataStr, Promise promise) {
    if (engine == null) {
      promise.reject("-100", "engin is null");
    } else {
      try {
        // `getBytes("UTF-8")` declares a checked exception, hence the try block; for example, "hi"
        // becomes two bytes and "é" becomes two bytes.
        byte[] data = dataStr.getBytes("UTF-8");
        // `streamId` should be an id that `createDataStream` resolved earlier; the bytes are sent
        // exactly as encoded above.
        int res = engine.sendStreamMessage(streamId, data);
        if (res != 0) {
          promise.reject(String.valueOf(res), "createDataStream failed");
        } else {
          promise.resolve(String.valueOf(res));
        }
      } catch (Exception e) {
        // The catch is broad, so a null `dataStr`, which throws on `getBytes`, and any exception
        // from the engine call both end in a rejection with code "-1".
        promise.reject(String.valueOf(-1), "data format is invalid");
      }
    }
  }


  /**
   * agora prp
   */

  @ReactMethod
  public void enableBeautify(boolean enable){

    // Beautify only engages while an engine exists; with no engine the call does nothing and no
    // enhancer is created.
    if (engine != null) {
      if (enable) {
        if (yuvEnhancer == null) {
          // The enhancer is built from the context stored in the constructor and is reused by
          // every later enable and disable.
          yuvEnhancer = new AgoraYuvEnhancer(mContext);
        }
        // `StartPreProcess` runs on every enable, including repeated enables without a disable in
        // between.
        yuvEnhancer.StartPreProcess();

      } else if(yuvEnhancer != null){
        // A disable before any enable does nothing, because no enhancer exists yet.
        yuvEnhancer.StopPreProcess();

      }
    }
  }


  @ReactMethod
  public void modifyBeautify(float lightness, float smoothness){
    // This takes effect only after `enableBeautify(true)` has created the enhancer, and both
    // values are dropped before then. Because it checks the enhancer and not the engine, it still
    // applies after `destroy`. Both floats are passed unchanged, lightness first and then
    // smoothness.
    if(yuvEnhancer != null) {
      yuvEnhancer.SetLighteningFactor(lightness);
      yuvEnhancer.SetSmoothnessFactor(smoothness);
    }
  }
}
