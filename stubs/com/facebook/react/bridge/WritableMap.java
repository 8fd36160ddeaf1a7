// Stand-in of React Native's WritableMap.
package com.facebook.react.bridge;

/**
 * Has no putBoolean or putNull, unlike React Native's.
 */
public class WritableMap extends ReadableMap {
  public void putInt(String key, int value) {
    mMap.put(key, value);
  }

  public void putDouble(String key, double value) {
    mMap.put(key, value);
  }

  public void putString(String key, String value) {
    mMap.put(key, value);
  }

  public void putMap(String key, ReadableMap value) {
    mMap.put(key, value);
  }

  public void putArray(String key, ReadableArray value) {
    mMap.put(key, value);
  }
}
