// Stand-in of React Native's JavaScriptModule: a module that lives on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
