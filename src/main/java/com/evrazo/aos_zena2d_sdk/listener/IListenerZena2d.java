/*
 * The six callbacks through which the SDK tells the app about init, readiness, creation, closing,
 * errors and rewards; on success the error text is empty, as the tests' "onInit:true:" shows.
 */
package com.evrazo.aos_zena2d_sdk.listener;

/**
 * The game app's listener, handed to Zena2d.init. Product is Zena2d.BANNER, INTERSTITIAL or VIDEO.
 */
public interface IListenerZena2d
{
	void onInit(boolean isSuccess, String error);

	void onReady(int product, boolean isSuccess, String error);

	void onCreate(int product, boolean isSuccess, String error);

	void onClose(int product, String medID);

	void onError(int product, String error, String data);

	void onReward(int product, String reward, int rewards);
}
