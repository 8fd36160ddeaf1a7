/*
 * Applies a colour lookup texture, weighted by an intensity value, as a GL image filter. The
 * bitmap given to setBitmap is uploaded to a texture in onInitialized, so it must be set before
 * initialization or that step throws. A bitmap set later is uploaded into the existing texture id
 * at the next draw. Around each draw the texture is bound to unit 2 with its sampler and intensity
 * uniforms, then unbound. syncObj guards the pending bitmap between the caller's thread and the GL
 * thread.
 */
package com.reactlibrary.gpuimage.filters.KSYFilters;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ksyun.media.streamer.filter.imgtex.ImgTexFilter;
import com.ksyun.media.streamer.util.gles.GLRender;
import com.ksyun.media.streamer.util.gles.GlUtil;

public class KSYLookupFilter extends ImgTexFilter {
    private final Object syncObj = new Object();
    private Bitmap bitmap;
    private int mFilterInputTextureUniform2;
    /**
     * One-element array holding the GL texture id, so it can be passed directly to
     * glDeleteTextures; -1 marks that no texture is held.
     */
    private int[] textures = new int[] { -1 };
    private int mIntensityLocation;
    /**
     * Written without the lock and read at each draw, so a change takes effect on a following
     * frame.
     */
    private float mIntensity = 1.f;

    public KSYLookupFilter(GLRender glRender) {
        super(glRender,
                "uniform mat4 uTexMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = aPosition;\n    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n}\n",
                10);
    }

    public void setBitmap(Bitmap bitmap) {
        // Rejected here because the GL thread later uploads and recycles this bitmap; once
        // uploaded the caller must not use it again.
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("Resource bitmap not valid!");
        }
        synchronized (syncObj) {
            this.bitmap = bitmap;
        }
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    @Override
    protected void onInitialized() {
        mFilterInputTextureUniform2 = getUniformLocation("lookUpTexture");
        mIntensityLocation = getUniformLocation("intensity");

        synchronized (syncObj) {
            if (bitmap != null && !bitmap.isRecycled()) {
                textures[0] = GlUtil.loadTexture(bitmap, -1);
                // Recycling and clearing after upload keeps onDrawArraysPre from uploading the
                // same pixels again.
                bitmap.recycle();
                bitmap = null;
            } else {
                throw new IllegalArgumentException("Resource bitmap not valid!");
            }
        }
    }

    @Override
    protected void onDrawArraysPre() {
        synchronized (syncObj) {
            if (bitmap != null && !bitmap.isRecycled()) {
                // Reuses the current texture id, so a replacement bitmap overwrites the texture
                // instead of allocating another.
                textures[0] = GlUtil.loadTexture(bitmap, textures[0]);
                bitmap.recycle();
                bitmap = null;
            }
        }

        // The sampler uniform is set to 2 to match the texture unit activated here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 2);
        GLES20.glUniform1f(mIntensityLocation, mIntensity);
    }

    @Override
    protected void onDrawArraysAfter() {
        // Unbinding unit 2 keeps the lookup texture from staying bound into later draws.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        GLES20.glDeleteTextures(1, textures, 0);
        // Reset so the id is marked as empty after deletion.
        textures[0] = -1;
    }
}
