package com.reactlibrary;

import java.lang.reflect.Field;

/**
 * Reads private fields, for the state that a call leaves where no host-side result shows it, and
 * clears a static that a new app process would start without.
 */
public class Fields {
  public static void clearStatic(Class<?> owner, String name) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, null);
  }

  public static Object field(Object owner, String name) throws Exception {
    for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
      } catch (NoSuchFieldException e) {
        if (c.getSuperclass() == null) {
          throw e;
        }
      }
    }
  }
}
