// Stand-in of the Agora RTC SDK's IRtcEngineEventHandler: the callbacks that this stand-in's
// engine raises.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
  public static class RtcStats {
    public int totalDuration;
  }

  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
  }

  public void onLeaveChannel(RtcStats stats) {
  }

  public void onRefreshRecordingServiceStatus(int status) {
  }
}
