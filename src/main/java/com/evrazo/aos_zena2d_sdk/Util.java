/*
 * Helpers shared by the ad screens and bid objects. Every JSON helper accepts a null object and
 * never throws, so the null from strToJson can be passed straight on.
 */
package com.evrazo.aos_zena2d_sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * JSON, display and view helpers. The JSON helpers give "" or an empty list for what is absent.
 */
class Util
{
	private Util() {}

	/**
	 * null for text that is no JSON object.
	 */
	static JSONObject strToJson(String data)
	{
		if (data == null)
		{
			return null;
		}

		try
		{
			return new JSONObject(data);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	static String getValueStr(JSONObject jsonObj, String key)
	{
		// isNull is true for both a missing key and a JSON null value, so both give "".
		if (jsonObj == null || jsonObj.isNull(key))
		{
			return "";
		}

		// Non-string values come back as text; a number 5 gives "5".
		return jsonObj.optString(key, "");
	}

	/**
	 * The index-th entry of the array under key, or "".
	 */
	static String getValueStr(JSONObject jsonObj, String key, int index)
	{
		ArrayList<String> list = JsonObjectGetArrayList(jsonObj, key);
		// ["a","b"] with index 2 gives "" instead of throwing; index must not be negative.
		return index < list.size() ? list.get(index) : "";
	}

	static ArrayList<String> JsonObjectGetArrayList(JSONObject jsonObj, String key)
	{
		ArrayList<String> list = new ArrayList<>();
		// A missing key or a value that is not an array gives an empty list.
		JSONArray array = jsonObj == null ? null : jsonObj.optJSONArray(key);
		if (array == null)
		{
			return list;
		}

		for (int i = 0; i < array.length(); i++)
		{
			list.add(array.optString(i, ""));
		}

		return list;
	}

	static Point getDisplaySize(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height in pixels from the current display metrics.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	static int getDisplaySizeShort(Activity activity)
	{
		Point size = getDisplaySize(activity);
		// The shorter side, e.g. 1080 for a 1080 x 1920 display in either orientation.
		return Math.min(size.x, size.y);
	}

	static ImageView getMark(Activity activity, int drawableId)
	{
		ImageView mark = new ImageView(activity);
		mark.setImageResource(drawableId);
		// Lets the view's height follow the image's aspect ratio when its width is fixed, as
		// AdView fixes it at 48.
		mark.setAdjustViewBounds(true);
		return mark;
	}

	static int getUniqueId()
	{
		// View.generateViewId gives an id that does not clash with the ids aapt generates.
		return View.generateViewId();
	}

	/**
	 * x and y are relative to the view, hitRect is its bounds (View.getHitRect).
	 */
	static boolean isHit(float x, float y, Rect hitRect)
	{
		// Only width and height are used, so the rect's position does not matter; edges count as
		// inside, so a 200 x 100 view accepts (150, 100) but not (150, 101).
		return 0 <= x && 0 <= y && x <= hitRect.width() && y <= hitRect.height();
	}

	static String posToStr(float x, float y)
	{
		// The DECIMAL setting gives two decimals, so 12.5, 6.25 becomes "12.50,6.25"; Locale.US
		// keeps the decimal point a dot.
		if (Config.DECIMAL.equals(Config.getCoordinateAccuracy()))
		{
			return String.format(Locale.US, "%.2f,%.2f", x, y);
		}

		// Otherwise each value is truncated toward zero, so 12.9, 6.2 becomes "12,6".
		return (int) x + "," + (int) y;
	}
}
