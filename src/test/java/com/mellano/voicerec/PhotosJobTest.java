/*
 * Checks that opening the camera, video camera or gallery starts the matching intent, and that
 * closing returns to the home screen.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Photos [10024] (not in jobs.md; the service's "open/close" shortcut tries it too): camera, video camera or gallery opened, closed to home
@RunWith(RobolectricTestRunner.class)
public class PhotosJobTest {
	@Test
	public void openAndClose() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("open the camera").contains("said: OK, camera."));
		// Read from the activity's shadow, since the camera is started from the activity.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app.activity).getNextStartedActivity().getAction());
		assertTrue(app.say("open video camera").contains("said: OK, video."));
		assertEquals(MediaStore.INTENT_ACTION_VIDEO_CAMERA, shadowOf(app.activity).getNextStartedActivity().getAction());
		assertTrue(app.say("open photos").contains("said: OK, gallery."));
		// The gallery is chosen by its data URI, not by an action as the two cameras are.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.activity).getNextStartedActivity().getData());
		app.say("close the gallery");
		// Closing starts an intent with the home category rather than finishing anything.
		assertTrue(shadowOf(app.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
