// Stand-in of React Native's ReadableArray, backed by a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no isNull or getType, unlike React Native's ReadableArray.
 */
public class ReadableArray {
  protected final List<Object> mList = new ArrayList<>();

  public int size() {
    return mList.size();
  }

  public int getInt(int index) {
    return ((Number) mList.get(index)).intValue();
  }

  public double getDouble(int index) {
    return ((Number) mList.get(index)).doubleValue();
  }

  public boolean getBoolean(int index) {
    return (Boolean) mList.get(index);
  }

  public String getString(int index) {
    return (String) mList.get(index);
  }

  public ReadableMap getMap(int index) {
    return (ReadableMap) mList.get(index);
  }

  public ReadableArray getArray(int index) {
    return (ReadableArray) mList.get(index);
  }

  @Override
  public String toString() {
    return mList.toString();
  }
}
