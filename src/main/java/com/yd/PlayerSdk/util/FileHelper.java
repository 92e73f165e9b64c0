/*
 * Writes byte arrays or streams to files, reads whole files into byte arrays, copies files through
 * channels, measures file sizes, locates an app-specific external directory and collects files
 * with a given extension from a directory tree. Errors are printed or logged rather than thrown.
 * The writers delete a partially written target but still return its File; the readers return null
 * or zero, and the copy reports success as a boolean.
 */
package com.yd.PlayerSdk.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class FileHelper {
	/**
	 * Creates the file when it is absent and overwrites any existing contents; the parent
	 * directory must already exist, because createNewFile does not make it.
	 */
	public static File CreateNewFile(File destFile, byte[] bytes) {
		FileOutputStream fos = null;

		try {
			if (!destFile.exists()) {
				destFile.createNewFile();
			}

			fos = new FileOutputStream(destFile);
			fos.write(bytes, 0, bytes.length);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the partly written file is removed, so a returned File that does not
			// exist signals that the write failed.
			if(destFile != null) {
				if(destFile.exists()) {
					destFile.delete();
				}
			}
		} finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return destFile;
	}
	
	public static boolean fileExists(File dir, String fileName){
		File f = new File(dir, fileName);
		return f.exists();
	}
	
	public static File CreateNewFile(File dir, String fileName, byte[] bytes){
		File f = new File(dir, fileName);
		return CreateNewFile(f, bytes);
	}
	
	/**
	 * filePath is resolved under Environment.getDataDirectory(), not under the app's own storage.
	 */
	public static File CreateNewFile(String filePath, byte[] bytes){
		File f = new File(android.os.Environment.getDataDirectory(), filePath);
		return CreateNewFile(f, bytes);
	}
	
	/**
	 * Returns null when external storage is not mounted; a non-empty fileType selects a typed
	 * external files directory, otherwise the external cache directory is used.
	 */
	public static File getExternalCacheDirectory(Context context, String fileType) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(fileType)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(fileType);
            }
            if (appCacheDir == null) {
                // Fallback when the context reports no directory: builds
                // Android/data/<package>/cache/<fileType> under the external storage root.
                appCacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + context.getPackageName() + "/cache/" + fileType);
            }
            if (appCacheDir == null) {
                Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                // A failure to create the directory is only logged; the File is returned even if
                // the directory does not exist.
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            Log.e("getExternalDirectory",
                    "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }
	
	/**
	 * The size comes from available() on a freshly opened stream, as an int; a directory or any
	 * failure gives 0.
	 */
	public static int getFileSize(File f){
		FileInputStream inputStream = null;
		int size = 0;
		try {
			if (f.isDirectory()) {
				return 0;
			}

			//获取文件大小
			inputStream = new FileInputStream(f);
			size = inputStream.available();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Copies in 2048-byte chunks until read returns -1; the caller's stream is closed as well,
	 * since closing the DataInputStream closes the stream it wraps.
	 */
	public static File CreateNewFile(File destFile, InputStream stream) {
		FileOutputStream fos = null;
		DataInputStream dis = null;

		try {
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			fos = new FileOutputStream(destFile);
			dis = new DataInputStream(stream);
			int count = 0;
			byte[] buffer = new byte[2048];
			while ((count = dis.read(buffer, 0, 2048)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			if(destFile != null) {
				if(destFile.exists()) {
					destFile.delete();
				}
			}
		} finally{
			try {
				if(fos != null){
					fos.close();
				}
				if(dis != null){
					dis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return destFile;
	}
	
	/**
	 * Reads the whole file through a 1024-byte buffer and returns null if the file cannot be
	 * opened or read.
	 */
	public static byte[] File2byte(File f){
		byte[] b = null;
		FileInputStream in = null;

		try {			
			in = new FileInputStream(f);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();			
			byte[] buffer = new byte[1024];
			int n = 0;		

			while ((n = in.read(buffer)) != -1) {
				byteStream.write(buffer, 0, n);
			}
			
			in.close();
			byteStream.close();
			b = byteStream.toByteArray();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}
	
	public static byte[] File2byte(String filePath){
		return File2byte(new File(filePath));
	}
	
    /**
     * Opening the output stream creates or truncates target; a single transferTo call moves source
     * from offset 0 to its size, and true is returned when no IOException occurs.
     */
    public static boolean nioTransferCopy(File source, File target) {
    	FileChannel in = null;
        FileChannel out = null;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(target);
            in = inStream.getChannel();
            out = outStream.getChannel();
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            Log.e("", "", e);
            return false;
        } finally {
			// Channels are closed before their streams.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				Log.e("", "", e);
			}
        }
    }
	
	/**
	 * Walks strPath recursively, adding readable files whose lowercased name ends with extension;
	 * returns null when strPath cannot be listed, and subdirectories that cannot be listed are
	 * skipped.
	 */
	public static ArrayList<File> refreshFileList(String strPath, String extension) {
		ArrayList<File> fileList = new ArrayList<File>();
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		if(files == null) return null;
		for (File file : files) {
			if (file.isDirectory()) {
				ArrayList<File> subList = refreshFileList(file.getAbsolutePath(), extension);
				if (subList != null) {
					fileList.addAll(subList);
				}
			} else {
				String lowercaseFileName = file.getName().toLowerCase();
				// The name is lowercased but extension is not, so extension must be given in
				// lowercase to match anything.
				if (lowercaseFileName.endsWith(extension) && file.canRead()) {
					fileList.add(file);
				}
			}
		}

		return fileList;
	}

}
