package com.veltavia.asgodcns.input;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

public class RequestSender {
	public static String DEFAULT_VALUE = "";
	private Context context;
	private XmGamesi xmGames;

	public RequestSender(){
	}
	
	public RequestSender(Context aContext){
		if(xmGames == null)
			xmGames = new XmGamesi(aContext);
		context = aContext;
	}

	/**
	 * 获取设备识别数字代号
	 */
	private String getDeviceId()
	{
		// Stays empty if any step throws, and the empty value is then sent in the auth header.
		String deviceId = "";
		try {
			
			deviceId = xmGames.getUdid();
			if (WebUrlHandler.isBlank(deviceId)) {
				// Only reached when the UDID is blank; colons are stripped from the MAC before the
				// prefix is added.
				deviceId = EncodedStrings.getMacPrefix() + xmGames.getMacAddress().replaceAll(":", "");
				if (WebUrlHandler.isBlank(deviceId)) {
					deviceId = EncodedStrings.getFallbackDeviceId();
				}
			}
			// The lowercased identifier gets the salt suffix before hashing, so the same device
			// always yields the same hashed value.
			deviceId = deviceId.toLowerCase() + EncodedStrings.getSaltSuffix();
			deviceId = XmGamesf.digest(deviceId.getBytes()).toLowerCase();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return deviceId;
	}
	
	/**
	 * get方式
	 */
	public String sendGet(String url, String data) {
		String deviceId = getDeviceId();
		
		HttpURLConnection con = null;
		String result = null;
		try {
			// Data is appended directly to the URL, so the caller must supply the query separator.
			// The millisecond timestamp makes every request URL unique.
			url = url + data + "&" + EncodedStrings.getTimestampKey() + "=" + System.currentTimeMillis();
			// Every space is replaced, not only the first, because replaceAll treats the space as
			// a regex that matches each occurrence.
			url = url.replaceAll(" ", EncodedStrings.getSpaceReplacement());

			List<String> headers = new ArrayList<String>();
			headers.add(EncodedStrings.getAuthHeaderPrefix() + deviceId);

			con = new WebUrlHandler(context).openRequest(url, headers, null);
			con.connect();

			// Any status other than 200 leaves the result null. Network failures also return null,
			// because exceptions are swallowed.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamEntity responseEntity = new InputStreamEntity(
						con.getInputStream(),
						con.getContentLength());
				result = new String(EntityUtils.toByteArray(responseEntity));
			}
	    	if (url.contains(EncodedStrings.getDebugMarker())) {
	    		Log.d(EncodedStrings.getLogTag(), EncodedStrings.getDebugMessage());
	    	}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Disconnect runs on every path, including after exceptions.
			if(con !=null)
				con.disconnect();
		}
		return result;
	}


	/**
	 * Post方式
	 */
	public String sendPost(byte[] postData, String url) {
		HttpURLConnection con = null;

		// Unlike sendGet, failure here returns an empty string rather than null.
		String result = "";
		try {
			url = url.replaceAll(" ", EncodedStrings.getSpaceReplacement());
			List<String> headers = new ArrayList<String>();
			String deviceId = getDeviceId();
			
			headers.add(EncodedStrings.getAuthHeaderPrefix() + deviceId);
			headers.add(EncodedStrings.getContentTypeHeader());

			con = new WebUrlHandler(context).openRequest(url, headers, postData);
			con.connect();

			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStreamEntity responseEntity = new InputStreamEntity(
						con.getInputStream(),
						con.getContentLength());
				result = new String(EntityUtils.toByteArray(responseEntity));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(con!=null)
				con.disconnect();
		}
		return result;
	}

	/**
	 * 压缩
	 */
	public byte[] gzip(String data) {
		// The data wrappers and the buffer sit around the in-memory stream. Only closing gzipOut
		// flushes the gzip trailer into byteOut.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);

		GZIPOutputStream gzipOut = null;
		try {
			gzipOut = new GZIPOutputStream(new BufferedOutputStream(dataOut));
			// The bytes use the platform default charset.
			gzipOut.write(data.getBytes());
		} catch (Exception ex) {} 
		finally {
			if (gzipOut != null) {
				try {
					gzipOut.close();
				} catch (IOException e) {
				}
			}
		}
		// If writing fails, the output may be empty or a truncated gzip stream. No error is
		// reported.
		return byteOut.toByteArray();
	}

	/**
	 * 发送压缩信息
	 */
	public String sendCompressedPost(String url, String data) {
		return sendPost(gzip(data), url);
	}

}
