// Stand-in of the KSY streamer SDK's ImgTexFilterMgt: the chain of filters on the video.
package com.ksyun.media.streamer.filter.imgtex;

import java.util.ArrayList;
import java.util.List;

public class ImgTexFilterMgt {
  private final List<ImgFilterBase> mFilters = new ArrayList<>();

  /** Releases the filters it replaces and runs the new ones through init and a draw. */
  public synchronized void setFilter(List<? extends ImgFilterBase> filters) {
    for (ImgFilterBase filter : mFilters) {
      filter.release();
    }
    mFilters.clear();
    mFilters.addAll(filters);
    for (ImgFilterBase filter : mFilters) {
      filter.init();
      filter.draw();
    }
  }
}
