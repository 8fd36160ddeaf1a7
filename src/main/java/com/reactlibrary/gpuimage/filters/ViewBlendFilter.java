/*
 * Draws an Android View into a bitmap and pushes it as image frames through an ImgTexSrcPin, which
 * consumers attach to via getSrcPin. setBlendView captures one frame at once, then starts a
 * Handler loop that re-captures the view every 1000/fps milliseconds and reposts itself while
 * validate is true. The Handler uses the looper of the thread that built this object, so captures
 * and View.draw run on that thread. stop pushes a null frame but leaves the loop running; release
 * also cancels the loop and clears validate.
 */
package com.reactlibrary.gpuimage.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.View;

import com.ksyun.media.streamer.capture.ImgTexSrcPin;
import com.ksyun.media.streamer.framework.ImgTexFrame;
import com.ksyun.media.streamer.framework.SrcPin;
import com.ksyun.media.streamer.util.gles.GLRender;

public class ViewBlendFilter {
    private static final int MAX_PIC_LEN = 2048;
    private ImgTexSrcPin mImgTexSrcPin;
    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable = null;
    /**
     * Only release sets this false, after which a run already in progress does not repost itself.
     */
    private boolean validate = true;
    protected View blendView = null;

    public ViewBlendFilter(View view, GLRender glRender) {
        blendView = view;
        mImgTexSrcPin = new ImgTexSrcPin(glRender);
        mUpdateHandler = new Handler();
    }

    public void setBlendView(View view, final int fps) {
        blendView = view;
        Bitmap bitmap = loadBitmapFromView(view);
        if (bitmap != null) {
            mImgTexSrcPin.updateFrame(bitmap, true);
        }
        startUpdate(fps);
    }

    private void startUpdate(final int fps) {
        // Integer division: fps 30 gives 33 ms, fps above 1000 gives 0, and fps 0 throws
        // ArithmeticException.
        final int delay = 1000 / fps;
        // A new view or rate replaces the running loop rather than adding a second one.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                updateBitmap();
                if (validate) {
                    // Reposts through the field, which still refers to this runnable unless
                    // startUpdate has replaced it.
                    mUpdateHandler.postDelayed(mUpdateRunnable, delay);
                }
            }
        };
        mUpdateHandler.postDelayed(mUpdateRunnable, delay);
    }

    public SrcPin<ImgTexFrame> getSrcPin() {
        return mImgTexSrcPin;
    }


    public void stop() {
        mImgTexSrcPin.updateFrame(null, false);
    }


    /**
     * Returns false only when capture fails; with no view it returns true and sends no frame.
     */
    protected boolean updateBitmap() {
        boolean success = true;
        if (blendView != null) {
            Bitmap tmpBitmap = loadBitmapFromView(blendView);
            if (tmpBitmap == null) {
                success = false;
            } else {
                mImgTexSrcPin.updateFrame(tmpBitmap, true);
            }
        }
        return success;
    }


    public static Bitmap loadBitmapFromView(View v) {
        Bitmap bitmap = null;
        try {
            // Sized from the view's current layout; a width or height of 0 makes createBitmap
            // throw, so null is returned.
            bitmap = Bitmap.createBitmap(v.getWidth(),  v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        } catch (Exception e) {
            // Failures are ignored; whatever bitmap was created (or null) is returned.
        }
        return bitmap;
    }

    public void release() {
        // Removing pending callbacks and then clearing validate ends the loop even if a run is
        // executing now.
        mUpdateHandler.removeCallbacks(mUpdateRunnable);
        mImgTexSrcPin.updateFrame(null, false);
        validate = false;
    }
}
