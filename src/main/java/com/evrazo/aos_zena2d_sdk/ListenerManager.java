/*
 * Routes results back to their callers. Network looks up the listener for a request's NetworkType
 * or DownLoadType when the answer arrives, and AdView reports closes to the main listener. Each
 * type holds one listener, so registering again replaces the earlier one. When a type has no
 * listener, its results are dropped.
 */
package com.evrazo.aos_zena2d_sdk;

import com.evrazo.aos_zena2d_sdk.listener.IListenerDownLoad;
import com.evrazo.aos_zena2d_sdk.listener.IListenerNetwork;
import com.evrazo.aos_zena2d_sdk.listener.IListenerZena2d;

import java.util.HashMap;

/**
 * Lazy singleton holding the app's main listener and one listener per request type.
 */
public class ListenerManager
{
	/**
	 * One value per kind of server call; the request carries its type so the answer finds its
	 * listener.
	 */
	enum NetworkType
	{
		AD_CONFIG, AD_BID, AD_REQ, AD_IMPRESSION, AD_CLICK, AD_VIDEOWATCH
	}

	/**
	 * A single kind, so every download shares one listener.
	 */
	enum DownLoadType
	{
		ALL
	}

	private IListenerZena2d mainListener;
	private HashMap<NetworkType, IListenerNetwork> networkListeners = new HashMap<>();
	private HashMap<DownLoadType, IListenerDownLoad> downLoadListeners = new HashMap<>();

	private static ListenerManager instance;
	private ListenerManager() {}

	static ListenerManager getInstance()
	{
		if (instance == null)
		{
			instance = new ListenerManager();
		}

		return instance;
	}

	IListenerZena2d setMainListener(IListenerZena2d listener)
	{
		mainListener = listener;
		// Returns what was just stored, so the caller can use it in the same expression.
		return mainListener;
	}

	IListenerZena2d getMainListener()
	{
		return mainListener;
	}

	void addListener(NetworkType type, IListenerNetwork listener)
	{
		// put replaces, so the newest registration for a type wins.
		networkListeners.put(type, listener);
	}

	void addListener(DownLoadType type, IListenerDownLoad listener)
	{
		downLoadListeners.put(type, listener);
	}

	IListenerNetwork getListener(NetworkType type)
	{
		// Null when nothing is registered; Network then drops the result.
		return networkListeners.get(type);
	}

	IListenerDownLoad getListener(DownLoadType type)
	{
		return downLoadListeners.get(type);
	}

	/**
	 * Drops the request listeners; the main listener stays until clear.
	 */
	void clearList()
	{
		// Clears both maps without touching mainListener.
		networkListeners.clear();
		downLoadListeners.clear();
	}

	void clear()
	{
		mainListener = null;
	}
}
