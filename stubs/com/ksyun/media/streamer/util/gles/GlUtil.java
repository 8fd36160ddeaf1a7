// Stand-in of the KSY streamer SDK's GlUtil: uploads a bitmap to a GL texture.
package com.ksyun.media.streamer.util.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class GlUtil {
  /** Uploads into textureId, or into a new texture when it is -1; returns the texture. */
  public static int loadTexture(Bitmap bitmap, int textureId) {
    int[] textures = new int[] {textureId};
    if (textureId == -1) {
      GLES20.glGenTextures(1, textures, 0);
    }
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    return textures[0];
  }
}
