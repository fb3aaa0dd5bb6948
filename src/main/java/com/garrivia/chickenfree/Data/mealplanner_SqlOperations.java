/*
 * Stores planned meals in the meal-planner table of the shared DatabaseHelper. insert_mealplan
 * adds a row with the values exactly as given, and checkPlannerExist reports whether any stored
 * title, once stripped, equals the name.
 */
package com.garrivia.chickenfree.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;

import static com.garrivia.chickenfree.SqliteClasses.DatabaseHelper.*;

/**
 * The meal planner: one row per planned meal (title, recipe, date "dd/MM/yy", time "HH:mm",
 * cover image).
 */
public class mealplanner_SqlOperations
{

	private final DatabaseHelper dbHelper;

	public mealplanner_SqlOperations(Context context)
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

	/**
	 * The caller strips apostrophes and commas from the name, so the stored titles are compared
	 * with them stripped too.
	 */
	public boolean checkPlannerExist(String eventName)
	{
		// In SQL, '''' is a single quote, so each stored title loses its apostrophes, then its
		// commas, before the comparison; "Mom's pie, hot" matches "Moms pie hot".
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("SELECT 1 FROM " + TABLE_MEAL_PLANNER + " WHERE REPLACE(REPLACE(" + COLUMN_TITLE
				+ ", '''', ''), ',', '') = ? LIMIT 1", new String[]{eventName});
		try
		{
			return cursor.moveToFirst();
		} finally
		{
			cursor.close();
		}
	}

	public void insert_mealplan(String title, String recipeName, String shortCode, String date, String time, String imgUrl)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_TITLE, title);
		values.put(COLUMN_RECIPE_NAME, recipeName);
		values.put(COLUMN_SHORT_CODE, shortCode);
		values.put(COLUMN_DATE, date);
		values.put(COLUMN_TIME, time);
		values.put(COLUMN_IMG_URL, imgUrl);
		// Values are stored as given; the date and time formats are not checked here.
		dbHelper.getWritableDatabase().insert(TABLE_MEAL_PLANNER, null, values);
	}
}
