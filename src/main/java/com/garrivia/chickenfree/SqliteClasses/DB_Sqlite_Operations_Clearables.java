/*
 * Stores followed categories in the following table through the DatabaseHelper instance. Following
 * is the presence of a row, so inserting and deleting are the whole change of state.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import static com.garrivia.chickenfree.SqliteClasses.DatabaseHelper.*;

/**
 * The categories the user follows, keyed by the category's db name.
 */
public class DB_Sqlite_Operations_Clearables
{

	private final DatabaseHelper dbHelper;

	public DB_Sqlite_Operations_Clearables(Context context)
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
	 * follow true stores the category as followed; false deletes it.
	 */
	public void insertFollowing(String category, String name, boolean follow)
	{
		if (follow)
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_CATEGORY, category);
			values.put(COLUMN_NAME, name);
			// CONFLICT_REPLACE lets a repeated follow replace the stored row instead of failing on
			// a key clash.
			dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_FOLLOWING, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} else
		{
			dbHelper.getWritableDatabase().delete(TABLE_FOLLOWING, COLUMN_CATEGORY + "=?", new String[]{category});
		}
	}

	public boolean isFollowing(String category)
	{
		Cursor cursor = dbHelper.getWritableDatabase().query(TABLE_FOLLOWING, new String[]{COLUMN_CATEGORY}, COLUMN_CATEGORY + "=?",
				new String[]{category}, null, null, null);
		try
		{
			// moveToFirst is true when at least one row matched, which is all this needs.
			return cursor.moveToFirst();
		} finally
		{
			cursor.close();
		}
	}
}
