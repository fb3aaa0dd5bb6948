/*
 * Runs the favourites queries on the helper returned by DatabaseHelper.getInstance, which the
 * other operation classes also obtain. Each method reaches the database through the helper on its
 * own, so openWritable and openReadable only open it early. close acts on that helper itself.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrivia.chickenfree.ModelClasses.Recipe;

import static com.garrivia.chickenfree.SqliteClasses.DatabaseHelper.*;

/**
 * Favourites and stored recipes, keyed by the recipe's plain short code. A favourite row keeps
 * the recipe's name, image, ingredients and servings, so scaled servings can be saved on it.
 */
public class DB_Sqlite_Operations
{

	private final DatabaseHelper dbHelper;

	public DB_Sqlite_Operations(Context context)
	{
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public void openWritable()
	{
		dbHelper.getWritableDatabase();
	}

	public void openReadable()
	{
		dbHelper.getReadableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	public boolean isFavourited(Recipe recipe)
	{
		// Matches on the plain short code with status 1; a removed favourite has no row at all,
		// because insertFavourite deletes it rather than storing status 0.
		Cursor cursor = dbHelper.getWritableDatabase().query(TABLE_FAVOURITES, new String[]{COLUMN_SHORT_CODE}, COLUMN_SHORT_CODE + "=? AND " + COLUMN_STATUS + "=1",
				new String[]{recipe.getShortCode()}, null, null, null);
		try
		{
			return cursor.moveToFirst();
		} finally
		{
			cursor.close();
		}
	}

	/**
	 * Status 1 stores the recipe as a favourite (or updates its row); status 0 removes it, so
	 * isFavourited turns false. synced is 1 only once the server has accepted the change.
	 */
	public void insertFavourite(Recipe recipe, int status, int synced)
	{
		if (status == 1)
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_SHORT_CODE, recipe.getShortCode());
			values.put(COLUMN_NAME, recipe.getRecipeName());
			values.put(COLUMN_IMG_URL, recipe.getImgUrl());
			values.put(COLUMN_INGREDIENTS, recipe.getIngredients());
			values.put(COLUMN_SERVINGS, recipe.getServings());
			values.put(COLUMN_STATUS, status);
			values.put(COLUMN_SYNCED, synced);
			// With CONFLICT_REPLACE, a clash on a unique or primary key column removes the old row
			// and inserts this one instead of failing.
			dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_FAVOURITES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else
		{
			// Deletes every row with this short code, whatever its status or synced value; synced
			// is not recorded for a removal.
			dbHelper.getWritableDatabase().delete(TABLE_FAVOURITES, COLUMN_SHORT_CODE + "=?", new String[]{recipe.getShortCode()});
		}
	}

	/**
	 * Saves scaled ingredients and the new servings on the stored recipe with this short code.
	 * A recipe that is not stored is left alone.
	 */
	public void updateIngredientsServings(String ingredients, String servings, String shortCode)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_INGREDIENTS, ingredients);
		values.put(COLUMN_SERVINGS, servings);
		// update only changes rows that already match, so no row is created, and the returned row
		// count is ignored.
		dbHelper.getWritableDatabase().update(TABLE_FAVOURITES, values, COLUMN_SHORT_CODE + "=?", new String[]{shortCode});
	}
}
