/*
 * Creates contacts through the field-by-field dialog. Free answers such as names are confirmed by
 * tapping them in a list, a phone answer without a number is asked again, and skip and done move
 * past fields. A yes then saves the contact. The second test stops after the first name and checks
 * that the saved name shows no trace of the missing last name.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// a contact created field by field; free answers are picked from the list, a number that can't be heard is asked again
@RunWith(RobolectricTestRunner.class)
public class ContactCreateJobTest {
	@Test
	public void createContact() throws Exception {
		AppHost app = AppHost.startAs("John");
		assertTrue(app.say("create a new contact").contains("said: What is the first name"));
		assertTrue(app.say("Jane").contains("said: Please pick the first name"));
		assertTrue(app.tap("Jane").contains("What is the last name of Jane?"));
		app.say("Doe");
		assertTrue(app.tap("Doe").contains("said: What is the home phone number?"));
		assertTrue(app.say("blue").contains("Sorry, I did not hear a phone number"));
		// The spoken digits are taken as the home number and shown later as 555-1234.
		assertTrue(app.say("555 1234").contains("said: What is the work phone number?"));
		// skip leaves the work number empty, so the card has no Work line.
		assertTrue(app.say("skip").contains("said: What is the mobile phone number?"));
		// done jumps past the remaining fields to the confirmation.
		assertTrue(app.say("done").contains("said: Shall I add Jane to your contacts?"));
		assertTrue(app.say("yes").contains("said: I added Jane Doe to your contacts."));
		String card = app.say("show Jane Doe");
		assertTrue(card.contains("shown: Home: 555-1234") && !card.contains("Work:"));
	}

	@Test
	public void createContactWithFirstNameOnly() throws Exception {
		AppHost app = AppHost.startAs("John");
		app.say("create a new contact");
		app.say("Jane");
		assertTrue(app.tap("Jane").contains("What is the last name of Jane?"));
		assertTrue(app.say("done").contains("said: Shall I add Jane to your contacts?"));
		assertTrue(app.say("yes").contains("said: I added Jane to your contacts.")); // no "Null" for the missing last name
	}
}
