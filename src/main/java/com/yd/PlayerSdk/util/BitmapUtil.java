/*
 * Decodes images from files, assets, content URIs and resources into Bitmaps, optionally
 * downsampled by a power of two so neither side exceeds a size limit. It also moves pixels between
 * Bitmaps and int arrays, byte arrays and direct ByteBuffers. The eColorFormat argument flows
 * through two private helpers that map it to a decode preference or a Bitmap.Config. Decoders
 * catch and print or log failures and return null. The remaining helpers flip images vertically
 * and swap the red and blue channels of packed pixels.
 */
package com.yd.PlayerSdk.util;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BitmapUtil{
	/**
	 * Requested pixel layout: in the private helpers eRGBA maps to ARGB_8888, eRGB to RGB_565, and
	 * eYUV to no explicit config.
	 */
	public static enum eColorFormat{
		eRGBA,
		eRGB,
		eYUV
	}
	
	/**
	 * Log tag built from the fully qualified class name.
	 */
	protected static String TAG = BitmapUtil.class.getName();
	
	/**
	 * Decodes at full resolution; BitmapFactory returns null for a missing or undecodable file,
	 * and any thrown exception is printed and also yields null.
	 */
	public static Bitmap CreateBitmapFromFile(String filepath, eColorFormat colorFormat){
		Bitmap bitmap = null;
		
		BitmapFactory.Options opts = CreateOptions(colorFormat);
		try {
			bitmap = BitmapFactory.decodeFile(filepath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Two-pass decode: the first pass reads only the image bounds, the second decodes with an
	 * inSampleSize chosen so the result fits within maxSize on both sides.
	 */
	public static Bitmap CreateBitmapFromFile(String filepath, int maxSize, eColorFormat colorFormat){
		Bitmap bitmap = null;
		BitmapFactory.Options opts = CreateOptions(colorFormat);

		try {
			// Decode image size
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filepath, opts);

			int scale = 1;
			int width = opts.outWidth;
			int height = opts.outHeight;
			// Halve both sides until each fits, doubling the sample size; e.g. 3000x2000 with
			// maxSize 1024 gives 1500x1000 at scale 2, then 750x500 at scale 4, so inSampleSize is
			// 4.
			while (width > maxSize || height > maxSize) {
				width >>= 1;
				height >>= 1;
				scale *= 2;
			}
			// Must be cleared, or the second decode would again fill in only the bounds and return
			// no bitmap.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(filepath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Only IOException is caught, so an asset name that cannot be opened yields null with a
	 * printed trace.
	 */
	public static Bitmap CreateBitmapFromAssets(Resources res, String assetName, eColorFormat colorFormat){
		Bitmap bitmap = null;
		BitmapFactory.Options opts = CreateOptions(colorFormat);
		
		AssetManager am = res.getAssets();
		try {
			InputStream in = am.open(assetName);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

	public static Bitmap CreateBitmapFromAssets(Resources res, String assetName, int maxSize, eColorFormat colorFormat){
		Bitmap bitmap = null;

		BitmapFactory.Options opts = CreateOptions(colorFormat);
		AssetManager am = res.getAssets();
		try {
			opts.inJustDecodeBounds = true;
			InputStream in = am.open(assetName);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int scale = 1;
			int width = opts.outWidth;
			int height = opts.outHeight;
			while (width > maxSize || height > maxSize) {
				width >>= 1;
				height >>= 1;
				scale *= 2;
			}
			// The bounds pass read through the first stream, so the asset is opened again before
			// the real decode.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			in = am.open(assetName);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	public static Bitmap CreateBitmapFromUri(Uri uri, ContentResolver cr, eColorFormat colorFormat){
		Bitmap bitmap = null;
		BitmapFactory.Options opts = CreateOptions(colorFormat);

		try {
			InputStream in = cr.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (FileNotFoundException e) {
			// openInputStream reports an unresolvable URI with FileNotFoundException, which is
			// logged under TAG; bitmap stays null.
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * Same bounds-then-sample scheme as the asset variant; the URI is opened a second time because
	 * the first pass reads through its stream.
	 */
	public static Bitmap CreateBitmapFromUri(Uri uri, ContentResolver cr, int maxSize, eColorFormat colorFormat){
		Bitmap bitmap = null;

		BitmapFactory.Options opts = CreateOptions(colorFormat);

		try {
			opts.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int scale = 1;
			int width = opts.outWidth;
			int height = opts.outHeight;
			while (width > maxSize || height > maxSize) {
				width >>= 1;
				height >>= 1;
				scale *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();

		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap CreateBitmapFromResource(Resources res, int resId, eColorFormat colorFormat){
		Bitmap bitmap = null;
		BitmapFactory.Options opts = CreateOptions(colorFormat);
		try {
			bitmap = BitmapFactory.decodeResource(res, resId, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap CreateBitmapFromResource(Resources res, int resId, int maxSize, eColorFormat colorFormat){
		Bitmap bitmap = null;
		BitmapFactory.Options opts = CreateOptions(colorFormat);

		try {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, opts);

			int scale = 1;
			int width = opts.outWidth;
			int height = opts.outHeight;
			while (width > maxSize || height > maxSize) {
				width >>= 1;
				height >>= 1;
				scale *= 2;
			}

			// A fresh Options object replaces the bounds-only one, so inJustDecodeBounds is false
			// again before the computed scale is applied.
			opts = CreateOptions(colorFormat);
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeResource(res, resId, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	
	/**
	 * pixels holds packed ARGB color ints, row after row, and needs at least width*height entries.
	 */
	public static Bitmap CreateBitmapFromIntArray(int[] pixels, int width, int height, eColorFormat colorFormat){
		Bitmap.Config	cfg = CreateConfig(colorFormat);
		return Bitmap.createBitmap(pixels, width, height, cfg);
	}
	
	public static Bitmap CreateBitmapFromByteArray(byte[] bytes, int width, int height, eColorFormat colorFormat){
		// Despite the name, this is bytes per pixel: 4 for ARGB_8888 and 2 for RGB_565, used to
		// size the staging buffer.
		int iBitsToAdd;
		switch (colorFormat) {
			case eRGBA:
				iBitsToAdd = 2 * 2;
				break;
			case eRGB:
				iBitsToAdd = 1 * 2;
				break;
			default:
				iBitsToAdd = 0;
				break;
		}
		ByteBuffer buf = ByteBuffer.allocateDirect(width * height * iBitsToAdd);
		buf.put(bytes);
		// copyPixelsFromBuffer reads from the buffer's current position, which the put left at the
		// end, so it is rewound first.
		buf.position(0);
		
		Bitmap inBitmap = Bitmap.createBitmap(width, height, CreateConfig(colorFormat));
		inBitmap.copyPixelsFromBuffer(buf);
		
		return inBitmap;
	}
	
	/**
	 * Reads raw pixels from the buffer's current position; the caller must position it at the
	 * first pixel with enough bytes remaining for width*height pixels in the chosen config.
	 */
	public static Bitmap CreateBitmapFromBuffer(ByteBuffer buffer, int width, int height, eColorFormat colorFormat){
		Bitmap inBitmap = Bitmap.createBitmap(width, height, CreateConfig(colorFormat));
        inBitmap.copyPixelsFromBuffer(buffer);
        
        return inBitmap;
	}
	
	public static int[] GetIntArrayFromBitmap(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Row stride equals width, so row y starts at index y*width.
		int[] pixels = new int[width*height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}
	
	public static byte[] GetByteArrayFromBitmap(Bitmap bitmap){
		int bsize = 0;
		ByteBuffer bb = null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap.Config config = bitmap.getConfig();

		byte[] bytes = null;
		// Buffer size is width*height times the bytes per pixel, 4 for ARGB_8888 and 2 for
		// RGB_565; e.g. a 100x50 ARGB_8888 bitmap needs 20000 bytes.
		switch (config) {
			case ARGB_8888:
				bsize = width * height * 2 * 2;
				bb = ByteBuffer.allocateDirect(bsize);
				bytes = new byte[bsize];
				break;
			case RGB_565:
				bsize = width * height * 1 * 2;
				bb = ByteBuffer.allocateDirect(bsize);
				bytes = new byte[bsize];
				break;
			default:
				break;
		}
		bb.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(bb);
		// copyPixelsToBuffer advances the position past the written pixels, so it is reset before
		// they are copied out to the array.
		bb.position(0);
		bb.get(bytes);
		bb.position(0);
		
		return bytes;
	}
	
	public static ByteBuffer GetBufferFromBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap.Config config = bitmap.getConfig();

		ByteBuffer bb = null;

		switch (config) {
			case ARGB_8888:
				bb = ByteBuffer.allocateDirect(width * height * 2 * 2);
				break;
			case RGB_565:
				bb = ByteBuffer.allocateDirect(width * height * 1 * 2);
				break;
			default:
				break;
		}
		
		bb.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(bb);
		// Returned at position 0 so the caller reads from the first pixel.
		bb.position(0);
		
		return bb;
	}

	/**
	 * For eYUV, inPreferredConfig stays at the Options default.
	 */
	private static BitmapFactory.Options CreateOptions(eColorFormat colorFormat) {
		BitmapFactory.Options opts = new BitmapFactory.Options();

		switch (colorFormat) {
			case eRGBA:
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				break;
			case eRGB:
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				break;
			default:
				break;
		}

		return opts;
	}

	/**
	 * Returns null for eYUV.
	 */
	private static Bitmap.Config CreateConfig(eColorFormat colorFormat) {
		Bitmap.Config cfg = null;

		switch (colorFormat) {
			case eRGBA:
				cfg = Bitmap.Config.ARGB_8888;
				break;
			case eRGB:
				cfg = Bitmap.Config.RGB_565;
				break;
			default:
				break;
		}

		return cfg;
	}
   
	/**
	 * Scaling y by -1 mirrors the image top to bottom; createBitmap applies the matrix with
	 * filtering and returns the transformed bitmap.
	 */
	public static Bitmap FlipBitmap(Bitmap bmp){
		Bitmap newbmp;
		Matrix mt = new Matrix();
		mt.postScale(1, -1);
		newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), mt, true);
		return newbmp;
	}
	
	/**
	 * Swaps the bytes in bits 0-7 and 16-23 of each pixel while keeping alpha and green, turning
	 * ABGR ints into ARGB; e.g. 0xFF0000FF becomes 0xFFFF0000. pixels must hold at least
	 * width*height entries, and with flip set the output rows are also reversed.
	 */
	public static int[] convertABGRToARGB(int[] pixels, int width, int height, boolean flip){
		int newPixels[] = new int[pixels.length];
		
	    int i, v;
	    int srcindex = 0;
	    int dstindex = 0;
	    if (!flip) {
            for (int j = 0; j < height; j++) {
                srcindex = (j * width);
                for (i = 0; i < width; i++) {
                    v = (pixels[srcindex + i]);
                    // The red byte is masked before the right shift, so sign extension cannot leak
                    // into the other channels.
                    newPixels[srcindex + i] = ((v & 0xff000000)
                            | ((v & 0x000000ff) << 16) | (v & 0x0000ff00) | ((v & 0x00ff0000) >> 16));
                }
            }
        } else {
            for (int j = 0; j < height; j++) {
                srcindex = (j * width);
                // Source row j lands at row height-1-j, so the first row becomes the last.
                dstindex = (height - j - 1) * width;
                for (i = 0; i < width; i++) {
                    v = (pixels[srcindex + i]);
                    newPixels[dstindex + i] = ((v & 0xff000000)
                            | ((v & 0x000000ff) << 16) | (v & 0x0000ff00) | ((v & 0x00ff0000) >> 16));
                }
            }
        }
	    
	    return newPixels;
	}
}
