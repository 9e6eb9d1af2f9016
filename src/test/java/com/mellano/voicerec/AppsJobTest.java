/*
 * Drives the app voice commands end to end against a Robolectric package manager that holds one
 * launchable package. It covers launching by the app's label, refusing an unknown name, saving and
 * using a name of one's own, deleting that name, opening the market page and refreshing the app
 * list. Each spoken or tapped step is checked against the transcript AppHost returns. Each launch
 * is checked against the next intent the shadow application recorded. The steps share one AppHost
 * and build on each other, so the custom name must be saved before it is used and listed before it
 * is deleted.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

// launch an app by its spoken name, give an app a name of one's own, market search; refresh the app list, delete an app name
@RunWith(RobolectricTestRunner.class)
public class AppsJobTest {
	@Test
	public void apps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName main = new ComponentName("org.example.calc", "org.example.calc.Main");
		PackageInfo calc = new PackageInfo();
		calc.packageName = main.getPackageName();
		calc.versionName = "1.0";
		calc.applicationInfo = new ApplicationInfo();
		calc.applicationInfo.packageName = calc.packageName;
		calc.applicationInfo.icon = android.R.drawable.sym_def_app_icon;
		// The label comes from nonLocalizedLabel, which is why the reply names the app Calculator.
		calc.applicationInfo.nonLocalizedLabel = "Calculator";
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(calc);
		// The component gets a MAIN and LAUNCHER intent filter, the standard mark of a launchable
		// activity, so a launcher query finds it.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(main);
		pm.addIntentFilterForActivity(main, launcher);
		AppHost host = AppHost.startAs("John");
		assertEquals("shown: open calculator\nshown: Starting Calculator.\nsaid: Starting Calculator.\n", host.say("open calculator"));
		// getNextStartedActivity takes the recorded intent off the queue, so each launch is
		// consumed before the next one is checked.
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals("shown: Try saying again\nsaid: Try saying again\n", host.say("start the blorp app"));
		// a name of one's own: pick the app, say the name, confirm it, then launch by it
		host.say("register an app");
		assertEquals("shown: What name do you want to use for this app?\nsaid: What name do you want to use for this app?\n", host.tap("Calculator"));
		host.say("my numbers");
		assertEquals("shown: The name has been saved.\nsaid: The name has been saved.\n", host.tap("my numbers"));
		// The reply capitalizes the saved name's first letter: my numbers is announced as My
		// numbers.
		assertEquals("shown: open my numbers\nshown: Starting My numbers.\nsaid: Starting My numbers.\n", host.say("open my numbers"));
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		host.say("list my app names");
		// Item 1 refers to the list the previous command showed, so the listing must come right
		// before the delete.
		assertTrue(host.say("delete item 1").contains("said: The name my numbers has been deleted."));
		assertEquals("shown: rate this app\nshown: Opening the market page for this app.\nsaid: Opening the market page for this app.\n", host.say("rate this app"));
		assertEquals("market", shadowOf(app).getNextStartedActivity().getData().getScheme());
		assertTrue(host.say("refresh my app list").contains("said: Refreshing your app list."));
		// The refresh finishes later; waiting up to three seconds lets it complete before the
		// label is looked up again.
		host.waitUntil(3000);
		assertTrue(host.say("open calculator").contains("said: Starting Calculator."));
	}
}
