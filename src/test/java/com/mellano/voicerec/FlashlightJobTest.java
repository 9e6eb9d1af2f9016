/*
 * Toggles the flashlight twice by voice and checks both effects each time: the torch mode of a
 * camera registered with Robolectric's shadow, and the number of views in the flashlight panel. A
 * third phrasing that says off is checked not to report the flashlight as on.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

// the flashlight goes on and off by voice: the torch and the white panel on the main screen
@RunWith(RobolectricTestRunner.class)
public class FlashlightJobTest {
	@Test
	public void flashlight() throws Exception {
		CameraManager camera = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		// Registers camera 0 so the app has a camera whose torch it can switch.
		shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		AppHost app = AppHost.startAs("John");
		ViewGroup panel = (ViewGroup) app.activity.findViewById(R.id.flashlightContainer);
		assertTrue(app.say("toggle the flashlight").contains("said: The flashlight is On."));
		assertTrue(shadowOf(camera).getTorchMode("0"));
		// Turning on adds one view to the panel, and turning off removes it.
		assertEquals(1, panel.getChildCount());
		assertTrue(app.say("switch the torch").contains("said: The flashlight is Off."));
		assertFalse(shadowOf(camera).getTorchMode("0"));
		assertEquals(0, panel.getChildCount());
		assertFalse(app.say("turn the flashlight off").contains("The flashlight is On.")); // the rule only toggles: no on/off wording
	}
}
