// Stand-in of the KSY streamer SDK's ImgTexSrcPin: turns bitmaps into texture frames.
package com.ksyun.media.streamer.capture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;
import com.ksyun.media.streamer.util.gles.GlUtil;

public class ImgTexSrcPin extends SrcPin<ImgTexFrame> {
  private int mTextureId = -1;

  public ImgTexSrcPin(GLRender glRender) {
  }

  /** A null bitmap clears the frame; with recycle, the bitmap is recycled once uploaded. */
  public void updateFrame(Bitmap bitmap, boolean recycle) {
    if (bitmap == null) {
      GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
      mTextureId = -1;
      onFrameAvailable(null);
      return;
    }
    mTextureId = GlUtil.loadTexture(bitmap, mTextureId);
    ImgTexFrame frame = new ImgTexFrame(bitmap.getWidth(), bitmap.getHeight(), mTextureId);
    if (recycle) {
      bitmap.recycle();
    }
    onFrameAvailable(frame);
  }
}
