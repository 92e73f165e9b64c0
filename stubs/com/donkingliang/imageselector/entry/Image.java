// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): an image of the media store:
// its file path and content uri, its place in the preview list and whether it is the current one.
package com.donkingliang.imageselector.entry;

import android.net.Uri;

public class Image {
    private String path;
    private Uri uri;
    private int position;
    private boolean checked;

    public Image(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
