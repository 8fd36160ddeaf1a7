/*
 * Forwards RtcEngine callbacks to JavaScript. Each override packs the callback's arguments into a
 * WritableMap and passes it to sendEvent, which emits it through the context's
 * RCTDeviceEventEmitter under the callback's own name. The handler holds only the context it was
 * built with.
 */
package com.reactlibrary;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Re-emits each RtcEngine callback to JavaScript as a device event named after the callback, with
 * its arguments as map fields.
 */
public class RtcEngineEventHandler extends IRtcEngineEventHandler {

  /**
   * The context whose JS runtime receives the events; it is set once, in the constructor.
   */
  private final ReactApplicationContext mContext;

  public RtcEngineEventHandler(ReactApplicationContext reactContext) {
    mContext = reactContext;
  }

  /**
   * Events are dropped, not queued, while no JS runtime is active, as in AgoraAPIModule.
   */
  private void sendEvent(String eventName, Object data) {
    // When this is false the event is lost and no caller is told, so a listener that attaches
    // later never sees it.
    if (mContext.hasActiveCatalystInstance()) {
      mContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(eventName, data);
    }
  }

  /**
   * Each event name equals the name of the overridden callback, which is the name JS listens for.
   */
  private static final String EVENT_JOIN_CHANNEL_SUCCESS = "onJoinChannelSuccess";
  @Override
  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    WritableMap params = Arguments.createMap();
    params.putString("channel", channel);
    params.putInt("uid", uid);
    params.putInt("elapsed", elapsed);
    sendEvent(EVENT_JOIN_CHANNEL_SUCCESS, params);
  }

  private static final String EVENT_LEAVE_CHANNEL = "onLeaveChannel";
  @Override
  public void onLeaveChannel(RtcStats stats) {
    WritableMap params = Arguments.createMap();
    // totalDuration is the only RtcStats field that reaches JS.
    params.putInt("totalDuration", stats.totalDuration);
    sendEvent(EVENT_LEAVE_CHANNEL, params);
  }

  /**
   * The status code is passed to JS unchanged as an int.
   */
  private static final String EVENT_REFRESH_RECORDING_SERVICE_STATUS = "onRefreshRecordingServiceStatus";
  @Override
  public void onRefreshRecordingServiceStatus(int status) {
    WritableMap params = Arguments.createMap();
    params.putInt("status", status);
    sendEvent(EVENT_REFRESH_RECORDING_SERVICE_STATUS, params);
  }
}
