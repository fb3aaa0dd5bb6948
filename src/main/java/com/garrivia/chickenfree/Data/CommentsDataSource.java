/*
 * Reads and writes the shopping-list table through the shared DatabaseHelper singleton, opening
 * the writable database on each call, so open only opens it early. close closes the database the
 * shared helper holds, and later calls reopen it. Every insert, lookup and delete of an ingredient
 * passes through strip first, which keeps the stored form and the compared form the same.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import static com.garrivia.chickenfree.SqliteClasses.DatabaseHelper.*;

/**
 * The shopping list: one row per ingredient with its recipe's name and short code. Ingredients
 * are stored and compared without apostrophes, the form the callers strip them to, so a line
 * added as typed and one added stripped are the same item.
 */
public class CommentsDataSource
{

	private final DatabaseHelper dbHelper;

	public CommentsDataSource(Context context)
	{
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public void open()
	{
		dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	private static String strip(String ingredient)
	{
		// null becomes ""; for example, "baker's yeast" is stored and looked up as "bakers yeast".
		return ingredient == null ? "" : ingredient.replace("'", "");
	}

	private boolean exists(String selection, String[] args)
	{
		// Fetches at most one id, via the limit "1"; a row matching the selection makes
		// moveToFirst return true.
		Cursor cursor = dbHelper.getWritableDatabase().query(TABLE_SHOPPING, new String[]{COLUMN_ID}, selection, args, null, null, null, "1");
		try
		{
			return cursor.moveToFirst();
		} finally
		{
			cursor.close();
		}
	}

	/**
	 * True when the recipe has any row in the shopping list.
	 */
	public boolean checkRecipeInShoppingList(String recipeName)
	{
		return exists(COLUMN_RECIPE_NAME + "=?", new String[]{recipeName});
	}

	public boolean checkDuplicate(String ingredient, String recipeName)
	{
		return exists(COLUMN_INGREDIENT + "=? AND " + COLUMN_RECIPE_NAME + "=?", new String[]{strip(ingredient), recipeName});
	}

	/**
	 * Takes the recipe name first and the ingredient second, the reverse order of checkDuplicate
	 * and createComment.
	 */
	public void deleteComment(String recipeName, String ingredient)
	{
		dbHelper.getWritableDatabase().delete(TABLE_SHOPPING, COLUMN_INGREDIENT + "=? AND " + COLUMN_RECIPE_NAME + "=?", new String[]{strip(ingredient), recipeName});
	}

	public void createComment(String ingredient, String recipeName, String shortCode)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_INGREDIENT, strip(ingredient));
		values.put(COLUMN_RECIPE_NAME, recipeName);
		values.put(COLUMN_SHORT_CODE, shortCode);
		// insert adds a row even when the same ingredient and recipe are already stored;
		// checkDuplicate is how to find that out beforehand.
		dbHelper.getWritableDatabase().insert(TABLE_SHOPPING, null, values);
	}

	public void deleteAllComments(String recipeName)
	{
		// Removes every ingredient row stored under that recipe name.
		dbHelper.getWritableDatabase().delete(TABLE_SHOPPING, COLUMN_RECIPE_NAME + "=?", new String[]{recipeName});
	}
}
