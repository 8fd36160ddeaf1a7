// Stand-in of the KSY streamer SDK's ImgTexMixer: keeps the latest frame of each of its inputs,
// which the stand-in encoder would mix into the video.
package com.ksyun.media.streamer.filter.imgtex;

import android.util.SparseArray;

import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SinkPin;

public class ImgTexMixer {
  private final SparseArray<ImgTexFrame> mFrames = new SparseArray<>();

  public SinkPin<ImgTexFrame> getSinkPin(final int index) {
    return new SinkPin<ImgTexFrame>() {
      @Override
      public void onFrameAvailable(ImgTexFrame frame) {
        synchronized (mFrames) {
          mFrames.put(index, frame);
        }
      }
    };
  }
}
