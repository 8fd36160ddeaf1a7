package com.reactlibrary.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.ksyun.media.streamer.filter.imgtex.ImgBeautyFilter;
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase;
import com.ksyun.media.streamer.util.gles.GLRender;
import com.reactlibrary.gpuimage.filters.KSYFilters.KSYLookupFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the filter list that JavaScript sends into KSY filters, with the beauty filter first while
 * the beauty level is above zero. Each entry is {name: "lookup", image: path, intensity: 0 to 1}.
 */
public class GPUImageFilterParser {

    private int level = 0;
    private ReadableArray params;

    public GPUImageFilterParser(Context context) {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ReadableArray getParams() {
        return params;
    }

    /**
     * Keeps params for a later rebuild. An entry that cannot be built, such as a lookup image that
     * does not decode, is left out.
     */
    public List<ImgFilterBase> genFilter(ReadableArray params, GLRender glRender) {
        this.params = params;
        List<ImgFilterBase> filters = new ArrayList<>();
        if (level > 0) {
            filters.add(new ImgBeautyFilter(glRender));
        }
        for (int i = 0; params != null && i < params.size(); i++) {
            ReadableMap entry = params.getMap(i);
            Bitmap bitmap = "lookup".equals(entry.getString("name"))
                    ? BitmapFactory.decodeFile(entry.getString("image")) : null;
            if (bitmap != null) {
                KSYLookupFilter filter = new KSYLookupFilter(glRender);
                filter.setBitmap(bitmap);
                filter.setIntensity(entry.hasKey("intensity") ? (float) entry.getDouble("intensity") : 1.f);
                filters.add(filter);
            }
        }
        return filters;
    }
}
