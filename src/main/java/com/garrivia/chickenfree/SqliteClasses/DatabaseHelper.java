/*
 * Defines the one SQLite schema that all the app's stores share, and hands out a single helper for
 * it. getInstance caches the helper per application context, so every caller reaches the same
 * file. onCreate builds all seven tables when the database is first opened. onUpgrade runs when
 * DATABASE_VERSION rises; it drops every table and rebuilds it, so all stored rows are lost.
 * Callers must use the public table and column constants as the names in their SQL.
 */
package com.garrivia.chickenfree.SqliteClasses;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. Every store (shopping list, favourites, collections, following,
 * meal planner) keeps its table here. The table and column names are public so any screen can
 * read the stored rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

	public static final String DATABASE_NAME = "recipes.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
	 * every table below.
	 */
	static final int DATABASE_VERSION = 1;

	public static final String TABLE_SHOPPING = "shopping_list";
	public static final String TABLE_FAVOURITES = "favourites";
	public static final String TABLE_COLLECTIONS = "collections";
	public static final String TABLE_COLLECTION_RECIPES = "collection_recipes";
	public static final String TABLE_SYNCED_COLLECTIONS = "synced_collections";
	public static final String TABLE_FOLLOWING = "following";
	public static final String TABLE_MEAL_PLANNER = "meal_planner";

	/**
	 * _id is the column name Android's cursor adapters expect for a row id. The shopping,
	 * collection-recipe, synced-collection and meal-planner tables use it as an auto-incremented
	 * key.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_INGREDIENT = "ingredient";
	public static final String COLUMN_RECIPE_NAME = "recipe_name";
	public static final String COLUMN_SHORT_CODE = "short_code";
	public static final String COLUMN_SHORT_CODE_ORIGINAL = "short_code_original";
	public static final String COLUMN_IMG_URL = "img_url";
	public static final String COLUMN_INGREDIENTS = "ingredients";
	public static final String COLUMN_SERVINGS = "servings";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_SYNCED = "synced";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ADDED_TIME = "added_time";
	public static final String COLUMN_COLLECTION_NAME = "collection_name";
	public static final String COLUMN_TIME_KEY = "time_key";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_TIME = "time";

	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = context;
	}

	/**
	 * One helper per application context, so every store shares the same database file and
	 * connection. A new application context (a new process or test) gets a new helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		// Prefers the application context so the cached helper does not hold on to an activity. It
		// falls back to the given context when that returns null.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.appContext != appContext)
		{
			instance = new DatabaseHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE_SHOPPING + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_INGREDIENT + " TEXT, " + COLUMN_RECIPE_NAME + " TEXT, " + COLUMN_SHORT_CODE + " TEXT)");
		// short_code is the key, so a recipe has at most one favourites row. status and synced are
		// stored as integers.
		db.execSQL("CREATE TABLE " + TABLE_FAVOURITES + " (" + COLUMN_SHORT_CODE + " TEXT PRIMARY KEY, "
				+ COLUMN_NAME + " TEXT, " + COLUMN_IMG_URL + " TEXT, " + COLUMN_INGREDIENTS + " TEXT, "
				+ COLUMN_SERVINGS + " TEXT, " + COLUMN_STATUS + " INTEGER, " + COLUMN_SYNCED + " INTEGER)");
		// Collection names are unique only byte for byte. A TEXT key uses SQLite's default binary
		// collation, so the schema alone would keep both "Soups" and "soups".
		db.execSQL("CREATE TABLE " + TABLE_COLLECTIONS + " (" + COLUMN_NAME + " TEXT PRIMARY KEY, "
				+ COLUMN_IMG_URL + " TEXT, " + COLUMN_ADDED_TIME + " TEXT)");
		// Links recipes to collections by name. Nothing in the schema stops the same pair being
		// stored twice, or a link naming a collection that has no row.
		db.execSQL("CREATE TABLE " + TABLE_COLLECTION_RECIPES + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_COLLECTION_NAME + " TEXT, " + COLUMN_SHORT_CODE_ORIGINAL + " TEXT, " + COLUMN_IMG_URL + " TEXT, "
				+ COLUMN_RECIPE_NAME + " TEXT, " + COLUMN_TIME_KEY + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_SYNCED_COLLECTIONS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_COLLECTION_NAME + " TEXT, " + COLUMN_SHORT_CODE_ORIGINAL + " TEXT)");
		// One row per followed category, keyed by the category.
		db.execSQL("CREATE TABLE " + TABLE_FOLLOWING + " (" + COLUMN_CATEGORY + " TEXT PRIMARY KEY, " + COLUMN_NAME + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_MEAL_PLANNER + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_TITLE + " TEXT, " + COLUMN_RECIPE_NAME + " TEXT, " + COLUMN_SHORT_CODE + " TEXT, "
				+ COLUMN_DATE + " TEXT, " + COLUMN_TIME + " TEXT, " + COLUMN_IMG_URL + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 1 is the only schema so far; a later version drops and recreates the tables.
		for (String table : new String[]{TABLE_SHOPPING, TABLE_FAVOURITES, TABLE_COLLECTIONS, TABLE_COLLECTION_RECIPES,
				TABLE_SYNCED_COLLECTIONS, TABLE_FOLLOWING, TABLE_MEAL_PLANNER})
		{
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
