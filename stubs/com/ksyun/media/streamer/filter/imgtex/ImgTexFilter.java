// Stand-in of the KSY streamer SDK's ImgTexFilter: a GL program over the frame's texture, with
// hooks for its subclasses. The stand-in renderer compiles no shaders.
package com.ksyun.media.streamer.filter.imgtex;

import android.opengl.GLES20;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilter extends ImgFilterBase {
  private int mProgramId;

  public ImgTexFilter(GLRender glRender, String vertexShader, int fragmentShaderId) {
  }

  protected int getUniformLocation(String name) {
    return GLES20.glGetUniformLocation(mProgramId, name);
  }

  @Override
  void init() {
    mProgramId = GLES20.glCreateProgram();
    onInitialized();
  }

  @Override
  void draw() {
    GLES20.glUseProgram(mProgramId);
    onDrawArraysPre();
    GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    onDrawArraysAfter();
  }

  @Override
  public void release() {
    onRelease();
  }

  protected void onInitialized() {
  }

  protected void onDrawArraysPre() {
  }

  protected void onDrawArraysAfter() {
  }

  protected void onRelease() {
    GLES20.glDeleteProgram(mProgramId);
  }
}
