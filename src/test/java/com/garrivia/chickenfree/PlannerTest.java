/*
 * Drives the recipe page's converter and meal-planner buttons under Robolectric and checks the
 * screens, database rows, alarms, notifications and server posts they lead to. Each test opens the
 * "Chickpea Curry" recipe. The helpers find the current screen as the primary navigation fragment
 * under frame_container, so name, save, cover and pickDateAndTime only work while the planner is
 * on top. pickDateAndTime must show the date dialog before the time dialog. save acts on whatever
 * name and time the screen holds at that moment. Alarms are read back from the shadow
 * AlarmManager, so each test sees only what its own saves scheduled.
 */
package com.garrivia.chickenfree;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.SqliteClasses.DatabaseHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import fit.recipes.healthy.food.R;

import static com.wdullaer.materialdatetimepicker.R.id.mdtp_ok;
import static com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The converter, the meal planner, then the planner's rules. */
public class PlannerTest extends AppTest {

    @Test
    public void converterOpensTheTappedIngredientsPage() {
        MainActivity activity = openRecipe("Chickpea Curry");
        // One tap: the fade's end is the second tap.
        row(activity, "mainImg").findViewById(R.id.converter_button_layout).performClick();
        // The latest dialog alone is not enough: the wait also needs the ingredients list inside
        // it, so the dialog taken next is the converter's.
        waitUntil("the ingredients dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView_ingredients) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getWindow().getDecorView(), "1 onion, chopped");

        // One tap on an ingredient both dismisses the dialog and moves to the web view page. Its
        // URL carries the ingredient form-encoded, so "1 onion, chopped" appears as
        // "1+onion%2C+chopped", followed by the recipe code.
        assertFalse(dialog.isShowing());
        assertEquals(R.id.webViewFragmentDestination, nav(activity).getCurrentDestination().getId());
        String loaded = shadowOf((WebView) page(activity).getView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(server.url()) && loaded.contains("&ing=1+onion%2C+chopped&code=chickpeacurry"));
    }

    @Test
    public void mealPlanNeedsLoginThenStoresRemindsAndSends() {
        MainActivity activity = openRecipe("Chickpea Curry");
        // Before sign-in the meal-plan button leads to onboarding, and that back-stack entry
        // carries a "signUp" argument of "true".
        tapMealPlan(activity, R.id.onboardingFragmentDestination);
        assertEquals("true", nav(activity).getCurrentBackStackEntry().getArguments().getString("signUp"));
        // After startGoogleSignIn and going back to the recipe, the same button opens the planner
        // instead.
        activity.startGoogleSignIn();
        activity.handleBackPress();
        waitForRecipePage(activity);
        tapMealPlan(activity, R.id.addtomealPlanFragmentDestination);

        // Granted before saving, so the reminder checked below can be posted as a notification.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        name(activity).setText("Family dinner");
        pickDateAndTime(activity, 2030, Calendar.JUNE, 14, 19, 0);
        save(activity);

        assertEquals(R.id.recipeFragmentDestination, nav(activity).getCurrentDestination().getId());
        assertTrue(new mealplanner_SqlOperations(activity).checkPlannerExist("Family dinner"));
        // One saved plan schedules two alarms: the 24-hour and the 1-hour reminders.
        assertEquals(2, alarms(activity).size());
        // The alarm fires: its broadcast reaches NotificationPublisher, which posts the reminder.
        new NotificationPublisher().onReceive(activity, shadowOf(alarms(activity).get(0).operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Family dinner", shadowOf(manager).getAllNotifications().get(0).extras.getString("android.title"));
        // The date goes out as day/month/two-digit year and the time as 24-hour hours:minutes, so
        // 14 June 2030 at 19:00 is sent as "14/06/30" and "19:00".
        waitUntil("the plan on the server", () -> server.mealPlans().stream().anyMatch(sent -> "Family dinner 14/06/30 19:00 chickpeacurry"
                .equals(sent.get("event") + " " + sent.get("eventdate") + " " + sent.get("eventtime") + " " + sent.get("code"))));
    }

    @Test
    public void saveRefusesNoDateTimeAnEmptyOrAPlannedName() {
        MainActivity activity = openPlanner();
        View screen = activity.getWindow().getDecorView();
        name(activity).setText("Sunday lunch");
        save(activity);
        // The name is valid here, so the toast can only come from the missing date and time.
        assertEquals("Please select a date and time", ShadowToast.getTextOfLatestToast());

        pickDateAndTime(activity, 2030, Calendar.JUNE, 14, 12, 30);
        // Date and time are set now, so only the emptied name can cause the refusal.
        name(activity).setText("");
        save(activity);
        assertNotNull(findText(screen, activity.getString(R.string.planner_name_empty)));

        // Apostrophes and commas don't make a new name.
        new mealplanner_SqlOperations(activity).insert_mealplan("Mum's lunch", "Chickpea Curry", "chickpeacurry", "13/06/30", "12:00", "");
        name(activity).setText("Mums, lunch");
        save(activity);
        // Refusals after the first are checked as a view with that text anywhere on the screen,
        // not as a toast.
        assertNotNull(findText(screen, activity.getString(R.string.planner_exists)));

        // After all three refusals the planner is still open, the table holds only the row
        // inserted directly above, and no alarm was scheduled.
        assertEquals(R.id.addtomealPlanFragmentDestination, nav(activity).getCurrentDestination().getId());
        assertEquals(1, DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(activity).getReadableDatabase(), "meal_planner"));
        assertTrue(alarms(activity).isEmpty());
    }

    @Test
    public void coverFollowsTitleKeywordsElseThePickedHour() {
        MainActivity activity = openPlanner();
        // First loop: each keyword title has its own cover. Before any time is picked, both
        // "Family meal" and "Sunday" expect the lunch cover.
        int morning = R.drawable.planner_morning, lunch = R.drawable.planner_lunch, dinner = R.drawable.planner_dinner;
        String[] titles = {"Birthday dinner", "BBQ", "Early breakfast", "Supper", "Family meal", "Sunday"};
        int[] covers = {R.drawable.planner_bday_shadow, R.drawable.planner_bbq_party, morning, dinner, lunch, lunch};
        for (int i = 0; i < titles.length; i++) {
            name(activity).setText(titles[i]);
            assertEquals(titles[i], covers[i], cover(activity));
        }
        // "Sunday" has no keyword: the picked hour decides.
        int[][] times = {{10, 59, morning}, {11, 0, lunch}, {15, 59, lunch}, {16, 0, dinner}};
        for (int[] time : times) {
            pickDateAndTime(activity, 2030, Calendar.JUNE, 14, time[0], time[1]);
            assertEquals(time[0] + ":" + time[1], time[2], cover(activity));
        }
        name(activity).setText("Breakfast"); // a keyword beats the hour
        pickDateAndTime(activity, 2030, Calendar.JUNE, 14, 19, 0);
        assertEquals(morning, cover(activity));
    }

    @Test
    public void remindersRing24HoursAnd1HourBeforeThePlannedTime() {
        MainActivity activity = openPlanner();
        name(activity).setText("Brunch");
        pickDateAndTime(activity, 2030, Calendar.MARCH, 1, 0, 30);
        save(activity);
        // clear() also zeroes seconds and milliseconds, so the expected time is exactly 28
        // February 2030 at 00:30 in the default time zone.
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.clear();
        dayBefore.set(2030, Calendar.FEBRUARY, 28, 0, 30);
        // Expected and scheduled times are both reduced to whole minutes, and the scheduled ones
        // are sorted, so the order in which the two alarms were set does not matter. 23 * 60
        // minutes after 00:30 is 23:30.
        long minute = 60000, at = dayBefore.getTimeInMillis() / minute;
        // Whole minutes (seconds are not picked): 00:30 and 23:30 the day before.
        assertArrayEquals(new long[]{at, at + 23 * 60},
                alarms(activity).stream().mapToLong(alarm -> alarm.getTriggerAtMs() / minute).sorted().toArray());
    }

    /**
     * Signs in and grants notification permission before tapping, so the meal-plan button goes
     * straight to the planner rather than to onboarding.
     */
    private MainActivity openPlanner() {
        MainActivity activity = openRecipe("Chickpea Curry");
        activity.startGoogleSignIn();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tapMealPlan(activity, R.id.addtomealPlanFragmentDestination);
        return activity;
    }

    /**
     * The destination to wait for is passed in because the same button leads to onboarding before
     * sign-in and to the planner after it.
     */
    private static void tapMealPlan(MainActivity activity, int screen) {
        row(activity, "mainImg").findViewById(R.id.mealplan_button_layout).performClick();
        waitUntil("the meal-plan button's screen", () -> nav(activity).getCurrentDestination().getId() == screen);
    }

    /** "Pick date and time", the day, OK, the time, OK. */
    private static void pickDateAndTime(MainActivity activity, int year, int month, int day, int hour, int minute) {
        Fragment planner = page(activity);
        planner.getView().findViewById(R.id.card_view2).performClick();
        idle();
        // Both pickers are fetched by the same "Datepickerdialog" tag, so the time dialog can only
        // be found after the date dialog's OK has been clicked and idle() has run.
        DatePickerDialog date = (DatePickerDialog) planner.getParentFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is a zero-based Calendar constant, as the callers pass it.
        date.onDayOfMonthSelected(year, month, day);
        date.getDialog().findViewById(mdtp_ok).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) planner.getParentFragmentManager().findFragmentByTag("Datepickerdialog");
        ((RadialPickerLayout) time.getDialog().findViewById(mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        // The time is set on the radial picker view before OK, so the dialog reports exactly that
        // hour and minute.
        time.getDialog().findViewById(mdtp_ok).performClick();
        idle();
    }

    private static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.frame_container);
    }

    private static Fragment page(MainActivity activity) {
        // The fragment in frame_container keeps the current screen as the primary navigation
        // fragment of its child manager, so this always returns the page shown after the latest
        // navigation.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static EditText name(MainActivity activity) {
        return page(activity).getView().findViewById(R.id.event_name_edittext);
    }

    private static void save(MainActivity activity) {
        // card_view is the save card. idle() runs before returning, so callers can check the
        // toast, the navigation or the alarms straight after.
        page(activity).getView().findViewById(R.id.card_view).performClick();
        idle();
    }

    private static int cover(MainActivity activity) {
        // Returns the resource id that Robolectric recorded for the cover drawable, so tests
        // compare drawable ids, not bitmaps.
        return shadowOf(((ImageView) page(activity).getView().findViewById(R.id.planner_cover_image)).getDrawable()).getCreatedFromResId();
    }

    private static List<ScheduledAlarm> alarms(Context context) {
        // Every alarm set through this AlarmManager, in the order it was scheduled.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
