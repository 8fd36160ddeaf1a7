// Stand-in of the KSY streamer SDK's SrcPin: hands each frame to the sink pins connected to it.
package com.ksyun.media.streamer.framework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SrcPin<T> {
  private final List<SinkPin<T>> mSinkPins = new CopyOnWriteArrayList<>();

  public void connect(SinkPin<T> sinkPin) {
    mSinkPins.add(sinkPin);
  }

  protected void onFrameAvailable(T frame) {
    for (SinkPin<T> sinkPin : mSinkPins) {
      sinkPin.onFrameAvailable(frame);
    }
  }
}
