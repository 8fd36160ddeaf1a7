// Stand-in of React Native's ReadableMap, backed by a Java map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReadableMap {
  protected final Map<String, Object> mMap = new LinkedHashMap<>();

  public boolean hasKey(String name) {
    return mMap.containsKey(name);
  }

  /**
   * A missing key throws NullPointerException here, whereas React Native's native map throws
   * NoSuchKeyException.
   */
  public int getInt(String name) {
    return ((Number) mMap.get(name)).intValue();
  }

  public double getDouble(String name) {
    return ((Number) mMap.get(name)).doubleValue();
  }

  public String getString(String name) {
    return (String) mMap.get(name);
  }

  public ReadableMap getMap(String name) {
    return (ReadableMap) mMap.get(name);
  }

  public ReadableArray getArray(String name) {
    return (ReadableArray) mMap.get(name);
  }

  @Override
  public String toString() {
    return mMap.toString();
  }
}
