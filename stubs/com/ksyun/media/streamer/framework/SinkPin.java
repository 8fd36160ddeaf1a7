// Stand-in of the KSY streamer SDK's SinkPin: where a stage takes the frames of a SrcPin.
package com.ksyun.media.streamer.framework;

public abstract class SinkPin<T> {
  /** A null frame clears the frame that the pin had. */
  public abstract void onFrameAvailable(T frame);
}
