package app.recipes.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import fit.recipes.healthy.food.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import m0.i_2;
import m0.r_2;
import org.json.JSONObject;

import q9.e_2;

public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	final Recipe recipe;
	Context context;
	final ArrayList<String> equipmentList;
	ArrayList<Boolean> ingredientChecked;
	DB_Sqlite_Operations dbOperations;
	Boolean cachedFlag;
	i_2 navController;
	private final FragmentManager fragmentManager;
	private final BaseValues baseValues;
	// Flag 16 (Pattern.LITERAL): matches a plain apostrophe
	private static final Pattern APOSTROPHE_PATTERN = Pattern.compile("'", 16);
	private int selectedIndex = 0;
	public boolean collapsed = false;
	ArrayList<Collection> collections = new ArrayList<>();
	ArrayList<String> collectionNames = new ArrayList<>();
	boolean ingredientsExpanded;
	boolean directionsExpanded;
	int headerCount;
	int footerCount;
	Activity activity;
	private final CommentsDataSource commentsDataSource;
	private ImageLoader imageLoader;
	DisplayImageOptions displayOptions;

	public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
		public TextView heading;
		public RelativeLayout catLayout;
		public RecyclerView categoryList;
		public CategoryHeaderHolder(View itemView) {
			super(itemView);
			this.heading = itemView.findViewById(R.id.catHeading);
			this.catLayout = itemView.findViewById(R.id.catRelLayout);
			RelativeLayout catLayout = itemView.findViewById(R.id.cat_rel2);
			LinearLayout cardsContainer = itemView.findViewById(R.id.lin_cards_container);
			CardView moreCard = itemView.findViewById(R.id.moreCardView);
			this.categoryList = itemView.findViewById(R.id.catlist_recycleView);

		}
	}

	/**
	 * Grid of related categories. Tapping a card opens that category.
	 */
	public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ArrayList<Category> categories;

		public ExploreAdapter(ArrayList<Category> categories) {
			this.categories = categories;
		}

		@Override
		public int getItemCount() {
			// Null categories yield an empty list instead of a crash.
			try {
				return this.categories.size();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Every position gets its own view type, so a holder is never reused for a different
			// category.
			return position;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			try {
				CategoryCardHolder cycardHolder = (CategoryCardHolder) holder;
				cycardHolder.favouriteButtonLayout.setVisibility(View.VISIBLE);
				try {
					if ((categories.get(position).getImgUrl() == null) || (categories.get(position).getImgUrl().isEmpty())) {
						cycardHolder.recipeImage.setVisibility(View.GONE);
					} else {
						imageLoader.displayImage(categories.get(position).getImgUrl(), cycardHolder.recipeImage);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					cycardHolder.recipeCountLabel.setText(this.categories.get(position).getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
				cycardHolder.favouriteButtonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// A dbname containing the site host is treated as a URL and opened
							// directly. Any other dbname is a category key shown in a grid.
							if (categories.get(position).getDbname().contains("recipes.example")) {
								((MainActivity) context).openCategoryUrl(categories.get(position).getDbname(), categories.get(position).getName(), false, navController);
							} else {
								// Both navigation paths pass the same "category" and "type"
								// arguments to the grid screen.
								if (BaseValues.newTransition) {
									Bundle bundle = new Bundle();
									Category mCategory = categories.get(position);
									Log.d("itemcat", "mcategory: " + mCategory.getDbname());
									Log.d("itemcat", "mcategory: " + mCategory.getName());
									bundle.putSerializable("category", mCategory);
									bundle.putString("type", "category");
									navController.J(R.id.gridFragmentDestination, bundle,
											new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
								} else {
									try {
										FragmentTransaction ft = fragmentManager.beginTransaction();
										Fragment mFragment = new GridFragment();
										// Animation setup has its own try so a failure there still
										// lets the transaction go through.
										try {
											ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										Bundle bundle = new Bundle();
										Category mCategory = categories.get(position);
										bundle.putSerializable("category", mCategory);
										bundle.putString("type", "category");
										mFragment.setArguments(bundle);
										ft.r(R.id.frame_container, mFragment);
										// Back-stack entries are named after the category.
										ft.addToBackStack(mCategory.getName());
										try {
											BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- " + BaseValues.simcountry, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										ft.i();
										Log.e("fragmenttransaction", "fragmenttransaction");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			CategoryCardHolder categoryCardViewHolder = null;
			try {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.new_grid_card_explore, parent, false);
				categoryCardViewHolder = new CategoryCardHolder(view);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return categoryCardViewHolder;
		}

		class CategoryCardHolder extends RecyclerView.ViewHolder {
			final CardView favouriteButtonLayout;
			final ImageView recipeImage;
			final TextView recipeCountLabel;

			public CategoryCardHolder(View view) {
				super(view);
				this.recipeCountLabel = view.findViewById(R.id.recipe_count_label);
				this.recipeImage = view.findViewById(R.id.recipe_img);
				this.favouriteButtonLayout = view.findViewById(R.id.favourite_button_layout);
			}
		}

	}

	public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		ArrayList<String> equipments;
		public EquipmentAdapter(ArrayList<String> equipments) {
			// The list must not be null. The size is read here before anything else.
			Log.d("equipments", equipments.size() + " is total  size");
			this.equipments = equipments;
		}

		@Override
		public int getItemCount() {
			return equipments.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final EquipmentHolder mHolder = (EquipmentHolder) holder;
			mHolder.equipmentText.setText(equipments.get(position));

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			EquipmentHolder equipmentHolder = null;
			try {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.cocktail_equip_content, parent, false);
				equipmentHolder = new EquipmentHolder(view);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return equipmentHolder;
		}

		class EquipmentHolder extends RecyclerView.ViewHolder {
			final TextView equipmentText;

			public EquipmentHolder(View view) {
				super(view);
				this.equipmentText = view.findViewById(R.id.cocktailEquipText);
			}
		}

	}

	/**
	 * Builds the recipe PDF off the main thread. The action string decides what happens once it is
	 * saved.
	 */
	public class PdfGenerateTask extends AsyncTask<Void, Void, Void> {
		String action;
		boolean success = false;
		PdfDocument document;

		public PdfGenerateTask(String action) {
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Bitmap image = null;
				// Only "save1" embeds the recipe image, and only from the memory cache. If nothing
				// is cached, get(0) throws, and the PDF is built without an image.
				if (action.equals("save1")) {
					try {
						String uri = recipe.getImgUrl();

						image = MemoryCacheUtils.findCachedBitmapsForImageUri(uri,
								ImageLoader.getInstance().getMemoryCache()).get(0);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Link printed in the PDF, built from the recipe's short code.
				String site = "http://recipes.example/recipe/" + recipe.getShortCode();
				document = createRecipePdf(recipe.getRecipeName(), recipe.getDuration(), recipe.getServings(), site, image, recipe.getIngredientsArrayList(),
						recipe.getDirectionsArrayList(), context);
				// success becomes true only when a document was built and savePdf reported
				// success.
				if (document != null) {
					success = savePdf(recipe.getRecipeName(), document);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (success) {
					// "print" prints and "save" offers to open the file. "save1" writes the file
					// with no follow-up.
					if (action.equals("print")) {
						printPdf(context, recipe.getRecipeName());
					} else if (action.equals("save")) {
						showOpenFileDialog();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * List adapter for the converter dialog. Tapping a row opens the converter page for that
	 * ingredient.
	 */
	public class ConverterAdapter extends ArrayAdapter<String> {
		final int count;

		ArrayList<String> items;

		Dialog dialog;

		public ConverterAdapter(Context context, int resource, ArrayList<String> objects, int length, Dialog dialog) {
			super(context, resource, objects);
			count = length;
			items = objects;
			this.dialog = dialog;
		}

		/**
		 * The row count is `length`, not the list size, so only the first `length` items are
		 * shown. If `length` is larger, the extra rows throw on get and come back empty.
		 */
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public android.view.View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A fresh row is inflated on every call and convertView is ignored. Background and
			// listener therefore never carry over from another row, and odd rows need no reset.
			android.view.View rowView = new View(context);
			rowView = inflater.inflate(R.layout.converter_text_layout, null);

			try {
				final String text = items.get(position);
				TextView textView = rowView.findViewById(R.id.ingretextPOP);
				try {
					rowView.findViewById(R.id.imagePlus).setVisibility(android.view.View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				(textView).setText(text);
				// Even rows are shaded to give alternating stripes.
				if (position % 2 == 0) {
					rowView.setBackgroundColor(Color.parseColor("#f7f7f7"));
				}
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The dialog is closed before navigating, so it does not stay over the
							// converter page.
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (BaseValues.newTransition) {
								Bundle bundle = new Bundle();
								// The ingredient text is URL-encoded as UTF-8 so spaces, '&' and
								// non-ASCII characters stay inside the "ing" parameter.
								String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", 0)) + "&ing=" + URLEncoder.encode(text, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
								try {
									boolean debugging = BaseValues.debugging;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								bundle.putString("url", url);
								bundle.putString("title", context.getString(R.string.convert));
								navController.J(R.id.webViewFragmentDestination, bundle,
										new r_2.a_2().b(android.R.anim.fade_in).c(android.R.anim.fade_out).a());
							} else {
								Fragment fragment = new WebViewFragment();
								Bundle bundle = new Bundle();
								String url = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU=", 0)) + "&ing=" + URLEncoder.encode(text, "UTF-8") + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters();
								try {
									boolean debugging = BaseValues.debugging;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								bundle.putString("url", url);
								bundle.putString("title", context.getString(R.string.convert));
								fragment.setArguments(bundle);
								FragmentTransaction ft = fragmentManager.beginTransaction();
								ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								ft.s(R.id.frame_container, fragment, "Convert");
								ft.addToBackStack("Convert");
								ft.i();
								Log.e("fragmenttransaction", "fragmenttransaction");
							}
							collapsed = true;
							try {
								BaseValues.logAnalytics("Recipe interactions", "Convert", recipe.getRecipeName() + " #" + recipe.getShortCode(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView; //Return the View you just created
		}
	}

	/**
	 * Asks the server to rescale the ingredients, then saves them and refreshes any shopping-list
	 * entries.
	 */
	public class ServingsUpdateTask extends AsyncTask<Void, Void, Void> {
		boolean updated = false;
		/**
		 * Target servings count, sent as the "adjust" parameter and passed on with the scaled
		 * ingredients.
		 */
		int servingsDouble;

		/**
		 * Called with the requested servings count.
		 */
		public ServingsUpdateTask(int servingsDouble) {
			this.servingsDouble = servingsDouble;
		}

		@Override
		protected void onPreExecute() {
			try {
				((MainActivity) context).showMessage(context.getString(R.string.calculating), false, null, "", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// The response handler reports back only through `updated`. A failure, or a body
				// without an "ingredients" string, leaves it false, so onPostExecute shows the
				// failure message and saves nothing.
				baseValues.get_syncObj().get(new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ==", 0)) + "&adjust=" + servingsDouble + "&code=" + recipe.getShortCode() + baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, e_2[] headers, byte[] binaryData) {
						try {
							String str = new String(binaryData);
							JSONObject jsObj = new JSONObject(str);
							updated = recipe.setNewIngredientsServing(jsObj.getString("ingredients"), servingsDouble);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, e_2[] headers, byte[] binaryData,
										   Throwable error) {

					}

				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				String message = context.getString(R.string.serves_changed);
				try {
					if (updated) {

						commentsDataSource.open();
						// The shopping list is rewritten only when this recipe is already in it.
						cachedFlag = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
						commentsDataSource.close();
						try {
							baseValues.db_sqlite_operations.openWritable();
							// Persists the scaled ingredients and the new servings count under the
							// recipe's short code.
							baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
							baseValues.db_sqlite_operations.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (cachedFlag) {
							try {
								message = message + " , " + context.getString(R.string.shoplist_updated);
								commentsDataSource.open();
								try {
									// The shopping list for this recipe is rebuilt from scratch.
									// Every old entry is removed, then only the ingredients still
									// checked are re-added with their scaled text.
									commentsDataSource.deleteAllComments(recipe.getRecipeName());
								} catch (Exception e) {
									e.printStackTrace();
								}
								int counter = 0;
								for (String str : recipe.getIngredientsArrayList()) {
									// ingredientChecked is indexed in step with the ingredient
									// list, so it must hold at least one entry per ingredient. A
									// shorter list throws here, and the rest of the rebuild is
									// skipped by the catch below.
									if (ingredientChecked.get(counter)) {
										// Apostrophes are stripped from each ingredient before it
										// is stored in the shopping list.
										commentsDataSource.createComment(APOSTROPHE_PATTERN.matcher(str).replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
									}
									counter++;
								}
								commentsDataSource.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						((MainActivity) context).showMessage(message, false, null, "", "");
					} else {
						((MainActivity) context).showMessage("Sorry, Failed to update servings", false, null, "", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Refreshes the list whatever the outcome, so scaled ingredients appear even when
				// the recipe is not in the shopping list.
				notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
