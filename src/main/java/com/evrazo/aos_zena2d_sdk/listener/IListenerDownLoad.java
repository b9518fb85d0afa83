/*
 * Callbacks for one creative download: the file, a view and the product on success, or an error
 * message on failure.
 */
package com.evrazo.aos_zena2d_sdk.listener;

import android.view.View;

import java.io.File;

/**
 * One creative file, on the main thread: cached or downloaded, or the download's error.
 */
public interface IListenerDownLoad
{
	void onDownLoad(File file, View view, int product);

	void onDownLoadError(String error, int product);
}
