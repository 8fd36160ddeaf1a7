/*
 * Drives the library end to end through a Host that plays React Native's part. It calls each
 * module's methods by name, sends view commands to one GPUImageView, and then prints every device
 * event collected along the way. Calls go to RNAgora, then AgoraSig, then GPUImage. Each printed
 * result is what Host.call returns: the value the call's promise was settled with, "reject CODE",
 * or null when the promise was not settled by the time the call returned.
 */
package com.reactlibrary.example;

import static com.reactlibrary.example.Host.map;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.reactlibrary.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the library the way a React Native app would, under Robolectric, and prints each promise's
 * result and each event that reaches JS. Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  /**
   * Prints the call together with whatever Host.call returned, so an unsettled promise shows as
   * null.
   */
  private void print(Host host, String module, String method, Object... args) throws Exception {
    System.out.println(module + "." + method + " -> " + host.call(module, method, args));
  }

  @Test
  public void run() throws Exception {
    Host host = new Host();

    // This joinChannel comes before startEngineWithAppId, so its output shows how the module
    // answers with no engine; the same call is repeated once the engine is started.
    print(host, "RNAgora", "joinChannel", null, "demo", "", 0);
    print(host, "RNAgora", "startEngineWithAppId", "demo-app-id");
    print(host, "RNAgora", "joinChannel", null, "demo", "", 0);
    print(host, "RNAgora", "setEnableSpeakerphone", true);
    print(host, "RNAgora", "isSpeakerphoneEnabled");
    print(host, "RNAgora", "getCallId");
    print(host, "RNAgora", "leaveChannel");
    print(host, "RNAgora", "destroy");

    print(host, "AgoraSig", "initWithApiKey", "demo-api-key");
    // The arguments are the app id, the account, an empty token, uid 0 and a device string.
    print(host, "AgoraSig", "login", "demo-app-id", "alice", "", 0, "device");
    print(host, "AgoraSig", "isOnline");
    print(host, "AgoraSig", "channelJoin", "lobby");
    print(host, "AgoraSig", "messageChannelSend", "lobby", "hello", "m1");
    print(host, "AgoraSig", "logout");

    // getConstants is read directly because it is not a @ReactMethod, and Host.call only finds
    // methods that carry that annotation.
    System.out.println("GPUImage.videoFolder = " + ((ReactContextBaseJavaModule) host.modules.get("GPUImage")).getConstants().get("videoFolder"));
    print(host, "GPUImage", "getPermission", "camera");

    GPUImageView view = host.createView();
    // setCameraSource takes a single map, and videoSize inside it is nested through Host.map so
    // that it reaches the view as JS would send it.
    host.command(view, "setCameraSource", map("videoSize", map("width", 720, "height", 1280),
        "bitRate", 1024000, "frameRate", 20, "cameraPos", 1));
    host.command(view, "startRecording", map("streamURL", "rtmp://localhost/live/demo"));
    host.command(view, "stopRecording");
    // Recording starts again after stopRecording, this time with an http URL instead of rtmp.
    host.command(view, "startRecording", map("streamURL", "http://localhost/live/demo"));
    host.command(view, "capture");
    host.command(view, "destroy");
    // Runs any tasks the commands above posted to the main looper, so the events those tasks emit
    // are in host.events before the loop below prints them.
    shadowOf(Looper.getMainLooper()).idle();

    // Host.emit stores each entry as its event name followed by its data.
    for (Object[] event : host.events) {
      System.out.println("event " + event[0] + " " + event[1]);
    }
  }
}
