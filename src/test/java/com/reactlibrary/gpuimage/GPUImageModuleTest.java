/*
 * Tests GPUImageModule through Host against Robolectric's application. It covers the videoFolder
 * constant, file deletion, camera and microphone permission checks and requests, the settings
 * intent, and cache clearing. Permission state is set on the application's shadow.
 * requestPermission's later answer is delivered through AskingActivity and read from host.result,
 * since the call itself returns null.
 */
package com.reactlibrary.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.reactlibrary.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GPUImageModuleTest {
  private Host host;
  private Application app;

  /** Asks the user as React Native's activity does, handing the answer to the listener. */
  public static class AskingActivity extends Activity implements PermissionAwareActivity {
    private PermissionListener listener;

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
      // The listener is stored before the ordinary Activity request is made, which Robolectric
      // records. onRequestPermissionsResult relies on the stored listener to hand the answer back.
      this.listener = listener;
      requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Before
  public void setUp() {
    host = new Host();
    // Permissions are granted and denied on this application's shadow.
    app = (Application) host.context.getApplicationContext();
  }

  private Object call(String method, Object... args) throws Exception {
    return host.call("GPUImage", method, args);
  }

  @Test
  public void videoFolderIsMadeUnderMovies() {
    // Building a fresh module makes getConstants create the folder; the test checks both the
    // path's ending and that the directory exists.
    String folder = (String) new GPUImageModule(host.context).getConstants().get("videoFolder");
    assertTrue(folder.endsWith("Movies/videoFolder"));
    assertTrue(new File(folder).isDirectory());
  }

  @Test
  public void deleteFileRemovesIt() throws Exception {
    File file = File.createTempFile("clip", ".mp4", host.context.getCacheDir());
    call("deleteFile", file.getPath());
    assertFalse(file.exists());
    // A null path must not throw.
    call("deleteFile", (Object) null);
  }

  @Test
  public void getPermissionReadsCameraAndMicrophone() throws Exception {
    // camera maps to CAMERA and record maps to RECORD_AUDIO, so granting one leaves the other
    // denied.
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    assertEquals("denied", call("getPermission", "camera"));
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    assertEquals("authorized", call("getPermission", "record"));
    assertEquals("denied", call("getPermission", "camera"));
  }

  @Test
  public void requestPermissionAsksTheActivityUnlessGranted() throws Exception {
    shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    // With no activity resumed, a denied permission resolves "denied" at once.
    assertEquals("denied", call("requestPermission", "camera"));
    for (int answer : new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
      AskingActivity activity = Robolectric.buildActivity(AskingActivity.class).setup().get();
      host.context.onHostResume(activity);
      // With an AskingActivity resumed, the call returns before the promise settles, so Host.call
      // gives null.
      assertNull(call("requestPermission", "record"));
      ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
      assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
      // Delivering the answer settles the promise afterwards, and host.result keeps the value for
      // the check below.
      activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
      assertEquals(answer == PackageManager.PERMISSION_GRANTED ? "authorized" : "denied", host.result);
    }
    // Once a permission is granted, it resolves "authorized" without asking.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    assertEquals("authorized", call("requestPermission", "camera"));
  }

  @Test
  public void openSettingsShowsThisAppsDetails() throws Exception {
    call("openSettings");
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
    // The intent opens this app's details page; its data is "package:" followed by the package
    // name.
    assertEquals("package:" + app.getPackageName(), intent.getDataString());
  }

  @Test
  public void clearCacheDeletesOnlyCaptureFiles() throws Exception {
    // The capture-prefixed file in the external cache is expected to be deleted, while a file with
    // another prefix in the internal cache must remain.
    File capture = File.createTempFile(GPUImageViewManager.TEMP_FILE_PREFIX, ".jpg", host.context.getExternalCacheDir());
    File other = File.createTempFile("other", ".jpg", host.context.getCacheDir());
    call("clearCache");
    assertFalse(capture.exists());
    assertTrue(other.exists());
  }
}
