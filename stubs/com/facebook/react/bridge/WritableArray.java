// Stand-in of React Native's WritableArray.
package com.facebook.react.bridge;

/**
 * Has no pushNull, unlike React Native's WritableArray.
 */
public class WritableArray extends ReadableArray {
  public void pushInt(int value) {
    mList.add(value);
  }

  public void pushDouble(double value) {
    mList.add(value);
  }

  public void pushBoolean(boolean value) {
    mList.add(value);
  }

  public void pushString(String value) {
    mList.add(value);
  }

  public void pushMap(ReadableMap value) {
    mList.add(value);
  }

  public void pushArray(ReadableArray value) {
    mList.add(value);
  }
}
