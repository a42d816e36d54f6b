/*
 * Fetches remote content over a URL connection, either as one string or as a file saved through
 * FileUtils. download reads the response line by line and returns the joined text, or null when
 * any exception occurs. downFile skips the fetch when the target file already exists; otherwise it
 * streams from getInputStreamFromUrl into FileUtils.write2SDFromInput and reports 1, 0 or -1. Both
 * paths overwrite the shared url field, so calls on one instance share that state.
 */
package com.elnevan.android.taxi.passenger.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP工具类
 */
public class HttpDownloader 
{
	private URL url = null;
		
	/**
	 * 使用JAVA URL & URLConnection 根据URL取得远程内容
	 * @param urlStr
	 * @return	内容字符串
	 */
	public String download(String urlStr)
	{
		StringBuffer sb =new StringBuffer();
		String line= null;
		BufferedReader buffer = null;
		
		try
		{
			//创建一个 URL对象
			url = new URL(urlStr);
			//创建一个 URL链接
			URLConnection urlConn = url.openConnection();
			//连接远程资源
			urlConn.connect();
			//取得内容长度
			int fileSize = urlConn.getContentLength();
			Log.d("filesize "," **** "+fileSize);
			
			//使用一个输入流构造 Reader对象 
			buffer = new BufferedReader(new InputStreamReader(
				   urlConn.getInputStream()));
			
			// readLine strips line terminators, so the returned text has its line breaks removed;
			// for example, a body of "a\nb" comes back as "ab".
			while((line=buffer.readLine()) != null)
			{
				sb.append(line);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, such as a malformed URL or a read error, yields null rather than the
			// partial text read so far.
			return null;
		}
		finally
		{
			try
			{
				buffer.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}			
		return sb.toString();
	}
	
	/**
	 * 根据URL取得远程文件(写入到手机SD卡中)
	 * @param urlStr		文件路径
	 * @param path		保存到SD卡中的路径
	 * @param fileName	保存到SD卡中的文件名称
	 * @return	-1：文件下载失败，0：文件下载成功，1：文件已经存在
	 */
	public int downFile(String urlStr, String path, String fileName)
	{
		InputStream inputStream = null;
		try
		{
			FileUtils fileUtils = new FileUtils();
			// 先判断文件是否已经存在
			if (fileUtils.isFileExist(path + fileName))
			{
				// An existing file returns 1 without opening a connection; path and fileName are
				// joined directly, so path must end with its own separator.
				return 1;
			}
			else
			{
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
				if(resultFile == null)
				{
					// A null result from write2SDFromInput means the write failed; a non-null file
					// falls through to return 0.
					return -1;	// 下载写入失败
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
		finally
		{
			try
			{
				inputStream.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * 根据URL取得输入流
	 * @param urlStr
	 * @return	InputStream
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException
	{
		url = new URL(urlStr);
		// The cast means a URL whose scheme is not HTTP throws ClassCastException, which
		// downFile's catch turns into -1.
		HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
}
