/*
 * Lets the user name a meal plan for a recipe passed in the arguments under "recipe", pick a date
 * and then a time, and save the plan to the planner database. The shared calendar field is created
 * in onViewCreated, so the pickers and the save button only work after it. onDateSet fills the
 * date on the calendar and chains straight into the time picker, and onTimeSet fills the hour and
 * minute. On save, scheduleNotification clones the calendar to set reminders 24 hours and 1 hour
 * before the planned moment. The cover image follows keywords in the typed title, or else the hour
 * of day.
 */
package com.garrivia.chickenfree.OtherFragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.foodsearchx.R;
import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AddToMealPlannerFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener
{
	/**
	 * Read from the fragment arguments in onViewCreated. Both the save handler and the page-load
	 * analytics dereference it.
	 */
	Recipe recipe;
	BaseValues baseValues;
	mealplanner_SqlOperations plannerDb;
	/**
	 * Lower-cased copy of the typed title, kept by the text watcher so that onDateSet and
	 * onTimeSet can match keywords without reading the view.
	 */
	String eventTitle = "";
	/**
	 * Both stay empty until the pickers run, and the save button refuses while either is empty.
	 * Time uses the "HH:mm" format and date uses "dd/MM/yy".
	 */
	String selectedTime = "", selectedDate = "";
	ImageView coverImage;
	/**
	 * The planned moment. It is null until onViewCreated sets it to now, and then the pickers
	 * overwrite its date and time fields.
	 */
	Calendar calendar;

	/**
	 * Builds a notification on the "Others" channel whose tap opens MainActivity with the
	 * deeplink, message, tag and ID extras. It auto-cancels once tapped.
	 */
	private Notification buildNotification(String bodyText, String contentTitle)
	{
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.putExtra("deeplinkURL", "app.example/mealplan");
		// Only the hour of day is read, at build time, so a plan at 18:30 gives the message
		// "<title> Time: 18".
		intent.putExtra("message", contentTitle+" Time: "+calendar.get(Calendar.HOUR_OF_DAY));
		intent.putExtra("tag", contentTitle);
		intent.putExtra("notifyID", 192);
		PendingIntent pendingIntent;
		// FLAG_IMMUTABLE exists only from API 23, so older versions pass FLAG_UPDATE_CURRENT
		// alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// The request code follows the title, so with FLAG_UPDATE_CURRENT a plan's two
			// reminders share one content intent, and another plan's reminders don't rewrite it.
			pendingIntent = PendingIntent.getActivity(getActivity(), contentTitle.hashCode(), intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else
		{
			pendingIntent = PendingIntent.getActivity(getActivity(), contentTitle.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(getActivity(), "Others")
						.setSmallIcon(fit.recipes.healthy.food.R.drawable.ic_stat_notification_bar_icon_coobook)
						.setContentTitle(contentTitle)
						.setContentText(bodyText)
						.setAutoCancel(true).setLargeIcon(
								BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)
						);
		mBuilder.setContentIntent(pendingIntent);
		return mBuilder.build();
	}

	/**
	 * Wraps the notification in a broadcast to NotificationPublisher and sets a one-shot
	 * RTC_WAKEUP alarm at calendar plus hoursBefore hours. A negative value moves the alarm
	 * earlier: for a plan at 19:00, -24 fires at 19:00 the day before and -1 fires at 18:00. If
	 * that moment has already passed, AlarmManager delivers the alarm at once.
	 */
	private void scheduleNotification(Notification notification, int interval, int hoursBefore)
	{
		try
		{
			Intent intent = new Intent(getActivity(), NotificationPublisher.class);
			intent.putExtra("notification-id", 1);
			intent.putExtra("notification", notification);
			PendingIntent pendingIntent;
			// A different request code per call keeps the two reminders as separate
			// PendingIntents. With equal codes, FLAG_UPDATE_CURRENT would overwrite the first
			// reminder's notification with the second. hoursBefore keeps them apart when both
			// calls fall in the same millisecond.
			int pending_request_code = (int)System.currentTimeMillis() + hoursBefore;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				pendingIntent = PendingIntent.getBroadcast(getActivity(),pending_request_code, intent,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			}else
			{
				pendingIntent = PendingIntent.getBroadcast(getActivity(),pending_request_code,intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			// Offset a copy so each reminder is relative to the planned time
			Calendar alarmTime = (Calendar) calendar.clone();
			alarmTime.add(Calendar.HOUR_OF_DAY, hoursBefore);
			Log.e("my_cal",alarmTime.getTimeInMillis()+"");
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Registers a back callback that hands back presses to MainActivity.handleBackPress. If the
	 * host is not MainActivity, the cast fails and the error is printed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			OnBackPressedCallback callback = new OnBackPressedCallback(true/* enabled by default */)
			{
				@Override
				public void handleOnBackPressed()
				{
					try
					{
						((MainActivity)getActivity()).handleBackPress();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			try
			{
				// Passing this fragment as the LifecycleOwner ties the callback to the fragment's
				// lifecycle, so it is removed when the fragment is destroyed.
				requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Passing false for attachToRoot leaves it to the fragment manager to attach the view to
		// the container.
		return inflater.inflate(fit.recipes.healthy.food.R.layout.mealplanner_popup, container, false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Each step has its own try so that a failure in one does not skip the others. The app bar
	 * expands without animation.
	 */
	@Override
	public void onResume()
	{
		try
		{
			getActivity().setTitle(getString(fit.recipes.healthy.food.R.string.schedule_meal_plan));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			((MainActivity)getActivity()).appBarLayout.setExpanded(true,false);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			((MainActivity)getActivity()).updateToolbar(true,false,true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		try
		{
			getActivity().setTitle(getString(fit.recipes.healthy.food.R.string.schedule_meal_plan));
		}catch(Exception e)
		{
			e.printStackTrace();
			// Without an activity nothing below could work, so no listeners are wired.
			return;
		}
		try
		{
			EditText event_name_edittext;
			TextView event_name_text;
			CardView cardView, cardView2;
			// Missing arguments throw here, and the outer catch then skips all the wiring below.
			recipe = (Recipe) getArguments().getSerializable("recipe");
			try
			{
				baseValues = ((MainActivity)getActivity()).baseValues;
			}catch(Exception e)
			{
				// Used when the host is not MainActivity and the cast throws.
				baseValues = new BaseValues(getActivity(), null, null);
			}
			plannerDb = new mealplanner_SqlOperations(getActivity());
			event_name_edittext = view.findViewById(fit.recipes.healthy.food.R.id.event_name_edittext);
			event_name_text = view.findViewById(fit.recipes.healthy.food.R.id.event_name_text);
			coverImage = view.findViewById(fit.recipes.healthy.food.R.id.planner_cover_image);
			cardView = view.findViewById(fit.recipes.healthy.food.R.id.card_view);
			cardView2 = view.findViewById(fit.recipes.healthy.food.R.id.card_view2);
			// Opens the date picker preset to today. The time picker follows from onDateSet, so
			// choosing a date always leads on to choosing a time.
			cardView2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						Calendar now = Calendar.getInstance();
						DatePickerDialog dpd = DatePickerDialog.newInstance(AddToMealPlannerFragment.this, now.get(Calendar.YEAR), now.get(
								Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
						dpd.show(getParentFragmentManager(), "Datepickerdialog");
					}catch(Exception e)
					{
						e.printStackTrace();
					}

				}
			});


			event_name_text.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			// The pickers later overwrite the date, hour and minute, but the seconds and
			// milliseconds stay from this moment.
			calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Initial cover by the current hour: before 11 gives morning, 11 to 15 gives lunch,
			// and 16 or later gives dinner. For example, hour 14 gives lunch.
			if (hour < 11)
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_morning);
			} else if (hour < 16)
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_lunch);
			} else if(hour >= 16)
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_dinner);
			}
			// On each edit, mirrors the title into the label, then picks the cover from the first
			// keyword group that matches. Matching is by substring in group order: "birthday
			// dinner" gets the birthday cover, and "oatmeal" matches "meal" and gets lunch. When
			// nothing matches, the image is left as it was.
			event_name_edittext.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					event_name_text.setText(event_name_edittext.getText().toString());
					eventTitle = event_name_edittext.getText().toString().toLowerCase();
					if(eventTitle.contains("birthday") || eventTitle.contains("anniversary")
							|| eventTitle.contains("wedding") || eventTitle.contains("get together"))
					{
						coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_bday_shadow);
					}
					else if(eventTitle.contains("party") || eventTitle.contains("bbq") || eventTitle.contains("barbecue") ||
							eventTitle.contains("barbeque") || eventTitle.contains("fun"))
					{
						coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_bbq_party);
					}
					else if(eventTitle.contains("morning") || eventTitle.contains("wake up") || eventTitle.contains(
							"early") || eventTitle.contains("breakfast") || eventTitle.contains("starter"))
					{
						coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_morning);
					}
					else if(eventTitle.contains("dinner") || eventTitle.contains("supper") || eventTitle.contains("date"))
					{
						coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_dinner);
					}
					else if(eventTitle.contains("lunch") || eventTitle.contains("meal") || eventTitle.contains("family"))
					{
						coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_lunch);
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{

				}
			});

			// Checks run in a fixed order: date and time first, then a non-empty name, then no
			// existing plan with that name.
			cardView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String event_name = event_name_edittext.getText().toString();
					// Apostrophes and commas are stripped before the empty test and the duplicate
					// lookup, so "Mom's" is looked up as "Moms" and a name made only of those
					// characters counts as empty.
					event_name = event_name.replace("'","").replace(",", "");
					if(selectedDate != null && !selectedDate.isEmpty() && selectedTime != null && !selectedTime.isEmpty())
					{
						if (!event_name.equals(""))
						{
							// The database is opened before the existence check and closed on both
							// branches, after the insert or before the duplicate message.
							plannerDb.open();
							boolean plannerExist = plannerDb.checkPlannerExist(event_name);
							if (!plannerExist)
							{
								try
								{
									Log.e("meal plan times", selectedDate + selectedTime);
								} catch (Exception e)
								{
									e.printStackTrace();
								}

								plannerDb.insert_mealplan(event_name_edittext.getText().toString(), recipe.getRecipeName
										(), recipe.getShortCode(), selectedDate, selectedTime,
										recipe.getImgUrl());
								plannerDb.close();
								try
								{
									// Reminders are scheduled only when notification permission is
									// granted and the "push_toggle" preference, which defaults to
									// true, is on. The plan itself is saved either way.
									if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager
											.PERMISSION_GRANTED)
									{
										SharedPreferences prefs = getActivity().getSharedPreferences(getActivity()
												.getPackageName(), Context.MODE_PRIVATE);
										boolean isAllowed = prefs.getBoolean("push_toggle", true);
										if(isAllowed)
										{
											Notification notification =
													buildNotification("Prepare for your planned meal",
															event_name_edittext.getText().toString());
											// The first reminder fires 24 hours before the planned
											// time, and the second, with its own text, fires 1
											// hour before.
											scheduleNotification(notification, 5000, -24);

											notification = buildNotification("Your planned meal is coming up.",
													event_name_edittext.getText().toString());
											scheduleNotification(notification, 5000, -1);

										}
									}
								}catch(Exception e)
								{
									e.printStackTrace();
								}
								// Set after the insert whether or not the reminders were
								// scheduled.
								BaseValues.mealPlanCreated = true;
								HashMap<String, String> params = new HashMap<>();

								params.put("planner title", event_name_edittext.getText().toString());

								try
								{
									// The base address is stored Base64-encoded and decoded at
									// runtime. The event name and time are URL-encoded, while the
									// date and short code are appended as they stand.
									String user_analytics = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT));
									String sendDataStr = user_analytics + "&mealplanner" + "&event=" + URLEncoder
											.encode(event_name_edittext.getText().toString()) +
											"&eventdate=" + selectedDate + "&eventtime=" + URLEncoder.encode(selectedTime) +
											"&code=" + recipe.getShortCode() + "&ingredients=1" + baseValues
											.append_UrlParameters();
									baseValues.sendMealPlannerData(sendDataStr);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								try
								{
									BaseValues.logAnalytics("MealPlanner", "New mealplan created",
											event_name_edittext.getText().toString() + " #" + recipe.getShortCode(),
											false);
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								try
								{
									// Activity.onBackPressed goes through the back dispatcher, so
									// the callback registered in onCreate handles it and routes it
									// to MainActivity.handleBackPress.
									getActivity().onBackPressed();
								}catch(Exception e)
								{
									e.printStackTrace();
								}
							} else
							{
								plannerDb.close();
								Snackbar.make(v, getString(fit.recipes.healthy.food.R.string.planner_exists), Snackbar
										.LENGTH_LONG).show();
							}
						} else
						{
							Snackbar.make(v, getString(fit.recipes.healthy.food.R.string.planner_name_empty), Snackbar
									.LENGTH_LONG).show();
						}
					}
					else
					{
						// This check comes first, so an unnamed plan with no date reports the
						// missing date rather than the empty name.
						Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
					}
				}
			});


		}catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// If recipe is null, the resulting exception is only printed.
			BaseValues.logAnalytics("MealPlanner", "Mealplanner page loaded", recipe.getRecipeName() + " #" +
					recipe.getShortCode(), true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets the hour and minute on the calendar, whose date onDateSet has already filled, so 7:05
	 * PM is stored as "19:05". The seconds argument is ignored. The cover comes from the title
	 * keywords, and unlike the text watcher it falls back to the picked hour when none match.
	 */
	@Override
	public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
	{
		try
		{
			SimpleDateFormat time_format = new SimpleDateFormat("HH:mm", Locale.US);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			selectedTime = time_format.format(calendar.getTime());
			if (eventTitle.contains("birthday") || eventTitle.contains("anniversary")
					|| eventTitle.contains("wedding") || eventTitle.contains("get together"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_bday_shadow);

			} else if (eventTitle.contains("party") || eventTitle.contains("bbq") || eventTitle.contains("barbecue") ||
					eventTitle.contains("barbeque") || eventTitle.contains("fun"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_bbq_party);
			} else if (eventTitle.contains("morning") || eventTitle.contains("wake up") || eventTitle.contains("early") || eventTitle
					.contains("breakfast") || eventTitle.contains("starter"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_morning);
			} else if (eventTitle.contains("dinner") || eventTitle.contains("supper") || eventTitle.contains("date"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_dinner);
			} else if (eventTitle.contains("lunch") || eventTitle.contains("meal") || eventTitle.contains("family"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_lunch);
			} else
			{
				if (hourOfDay < 11)
				{
					coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_morning);
				} else if (hourOfDay < 16)
				{
					coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_lunch);
				} else if (hourOfDay >= 16)
				{
					coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_dinner);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * monthOfYear is zero-based like Calendar.MONTH, so it is set directly: month index 2 and day
	 * 5 format as "05/03/..". selectedDate is updated even if the time picker is later dismissed.
	 */
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DATE, dayOfMonth);
			selectedDate = sdf.format(calendar.getTime());
			Calendar now = Calendar.getInstance();
			// Preset to the current time in 12-hour mode, since false means not 24-hour.
			TimePickerDialog tpd = TimePickerDialog.newInstance(AddToMealPlannerFragment.this,now.get(Calendar.HOUR_OF_DAY), now.get(
					Calendar.MINUTE), false);
			tpd.show(getParentFragmentManager(), "Datepickerdialog");
			// Updates the cover only on a keyword match. With no match, the image is left
			// unchanged until onTimeSet picks by hour.
			if (eventTitle.contains("birthday") || eventTitle.contains("anniversary")
					|| eventTitle.contains("wedding") || eventTitle.contains("get together"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_bday_shadow);

			} else if (eventTitle.contains("party") || eventTitle.contains("bbq") || eventTitle.contains("barbecue") ||
					eventTitle.contains("barbeque") || eventTitle.contains("fun"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_bbq_party);
			} else if (eventTitle.contains("morning") || eventTitle.contains("wake up") || eventTitle.contains("early") || eventTitle
					.contains("breakfast") || eventTitle.contains("starter"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_morning);
			} else if (eventTitle.contains("dinner") || eventTitle.contains("supper") || eventTitle.contains("date"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_dinner);
			} else if (eventTitle.contains("lunch") || eventTitle.contains("meal") || eventTitle.contains("family"))
			{
				coverImage.setImageResource(fit.recipes.healthy.food.R.drawable.planner_lunch);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

}
