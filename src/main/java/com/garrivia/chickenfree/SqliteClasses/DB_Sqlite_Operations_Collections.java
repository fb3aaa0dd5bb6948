/*
 * Keeps three tables through the DatabaseHelper instance: collections with a cover image and added
 * time, the recipes placed in each collection, and the collection/recipe pairs recorded as synced.
 * insertCollection writes the collection and then calls insertRecipeToCollection. That method
 * deletes any row for the same pair before inserting, so a pair appears once however often it is
 * added. Reads go through readNames or a count subquery, and every cursor is closed in a finally
 * block.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrivia.chickenfree.ModelClasses.Collection;

import java.util.ArrayList;

import static com.garrivia.chickenfree.SqliteClasses.DatabaseHelper.*;

/**
 * Collections, the recipes in each collection (by short_code_original) and the
 * collection/recipe pairs the server has confirmed.
 */
public class DB_Sqlite_Operations_Collections
{

	private final DatabaseHelper dbHelper;

	public DB_Sqlite_Operations_Collections(Context context)
	{
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public void openWritable()
	{
		dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * Reads column 0 of every row and closes the cursor it is given, so each caller passes a fresh
	 * cursor it does not use afterwards.
	 */
	private ArrayList<String> readNames(Cursor cursor)
	{
		ArrayList<String> names = new ArrayList<>();
		try
		{
			while (cursor.moveToNext())
			{
				names.add(cursor.getString(0));
			}
		} finally
		{
			cursor.close();
		}
		return names;
	}

	public void insertSyncedCollections(String collectionName, String shortCodeOriginal)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_COLLECTION_NAME, collectionName);
		values.put(COLUMN_SHORT_CODE_ORIGINAL, shortCodeOriginal);
		// Unlike insertRecipeToCollection, no earlier row for the pair is removed first.
		dbHelper.getWritableDatabase().insert(TABLE_SYNCED_COLLECTIONS, null, values);
	}

	public ArrayList<String> getAllCollectionNames()
	{
		// Sorted by added time ascending, so the oldest collection comes first.
		return readNames(dbHelper.getWritableDatabase().query(TABLE_COLLECTIONS, new String[]{COLUMN_NAME}, null, null, null, null, COLUMN_ADDED_TIME));
	}

	/**
	 * Creates the collection with the recipe's image as its cover and puts the recipe in it.
	 */
	public void insertCollection(Collection collection, String imgUrl, String shortCodeOriginal, String recipeName, String addedTime)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, collection.getName());
		values.put(COLUMN_IMG_URL, imgUrl);
		values.put(COLUMN_ADDED_TIME, addedTime);
		// With CONFLICT_REPLACE, a key clash replaces the old collection row instead of failing;
		// the recipe rows of that collection sit in another table and are not touched here.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_COLLECTIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// The recipe row follows the collection row with the same added time, so a new collection
		// always starts with this recipe in it.
		insertRecipeToCollection(collection.getName(), shortCodeOriginal, imgUrl, recipeName, addedTime);
	}

	/**
	 * Names of the collections that hold the recipe.
	 */
	public ArrayList<String> getCollectionsofRecipe(String shortCodeOriginal)
	{
		// The leading true asks for DISTINCT, so a collection is named once even when several rows
		// pair it with the recipe.
		return readNames(dbHelper.getWritableDatabase().query(true, TABLE_COLLECTION_RECIPES, new String[]{COLUMN_COLLECTION_NAME}, COLUMN_SHORT_CODE_ORIGINAL + "=?",
				new String[]{shortCodeOriginal}, null, null, null, null));
	}

	/**
	 * Every collection, oldest first, with its name, cover image, added time and recipe count.
	 * The flag and the short code do not narrow the list: the panel shows every collection and
	 * ticks those that hold the recipe.
	 */
	public ArrayList<Collection> readAllCollections(boolean withRecipes, String shortCodeOriginal)
	{
		ArrayList<Collection> collections = new ArrayList<>();
		// The correlated subquery counts recipe rows per collection name, so a collection with no
		// recipes gets 0 instead of being dropped, as an inner join would drop it.
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT c." + COLUMN_NAME + ", c." + COLUMN_IMG_URL + ", c." + COLUMN_ADDED_TIME
				+ ", (SELECT COUNT(*) FROM " + TABLE_COLLECTION_RECIPES + " r WHERE r." + COLUMN_COLLECTION_NAME + " = c." + COLUMN_NAME + ")"
				+ " FROM " + TABLE_COLLECTIONS + " c ORDER BY c." + COLUMN_ADDED_TIME, null);
		try
		{
			while (cursor.moveToNext())
			{
				Collection collection = new Collection();
				collection.setName(cursor.getString(0));
				// A null image column becomes an empty string here, so this field is never set to
				// null.
				collection.setImgUrl(cursor.isNull(1) ? "" : cursor.getString(1));
				collection.setAdded_time(cursor.getString(2));
				collection.setRecipeCount(cursor.getInt(3));
				collections.add(collection);
			}
		} finally
		{
			cursor.close();
		}
		return collections;
	}

	public void deleteRecipeFromAllCollections(String shortCodeOriginal)
	{
		// Takes the recipe out of every collection at once; the collections themselves and the
		// synced pairs stay.
		dbHelper.getWritableDatabase().delete(TABLE_COLLECTION_RECIPES, COLUMN_SHORT_CODE_ORIGINAL + "=?", new String[]{shortCodeOriginal});
	}

	public void deleteRecipeFromCollection(String collectionName, String shortCodeOriginal)
	{
		dbHelper.getWritableDatabase().delete(TABLE_COLLECTION_RECIPES, COLUMN_COLLECTION_NAME + "=? AND " + COLUMN_SHORT_CODE_ORIGINAL + "=?",
				new String[]{collectionName, shortCodeOriginal});
	}

	/**
	 * Adds the recipe to the collection; an earlier row for the same pair is replaced.
	 */
	public void insertRecipeToCollection(String collectionName, String shortCodeOriginal, String imgUrl, String recipeName, String timeKey)
	{
		// Deleting first makes the insert below replace any earlier row for this collection and
		// recipe, whatever keys the table has; the new row carries the given image, name and time
		// key.
		deleteRecipeFromCollection(collectionName, shortCodeOriginal);
		ContentValues values = new ContentValues();
		values.put(COLUMN_COLLECTION_NAME, collectionName);
		values.put(COLUMN_SHORT_CODE_ORIGINAL, shortCodeOriginal);
		values.put(COLUMN_IMG_URL, imgUrl);
		values.put(COLUMN_RECIPE_NAME, recipeName);
		values.put(COLUMN_TIME_KEY, timeKey);
		dbHelper.getWritableDatabase().insert(TABLE_COLLECTION_RECIPES, null, values);
	}
}
