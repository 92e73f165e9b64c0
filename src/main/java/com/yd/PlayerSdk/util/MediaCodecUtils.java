/*
 * Static helpers that share one Android context. One method scans the platform codec list for a
 * hardware codec that handles a MIME type and returns that codec's supported color formats. The
 * other reads a whole file from the app's assets, under the videodata/ folder, into a byte array.
 * setContext must be called before getAssetRawData, which returns null otherwise.
 */
package com.yd.PlayerSdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MediaCodecUtils {
    private static final String TAG = MediaCodecUtils.class.getSimpleName();
    /**
     * Held statically and shared by every caller; set only through setContext.
     */
    private static Context mContext = null;
    private static final String VIDEO_DATA_PATH = "videodata/";

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Each matching hardware codec overwrites detectedEncoder, so the last match in list order
     * wins; encoders and decoders alike are considered. Returns null when nothing matches.
     */
    public static int[] getCapColorFormats(String mime) {
        boolean found = false;
        MediaCodecInfo detectedEncoder = null;
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] infos = list.getCodecInfos();
        for (MediaCodecInfo info:infos) {
            if (info.isHardwareAccelerated() && !info.isSoftwareOnly()) {
                String types[] = info.getSupportedTypes();
                found = false;
                // Stops scanning this codec's types at the first exact, case-sensitive match.
                for (int i = 0; i < types.length && !found; i++) {
                    if (types[i].equals(mime)) {
                        found = true;
                    }
                }
                if (found) {
                    detectedEncoder = info;
                }
            }
        }

        if (detectedEncoder != null) {
            MediaCodecInfo.CodecCapabilities capabilities = detectedEncoder.getCapabilitiesForType(mime);
            return  capabilities.colorFormats;
        }
        return null;
    }

    /**
     * Returns null when no context is set, or on any exception while opening or reading, which is
     * caught and logged.
     */
    public static byte[] getAssetRawData(String fileName) {
        if (mContext == null) {
            return null;
        }
        try {
            AssetManager assetManager = mContext.getResources().getAssets();
            String assetPath = VIDEO_DATA_PATH + fileName;
            InputStream datastream = assetManager.open(assetPath);
            if (datastream == null) {
                LogUtils.Debug(TAG,"datastream is null " + assetPath);
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while((len = datastream.read(buffer)) != -1){
                outputStream.write(buffer,0,len);
            }
            datastream.close();
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.Debug(TAG,"catch is null ");
        }
        return null;
    }
}
