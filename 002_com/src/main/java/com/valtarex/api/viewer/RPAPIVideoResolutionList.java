/*
 * Ordered list of video resolutions that only this package can create.
 */
package com.valtarex.api.viewer;

import java.util.ArrayList;
import java.util.List;

public class RPAPIVideoResolutionList
{
	int nNumResolutions;
	List<RPAPIVideoResolution> resList;

	RPAPIVideoResolutionList()
	{
		resList = new ArrayList<RPAPIVideoResolution>();
	}

	/**
	 * The size comes from the list itself, so it always matches the entries added.
	 */
	public  int getVideoResolutionListSize()
	{
        return resList.size();
    }

	public void addVideoResolution(RPAPIVideoResolution res)
	{
        this.resList.add(res);
    }

	/**
	 * Returns the list field itself, so changes made through it show up in this object.
	 */
	public List<RPAPIVideoResolution> getVideoResolutionList()
	{
        return resList;
    }
}
