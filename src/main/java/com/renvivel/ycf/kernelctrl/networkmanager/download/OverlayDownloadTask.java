/*
 * Fetches one overlay file. On a cache miss it posts the overlay names to the download-items URL
 * and takes the first returned item's URI. It then lets the parent download into a cache file
 * under the primary download folder and copies the result into the overlay directory. Outcomes
 * reach the optional FileDownloadCallback, either directly from run and sendPost or through the
 * anonymous listener given to the parent. The request and callback stored by the constructor are
 * read later by run, createPostRequest and sendPost. isCancelled is checked between steps, and a
 * cancel is reported as onCancel(null) with no further work.
 */
package com.renvivel.ycf.kernelctrl.networkmanager.download;

import com.google.common.base.Joiner;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.ycf.Globals;
import com.renvivel.ycf.kernelctrl.networkmanager.ImmutableFraction;
import com.renvivel.ycf.kernelctrl.networkmanager.NetworkManager;
import com.renvivel.ycf.kernelctrl.networkmanager.task.GetItemsResponse;
import com.renvivel.ycf.kernelctrl.networkmanager.task.TaskFailure;
import com.renvivel.ycf.kernelctrl.networkmanager.task.Versioned;
import com.renvivel.ycf.kernelctrl.overlay.OverlayCache;
import com.pf.common.android.DeveloperMode;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;

public class OverlayDownloadTask extends DownloadUriTask implements Versioned
{
	/**
	 * The constructor's request, kept for the POST parameters, the cache check and getVersion.
	 */
	private OverlayCache.OverlayRequest overlayInfo;
	/**
	 * May be null; every use is null-checked.
	 */
	private NetworkManager.FileDownloadCallback callback;

	public OverlayDownloadTask(final OverlayCache.OverlayRequest request, NetworkManager.FileDownloadCallback fileCallback) throws IOException
	{
		// The cache file is created inside the super call's arguments, so an IOException from it
		// aborts construction.
		super(request.getUri(), createCacheFile(request), new Listener()
		{
			@Override
			public void onResult(File file)
			{
				// A null file skips the copy and falls through to the "file not exists" error.
				File cachedFile = null;
				if (file != null) {
					cachedFile = copyToOverlayCache(request, file);
					if(!NetworkManager.hasDownloadFolder()) file.delete();
				}
				// Success requires the copy to have produced an existing file; copyToOverlayCache
				// returns null on any failure.
				if (cachedFile != null && cachedFile.exists()) {
					if (fileCallback != null)
						fileCallback.onResult(request);
				} else {
					Exception e = new Exception("file not exists");
					if(fileCallback != null)
						fileCallback.onError(new TaskFailure(null, e));
				}
			}
			@Override
			public void onError(TaskFailure error){
				if (fileCallback != null)
					fileCallback.onError(error);
			}
			@Override
			public void onCancel(Void nothing){
				if (fileCallback != null)
					fileCallback.onCancel(nothing);
			}
			@Override
			public void onProgress(ImmutableFraction fraction){
				if (fileCallback != null)
					fileCallback.onProgress(fraction);
			}
		});
		this.overlayInfo = request;
		this.callback = fileCallback;
	}

	/**
	 * One "names" parameter is added per overlay name, with the key repeated, after the common
	 * parameters from NetworkManager.
	 */
	private HttpRequest createPostRequest()
	{
		HttpRequest result = new HttpRequest(getServerUrl());
		NetworkManager.addAllParams(result);

		for (String name : overlayInfo.getNames()) {
			result.addParam("names", name);
		}

		return result;
	}

	/**
	 * The path is buildCachePath, then the name with the extension appended directly. For example,
	 * name "frame", id 7 and extension ".png" give <primary>/download/overlay/frame_7/frame.png.
	 * Creation errors are logged and rethrown.
	 */
	private static File createCacheFile(OverlayCache.OverlayRequest request) throws IOException
	{
		StringBuilder sb = new StringBuilder();

		sb.append(buildCachePath(request));
		sb.append(File.separator);
		sb.append(request.getName());
		sb.append(request.getExtension());

		File result = new File(sb.toString());

		// create directory
		File file = result.getParentFile();

		file.mkdirs();

		try{
			result.createNewFile();
		}catch (IOException e){
			Log.i("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList("Failed to create cache file: ", result.getAbsolutePath())));
			throw e;
		}
		Log.d("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList("Cache file created: ", result.getAbsolutePath())));
		return result;
	}

	private static String buildCachePath(OverlayCache.OverlayRequest request)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(NetworkManager.getPrimaryDownloadFolder());
		sb.append(Globals.fileSeparator);
		sb.append("download");
		sb.append(Globals.fileSeparator);
		sb.append("overlay");
		sb.append(Globals.fileSeparator);
		sb.append(request.getName());
		sb.append("_");
		sb.append(request.getId());
		return sb.toString();
	}

	/**
	 * Returns <external files dir>/overlays/<name>. If that external directory does not exist on
	 * disk, it falls back to <secondary>/download/overlays/<name>. It returns an empty string when
	 * getExternalFilesDir gives null. The result is used as a file path, not a directory.
	 */
	public static String getOverlayDirectory(OverlayCache.OverlayRequest request){
		StringBuilder sb = new StringBuilder();
		if (Globals.getInstance().getExternalFilesDir(null) != null) {
			File srcFile = Globals.getInstance().getExternalFilesDir(null);
			if (srcFile != null) {
				sb.append(srcFile.getAbsolutePath());
				if (!new File(sb.toString()).exists()) {
					// External files directory is missing,
					// use the secondary download folder instead
					sb.delete(0, sb.length());
					sb.append(NetworkManager.getSecondaryDownloadFolder());
					sb.append(Globals.fileSeparator);
					sb.append("download");
				}
			} else {
				return sb.toString();
			}
		} else {
			return sb.toString();
		}
		sb.append(Globals.fileSeparator);
		sb.append("overlays");
		sb.append(Globals.fileSeparator);
		sb.append(request.getName());
		return sb.toString();
	}

	private String getServerUrl()
	{
		return NetworkManager.getDownloadItemsUrl();
	}

	/**
	 * Copies the downloaded file to the getOverlayDirectory path, creating its parent directories
	 * first. Any exception is logged and yields null. Both streams are closed in finally, and a
	 * close failure is only logged.
	 */
	private static File copyToOverlayCache(OverlayCache.OverlayRequest request, File file){
		String filePath = getOverlayDirectory(request);
		File destFile = new File(filePath);
		File directory = destFile.getParentFile();		// directory of the file
		if (directory != null) directory.mkdirs();
		FileInputStream fileInputS = null;
		FileOutputStream fileOutputS = null;
		try{
			destFile.createNewFile();
			Log.d("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList("Cache file created: ", destFile.getAbsolutePath())));
			fileInputS = new FileInputStream(file);
			fileOutputS = new FileOutputStream(destFile);
			// Copies in 1 MiB chunks; read returns -1 at end of stream, which ends the loop.
			int bufferSize = 1024 * 1024;
			byte[] buffer = new byte[bufferSize];
			int bytesRead;
			while ((bytesRead = fileInputS.read(buffer)) > 0) {
				fileOutputS.write(buffer, 0, bytesRead);
			}

		}catch(Exception e){
			Log.i("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList("Overlay download Failed  with exception: ", e.getMessage())));
			return null;
		}finally{
			try{
				if (fileInputS != null) {
					fileInputS.close();
				}
				if (fileOutputS != null) {
					fileOutputS.close();
				}
			} catch (Exception e) {
				Log.i("BC_LOG",  "Failed to close file");
			}
		}

		return destFile;
	}

	/**
	 * Returns the response body, or null after cancel or an error has already been reported to
	 * callback, so run must not report again on null. Cancellation is checked before connecting,
	 * after opening the connection, while reading and after reading.
	 */
	private String sendPost(HttpRequest packet)
	{
		String urlString = null;
		String charset = "utf-8";

		if (isCancelled()) {
			if (callback != null) {
				callback.onCancel(null);
			}
			return null;
		}

		if (packet == null) {
			if(callback != null) {callback.onError(new TaskFailure(null, new RuntimeException("Input URLUtils is null")));}
			return null;
		}
		urlString = packet.getUrl();

		if (urlString == null) {
			if(callback != null) {callback.onError(new TaskFailure(null, new RuntimeException("Bad post url")));}
			return null;
		}

		StringBuilder responseBuilder = new StringBuilder();
		InputStream is = null;
		try {

			// Send POST data request

			URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(urlString).openConnection());
			HttpURLConnection  conn = (HttpURLConnection )urlConnection;
			// Both the connect and read timeouts are 30 seconds.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// This system property applies to the whole process, not just this connection.
			System.setProperty("http.maxConnections", "10");

			if (isCancelled()) {
				if (callback != null) {
					callback.onCancel(null);
				}
				return null;
			}
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.setDoOutput(true);

			// The body is the form-encoded raw query string, matching the Content-Type set above.
			String params = packet.getRawQueryString();

			DataOutputStream wr = null;
			try {
				// Getting the output stream makes the connection. An unknown host goes to the
				// task's own onError rather than straight to callback.
				wr = new DataOutputStream(conn.getOutputStream());
			} catch (UnknownHostException e) {
				 onError(new TaskFailure(null, e));			// network offline
				 return null;
			}
			wr.writeBytes(params);
			wr.flush();
			wr.close();

			if (DeveloperMode.isDeveloperMode()) {
				Log.i("BC_LOG", "YCP POST URL:" + packet.buildUrl());
			}

			is = conn.getInputStream();

			BufferedReader rd = new BufferedReader(new InputStreamReader(is, charset));

			String line;
			// Lines are joined with no line breaks. A cancel mid-read stops reading and is
			// reported by the check after the loop.
			while ((line = rd.readLine()) != null) {
				if (isCancelled()) {
					break;
				}
				responseBuilder.append(line);
			}
			rd.close();

			if (isCancelled()) {
				if (callback != null) {
					callback.onCancel(null);
				}
				return null;
			}

		} catch (IOException exp) {
			exp.printStackTrace();
			if(callback != null){callback.onError(new TaskFailure(null, exp));}
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return responseBuilder.toString();

	}

	/**
	 * For example, id 42 gives "Task_Overlay_42".
	 */
	public static String buildTaskName(long id)
	{
		return "Task_Overlay_" + Long.toString(id);
	}

	/**
	 * The overlay id serves as the task version.
	 */
	@Override
	public long getVersion()
	{
		return overlayInfo.getId();
	}

	@Override
	public void run()
	{
		// A cached overlay is reported as a result immediately, with no network request.
		if(OverlayCache.getInstance().hasFile(overlayInfo.getName())) {
			if(callback != null) callback.onResult(overlayInfo);
			return;
		}

		if (isCancelled()) {
			Log.i("BC_LOG", "call mCallback.cancel()");
			if (callback != null) {
				callback.onCancel(null);
			}
			return;
		}

		try {
			String result = sendPost(createPostRequest());
			if (result == null) {
				return;
			}
			final GetItemsResponse response = new GetItemsResponse(result);
			NetworkManager.ResponseStatus status = response.getStatus();

			// A non-OK status is reported with the status and no exception.
			if (status != NetworkManager.ResponseStatus.OK) {
				Log.i("BC_LOG", "call mCallback.error");
				if(callback != null){callback.onError(new TaskFailure(status, null));}
			}
			else {
				// Only the first returned item is downloaded
				GetItemsResponse.Item item = null;
				for (GetItemsResponse.Item i : response.getItems()) {
					item = i;
					break;
				}
				// With no items, uri is left unchanged and the parent downloads from the value it
				// already holds.
				if (item != null) {
					uri = item.getUri();
				}
				if (isCancelled()) {
					Log.i("BC_LOG", "call mCallback.cancel()");
					if (callback != null) {
						callback.onCancel(null);
					}
					return;
				}
				// The parent performs the download and drives the Listener set up in the
				// constructor.
				super.run();
			}
		} catch (Exception e) {
			Log.i("BC_LOG",  Joiner.on("").useForNull("null").join(Arrays.asList(e)));
			if(callback != null){callback.onError(new TaskFailure(null, e));}
		} finally {
			Log.i("BC_LOG", "finally");
		}
	}

}
