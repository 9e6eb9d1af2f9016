/*
 * Feeds made-up accelerometer and proximity readings to the sensor listeners and reads which audio
 * stream the speech engine was last asked to use. Alternating readings of 0 and 20 count as a
 * shake and open the main activity. Once proximity is on and wake mode is set, a reply spoken
 * while the phone is near, or while a Bluetooth headset's SCO audio is connected, goes out on the
 * voice-call stream. Turning shake off stops the same readings from opening anything.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

// shaking opens the app; held to the ear or over a Bluetooth headset the service speaks on the call stream
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest {
	/**
	 * set at the start of the test, before any call to sense, so the helper can reach the shadow
	 * manager
	 */
	static SensorManager sensors;

	/**
	 * only the first axis carries the value; the short sleep lets listeners handle one event
	 * before the next arrives
	 */
	static void sense(Sensor sensor, float value) throws Exception {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { value, 0, 0 }).build(), sensor);
		Thread.sleep(100);
	}

	/**
	 * waits up to ten seconds (100 × 100 ms) for the recognizer, answers, then returns the stream
	 * key from the last speech parameters, or -1 when no stream was set
	 */
	static int stream(AppHost app, String phrase) throws Exception {
		for (int i = 0; i < 100 && !app.service.recognizerActive; i++) Thread.sleep(100);
		app.answer(phrase);
		return ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM, -1);
	}

	@Test
	public void shakeProximityAndHeadset() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(motion);
		shadowOf(sensors).addSensor(proximity);
		new SettingsStore(context).storeValue("ProximityEnabled", "On");
		AppHost app = AppHost.startAs("John");
		Thread.sleep(5000);
		// readings 0, 20, 0, 20, 0, 20, about 100 ms apart
		for (int i = 0; i < 6; i++) sense(motion, i % 2 * 20);
		app.waitUntil(2000);
		assertEquals(ActivityMain.class.getName(), shadowOf(app.activity.getApplication()).getNextStartedActivity().getComponent().getClassName()); // the entry to the main activity that only this app starts
		app.say("settings");
		app.tap("WAKE MODE");
		app.tap("Wake Up Mode : Off");
		app.tap("Wake Up Mode : Ignore");
		// nothing near and no headset: no stream parameter is passed
		assertEquals(-1, stream(app, "disable wifi"));
		// 5 then 0 moves the sensor from far to near, so the next answer goes to the call stream
		sense(proximity, 5);
		sense(proximity, 0);
		assertEquals(AudioManager.STREAM_VOICE_CALL, stream(app, "enable wifi"));
		// far again, so the call stream in the next check comes from the headset and not from the
		// ear
		sense(proximity, 5);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
		context.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
		app.waitUntil(1000);
		assertEquals(AudioManager.STREAM_VOICE_CALL, stream(app, "disable wifi"));
		app.say("disable shake");
		for (int i = 0; i < 6; i++) sense(motion, i % 2 * 20);
		app.waitUntil(2000);
		assertEquals(null, shadowOf(app.activity.getApplication()).getNextStartedActivity());
	}
}
