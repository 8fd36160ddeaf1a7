// Stand-in of the KSY streamer SDK's ImgFilterBase: a filter stage that the GL thread runs.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {
  abstract void init();

  abstract void draw();

  public abstract void release();
}
