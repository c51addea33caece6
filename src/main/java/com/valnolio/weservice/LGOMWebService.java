package com.valnolio.weservice;

import android.content.Context;

import com.valnolio.common.ApplicationConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts one request to the web service and keeps its JSON answer. Form fields are added with
 * addWSParam; the WSCall methods block until the answer is read, so they run on a background
 * thread. Without files the form is urlencoded, with files it is multipart/form-data.
 */
public class LGOMWebService {
	private final String LINEEND = "\r\n";

	/**
	 * "session=<token>" from the last Set-Cookie, sent as the Cookie header on every call.
	 */
	public static String cookies;

	private LinkedHashMap<String, Object> mParams;
	private JSONObject mJsonObject;

	public LGOMWebService(Context context) {
		mParams = new LinkedHashMap<String, Object>();
	}

	/**
	 * Forgets the fields and the answer of an earlier call.
	 */
	public void reset() {
		mParams.clear();
		mJsonObject = null;
	}

	/**
	 * Adds a form field. The value is turned into text when the call is made, so a JSONObject
	 * filled in after adding is sent with its keys, as its JSON text.
	 */
	public void addWSParam(String name, Object value) {
		// Adding a name again replaces its value but keeps its first position in the body.
		mParams.put(name, value);
	}

	public void WSCall(ProgressListener listener) {
		call(null, listener);
	}

	/**
	 * Sends the fields with the image as file field "image".
	 */
	public void WSCall(String imagePath, ProgressListener listener) {
		LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
		files.put("image", imagePath);
		call(files, listener);
	}

	/**
	 * Sends the fields with the images as file fields "image0", "image1", ... in order.
	 */
	public void WSCallPost(ArrayList<String> imagePaths, ProgressListener listener) {
		LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
		for (int i = 0; i < imagePaths.size(); i++) {
			files.put("image" + i, imagePaths.get(i));
		}
		call(files, listener);
	}

	/**
	 * Sends the fields with file fields "video" and "image".
	 */
	public void WSCallPostVideo(String videoPath, String imagePath, ProgressListener listener) {
		LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
		files.put("video", videoPath);
		files.put("image", imagePath);
		call(files, listener);
	}

	/**
	 * The answer of the last call, or null when there was none (no connection, not JSON).
	 */
	public JSONObject getJsonObject() {
		return mJsonObject;
	}

	/**
	 * Writes the body (byte arrays and files) with the upload percentage reported to listener,
	 * then reads the answer and the session cookie.
	 */
	private void call(LinkedHashMap<String, String> files, ProgressListener listener) {
		// Cleared first, so a failed call leaves null rather than the earlier answer.
		mJsonObject = null;
		HttpURLConnection connection = null;
		try {
			ArrayList<Object> body = new ArrayList<Object>();
			String contentType;
			if (files == null) {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, Object> param : mParams.entrySet()) {
					// A null value is sent as the text "null". Example:
					// task=login&taskData=%7B...%7D.
					form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append("=").append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				body.add(form.toString().getBytes("UTF-8"));
				contentType = "application/x-www-form-urlencoded";
			} else {
				String boundary = "----LGOMBoundary" + System.currentTimeMillis();
				for (Map.Entry<String, Object> param : mParams.entrySet()) {
					// Multipart values go out as plain UTF-8 text, without encoding.
					body.add(("--" + boundary + LINEEND + "Content-Disposition: form-data; name=\"" + param.getKey() + "\""
							+ LINEEND + LINEEND + param.getValue() + LINEEND).getBytes("UTF-8"));
				}
				for (Map.Entry<String, String> file : files.entrySet()) {
					File f = new File(file.getValue());
					body.add(("--" + boundary + LINEEND + "Content-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + f.getName() + "\"" + LINEEND + "Content-Type: application/octet-stream"
							+ LINEEND + LINEEND).getBytes("UTF-8"));
					// The file is read only while writing, so its length must not change after
					// total is counted. Fixed-length mode needs the exact byte count.
					body.add(f);
					body.add(LINEEND.getBytes("UTF-8"));
				}
				body.add(("--" + boundary + "--" + LINEEND).getBytes("UTF-8"));
				contentType = "multipart/form-data; boundary=" + boundary;
			}

			// total drives both the percentages and the fixed streaming length.
			long total = 0;
			for (Object part : body) {
				total += (part instanceof File) ? ((File) part).length() : ((byte[]) part).length;
			}

			connection = (HttpURLConnection) new URL(ApplicationConfiguration.getServiceUrl()).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			if (files != null) {
				// Files go out as they are written, so the percentage follows the real upload.
				connection.setFixedLengthStreamingMode(total);
			}
			connection.setRequestProperty("Content-Type", contentType);
			if (cookies != null) {
				connection.setRequestProperty("Cookie", cookies);
			}

			OutputStream out = connection.getOutputStream();
			long written = 0;
			long percent = -1;
			byte[] buffer = new byte[8192];
			for (Object part : body) {
				InputStream in = (part instanceof File) ? new FileInputStream((File) part) : new ByteArrayInputStream((byte[]) part);
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					written += count;
					// percent starts at -1 so the first chunk is always reported, and only changes
					// are reported after that. Example: a 20000-byte body reports 40, 81, then
					// 100. An empty body never reaches the division.
					if (written * 100 / total != percent) {
						percent = written * 100 / total;
						listener.transferred(percent);
					}
				}
				in.close();
			}
			out.close();

			int status = connection.getResponseCode();
			String setCookie = connection.getHeaderField("Set-Cookie");
			if (setCookie != null) {
				// Only name=value is kept. Example: "session=abc; Path=/; HttpOnly" becomes
				// "session=abc". The field is static, so every instance and thread shares it.
				cookies = setCookie.split(";")[0];
			}
			// Error statuses still have their body read, so the server's code and message reach
			// validateResponse.
			InputStream in = (status >= 400) ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int count;
			while ((count = in.read(buffer)) != -1) {
				answer.write(buffer, 0, count);
			}
			in.close();
			mJsonObject = new JSONObject(new String(answer.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
