/*
 * The size limit is read only in trim, which runs once per process on the first getInstance. Later
 * changes to the limit or to the folder start no further pass.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lazy singleton, made once the config has set the cache size. Making it trims the cache folder,
 * oldest files first, to at most Config.getCacheSizeByte().
 */
public class CacheManager
{
	private static CacheManager instance;

	private CacheManager()
	{
		trim();
	}

	static CacheManager getInstance()
	{
		if (instance == null)
		{
			instance = new CacheManager();
		}

		return instance;
	}

	private void trim()
	{
		File[] files = FileManager.getCacheDir().listFiles();
		// listFiles gives null when the folder is missing or cannot be listed, and nothing is
		// trimmed.
		if (files == null)
		{
			return;
		}

		long size = 0;
		for (File file : files)
		{
			size += file.length();
		}

		Arrays.sort(files, new Comparator<File>()
		{
			@Override
			public int compare(File a, File b)
			{
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});

		// Deletes oldest first while the total is over the limit; with a limit of 100 and files of
		// 60, 50 and 40 bytes from oldest to newest, the total is 150, the 60-byte file goes, and
		// 90 stops the loop.
		for (int i = 0; i < files.length && Config.getCacheSizeByte() < size; i++)
		{
			// Subtracted whether or not delete succeeds.
			size -= files[i].length();
			Log.d(Config.LOG_TAG, "cache delete : " + files[i].getName() + " " + files[i].delete());
		}
	}
}
