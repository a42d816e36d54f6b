package com.elnevan.android.taxi.passenger.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.os.Environment;

/** Files under the external storage (SD card) root, for HttpDownloader. */
public class FileUtils {

	private String SDPATH;

	public FileUtils() {
		SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/** whether SD-root-relative fileName exists */
	public boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** writes input to SD-root-relative dir/fileName, creating dir; null on failure */
	public File write2SDFromInput(String dir, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			new File(SDPATH + dir).mkdirs();
			file = new File(SDPATH + dir + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
