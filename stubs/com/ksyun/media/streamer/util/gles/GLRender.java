// Stand-in of the KSY streamer SDK's GLRender (the GL renderer); it renders nothing itself.
package com.ksyun.media.streamer.util.gles;

import android.graphics.Bitmap;

public class GLRender {
  public interface ScreenShotListener {
    void onBitmapAvailable(Bitmap bitmap);
  }
}
