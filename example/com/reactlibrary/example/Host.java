package com.reactlibrary.example;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.reactlibrary.RNAgoraPackage;
import com.reactlibrary.gpuimage.GPUImageView;
import com.reactlibrary.gpuimage.GPUImageViewManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's part as the host app does at its start: it builds the
 * ReactApplicationContext and RNAgoraPackage, calls the modules' @ReactMethods by name the way JS
 * does, sends view commands by name, and keeps the device events that reach JS.
 */
public class Host implements DeviceEventManagerModule.RCTDeviceEventEmitter {
  public final ReactApplicationContext context;
  public final UIManagerModule uiManager = new UIManagerModule();
  public final Map<String, NativeModule> modules = new HashMap<>();
  public final GPUImageViewManager viewManager;
  /** Each event that reached JS: its name, then its data. */
  public final List<Object[]> events = new ArrayList<>();
  /** What the last promise was settled with, also when that came after its call returned. */
  public Object result;

  public Host() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    context.setEventEmitter(this);
    context.addNativeModule(uiManager);
    RNAgoraPackage reactPackage = new RNAgoraPackage();
    for (NativeModule module : reactPackage.createNativeModules(context)) {
      modules.put(module.getName(), module);
    }
    viewManager = (GPUImageViewManager) reactPackage.createViewManagers(context).get(0);
  }

  @Override
  public void emit(String eventName, Object data) {
    events.add(new Object[] {eventName, data});
  }

  /** The data of the last event of that name, or null when none came. */
  public Object event(String eventName) {
    Object data = null;
    for (Object[] event : events) {
      data = event[0].equals(eventName) ? event[1] : data;
    }
    return data;
  }

  /**
   * Calls a module's @ReactMethod by name, adding a promise where it takes one. Returns what the
   * promise was resolved with, "reject CODE" when it was rejected, or null when it was not settled.
   */
  public Object call(String module, String method, Object... args) throws Exception {
    result = null;
    for (Method m : modules.get(module).getClass().getMethods()) {
      if (m.getName().equals(method) && m.isAnnotationPresent(ReactMethod.class)) {
        Object[] values = Arrays.copyOf(args, m.getParameterTypes().length);
        if (values.length > args.length) {
          values[args.length] = new Promise() {
            @Override
            public void resolve(Object value) {
              result = value;
            }

            @Override
            public void reject(String code, String message) {
              result = "reject " + code;
            }
          };
        }
        m.invoke(modules.get(module), values);
        return result;
      }
    }
    throw new NoSuchMethodException(module + "." + method);
  }

  public GPUImageView createView() {
    return viewManager.createView(new ThemedReactContext(context, context));
  }

  /** Sends a view command by its name in the commands map. */
  public void command(GPUImageView view, String name, Object... args) {
    viewManager.receiveCommand(view, viewManager.getCommandsMap().get(name), array(args));
  }

  public static WritableArray array(Object... values) {
    WritableArray array = Arguments.createArray();
    for (Object value : values) {
      if (value instanceof Integer) {
        array.pushInt((Integer) value);
      } else if (value instanceof Double) {
        array.pushDouble((Double) value);
      } else if (value instanceof Boolean) {
        array.pushBoolean((Boolean) value);
      } else if (value instanceof ReadableMap) {
        array.pushMap((ReadableMap) value);
      } else if (value instanceof ReadableArray) {
        array.pushArray((ReadableArray) value);
      } else {
        array.pushString((String) value);
      }
    }
    return array;
  }

  /** A map of the keys and values given in turn, as JS would send it. */
  public static WritableMap map(Object... keysAndValues) {
    WritableMap map = Arguments.createMap();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String key = (String) keysAndValues[i];
      Object value = keysAndValues[i + 1];
      if (value instanceof Integer) {
        map.putInt(key, (Integer) value);
      } else if (value instanceof Double) {
        map.putDouble(key, (Double) value);
      } else if (value instanceof ReadableMap) {
        map.putMap(key, (ReadableMap) value);
      } else {
        map.putString(key, (String) value);
      }
    }
    return map;
  }
}
