/*
 * Plain serializable holder with getters and setters for a category's name, db name and image URL.
 * Nothing is checked, so every field stays null until it is set.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;

/**
 * Serializable model for a recipe category: its display name, its db name (the server's key for
 * the category) and an optional image URL.
 */
public class Category implements Serializable
{

	static final long serialVersionUID = 1L;
	private String name, dbname, imgUrl;

	public String getDbname()
	{
		return dbname;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	public String getName()
	{
		return name;
	}

	public void setDbname(String dbname)
	{
		this.dbname = dbname;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
