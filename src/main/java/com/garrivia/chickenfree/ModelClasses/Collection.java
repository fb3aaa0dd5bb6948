/*
 * Carries one recipe collection's display data, such as its name, display type, image URL,
 * deeplink, follower and recipe counts and an added-time string, as a Serializable bean of plain
 * getters and setters. Only getImgResource computes anything: it draws a random drawable from a
 * fixed list.
 */
package com.garrivia.chickenfree.ModelClasses;

import fit.recipes.healthy.food.R;

import java.io.Serializable;
import java.util.Random;

public class Collection implements Serializable
{

	/**
	 * Until set, displayType is "all", imgUrl is empty, and name and deeplink are null.
	 */
	private String name, displayType= "all", imgUrl = "", deeplink;
	private int followingCount = 0, recipeCount = 0;
	private String added_time = "0";
	static final long serialVersionUID = 727566175075960653L;
	private boolean displayTextFalse = false;
	private int[] imgResource =
			{
				R.drawable.planner_bbq_party,R.drawable.planner_bday_shadow,R.drawable.planner_morning,R.drawable
					.planner_dinner, R.drawable.planner_lunch, R.drawable.planner_bbq_party
			};

	public String getAdded_time()
	{
		return added_time;
	}

	public String getDeeplink()
	{
		return deeplink;
	}

	public String getDisplayType()
	{
		return displayType;
	}

	public int getFollowingCount()
	{
		return followingCount;
	}

	/**
	 * nextInt(length - 1) yields an index from 0 to 4, so the sixth entry is never drawn, and each
	 * call may return a different drawable.
	 */
	public int getImgResource()
	{
		return imgResource[new Random().nextInt(imgResource.length-1)];
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getName()
	{
		return name;
	}

	public int getRecipeCount()
	{
		return recipeCount;
	}

	public boolean isDisplayTextFalse()
	{
		return displayTextFalse;
	}

	public void setAdded_time(String added_time)
	{
		this.added_time = added_time;
	}

	public void setDeeplink(String deeplink)
	{
		this.deeplink = deeplink;
	}

	public void setDisplayTextFalse(boolean displayTextFalse)
	{
		this.displayTextFalse = displayTextFalse;
	}

	public void setDisplayType(String displayType)
	{
		this.displayType = displayType;
	}

	public void setFollowingCount(int followingCount)
	{
		this.followingCount = followingCount;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setRecipeCount(int recipeCount)
	{
		this.recipeCount = recipeCount;
	}
}
