// Stand-in for the ImageSelector fork (com.donkingliang.imageselector, not served here): what the picker was asked for.
package com.donkingliang.imageselector.entry;

public class RequestConfig {
    public boolean useCamera;
    public boolean isSingle;
    public int maxSelectCount;
    public boolean canPreview;
    public boolean canEdit;
    public String savePath;
}
