/*
 * A TextureView that forwards preview, camera switching, release and screenshot requests to a
 * MoyoStreamer set through setSession, and does nothing while no streamer is set. saveToPictures
 * asks the streamer for a screenshot, writes it as a JPEG under the public pictures directory, has
 * the media scanner index it and then reports the file's Uri and path to an
 * OnPictureSavedListener. The view keeps the screen on for as long as it is shown.
 */
package com.reactlibrary.gpuimage;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.TextureView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.ksyun.media.streamer.util.gles.GLRender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageView extends TextureView{

    public static final int MODE_FITXY = 0;
    public static final int MODE_INSIDE = 1;
    public static final int MODE_OUTSIDE = 2;

    /**
     * Set by setStreaming and read by destroy to decide whether the stream must be stopped before
     * release.
     */
    private  Boolean mStreaming;

    private Handler mainHandler;

    private MoyoStreamer mStreamer;

    private double targetAspect = -1.0;
    private int aspectMode = MODE_FITXY;

    public GPUImageView(ThemedReactContext context) {
        super(context);

        mStreaming = false;

        setKeepScreenOn(true);
    }

    public void setSession(MoyoStreamer streamer) {
        mStreamer = streamer;
        // Requests a fresh layout pass so the new session is taken into account.
        forceLayout();
    }

    public MoyoStreamer getSession() {
        return mStreamer;
    }

    public void pauseCamera(){
        if (mStreamer != null) {
            mStreamer.stopCameraPreview();


        }
    }

    public void resumeCamera(){
        // Goes through startPreview, so the camera preview starts again only if a streamer is set.
        this.startPreview();
    }

    public void switchCamera(){
        if (mStreamer != null) {
            
            mStreamer.switchCamera();
        }

    }

    //销毁预览
    public void destroy(){

        if (mainHandler != null) {
            // Drops every pending callback so none runs after teardown.
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (mStreamer != null) {
            if(mStreaming){
                mStreamer.stopStream();
            }
            // Released in every case; the view does not clear mStreamer afterwards.
            mStreamer.release();



        }

    }


    public void startPreview(){

        if (mStreamer != null) {

            mStreamer.startCameraPreview();

        }

    }


    public void setStreaming(boolean streaming) {
        mStreaming = streaming;
    }

    public void saveToPictures(final String folderName, final String imageName,
                               final OnPictureSavedListener listener) {

        if (mStreamer != null) {

            // The bitmap arrives asynchronously through the GLRender callback, and saving happens
            // on whichever thread delivers it.
            mStreamer.requestScreenShot(
                new GLRender.ScreenShotListener() {
                    @Override
                    public void onBitmapAvailable(Bitmap bitmap) {
                        saveImage(folderName, imageName, bitmap, listener);
                        
                    }
                }
            );
           

        }

    }

    //将bitmap保存到相册
    private void saveImage(String folderName, String imageName, Bitmap image,
                           final OnPictureSavedListener listener) {
        File picturesPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // For example folderName "Moyo" and imageName "a.jpg" give "<Pictures>/Moyo/a.jpg".
        final File storePath = new File(picturesPath, folderName + "/" + imageName);
        try {
            //生成路径
            File dirs = storePath.getParentFile();
            dirs.mkdirs();
            //保存文件
            FileOutputStream outputStream = new FileOutputStream(storePath);
            // JPEG at quality 80; the stream is closed only when compress returns normally.
            image.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            // The listener is called only after the scan completes, and never when an IOException
            // is thrown above.
            MediaScannerConnection.scanFile(getContext(),
                new String[]{storePath.toString()}, null,

                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (listener != null) {
                            listener.onPictureSaved(uri, path);
                        }
                    }
                }
            );

        } catch (IOException e) {
            //File not opened or not written
            e.printStackTrace();
        }

    }

    

    //截屏完成的监听类
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri, String path);
    }

}
