/*
 * Downloads a URL into a named file under the save path, blocking the calling thread while it
 * streams the body in 1024-byte chunks. Any existing file with that name is deleted first.
 * Progress, completion and failure go to the DownLoadListener, which may be null.
 */
package com.elnevan.android.taxi.passenger.utils;

import com.mivarex.utils.data.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 类说明：文件下载工具
 */
public class DownLoadUtils {

	/**
	 * 从网络上下载文件
	 * 
	 * @param urlStr
	 *            下载的路径
	 * @param fileName
	 *            文件名，如果是apk则加后缀
	 * @param path
	 *            保存的路径
	 * @param listener
	 *            下载回调
	 */
	public static void downFile(String urlStr, String fileName, String path,
			DownLoadListener listener) {
		String savePath = FileUtils.getSavePath(path);
		File f = new File(savePath + File.separator + fileName);
		if (f.exists()) {
			f.delete();
		}
		String filePath = f.getAbsolutePath();
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(urlStr);
			URLConnection con = url.openConnection();
			// URLConnection reports -1 when the server sends no length, and in that case listeners
			// receive -1 as the total.
			int zong = con.getContentLength(); // 得到服务器端文件的大小
			is = con.getInputStream();
			byte[] bs = new byte[1024];// 指定抓取的大小
			int len;
			os = new FileOutputStream(filePath);
			int current = 0;
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
				current += len;
				if (listener != null) {
					// Called after every chunk with the running byte count, so a 2500-byte file
					// reports 1024, 2048, then 2500.
					listener.downLoad(zong, current);
				}
			}
			if (listener != null) {
				// Reached only when the stream ends without an exception, so a download never
				// reports both finish and error.
				listener.downFinish(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.downError(e.toString());
			}
		} finally {
			// Close failures are swallowed so they cannot change the outcome already reported.
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 下载的监听接口
	 */
	public interface DownLoadListener {
		public void downFinish(String filePath);

		public void downLoad(int fileZong, int loadSize);

		public void downError(String error);
	}
}
