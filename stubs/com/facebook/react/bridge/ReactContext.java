// Stand-in of React Native's ReactContext: an Android context that also reaches the JS runtime,
// the native modules and the current activity that the host registers.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, NativeModule> mNativeModules = new HashMap<>();
  private DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter;
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  /** The JS runtime's event emitter; null while no JS runtime runs. */
  public void setEventEmitter(DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    mEventEmitter = eventEmitter;
  }

  public void addNativeModule(NativeModule module) {
    mNativeModules.put(module.getClass(), module);
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public boolean hasActiveCatalystInstance() {
    return mEventEmitter != null;
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(mEventEmitter);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
    return nativeModuleInterface.cast(mNativeModules.get(nativeModuleInterface));
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }
}
