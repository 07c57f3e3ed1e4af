/*
 * Carries the ad settings a screen hands to ad display: size, unit id, area, an optional container
 * and a native flag. The full constructor replaces a null unit id or area with defaults and turns
 * a height into a full-width size.
 */
package com.talravio.android.dictionary.activities.util;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;

public class AdInfo
{
	private AdSize adSize;
	private String adUnitId;
	private boolean isNative;
	
	private LinearLayout adContainerLayout;
	private AdArea adArea;

	public AdInfo()
	{
		this.adSize = AdSize.BANNER;
		this.adUnitId = "YOUR_BANNER_AD_UNIT_ID";
		this.adArea = AdArea.GENERAL;
		this.adContainerLayout = null;
		this.isNative = false;
	}

	public AdInfo(String adUnitId, Integer adHeight, AdArea adArea, LinearLayout adContainerLayout, boolean isNative)
	{
		// A null height gives the standard banner; e.g. 60 gives a full-width banner 60 high.
		if (adHeight == null)
		{
			this.adSize = AdSize.BANNER;
		}
		else
		{
			this.adSize = new AdSize(AdSize.FULL_WIDTH, adHeight);
		}
		
		if(adUnitId == null)
		{
			this.adUnitId = "YOUR_BANNER_AD_UNIT_ID";
		}
		else
		{
			this.adUnitId = adUnitId;
		}
		
		if(adArea == null)
		{
			this.adArea = AdArea.GENERAL;
		}
		else
		{
			this.adArea = adArea;
		}
		
		this.adContainerLayout = adContainerLayout;
		this.isNative = isNative;
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public String getAdUnitId()
	{
		return adUnitId;
	}

	public boolean isNative()
	{
		return isNative;
	}
	
	public LinearLayout getAdContainerLayout()
	{
		return adContainerLayout;
	}
	
	public AdArea getAdArea()
	{
		return adArea;
	}

}
