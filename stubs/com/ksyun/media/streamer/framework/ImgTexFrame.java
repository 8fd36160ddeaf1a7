// Stand-in of the KSY streamer SDK's ImgTexFrame: a video frame held in a GL texture.
package com.ksyun.media.streamer.framework;

public class ImgTexFrame {
  public final int width;
  public final int height;
  public final int textureId;

  public ImgTexFrame(int width, int height, int textureId) {
    this.width = width;
    this.height = height;
    this.textureId = textureId;
  }
}
