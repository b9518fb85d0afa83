/*
 * Maps creative names to paths in the cache folder and loads a cached video into an ExoPlayer.
 * Every path is built from Zena2d's client activity, so that activity must be set before any call.
 * createDir makes the folder that downloads are written into.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;

/**
 * The creative cache: Config.CACHE_DIR under the client activity's cache dir.
 */
class FileManager
{
	private FileManager() {}

	static File getCacheDir()
	{
		// Built anew on each call from the current client activity.
		return new File(Zena2d.getInstance().getClientActivity().getCacheDir(), Config.CACHE_DIR);
	}

	static String getFilePath(String name)
	{
		return new File(getCacheDir(), name).getPath();
	}

	/**
	 * The cached file for name, or null.
	 */
	static File getFile(String name)
	{
		File file = new File(getFilePath(name));
		// isFile is false for both a missing path and a directory, so both give null.
		return file.isFile() ? file : null;
	}

	static void createDir()
	{
		// The mkdirs result is ignored; an existing folder is left as is.
		getCacheDir().mkdirs();
	}

	/**
	 * Prepares the player with the file. False for a missing file.
	 */
	static boolean loadVideo(File file, SimpleExoPlayer player, Context context)
	{
		if (file == null || !file.isFile())
		{
			return false;
		}

		// Config.LOG_TAG is the user agent string, and the two nulls are the event handler and
		// listener, so load errors are not reported here.
		ExtractorMediaSource source = new ExtractorMediaSource(Uri.fromFile(file),
				new DefaultDataSourceFactory(context, Config.LOG_TAG), new DefaultExtractorsFactory(), null, null);
		player.prepare(source);
		// True means the source was handed to the player, not that the file plays.
		return true;
	}
}
