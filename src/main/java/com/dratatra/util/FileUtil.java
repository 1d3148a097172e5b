package com.dratatra.util;

import android.content.Context;

import com.dratatra.common.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class FileUtil {

	/**
	 * 两位小数，小数点总是 '.'，so Double.valueOf can read the text back in any locale.
	 */
	public static final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	/**
	 * 解压zip文件到 destDir
	 */
	public static void unzipFile(String zipFilePath, String destDir) throws Exception {
		unzipFile(new FileInputStream(zipFilePath), destDir);
	}

	/**
	 * 解压zip流到 destDir，同名文件被覆盖。The stream is closed afterwards. Entry names are not
	 * checked; IndexModel checks a downloaded zip before calling this.
	 */
	public static void unzipFile(InputStream inputStream, String destDir) throws Exception {
		ZipInputStream zip = new ZipInputStream(inputStream);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					FileUtils.forceMkdir(file);
				} else {
					// Reads to the end of this entry only; missing parent directories are created.
					FileUtils.writeByteArrayToFile(file, IOUtils.toByteArray(zip));
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * 文件或目录（递归）的大小。sizeType: 1 B, 2 KB, 3 MB, 4 GB.
	 */
	public static double getFileOrFilesSize(File file, int sizeType) {
		return getSize(file) / Math.pow(1024, sizeType - 1);
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * 下载图片到 Constants.DOWNLOAD_PATH，文件名取url最后一段。Returns whether it was saved.
	 */
	public static boolean saveFile(Context context, String imgUrl) {
		String fileName = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
		try {
			// Creates the directory and closes the stream.
			FileUtils.copyURLToFile(new URL(imgUrl), new File(Constants.DOWNLOAD_PATH, fileName), 10 * 1000, 12 * 1000);
			return true;
		} catch (Exception e) {
			LogUtil.error("保存图片[" + imgUrl + "]失败", e);
			return false;
		}
	}
}
