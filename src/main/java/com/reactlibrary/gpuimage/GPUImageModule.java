/*
 * Gives JavaScript a module named "GPUImage" that reports a video folder path as a constant,
 * deletes capture files and single files, and answers camera and microphone permission questions
 * as "authorized", "denied" or "undetermined". Before Android M, permission answers come from
 * getCameraPermission and from getAudioPermission, which probes the microphone directly; from M on
 * they come from PermissionChecker. requestPermission falls back to getPermission whenever no
 * runtime prompt can or needs to be shown. openSettings opens the app's system settings page.
 */
package com.reactlibrary.gpuimage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class GPUImageModule extends ReactContextBaseJavaModule {

    private  ReactApplicationContext reactContext;

    public GPUImageModule(ReactApplicationContext reactContext) {
        super(reactContext);

        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "GPUImage";
    }
    
    @Override
    public @Nullable Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();

        String videoFolder = "";

        File movieFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES);

        if(movieFolder != null) {

            File fileFolder = new File(movieFolder,"videoFolder/");
            if(!fileFolder.exists()) {
                // have the object build the directory structure, if needed.
                fileFolder.mkdirs();
            }

            videoFolder = fileFolder.toString();
        }

        constants.put("videoFolder", videoFolder);
        return constants;
    }

    @ReactMethod
    public void clearCache(){
        // Only the capture files that GPUImageViewManager.doCapture leaves in the cache go.
        for (File dir : new File[]{reactContext.getCacheDir(), reactContext.getExternalCacheDir()}) {
            // getExternalCacheDir can return null when external storage is unavailable, and
            // listFiles returns null for a non-directory or on I/O error, so both are guarded.
            File[] files = dir == null ? null : dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().startsWith(GPUImageViewManager.TEMP_FILE_PREFIX)) {
                    files[i].delete();
                }
            }
        }
    }

    @ReactMethod
    public void deleteFile(String filePath){

        // Failures, including a null path making the File constructor throw, are swallowed, and
        // the boolean result of delete is discarded.
        try{
            File file = new File(filePath);
            file.delete();
        }catch(Exception e){

        }
    }


    /**
     * Only used before Android M, where this always reports granted without checking anything.
     */
    public static boolean getCameraPermission() {
        return true;
    }

    /**
     * Tests microphone access by opening a 44.1 kHz stereo 16-bit recorder and trying to start it
     * and read one 1024-byte buffer.
     */
    public static boolean getAudioPermission() {

        int bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord=new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        boolean canRecord = true;
        try {
            // A start failure is only logged here; the state check below decides the result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("getAudioPermission", Log.getStackTraceString(e));
        }
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
            Log.e("getAudioPermission", "audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING : " + audioRecord.getRecordingState());
            canRecord = false;
        } else {
            // Reads only when recording actually started; a stopped recorder leaves canRecord
            // true.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                byte[] bytes = new byte[1024];
                int readSize = audioRecord.read(bytes, 0, bytes.length);
                // A read of zero or fewer bytes, or ERROR_INVALID_OPERATION, counts as no access,
                // and the recorder is released below without an explicit stop.
                if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize <= 0) {
                    Log.e("getAudioPermission", "readSize illegal : " + readSize);
                    canRecord = false;
                    
                } else {
                    audioRecord.stop();
                }
            }
        }
        // Release runs on every path so the microphone is not held after the probe.
        audioRecord.release();

        return canRecord;
    }

    @ReactMethod
    public void getPermission(String permission,  final Promise promise){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            boolean granted = false;

            // On older Android any name other than "camera" is checked as audio.
            if(permission.equals("camera")){
                granted = getCameraPermission();
            }else{
                granted = getAudioPermission();
            }
            
            if(granted){
                promise.resolve("authorized");
            }else{
                promise.resolve("denied");
            }
            return;
        }

        String key = null;

        // Only "camera" and "record" map to a manifest permission; other names leave key null.
        if(permission.equals("camera")){
            key = Manifest.permission.CAMERA;
        }else if(permission.equals("record")){
            key = Manifest.permission.RECORD_AUDIO;
        }
        
        int result = PermissionChecker.checkSelfPermission(reactContext,key);



        switch(result){
            case  PermissionChecker.PERMISSION_GRANTED:
                promise.resolve("authorized");
                break;
            case  PermissionChecker.PERMISSION_DENIED:
                promise.resolve("denied");
                break;
            case  PermissionChecker.PERMISSION_DENIED_APP_OP:
                promise.resolve("denied");
                break;
            default:
                promise.resolve("undetermined");
                break;
        }


    }

    @ReactMethod
    public void requestPermission(String permission,  final Promise promise){

        String key = permission.equals("camera") ? Manifest.permission.CAMERA
                : permission.equals("record") ? Manifest.permission.RECORD_AUDIO : null;
        Activity activity = getCurrentActivity();

        // Granted permissions, other names, older Android and a host without a permission-aware
        // activity are answered as getPermission answers them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || key == null
                || !(activity instanceof PermissionAwareActivity)
                || PermissionChecker.checkSelfPermission(reactContext, key) == PermissionChecker.PERMISSION_GRANTED) {
            getPermission(permission, promise);
            return;
        }

        ((PermissionAwareActivity) activity).requestPermissions(new String[]{key}, 1, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                promise.resolve(granted ? "authorized" : "denied");
                // Returning true tells React Native the listener is finished and can be removed.
                return true;
            }
        });
    }


    @ReactMethod
    public void openSettings(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + reactContext.getPackageName()));
        // NEW_TASK is required because the intent is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        reactContext.startActivity(intent);

    }
}
