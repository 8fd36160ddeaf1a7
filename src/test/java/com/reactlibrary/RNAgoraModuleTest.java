/*
 * Tests RNAgoraModule through Host by checking each call's promise: the string "0" means engine
 * success, and "reject CODE" means failure. Events are read back with host.event. Before every
 * test the shared module instance is cleared and RtcEngine is destroyed, so each test builds a
 * fresh Host whose module starts its own engine with app id "app". The beauty and screen-on checks
 * read private fields through Fields or the activity's window flags instead of promises.
 */
package com.reactlibrary;

import static com.reactlibrary.Fields.clearStatic;
import static com.reactlibrary.Fields.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.reactlibrary.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

@RunWith(RobolectricTestRunner.class)
public class RNAgoraModuleTest {
  private Host host;

  @Before
  public void startEngine() throws Exception {
    // RNAgoraPackage reuses RNAgoraModule.sharedInstance, so without clearing this static a test
    // would get the module, and its engine, left behind by the previous test.
    clearStatic(RNAgoraModule.class, "_sharedInstance");
    // Destroys any engine a previous test left, before the new module starts its own.
    RtcEngine.destroy();
    host = new Host();
    host.call("RNAgora", "startEngineWithAppId", "app");
  }

  private Object call(String method, Object... args) throws Exception {
    return host.call("RNAgora", method, args);
  }

  /** Each call answers "0" from the engine. */
  private void allZero(Object[][] calls) throws Exception {
    // Each row is a method name followed by its arguments. The name doubles as the assert message,
    // so a failure names the call. Success arrives as the string "0", not as an int.
    for (Object[] c : calls) {
      assertEquals(c[0].toString(), "0", call((String) c[0], java.util.Arrays.copyOfRange(c, 1, c.length)));
    }
  }

  @Test
  public void destroyedEngineRejectsEveryCallWithMinus100() throws Exception {
    assertEquals("0", call("enableVideo"));
    call("destroy");
    assertEquals("reject -100", call("enableVideo"));
    assertEquals("reject -100", call("getCallId"));
    assertEquals("reject -100", call("isSpeakerphoneEnabled"));
    // Starting again with a null app id does not bring an engine back, so joinChannel still
    // rejects with -100.
    call("startEngineWithAppId", (Object) null);
    assertEquals("reject -100", call("joinChannel", null, "room", "", 0));
  }

  @Test
  public void joinAndLeaveReachJsAndChannelCallsAnswer() throws Exception {
    // uid 7 is passed through to onJoinChannelSuccess; the rejoin below with uid 0 expects a
    // nonzero uid instead.
    assertEquals("0", call("joinChannel", null, "room", "", 7));
    ReadableMap joined = (ReadableMap) host.event("onJoinChannelSuccess");
    assertEquals("room", joined.getString("channel"));
    assertEquals(7, joined.getInt("uid"));
    allZero(new Object[][] {{"renewChannelKey", "key"}, {"setChannelProfile", 1}, {"setClientRole", 1, null}});
    // An empty key rejects with -2, and so does client role 9.
    assertEquals("reject -2", call("renewChannelKey", ""));
    assertEquals("reject -2", call("setClientRole", 9, null));
    assertEquals("0", call("leaveChannel"));
    // The leave comes straight after the join, and totalDuration is expected to be 0.
    assertEquals(0, ((ReadableMap) host.event("onLeaveChannel")).getInt("totalDuration"));
    assertEquals("0", call("joinChannel", null, "room", "", 0));
    assertNotEquals(0, ((ReadableMap) host.event("onJoinChannelSuccess")).getInt("uid"));
    // An empty channel name rejects with -2.
    assertEquals("reject -2", call("joinChannel", null, "", "", 0));
  }

  @Test
  public void eventsAreDroppedWhileNoJsRuntimeRuns() throws Exception {
    // With no event emitter set, the call still resolves "0", but the join event never reaches
    // host.events.
    host.context.setEventEmitter(null);
    try {
      assertEquals("0", call("joinChannel", null, "room", "", 7));
    } finally {
      host.context.setEventEmitter(host);
    }
    assertTrue(host.events.isEmpty());
  }

  @Test
  public void audioCallsAnswerAndSpeakerphoneReadsBack() throws Exception {
    allZero(new Object[][] {{"enableAudio"}, {"disableAudio"}, {"muteLocalAudioStream", true},
        {"muteAllRemoteAudioStreams", true}, {"muteRemoteAudioStream", 7, true},
        {"enableAudioVolumeIndication", 200, 3}, {"setEnableSpeakerphone", true}});
    // isSpeakerphoneEnabled resolves a Boolean, unlike the "0" strings the setters resolve.
    assertEquals(true, call("isSpeakerphoneEnabled"));
    call("setEnableSpeakerphone", false);
    assertEquals(false, call("isSpeakerphoneEnabled"));
  }

  @Test
  public void recordingMixingAndEchoTestRejectAnEmptyPath() throws Exception {
    allZero(new Object[][] {{"startAudioRecording", "/sdcard/a.aac"}, {"stopAudioRecording"},
        {"startAudioMixing", "/sdcard/b.mp3", false, true, 2}, {"stopAudioMixing"},
        {"startEchoTest"}, {"stopEchoTest"}});
    // An empty path rejects with -2 for both recording and mixing.
    assertEquals("reject -2", call("startAudioRecording", ""));
    assertEquals("reject -2", call("startAudioMixing", "", false, false, 1));
  }

  @Test
  public void videoCallsAnswerAndRejectAnUnknownRenderMode() throws Exception {
    allZero(new Object[][] {{"enableVideo"}, {"disableVideo"}, {"enableLocalVideo", 1}, {"startPreview"},
        {"stopPreview"}, {"setVideoProfile", 30, true}, {"setVideoQualityParameters", true},
        {"muteLocalVideoStream", true}, {"muteAllRemoteVideoStreams", true}, {"muteRemoteVideoStream", 7, true},
        {"setLocalRenderMode", 1}, {"setRemoteRenderMode", 7, 2}, {"switchCamera"},
        {"enableDualStreamMode", true}, {"setRemoteVideoStream", 7, 1}});
    // Render mode 9 rejects with -2, while modes 1 and 2 are accepted above.
    assertEquals("reject -2", call("setLocalRenderMode", 9));
    // setupLocalVideo gets a string here and its result is not checked. setupVideo is then called
    // directly for local uid 0, remote uid 7 and a null canvas, and each call is only required not
    // to throw.
    call("setupLocalVideo", "canvas");
    RNAgoraModule module = (RNAgoraModule) host.modules.get("RNAgora");
    module.setupVideo(new VideoCanvas(new View(host.context), 1, 0), true);
    module.setupVideo(new VideoCanvas(new View(host.context), 1, 7), false);
    module.setupVideo(null, true);
  }

  @Test
  public void parametersAndCallIdReadBackAndNullRejects() throws Exception {
    allZero(new Object[][] {{"enableLastmileTest"}, {"disableLastmileTest"}, {"setLogFile", "/sdcard/agora.log"},
        {"setLogFilter", 15}, {"setParameters", "{\"che.audio.mode\":2}"}});
    // getParameter reads back the value stored by setParameters as the string "2". A key that was
    // never set rejects with a null code, which Host renders as "reject null".
    assertEquals("2", call("getParameter", "che.audio.mode", ""));
    assertEquals("reject null", call("getParameter", "never.set", ""));
    assertEquals("reject -2", call("setParameters", "not json"));
    // There is no call id before joining. After joinChannel, rate and complain accept the id while
    // an empty id rejects with -2, and after leaveChannel the id is gone again.
    assertEquals("reject null", call("getCallId"));
    call("joinChannel", null, "room", "", 7);
    String callId = (String) call("getCallId");
    assertEquals("0", call("rate", callId, 5, "good"));
    assertEquals("0", call("complain", callId, "echo"));
    assertEquals("reject -2", call("rate", "", 5, "good"));
    call("leaveChannel");
    assertEquals("reject null", call("getCallId"));
  }

  @Test
  public void encryptionTakesModeAndSecretButNotAnEmptyOne() throws Exception {
    allZero(new Object[][] {{"setEncryptionMode", "aes-128-xts"}, {"setEncryptionSecret", "secret"}});
    // An empty secret and an empty mode each reject with -2.
    assertEquals("reject -2", call("setEncryptionSecret", ""));
    assertEquals("reject -2", call("setEncryptionMode", ""));
  }

  @Test
  public void playingStreamAndRecordingServiceReportTheirStatus() throws Exception {
    allZero(new Object[][] {{"startPlayingStream", "rtmp://localhost/live"}, {"stopPlayingStream"},
        {"startRecordingService", "key"}, {"refreshRecordingServiceStatus"}});
    // After startRecordingService with "key", refresh reports status 1. Stopping with a different
    // key rejects with -2, and after stopping with the right key the status reads 0.
    assertEquals(1, ((ReadableMap) host.event("onRefreshRecordingServiceStatus")).getInt("status"));
    assertEquals("reject -2", call("stopRecordingService", "other"));
    assertEquals("0", call("stopRecordingService", "key"));
    call("refreshRecordingServiceStatus");
    assertEquals(0, ((ReadableMap) host.event("onRefreshRecordingServiceStatus")).getInt("status"));
  }

  @Test
  public void dataStreamTakesMessagesOnlyOnAStreamItGave() throws Exception {
    // createDataStream resolves the stream id as a string, which is parsed to an int here. Sending
    // on an id it never handed out, such as 99, rejects with -2. The message contains a non-ASCII
    // character.
    String streamId = (String) call("createDataStream", "s", true, true);
    assertTrue(Integer.parseInt(streamId) > 0);
    assertEquals("0", call("sendStreamMessage", Integer.parseInt(streamId), "héllo"));
    assertEquals("reject -2", call("sendStreamMessage", 99, "hi"));
  }

  @Test
  public void beautifyRunsWithAnEngineAndTakesItsFactors() throws Exception {
    RNAgoraModule module = (RNAgoraModule) host.modules.get("RNAgora");
    call("enableBeautify", true);
    call("modifyBeautify", 0.5f, 0.25f);
    // yuvEnhancer and its fields are private, so Fields.field reads them by reflection, searching
    // superclasses as needed.
    Object enhancer = field(module, "yuvEnhancer");
    assertEquals(true, field(enhancer, "mRunning"));
    assertEquals(0.5f, field(enhancer, "mLighteningFactor"));
    assertEquals(0.25f, field(enhancer, "mSmoothnessFactor"));
    call("enableBeautify", false);
    assertEquals(false, field(enhancer, "mRunning"));
    // Once the engine is destroyed, enableBeautify(true) leaves the enhancer stopped.
    call("destroy");
    call("enableBeautify", true);
    assertEquals(false, field(enhancer, "mRunning"));
  }

  @Test
  public void keepScreenOnSetsAndClearsTheWindowFlag() throws Exception {
    // setKeepScreenOn acts on the current activity, so one is built and handed to the context
    // through onHostResume.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    host.context.onHostResume(activity);
    call("setKeepScreenOn", true);
    int flags = activity.getWindow().getAttributes().flags;
    assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    call("setKeepScreenOn", false);
    flags = activity.getWindow().getAttributes().flags;
    assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // With the activity cleared, the call must not throw.
    host.context.onHostResume(null);
    call("setKeepScreenOn", true);
  }
}
