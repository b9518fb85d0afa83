/*
 * Tracks one bid from creation to display. It is created with medID and product and then filled by
 * setBidInfo with the server answer. Its count rises as each creative file loads until
 * plusLoadCount signals the full set, and minusLoadCount counts back down as files are shown. The
 * ready, request and impression flags record the later steps for callers.
 */
package com.evrazo.aos_zena2d_sdk;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One bid of one product: the bid answer, how many of its files are loaded, and its state (ready,
 * requested, shown). auto marks the bids that the rolling banner asks for by itself.
 */
public class BidInfoObj
{
	private String medID;
	private int product;
	private boolean auto;
	private JSONObject bidInfo;
	private ArrayList<String> fileNames;
	/**
	 * Compared with fileNames.size() on the way up and with zero on the way down.
	 */
	private int loadCount = 0;
	private boolean isReady = false;
	private boolean isReq = false;
	private boolean isImpression = false;

	BidInfoObj(String medID, int product, boolean auto)
	{
		this.medID = medID;
		this.product = product;
		this.auto = auto;
	}

	String getMedID()
	{
		return medID;
	}

	int getProduct()
	{
		return product;
	}

	boolean getAuto()
	{
		return auto;
	}

	void setAuto(boolean auto)
	{
		this.auto = auto;
	}

	/**
	 * Keeps the answer and its non-empty MatNames.
	 */
	void setBidInfo(JSONObject bidInfo)
	{
		this.bidInfo = bidInfo;
		// The list is replaced, not appended to, so a second setBidInfo drops the earlier names;
		// loadCount is not reset.
		fileNames = new ArrayList<>();
		for (String name : Util.JsonObjectGetArrayList(bidInfo, "MatNames"))
		{
			// Empty names are left out, so they never count toward the total; with ["a", "", "b"]
			// the set completes on the second load.
			if (!"".equals(name))
			{
				fileNames.add(name);
			}
		}
	}

	JSONObject getBidInfo()
	{
		return bidInfo;
	}

	/**
	 * null before setBidInfo.
	 */
	ArrayList<String> getFileNames()
	{
		return fileNames;
	}

	/**
	 * Counts one loaded file. True on the call that completes the set.
	 */
	boolean plusLoadCount()
	{
		loadCount++;
		// Only equality counts, so just the call that reaches the size returns true; with an empty
		// list the first call gives 1, not 0, and never returns true.
		return fileNames != null && loadCount == fileNames.size();
	}

	/**
	 * Counts one shown file off. True when none is left.
	 */
	boolean minusLoadCount()
	{
		loadCount--;
		// Uses <= so a count already at or below zero still reports empty.
		return loadCount <= 0;
	}

	int getLoadCount()
	{
		return loadCount;
	}

	void setReady()
	{
		isReady = true;
	}

	boolean getReady()
	{
		return isReady;
	}

	void setReq(boolean isReq)
	{
		this.isReq = isReq;
	}

	boolean getReq()
	{
		return isReq;
	}

	void setImpression(boolean isImpression)
	{
		this.isImpression = isImpression;
	}

	boolean getImpression()
	{
		return isImpression;
	}

	boolean getEth()
	{
		// False without an answer or without an Eth key.
		return bidInfo != null && bidInfo.optBoolean("Eth", false);
	}
}
