/*
 * Registers the library with React Native. createNativeModules hands over the three native modules
 * that JS calls by name, and createViewManagers hands over the single GPUImage view manager.
 */
package com.reactlibrary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactlibrary.gpuimage.GPUImageModule;
import com.reactlibrary.gpuimage.GPUImageViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The host app's entry point: gives React Native the library's modules and view manager.
 */
public class RNAgoraPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // RNAgoraModule comes from sharedInstance rather than from new, while the other two modules
    // are built fresh on every call.
    return Arrays.<NativeModule>asList(
      RNAgoraModule.sharedInstance(reactContext),
      new AgoraAPIModule(reactContext),
      new GPUImageModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Host takes element 0 of this list as its GPUImageViewManager, so the order matters if more
    // managers are added.
    return Collections.<ViewManager>singletonList(new GPUImageViewManager());
  }
}
