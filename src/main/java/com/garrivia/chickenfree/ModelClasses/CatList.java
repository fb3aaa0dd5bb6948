/*
 * Serializable holder for a group's display name, its db name and the Category entries it
 * contains. The child list starts empty rather than null, and the setter replaces it with the list
 * it is given, not a copy.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of categories, such as one chip group of the onboarding page.
 */
public class CatList implements Serializable
{

	static final long serialVersionUID = 1L;
	private String name, dbName;
	private ArrayList<Category> childCatArrayList = new ArrayList<>();

	public ArrayList<Category> getChildCatArrayList()
	{
		return childCatArrayList;
	}

	public String getName()
	{
		return name;
	}

	public void setChildCatArrayList(ArrayList<Category> childCatArrayList)
	{
		this.childCatArrayList = childCatArrayList;
	}

	public void setDbName(String dbName)
	{
		this.dbName = dbName;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
