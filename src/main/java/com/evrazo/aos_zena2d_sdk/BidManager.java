/*
 * Keeps one first-in-first-out queue of bids for each product code. Callers add bids with
 * addBidInfo, test readiness with isBid or isFile, then take or peek the head with getBidInfo.
 * clear empties all three queues. isFile can change a queue: it removes a head bid that lists no
 * files, so the next call sees the following bid.
 */
package com.evrazo.aos_zena2d_sdk;

import android.util.Log;

import java.util.ArrayList;

/**
 * Lazy singleton holding queued bids per product: banner, interstitial, video. Other
 * codes are ignored on add and read as absent or false.
 */
public class BidManager
{
	private ArrayList<BidInfoObj> bannerInfoList = new ArrayList<>();
	private ArrayList<BidInfoObj> interstitialInfoList = new ArrayList<>();
	private ArrayList<BidInfoObj> videoInfoList = new ArrayList<>();
	
	private static BidManager instance;
	private BidManager (){}
    
	/**
	 * The instance is created on the first call and reused afterwards.
	 */
	static BidManager getInstance()
	{
		if (instance == null)
		{
			instance = new BidManager();
		}
		
		return instance;
	}

    void addBidInfo(int product, BidInfoObj bidInfoObj)
    {
    	switch (product)
		{
			case Zena2d.BANNER :
			{
				bannerInfoList.add(bidInfoObj);
				break;
			}
			case Zena2d.INTERSTITIAL :
			{
				interstitialInfoList.add(bidInfoObj);
				break;
			}
			case Zena2d.VIDEO :
			{
				videoInfoList.add(bidInfoObj);
				break;
			}
		}
    }
    
    BidInfoObj getBidInfo(int product, boolean isRemove)
	{
    	switch (product) 
		{
			case Zena2d.BANNER :
			{
				return getBidInfo(bannerInfoList, isRemove);
			}
			case Zena2d.INTERSTITIAL :
			{
				return getBidInfo(interstitialInfoList, isRemove);
			}
			case Zena2d.VIDEO :
			{
				return getBidInfo(videoInfoList, isRemove);
			}
			default:return null;
		}
	}
    
    /**
     * Each queue is first in, first out. isRemove takes the head off, otherwise the head is only
     * peeked. An empty queue gives null.
     */
    private BidInfoObj getBidInfo(ArrayList<BidInfoObj> list, boolean isRemove)
	{
		if(list.size() == 0)
		{
			return null;
		}
		else
		{
			if(isRemove)
			{
				return list.remove(0);
			}
			else
			{
				return list.get(0);
			}
		}
	}
    
    /**
     * Reports only whether the queue is non-empty. Whether the head's files are present is checked
     * by isFile.
     */
    boolean isBid(int product)
	{
    	switch (product) 
		{
			case Zena2d.BANNER :
			{
				return 0 < bannerInfoList.size();
			}
			case Zena2d.INTERSTITIAL :
			{
				return 0 < interstitialInfoList.size();
			}
			case Zena2d.VIDEO :
			{
				return 0 < videoInfoList.size();
			}
			default: return false;
		}
	}

    /**
     * Unknown product codes give false and leave the queues unchanged.
     */
    boolean isFile(int product)
	{
		switch (product)
		{
			case Zena2d.BANNER :
			{
				return isFile(bannerInfoList);
			}
			case Zena2d.INTERSTITIAL :
			{
				return isFile(interstitialInfoList);
			}
			case Zena2d.VIDEO :
			{
				return isFile(videoInfoList);
			}
			default:return false;
		}
    }

	private boolean isFile(ArrayList<BidInfoObj> infoList)
	{
    	if(infoList.size() == 0)
    	{
    		return false;
    	}
    	
    	// Only the head bid is checked. Bids further back are not looked at.
    	BidInfoObj bidInfoObj = infoList.get(0);
		ArrayList<String> fileNames = bidInfoObj.getFileNames();

		// A bid without any files is dropped
    	if(fileNames == null || fileNames.size() == 0)
		{
			infoList.remove(0);
			return false;
		}

		for(String fileName : fileNames)
		{
			// Any file that FileManager cannot return makes the result false. In that case the bid
			// stays queued, unlike a bid with no file names.
			if(FileManager.getFile(fileName) == null)
			{
				return false;
			}
		}

		Log.d(Config.LOG_TAG, "isFile : " + infoList.size());
		return true;
	}

	void clear()
	{
		bannerInfoList.clear();
		interstitialInfoList.clear();
		videoInfoList.clear();
	}
}
