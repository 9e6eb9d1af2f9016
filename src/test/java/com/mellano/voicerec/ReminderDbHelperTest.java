package com.mellano.voicerec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderDbHelperTest {
	// J41: a one-shot location reminder that has fired is cleared and no longer checked
	@Test
	public void clearedReminderLeavesTheActiveList() {
		ReminderDbHelper store = new ReminderDbHelper(RuntimeEnvironment.getApplication());
		String once = Long.toString(store.addReminder("call mom", "arrive at", null, "after 5:00 PM", "1.5", "2.5", "7", "A"));
		store.addReminder("CMD1:turn on wifi", "leave", "10 minutes", null, "1.5", "2.5", "7", "E");

		store.updateReminder(once, null, null, null, null, null, null, null, "C");

		ArrayList active = store.getActiveReminders();
		assertEquals(1, active.size());
		assertEquals("leave", ((String[]) active.get(0))[2]);
		String[] cleared = store.findReminder(once);
		assertEquals("call mom", cleared[1]);
		assertEquals("after 5:00 PM", cleared[4]);
		assertEquals("C", cleared[8]);
		assertEquals(2, store.listReminders().size());

		store.deleteReminder(once);
		assertNull(store.findReminder(once));
	}
}
