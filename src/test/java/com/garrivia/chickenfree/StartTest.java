/*
 * Starts the app twice. start(false) must show onboarding ("Welcome to", "Get started") and
 * request POST_NOTIFICATIONS. Then start(true) must show the home grid with its recipes, with no
 * onboarding and no permission request. What each screen shows is printed to standard output.
 */
package com.garrivia.chickenfree;

import android.Manifest;
import android.view.View;

import com.garrivia.chickenfree.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start. Also the README's start command: it prints what the first screen shows. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsOnboardingThenHomeGrid() {
        MainActivity first = start(false);
        View screen = first.getWindow().getDecorView();
        waitUntil("the onboarding's first page", () -> findText(screen, "Get started") != null);
        // Printed after the wait, so the output lists the finished first page.
        System.out.println("First run shows: " + onScreen(screen));
        assertNotNull(findText(screen, "Welcome to"));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(first).getLastRequestedPermission().requestedPermissions);

        // With the permission granted, the second start has nothing to ask, which the null last
        // request at the end checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        MainActivity second = start(true);
        View home = second.getWindow().getDecorView();
        waitUntil("the home grid's recipes", () -> findText(home, "Chickpea Curry") != null);
        System.out.println("Second start shows: " + onScreen(home));
        assertNull(findText(home, "Get started"));
        assertNull(shadowOf(second).getLastRequestedPermission());
    }
}
