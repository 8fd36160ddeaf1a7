// Stand-in of React Native's NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
