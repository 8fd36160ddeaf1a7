package com.reactlibrary.gpuimage;

import android.content.Context;
import android.hardware.Camera;

import com.ksyun.media.streamer.kit.KSYStreamer;
import com.reactlibrary.gpuimage.filters.ViewBlendFilter;

/**
 * KSYStreamer with an Android view blended into the video and exposure set in EV.
 */
public class MoyoStreamer extends KSYStreamer {
    /**
     * The mixer input that the blended view goes to, above the camera's.
     */
    private static final int VIEW_BLEND_INDEX = 1;

    private ViewBlendFilter mViewBlender;

    public MoyoStreamer(Context context) {
        super(context);
        mViewBlender = new ViewBlendFilter(null, getGLRender());
        mViewBlender.getSrcPin().connect(getImgTexMixer().getSinkPin(VIEW_BLEND_INDEX));
    }

    public ViewBlendFilter getViewBlender() {
        return mViewBlender;
    }

    /**
     * Sets the exposure compensation to value EV, in the camera's steps and within its range.
     */
    public void setCaptureExposure(double value) {
        Camera.Parameters params = getCameraCapture().getCameraParameters();
        if (params != null) {
            int index = (int) Math.round(value / params.getExposureCompensationStep());
            index = Math.max(params.getMinExposureCompensation(), Math.min(params.getMaxExposureCompensation(), index));
            params.setExposureCompensation(index);
            getCameraCapture().setCameraParameters(params);
        }
    }

    @Override
    public void release() {
        mViewBlender.release();
        super.release();
    }
}
