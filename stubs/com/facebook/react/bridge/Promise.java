// Stand-in of React Native's Promise: the host settles the JS promise with what it is given.
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);
}
