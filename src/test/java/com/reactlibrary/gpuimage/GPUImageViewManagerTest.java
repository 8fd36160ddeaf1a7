/*
 * Robolectric tests that drive GPUImageViewManager the way JS would: commands are sent by name
 * through Host, then the test reads back the streamer session, the shadow camera, the filter chain
 * and the events sent to JS. Before each test, setCameraSource gives the view a session with a
 * running preview. Some checks read private fields by name with Fields.field. Work posted to the
 * main looper, such as UI blocks and delayed restarts, runs only when a test idles that looper.
 */
package com.reactlibrary.gpuimage;

import static com.reactlibrary.Fields.field;
import static com.reactlibrary.example.Host.array;
import static com.reactlibrary.example.Host.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyFilter;
import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SinkPin;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.util.gles.GLRender;
import com.reactlibrary.example.Host;
import com.reactlibrary.gpuimage.filters.KSYFilters.KSYLookupFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPUImageViewManagerTest {
  private Host host;
  private GPUImageView view;

  @Before
  public void setCameraSource() {
    host = new Host();
    view = host.createView();
    assertNull(view.getSession());
    // Later checks rest on these values: cameraPos 2 ends up as camera id 1, and frameRate 20
    // becomes the preview fps.
    host.command(view, "setCameraSource", map("videoSize", map("width", 720, "height", 1280),
        "bitRate", 1024000, "frameRate", 20, "cameraPos", 2));
  }

  private CameraCapture camera() {
    return view.getSession().getCameraCapture();
  }

  private int liveState() {
    return ((ReadableMap) host.event("liveSessionStateChanged")).getInt("state");
  }

  /**
   * The one-element array carries the bitmap out of the listener, so this returns it only if
   * requestScreenShot calls the listener before returning, and null otherwise.
   */
  private Bitmap screenShot() {
    final Bitmap[] shot = new Bitmap[1];
    view.getSession().requestScreenShot(new GLRender.ScreenShotListener() {
      @Override
      public void onBitmapAvailable(Bitmap bitmap) {
        shot[0] = bitmap;
      }
    });
    return shot[0];
  }

  @Test
  public void viewManagerNamesEveryCommandOnce() {
    assertEquals("GPUImageView", host.viewManager.getName());
    // Putting the ids in a set drops duplicates, so two command names sharing an id would lower
    // the count below 18.
    assertEquals(18, new HashSet<>(host.viewManager.getCommandsMap().values()).size());
    assertNotNull(host.viewManager.getExportedCustomDirectEventTypeConstants().get("GPUImageCaptureDone"));
  }

  @Test
  public void cameraSourceStartsThePreviewOnTheChosenCamera() {
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    assertNotNull(camera().getCameraParameters());
    assertEquals(20f, view.getSession().getPreviewFps(), 0);
    // The session keeps its bitrate limits in kbps.
    assertEquals(2400, view.getSession().getMaxVideoBitrate());
    assertEquals(500, view.getSession().getMinVideoBitrate());
  }

  @Test
  public void lookupFiltersAndBeautyLevelReachTheFilterChain() throws Exception {
    // A view without a camera source has no session, and both commands must still return without
    // throwing.
    GPUImageView bare = host.createView();
    host.command(bare, "setFilters", array());
    host.command(bare, "setBeautyLevel", 2);
    File image = new File(host.context.getCacheDir(), "lookup.png");
    try (FileOutputStream out = new FileOutputStream(image)) {
      Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Two entries go in, yet the chain ends with one filter, which carries the lookup entry's 0.5
    // intensity as a float.
    host.command(view, "setFilters", array(map("name", "lookup", "image", image.getPath(), "intensity", 0.5),
        map("name", "sepia", "image", image.getPath())));
    List<?> filters = (List<?>) field(view.getSession().getImgTexFilterMgt(), "mFilters");
    assertEquals(1, filters.size());
    assertEquals(0.5f, field(filters.get(0), "mIntensity"));
    host.command(view, "setBeautyLevel", 2);
    filters = (List<?>) field(view.getSession().getImgTexFilterMgt(), "mFilters");
    assertTrue(filters.get(0) instanceof ImgBeautyFilter);
    assertTrue(filters.get(1) instanceof KSYLookupFilter);
    // Moving the level from 2 to 3 keeps the same beauty filter object, and level 0 then leaves
    // only the lookup filter.
    host.command(view, "setBeautyLevel", 3);
    assertSame(filters.get(0), ((List<?>) field(view.getSession().getImgTexFilterMgt(), "mFilters")).get(0));
    host.command(view, "setBeautyLevel", 0);
    assertEquals(1, ((List<?>) field(view.getSession().getImgTexFilterMgt(), "mFilters")).size());
  }

  @Test
  public void blendedViewFramesLeaveTheBlenderUntilDestroy() throws Exception {
    // UIManagerModule hands out tags 1, 11, 21 and so on, so 999 names no view and resolveView
    // would throw for it.
    View overlay = new View(host.context);
    overlay.layout(0, 0, 40, 20);
    int tag = host.uiManager.addRootView(overlay);
    final List<ImgTexFrame> frames = new ArrayList<>();
    view.getSession().getViewBlender().getSrcPin().connect(new SinkPin<ImgTexFrame>() {
      @Override
      public void onFrameAvailable(ImgTexFrame frame) {
        frames.add(frame);
      }
    });
    // An unknown tag must yield no frame once the queued UI work has run.
    host.command(view, "blendView", 999, true);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(frames.isEmpty());
    host.command(view, "blendView", tag, true);
    host.command(view, "blendView", tag, true);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
    assertEquals(40, frames.get(0).width);
    assertEquals(4, frames.size());
    // destroy adds one null frame, which by SinkPin's rule clears the blended frame, and it closes
    // the camera.
    host.command(view, "destroy");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
    assertEquals(5, frames.size());
    assertNull(frames.get(4));
    assertNull(camera().getCameraParameters());
  }

  @Test
  public void pauseResumeAndSwitchCamera() {
    host.command(view, "pauseCamera");
    assertNull(camera().getCameraParameters());
    host.command(view, "resumeCamera");
    assertNotNull(camera().getCameraParameters());
    // The session's switchCamera opens 1 minus the current facing, so camera 1 becomes 0.
    host.command(view, "switchCamera");
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
  }

  @Test
  public void recordingAndStreamingReportTheirState() throws Exception {
    File video = new File(host.context.getCacheDir(), "clip.mp4");
    host.command(view, "startRecording", map("path", video.getPath(), "streamURL", "rtmp://localhost/live"));
    assertTrue(video.exists());
    assertEquals(2, liveState());
    host.command(view, "stopRecording");
    assertEquals(3, liveState());
    host.command(view, "startRecording", map("streamURL", "http://localhost/live"));
    assertEquals(4, liveState());
    assertEquals("CONNECT_FAILED", ((ReadableMap) host.event("liveSessionStateChanged")).getString("msg"));
  }

  @Test
  public void errorAndInfoCodesReachJsAndADeadCameraRestarts() throws Exception {
    KSYStreamer.OnErrorListener errors = (KSYStreamer.OnErrorListener) field(host.viewManager, "mOnErrorListener");
    KSYStreamer.OnInfoListener infos = (KSYStreamer.OnInfoListener) field(host.viewManager, "mOnInfoListener");
    // Info 3001 and error -2007 send no event at all.
    infos.onInfo(3001, 40, 0);
    errors.onError(-2007, 0, 0);
    assertTrue(host.events.isEmpty());
    // Error -2004 puts its first argument into the message, so 300 reads AV_ASYNC 300ms.
    errors.onError(-2004, 300, 0);
    assertEquals("AV_ASYNC 300ms", ((ReadableMap) host.event("liveSessionStateChanged")).getString("msg"));
    // Error -2006 closes the camera at once, and it is open again after five seconds of
    // main-looper time.
    errors.onError(-2006, 0, 0);
    assertEquals("CAMERA_ERROR_SERVER_DIED", ((ReadableMap) host.event("liveSessionStateChanged")).getString("msg"));
    assertNull(camera().getCameraParameters());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertNotNull(camera().getCameraParameters());
  }

  @Test
  public void captureSavesAJpegForTheMediaScanner() {
    host.command(view, "capture");
    // The picture is found through the paths handed to the media scanner.
    File picture = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
    assertTrue(picture.getName().startsWith(GPUImageViewManager.TEMP_FILE_PREFIX));
    assertTrue(picture.length() > 0);
  }

  @Test
  public void zoomFocusAndExposureGoToTheCamera() {
    Camera.Parameters params = camera().getCameraParameters();
    params.set("zoom-supported", "true");
    params.set("max-zoom", 60);
    params.set("exposure-compensation-step", "0.5");
    params.set("min-exposure-compensation", -4);
    params.set("max-exposure-compensation", 4);
    // Writing these back gives the manager a 0–60 zoom range and exposure steps of 0.5 from -4 to
    // 4.
    camera().setCameraParameters(params);
    host.command(view, "setZoomPercent", 0.5);
    // 0.5 of 60 gives 30, and the 1.5 that follows leaves zoom at 30.
    host.command(view, "setZoomPercent", 1.5);
    assertEquals(30, camera().getCameraParameters().getZoom());
    view.layout(0, 0, 200, 100);
    // On a 200 by 100 view, setAutoFocusAtPoint maps (150, 25) to 150/200*2000-1000 = 500 and
    // 25/100*2000-1000 = -500, then spans 100 each way.
    host.command(view, "autoFocusAtPoint", 150.0, 25.0);
    assertEquals(new Rect(400, -600, 600, -400), camera().getCameraParameters().getFocusAreas().get(0).rect);
    // 1.2 at a 0.5 step gives 2, while 10.0 would give 20 but is held at the maximum of 4.
    host.command(view, "setCaptureExposure", 1.2);
    assertEquals(2, camera().getCameraParameters().getExposureCompensation());
    host.command(view, "setCaptureExposure", 10.0);
    assertEquals(4, camera().getCameraParameters().getExposureCompensation());
  }

  @Test
  public void resolutionAndBitrateFollowTheirCommands() throws Exception {
    // Capture resolution 2 yields shots 1280 wide, which is the session's index 3 (720p), while 0
    // yields 360p.
    host.command(view, "setCaptureResolution", 2);
    assertEquals(1280, screenShot().getWidth());
    host.command(view, "setCaptureResolution", 0);
    assertEquals(360, screenShot().getHeight());
    // 1536000 / 1024 = 1500 kbps, and the shot height moves to 720.
    host.command(view, "setBitrate", 1536000);
    assertEquals(1500, field(view.getSession(), "mVideoBitrate"));
    assertEquals(720, screenShot().getHeight());
    // 4096000 and 307200 are 4000 and 300 kbps, both outside the 500–2400 limits; the bitrate
    // stays 1500, yet the shot height ends at 480.
    host.command(view, "setBitrate", 4096000);
    host.command(view, "setBitrate", 307200);
    assertEquals(1500, field(view.getSession(), "mVideoBitrate"));
    assertEquals(480, screenShot().getHeight());
  }

  @Test
  public void backgroundMusicStartsAndStops() throws Exception {
    host.command(view, "startBGM", "/sdcard/bgm.mp3", true);
    assertEquals("/sdcard/bgm.mp3", field(view.getSession(), "mBgmPath"));
    assertEquals(true, field(view.getSession(), "mBgmLoop"));
    host.command(view, "stopBGM");
    // After stopBGM cleared the path, starting with an empty path leaves it null.
    host.command(view, "startBGM", "", false);
    assertNull(field(view.getSession(), "mBgmPath"));
  }
}
