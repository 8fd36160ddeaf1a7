// Stand-in of the KSY streamer SDK's beauty filter.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgBeautyFilter extends ImgTexFilter {
  public ImgBeautyFilter(GLRender glRender) {
    super(glRender, null, 0);
  }
}
