/*
 * Per-request success and error callbacks, each with the product, the medID and a text body or an
 * error.
 */
package com.evrazo.aos_zena2d_sdk.listener;

/**
 * One request's answer, on the main thread. type is the medID of the request.
 */
public interface IListenerNetwork
{
	void onSuccess(int product, String type, String data);

	void onError(int product, String type, String error);
}
