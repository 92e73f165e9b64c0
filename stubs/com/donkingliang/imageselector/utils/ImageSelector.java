// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): the picker's entry: a builder of
// the request and the listeners that take the chosen images.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.entry.Image;
import com.donkingliang.imageselector.entry.RequestConfig;

import java.util.ArrayList;

public class ImageSelector {
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Gets the chosen paths and the result intent; running exitWithResult returns the intent
     * with RESULT_OK and closes the picker.
     */
    public interface OnSelectCompleteListener {
        void onSelectComplete(AppCompatActivity activity, Intent intent, ArrayList<String> images, Runnable exitWithResult);
    }

    /** The same, for a preview opened from outside the picker. */
    public interface OnPreviewCompleteListener {
        void onPreviewComplete(Activity activity, Intent intent, ArrayList<Image> images, Runnable exitWithResult);
    }

    public static class Builder {
        private final RequestConfig config = new RequestConfig();

        public Builder useCamera(boolean useCamera) {
            config.useCamera = useCamera;
            return this;
        }

        public Builder setSingle(boolean isSingle) {
            config.isSingle = isSingle;
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            config.maxSelectCount = maxSelectCount;
            return this;
        }

        public Builder canPreview(boolean canPreview) {
            config.canPreview = canPreview;
            return this;
        }

        public Builder canEdit(boolean canEdit, String savePath) {
            config.canEdit = canEdit;
            config.savePath = savePath;
            return this;
        }

        public void start(Activity activity, int requestCode, OnSelectCompleteListener listener) {
            ImageSelectorActivity.openActivity(activity, requestCode, config, listener);
        }
    }
}
