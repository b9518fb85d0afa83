/*
 * Every request is a JSON body with the ADID, MedID, BidID and Product keys plus keys specific to
 * the call. It is posted to Config.getServerPath() plus the call's path. The UTF-8 answer or the
 * error text goes to the listener of the passed type, together with product and medID so the
 * listener can tell requests apart. Downloads follow the same pattern but stream to a file. Each
 * call starts a new thread and calls share no state, so answers can arrive in any order. The
 * listener is looked up when the answer arrives, not when the request is made.
 */
package com.evrazo.aos_zena2d_sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.evrazo.aos_zena2d_sdk.listener.IListenerDownLoad;
import com.evrazo.aos_zena2d_sdk.listener.IListenerNetwork;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lazy singleton for the ad server. Every request runs on its own thread, and its answer, or its
 * error, goes to the listener of its type on the main thread.
 */
public class Network
{
	/** The config request belongs to no product. */
	private static final int NO_PRODUCT = -1;
	/**
	 * Used for both connect and read, in milliseconds: 10 * 1000 is 10 seconds each.
	 */
	private static final int TIMEOUT = 10 * 1000;

	private static Network instance;
	private Network() {}

	static Network getInstance()
	{
		if (instance == null)
		{
			instance = new Network();
		}

		return instance;
	}

	void reqConfig(String adID, ListenerManager.NetworkType type)
	{
		Zena2d zena2d = Zena2d.getInstance();
		// MedID and BidID are sent empty, and Product is NO_PRODUCT.
		JSONObject json = newJson(adID, "", "", NO_PRODUCT);
		put(json, "Band", zena2d.getBand());
		put(json, "InstallTime", zena2d.getInstallTime());
		put(json, "Package", zena2d.getClientActivity().getPackageName());
		put(json, "Version", Config.VERSION);
		// The listener gets NO_PRODUCT and an empty medID back.
		post(NO_PRODUCT, "", Config.getConfigPath(), json, type);
	}

	void reqBidInfo(int product, String adID, String medID, ListenerManager.NetworkType type)
	{
		// BidID is sent empty for this call.
		post(product, medID, Config.getBidPath(), newJson(adID, medID, "", product), type);
	}

	void reqReqInfo(int product, String adID, String medID, String bidID, ListenerManager.NetworkType type)
	{
		post(product, medID, Config.getReqPath(), newJson(adID, medID, bidID, product), type);
	}

	void reqImpression(int product, String adID, String medID, String bidID, ListenerManager.NetworkType type)
	{
		post(product, medID, Config.getImpressionPath(), newJson(adID, medID, bidID, product), type);
	}

	void reqAdClick(int product, String adID, String medID, String bidID, String url, String opOpt, ListenerManager.NetworkType type)
	{
		// JSONObject.put removes the key for a null value, so a null url or opOpt leaves that key
		// out.
		JSONObject json = newJson(adID, medID, bidID, product);
		put(json, "CampURL", url);
		put(json, "OpOpt", opOpt);
		post(product, medID, Config.getClickPath(), json, type);
	}

	void reqAdVideoWatch(int product, String adID, String medID, String bidID, String opOpt, ListenerManager.NetworkType type)
	{
		JSONObject json = newJson(adID, medID, bidID, product);
		put(json, "OpOpt", opOpt);
		post(product, medID, Config.getWatchPath(), json, type);
	}

	/**
	 * The file is written to path + Config.TMP and renamed to path once complete, so a broken
	 * download never stands in the cache under its own name.
	 */
	void reqDownLoad(final String url, final String path, final ListenerManager.DownLoadType type, final View view, final int product)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				File tmp = new File(path + Config.TMP);
				File file = new File(path);
				String error = null;

				try
				{
					// No method is set, so this is a GET; both streams close before the rename, so
					// the tmp file is complete on disk first.
					try (InputStream in = open(url).getInputStream(); OutputStream out = new FileOutputStream(tmp))
					{
						copy(in, out);
					}

					// A failed rename counts as an error like a failed transfer.
					if (!tmp.renameTo(file))
					{
						error = "rename fail : " + path;
					}
				}
				catch (IOException e)
				{
					// getInputStream throws on an HTTP error status, so such a response also lands
					// here.
					error = e.toString();
				}

				if (error != null)
				{
					// The partial tmp file is removed, so a failed download leaves nothing behind.
					tmp.delete();
					Log.d(Config.LOG_TAG, "download : " + url + " - " + error);
				}

				final String result = error;
				runOnMain(new Runnable()
				{
					@Override
					public void run()
					{
						// Looked up on the main thread when the result is ready, so a listener
						// registered or cleared during the download is the one that counts.
						IListenerDownLoad listener = ListenerManager.getInstance().getListener(type);
						if (listener == null) return;

						if (result == null)
						{
							// view and product are passed back unchanged so the listener knows
							// what the file is for.
							listener.onDownLoad(file, view, product);
						}
						else
						{
							listener.onDownLoadError(result, product);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Common keys of every request; callers add their own keys with put.
	 */
	private JSONObject newJson(String adID, String medID, String bidID, int product)
	{
		JSONObject json = new JSONObject();
		put(json, "ADID", adID);
		put(json, "MedID", medID);
		put(json, "BidID", bidID);
		put(json, "Product", product);
		return json;
	}

	private void put(JSONObject json, String key, Object value)
	{
		try
		{
			// A failed put is only logged; that key is left out and the request still goes.
			json.put(key, value);
		}
		catch (JSONException e)
		{
			Log.d(Config.LOG_TAG, e.getLocalizedMessage());
		}
	}

	private void post(final int product, final String medID, final String path, final JSONObject json, final ListenerManager.NetworkType type)
	{
		// The server path is resolved on the calling thread at call time, not when the thread
		// runs.
		final String url = Config.getServerPath() + path;

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String data = null;
				String error = null;

				try
				{
					HttpURLConnection connection = open(url);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					try (OutputStream out = connection.getOutputStream())
					{
						// The body is the JSON text in UTF-8, matching the charset in
						// Content-Type.
						out.write(json.toString().getBytes("UTF-8"));
					}

					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// An HTTP error status makes getInputStream throw, so that answer reaches
					// onError as exception text, not onSuccess.
					try (InputStream in = connection.getInputStream())
					{
						copy(in, body);
					}
					data = body.toString("UTF-8");
				}
				catch (IOException e)
				{
					error = e.toString();
				}

				// Logs the whole answer or the error text for every request.
				Log.d(Config.LOG_TAG, "post : " + url + " -> " + (error == null ? data : error));

				final String result = data;
				final String resultError = error;
				runOnMain(new Runnable()
				{
					@Override
					public void run()
					{
						IListenerNetwork listener = ListenerManager.getInstance().getListener(type);
						if (listener == null) return;

						if (resultError == null)
						{
							// result is the raw body; parsing it is left to the listener.
							listener.onSuccess(product, medID, result);
						}
						else
						{
							listener.onError(product, medID, resultError);
						}
					}
				});
			}
		}).start();
	}

	private HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private void copy(InputStream in, OutputStream out) throws IOException
	{
		// Copies in 8 KB chunks until end of stream; each read is bounded by the read timeout.
		byte[] buffer = new byte[8192];
		int length;
		while ((length = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, length);
		}
	}

	private void runOnMain(Runnable runnable)
	{
		// A new Handler each time; the callback runs after whatever the main thread has already
		// queued.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
