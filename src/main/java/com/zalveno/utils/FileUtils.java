/*
 * Helpers for external storage space and state, copying and moving files, deleting cache files,
 * loading bitmaps and checking network state, plus instance methods that create a directory and a
 * file under the sdPath prefix and stream input into it. write2SDFromInput and writeFromBufInput
 * call creatSDDir and then creatSDFile before opening the output, and report failure by returning
 * null instead of throwing. Most static helpers also catch their failures and either print them or
 * return false, 0 or null.
 */
package com.zalveno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	private String sdPath = "";
	private static String logTag = "FileUtils";

	/**
	 * Checks if the available size is at least 10M
	 */
	public static boolean checkAvailableStorage() {
		Log.d(logTag, "checkAvailableStorage E");
		// 10 * 1024 * 1024 is 10,485,760 bytes; because getAvailableStorage returns 0 on error, an
		// unreadable volume counts as too little space.
		if (10 * 1024 * 1024 <= getAvailableStorage()) {
			return true;
		} else {
			return false;
		}
	}

	public static void copyFile(String fromFile, String toFile) {
		try {
			File f = new File(fromFile);
			if (f.exists()) {
				InputStream inStream = new FileInputStream(fromFile);
				FileOutputStream fs = new FileOutputStream(toFile);
				// The running total only feeds the printout; the copy overwrites toFile and does
				// nothing when fromFile is missing.
				int bytesum = 0;
				int byteread = 0;
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return Number of bytes available on the storage
	 */
	public static long getAvailableStorage() {
		String storageDirectory = null;
		storageDirectory = Environment.getExternalStorageDirectory().toString();
		Log.d(logTag, "getAvailableStorage. storageDirectory : " + storageDirectory);
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are cast to long before multiplying, so 4,000,000 blocks of 4096 bytes
			// give 16,384,000,000 instead of overflowing int.
			long avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
			Log.d(logTag, "getAvailableStorage. avaliableSize : " + avaliableSize);
			return avaliableSize;
		} catch (RuntimeException ex) {
			Log.e(logTag, "getAvailableStorage - exception. return 0");
			return 0;
		}
	}


	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				// decodeStream returns null for data it cannot decode, so callers get null for a
				// missing file and for an unreadable image alike; the finally closes the stream
				// either way.
				return BitmapFactory.decodeStream(fis);
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isNetworkAvailabel(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo[] info = manager.getAllNetworkInfo();

		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// A network that is still connecting also counts as available.
				if (info[i].getState() == NetworkInfo.State.CONNECTED
						|| info[i].getState() == NetworkInfo.State.CONNECTING) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * check whether SD Card present
	 */
	public static boolean isSDCardPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Same mounted check as isSDCardPresent.
	 */
	public static boolean isSdCardWrittenable() {
		String sDStateString = Environment.getExternalStorageState();

		if (sDStateString.equals((Environment.MEDIA_MOUNTED))) {
			return true;
		}

		return false;
	}

	public static boolean moveFile(String srcFilePath, String destFilePath) {
		File srcFile = new File(srcFilePath);
		boolean exist = srcFile.exists();
		boolean isFile = srcFile.isFile();
		if (exist && isFile) {
			File destFile = new File(destFilePath);
			// Missing parent folders are created first; the result is renameTo's own, which can be
			// false even for an existing source, for example when moving across file systems.
			File destDir = destFile.getParentFile();
			if (!destDir.exists())
				destDir.mkdirs();
			return srcFile.renameTo(destFile);
		} else {
			return false;
		}
	}

	 /**
     * 清除本应用缓存.
     * @param context the context
     */
    public static void removeCache(Context context, String cacheName) {
        File dir = context.getCacheDir();
        if (dir != null) {
        	String path = dir.getAbsolutePath() + File.separator + cacheName;
        	File file = new File(path);
        	// A directory loses only its direct children; File.delete fails on subfolders that are
        	// not empty, and those failures are ignored.
        	if(file.isDirectory()){
        		File[] files = new File(path).listFiles();
            	if(files != null){
            		for (File temp : files) {
            			temp.delete();
            		}
            	}
        	}else if(file.exists()){
        		file.delete();
        	}
        }
    }
	
	public File creatSDDir(String dirName) {
		File dir = new File(sdPath + dirName);
		// mkdir makes only the last path level and its result is ignored, so a missing parent
		// leaves the directory uncreated without any error.
		dir.mkdir();
		return dir;
	}

	public File creatSDFile(String fileName) throws IOException {
		File file = new File(sdPath + fileName);
		// createNewFile returns false for an existing file, which is still returned and then
		// overwritten by the writers below.
		file.createNewFile();
		return file;
	}

	public boolean deleteFile(String fileName) {
		File file = new File(fileName);
		return file.delete();
	}

	public String getSDPATH() {
		return sdPath;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(fileName);
		return file.exists();

	}

	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			// path and fileName are joined with no separator, so path must end with one; input is
			// read to its end but not closed here.
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On failure this returns null, even when the file was created and partly written.
		return file;
	}

	public File writeFromBufInput(String path, String fileName,
			BufferedInputStream bufinput) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);

			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Same steps as write2SDFromInput with a larger buffer; bufinput is also left open for
			// the caller.
			byte[] buffer = new byte[8096];
			int temp = -1;
			while ((temp = bufinput.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

}
