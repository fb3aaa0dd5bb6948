/*
 * Turns one recipe JSON object into plain string fields once, in the constructor, and then serves
 * them through getters. The ingredient text is split into a list of non-blank lines each time it
 * is set, both at construction and when setNewIngredientsServing scales it, so the raw text and
 * the list always describe the same ingredients. A "cocktail" object sets the cocktail flag and
 * its fields, and a "docked" object sets the docked fields. Setters called later attach the
 * attribute block, an image URL and the original short code.
 */
package com.garrivia.chickenfree.ModelClasses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable model for a recipe, read from the server's recipe object. Only strings are kept
 * (the attribute block too), so the recipe can travel in a Bundle. A value the object does not
 * have stays null.
 */
public class Recipe implements Serializable
{

	/**
	 * Fixed, so the serialized form of a Recipe keeps matching the class across compatible
	 * changes.
	 */
	static final long serialVersionUID = 1L;
	private String recipeName, shortCode, short_code_original, imgUrl, thumb_url, ingredients, duration, servings;
	private String calValue, protValue, fatValue, carbValue;
	private String cocktailStrength, cocktailOrigin, cocktailpot_size, cocktailbaking_methods, cocktaildiet_type,
			cocktailCooking_difficulty, cocktailcooking_temperature, cocktailDescription, cocktailEquipment;
	/**
	 * True only when the JSON had a "cocktail" object; without one, every cocktail field stays
	 * null.
	 */
	private boolean cocktail = false;
	private String dockedImageUrl, dockedDeeplink, dockedType;
	private String infoJson, mPopInAdString;
	private float rating = 0;
	private ArrayList<String> ingredientsArrayList = new ArrayList<>();
	private ArrayList<String> directionsArrayList = new ArrayList<>();

	/**
	 * Reads "name", "short_code", "img_url", "thumb_url", "ingredients" (lines joined by "\n"),
	 * "directions" (array of strings), "duration", "servings", "rating", "cal", "prot", "fat",
	 * "carb", and the optional "cocktail" and "docked" objects.
	 */
	public Recipe(JSONObject json)
	{
		recipeName = opt(json, "name");
		shortCode = opt(json, "short_code");
		imgUrl = opt(json, "img_url");
		thumb_url = opt(json, "thumb_url");
		setIngredients(opt(json, "ingredients"));
		duration = opt(json, "duration");
		servings = opt(json, "servings");
		// optDouble falls back to 0 when "rating" is missing or not a number, and the result is
		// narrowed to float, so 4.5 becomes 4.5f.
		rating = (float) json.optDouble("rating", 0);
		calValue = opt(json, "cal");
		protValue = opt(json, "prot");
		fatValue = opt(json, "fat");
		carbValue = opt(json, "carb");
		JSONArray directions = json.optJSONArray("directions");
		// The null check in the loop condition means a missing or non-array "directions" leaves
		// the list empty instead of throwing.
		for (int i = 0; directions != null && i < directions.length(); i++)
		{
			directionsArrayList.add(directions.optString(i));
		}
		JSONObject cocktailJson = json.optJSONObject("cocktail");
		if (cocktailJson != null)
		{
			cocktail = true;
			cocktailStrength = opt(cocktailJson, "strength");
			cocktailOrigin = opt(cocktailJson, "origin");
			cocktailpot_size = opt(cocktailJson, "pot_size");
			cocktailbaking_methods = opt(cocktailJson, "baking_methods");
			cocktaildiet_type = opt(cocktailJson, "diet_type");
			cocktailCooking_difficulty = opt(cocktailJson, "cooking_difficulty");
			cocktailcooking_temperature = opt(cocktailJson, "cooking_temperature");
			cocktailDescription = opt(cocktailJson, "description");
			cocktailEquipment = opt(cocktailJson, "equipment");
		}
		// Without a "docked" object the three docked fields stay null, and RecipeFragment then
		// leaves out its docked row.
		JSONObject docked = json.optJSONObject("docked");
		if (docked != null)
		{
			dockedImageUrl = opt(docked, "img");
			dockedDeeplink = opt(docked, "deeplink");
			dockedType = opt(docked, "type");
		}
	}

	private static String opt(JSONObject json, String key)
	{
		// isNull is true both for a missing key and for an explicit JSON null, so both give a Java
		// null; any other value, numbers and booleans included, comes back as its string form, so
		// 250 becomes "250".
		return json.isNull(key) ? null : json.optString(key);
	}

	/**
	 * Keeps the raw "\n"-joined text and its non-blank lines.
	 */
	private void setIngredients(String ingredients)
	{
		this.ingredients = ingredients;
		// A fresh list is made on each call, so a list taken earlier from getIngredientsArrayList
		// keeps the old lines instead of changing under its holder.
		ingredientsArrayList = new ArrayList<>();
		if (ingredients != null)
		{
			// The text "2 eggs\n\n  \n1 cup milk" gives two lines, "2 eggs" and "1 cup milk"; kept
			// lines are stored untrimmed.
			for (String line : ingredients.split("\n"))
			{
				if (!line.trim().isEmpty())
				{
					ingredientsArrayList.add(line);
				}
			}
		}
	}

	public String getCalValue()
	{
		return calValue;
	}

	public String getCarbValue()
	{
		return carbValue;
	}

	public String getCocktailbaking_methods()
	{
		return cocktailbaking_methods;
	}

	public String getCocktailCooking_difficulty()
	{
		return cocktailCooking_difficulty;
	}

	public String getCocktailcooking_temperature()
	{
		return cocktailcooking_temperature;
	}

	public String getCocktailDescription()
	{
		return cocktailDescription;
	}

	public String getCocktaildiet_type()
	{
		return cocktaildiet_type;
	}

	public String getCocktailEquipment()
	{
		return cocktailEquipment;
	}

	public String getCocktailOrigin()
	{
		return cocktailOrigin;
	}

	public String getCocktailpot_size()
	{
		return cocktailpot_size;
	}

	public String getCocktailStrength()
	{
		return cocktailStrength;
	}

	public ArrayList<String> getDirectionsArrayList()
	{
		return directionsArrayList;
	}

	public String getDockedDeeplink()
	{
		return dockedDeeplink;
	}

	public String getDockedImageUrl()
	{
		return dockedImageUrl;
	}

	public String getDockedType()
	{
		return dockedType;
	}

	public String getDuration()
	{
		return duration;
	}

	public String getFatValue()
	{
		return fatValue;
	}

	public String getImgUrl()
	{
		return imgUrl;
	}

	/**
	 * The attribute block stored by setInfoJsonArray, or null when there is none or it does not
	 * parse.
	 */
	public JSONObject getInfoJsonArray()
	{
		try
		{
			// The block is parsed afresh on each call, so each caller gets its own JSONObject, and
			// changes made to it are not stored back.
			return infoJson == null ? null : new JSONObject(infoJson);
		} catch (Exception e)
		{
			return null;
		}
	}

	public String getIngredients()
	{
		return ingredients;
	}

	public ArrayList<String> getIngredientsArrayList()
	{
		return ingredientsArrayList;
	}

	public String getProtValue()
	{
		return protValue;
	}

	public float getRating()
	{
		return rating;
	}

	public String getRecipeName()
	{
		return recipeName;
	}

	public String getServings()
	{
		return servings;
	}

	public String getShort_code_original()
	{
		// Returns shortCode until setShort_code_original stores a non-null value.
		return short_code_original != null ? short_code_original : shortCode;
	}

	public String getShortCode()
	{
		return shortCode;
	}

	public String getThumb_url()
	{
		return thumb_url;
	}

	public boolean isCocktail()
	{
		return cocktail;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public void setInfoJsonArray(String infoJson)
	{
		this.infoJson = infoJson;
	}

	public void setmPopInAdString(String mPopInAdString)
	{
		this.mPopInAdString = mPopInAdString;
	}

	/**
	 * Replaces the ingredients (text and lines) and the servings with the scaled ones. Null,
	 * empty or blank ingredients change nothing and return false.
	 */
	public boolean setNewIngredientsServing(String ingredients, int servings)
	{
		if (ingredients == null || ingredients.trim().isEmpty())
		{
			return false;
		}
		// setIngredients rebuilds the line list too, so getIngredientsArrayList shows the scaled
		// lines as soon as this returns.
		setIngredients(ingredients);
		this.servings = String.valueOf(servings);
		return true;
	}

	public void setShort_code_original(String short_code_original)
	{
		this.short_code_original = short_code_original;
	}
}
