/*
 * Keeps names and comments in two lists that setUserComment grows together, padding with null
 * slots so any index can be written in any order. size counts slots, not filled entries.
 */
package com.garrivia.chickenfree.ModelClasses;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The comments of one recipe as the server lists them: the total count and each comment's
 * author name and text, kept at the index it had in the server's array.
 */
public class UserComments implements Serializable
{

	static final long serialVersionUID = 1L;
	private String total_count;
	private final ArrayList<String> userNames = new ArrayList<>();
	private final ArrayList<String> userComments = new ArrayList<>();

	public String getTotal_count()
	{
		return total_count;
	}

	public String getUserComment(int index)
	{
		return userComments.get(index);
	}

	public String getUserName(int index)
	{
		return userNames.get(index);
	}

	public void setTotal_count(String total_count)
	{
		this.total_count = total_count;
	}

	public void setUserComment(String name, String value, int index)
	{
		// Writing index 2 into empty lists first adds three null pairs and then fills slot 2;
		// slots 0 and 1 stay null until they are written.
		while (userNames.size() <= index)
		{
			userNames.add(null);
			userComments.add(null);
		}
		userNames.set(index, name);
		userComments.set(index, value);
	}

	public int size()
	{
		return userComments.size();
	}
}
