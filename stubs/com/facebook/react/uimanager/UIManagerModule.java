// Stand-in of React Native's UIManagerModule: keeps the host's views by tag and runs UI blocks on
// the main thread.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.NativeModule;

public class UIManagerModule implements NativeModule {
  private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private int mNextTag = 1;

  @Override
  public String getName() {
    return "UIManager";
  }

  /** Registers a view as the host does when JS renders it, and returns its tag. */
  public int addRootView(View view) {
    int tag = mNextTag;
    mNextTag += 10;
    mNativeViewHierarchyManager.addView(tag, view);
    return tag;
  }

  public void addUIBlock(final UIBlock block) {
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        block.execute(mNativeViewHierarchyManager);
      }
    });
  }
}
