// Stand-in of the Agora beautify preprocessor: keeps whether it runs and its two factors.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {
  private boolean mRunning;
  private float mLighteningFactor;
  private float mSmoothnessFactor;

  public AgoraYuvEnhancer(Context context) {
  }

  public void StartPreProcess() {
    mRunning = true;
  }

  public void StopPreProcess() {
    mRunning = false;
  }

  public void SetLighteningFactor(float factor) {
    mLighteningFactor = factor;
  }

  public void SetSmoothnessFactor(float factor) {
    mSmoothnessFactor = factor;
  }
}
