// Stand-in of the Agora RTC SDK's RtcEngine (camera, microphone and Agora's servers). One engine a
// process; it answers 0 on input that it can take, ERR_INVALID_ARGUMENT on input that it cannot,
// keeps what a later call reads back and raises its events on the handler it was created with.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
  public static final int ERR_INVALID_ARGUMENT = -2;

  private static RtcEngine sInstance;

  private final AudioManager mAudioManager;
  private final IRtcEngineEventHandler mHandler;
  private final Map<String, String> mParameters = new HashMap<>();
  private final Set<Integer> mDataStreams = new HashSet<>();
  private String mCallId;
  private long mJoinedAt;
  private String mRecordingKey;

  private RtcEngine(Context context, IRtcEngineEventHandler handler) {
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    mHandler = handler;
  }

  /**
   * The app ID is not checked here, unlike the SDK, which validates it against Agora's service.
   */
  public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
    if (sInstance == null) {
      sInstance = new RtcEngine(context, handler);
    }
    return sInstance;
  }

  /**
   * This only drops the instance, whereas the SDK also releases its media and network resources.
   */
  public static synchronized void destroy() {
    sInstance = null;
  }

  private static int check(String value) {
    return value == null || value.isEmpty() ? ERR_INVALID_ARGUMENT : 0;
  }

  private static int check(int value, int min, int max) {
    return value < min || value > max ? ERR_INVALID_ARGUMENT : 0;
  }

  /**
   * Accepts any channel key and raises onJoinChannelSuccess synchronously before returning, with
   * an elapsed time near zero, whereas the SDK joins asynchronously and raises the event later
   * from its own thread.
   */
  public int joinChannel(String channelKey, String channelName, String optionalInfo, int optionalUid) {
    if (check(channelName) != 0) {
      return ERR_INVALID_ARGUMENT;
    }
    long start = SystemClock.elapsedRealtime();
    int uid = optionalUid != 0 ? optionalUid : new Random().nextInt(Integer.MAX_VALUE) + 1;
    mCallId = UUID.randomUUID().toString();
    mJoinedAt = SystemClock.elapsedRealtime();
    mHandler.onJoinChannelSuccess(channelName, uid, (int) (mJoinedAt - start));
    return 0;
  }

  public int leaveChannel() {
    if (mCallId != null) {
      IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
      stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinedAt) / 1000);
      mCallId = null;
      mHandler.onLeaveChannel(stats);
    }
    return 0;
  }

  public int renewChannelKey(String channelKey) {
    return check(channelKey);
  }

  public int setChannelProfile(int profile) {
    return check(profile, 0, 2);
  }

  public int setClientRole(int role, String permissionKey) {
    return check(role, 1, 2);
  }

  public String getCallId() {
    return mCallId;
  }

  public int rate(String callId, int rating, String description) {
    return check(callId) != 0 ? ERR_INVALID_ARGUMENT : check(rating, 1, 5);
  }

  public int complain(String callId, String description) {
    return check(callId);
  }

  public int setParameters(String parameters) {
    try {
      JSONObject json = new JSONObject(parameters == null ? "" : parameters);
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
        String key = keys.next();
        mParameters.put(key, String.valueOf(json.get(key)));
      }
      return 0;
    } catch (JSONException e) {
      return ERR_INVALID_ARGUMENT;
    }
  }

  public String getParameter(String parameter, String args) {
    return mParameters.get(parameter);
  }

  public int setLogFile(String filePath) {
    return check(filePath);
  }

  public int setLogFilter(int filter) {
    return 0;
  }

  public int enableLastmileTest() {
    return 0;
  }

  public int disableLastmileTest() {
    return 0;
  }

  public int enableAudio() {
    return 0;
  }

  public int disableAudio() {
    return 0;
  }

  public int muteLocalAudioStream(boolean muted) {
    return 0;
  }

  public int muteAllRemoteAudioStreams(boolean muted) {
    return 0;
  }

  public int muteRemoteAudioStream(int uid, boolean muted) {
    return 0;
  }

  public int setEnableSpeakerphone(boolean enabled) {
    mAudioManager.setSpeakerphoneOn(enabled);
    return 0;
  }

  public boolean isSpeakerphoneEnabled() {
    return mAudioManager.isSpeakerphoneOn();
  }

  public int enableAudioVolumeIndication(int interval, int smooth) {
    return 0;
  }

  public int startAudioRecording(String filePath) {
    return check(filePath);
  }

  public int stopAudioRecording() {
    return 0;
  }

  public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
    return check(filePath);
  }

  public int stopAudioMixing() {
    return 0;
  }

  public int startEchoTest() {
    return 0;
  }

  public int stopEchoTest() {
    return 0;
  }

  /**
   * Here the audio and video calls keep no state and drive no camera or microphone, unlike the
   * SDK.
   */
  public int enableVideo() {
    return 0;
  }

  public int disableVideo() {
    return 0;
  }

  public int enableLocalVideo(boolean enabled) {
    return 0;
  }

  public int startPreview() {
    return 0;
  }

  public int stopPreview() {
    return 0;
  }

  public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
    return 0;
  }

  public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
    return 0;
  }

  public int setupLocalVideo(VideoCanvas local) {
    return 0;
  }

  public int setupRemoteVideo(VideoCanvas remote) {
    return 0;
  }

  public int setLocalRenderMode(int mode) {
    return check(mode, 1, 3);
  }

  public int setRemoteRenderMode(int uid, int mode) {
    return check(mode, 1, 3);
  }

  public int muteLocalVideoStream(boolean muted) {
    return 0;
  }

  public int muteAllRemoteVideoStreams(boolean muted) {
    return 0;
  }

  public int muteRemoteVideoStream(int uid, boolean muted) {
    return 0;
  }

  public int switchCamera() {
    return 0;
  }

  public int enableDualStreamMode(boolean enabled) {
    return 0;
  }

  public int setRemoteVideoStreamType(int uid, int streamType) {
    return check(streamType, 0, 1);
  }

  public int setEncryptionMode(String encryptionMode) {
    return check(encryptionMode);
  }

  public int setEncryptionSecret(String secret) {
    return check(secret);
  }

  public int startPlayingStream(String url) {
    return check(url);
  }

  public int stopPlayingStream() {
    return 0;
  }

  public int startRecordingService(String recordingKey) {
    if (check(recordingKey) != 0) {
      return ERR_INVALID_ARGUMENT;
    }
    mRecordingKey = recordingKey;
    return 0;
  }

  public int stopRecordingService(String recordingKey) {
    if (recordingKey == null || !recordingKey.equals(mRecordingKey)) {
      return ERR_INVALID_ARGUMENT;
    }
    mRecordingKey = null;
    return 0;
  }

  public int refreshRecordingServiceStatus() {
    mHandler.onRefreshRecordingServiceStatus(mRecordingKey != null ? 1 : 0);
    return 0;
  }

  /**
   * Any number of streams may be created here, while the SDK caps how many a user can create.
   */
  public int createDataStream(boolean reliable, boolean ordered) {
    int streamId = mDataStreams.size() + 1;
    mDataStreams.add(streamId);
    return streamId;
  }

  public int sendStreamMessage(int streamId, byte[] message) {
    return mDataStreams.contains(streamId) ? 0 : ERR_INVALID_ARGUMENT;
  }
}
