// Stand-in of React Native's PermissionAwareActivity: the host's activity asks the user.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
  void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
