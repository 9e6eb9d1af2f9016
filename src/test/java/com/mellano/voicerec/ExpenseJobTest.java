/*
 * Records two expenses, one from a single sentence and one through the dialog after a rejected
 * amount. It then reads the stored rows back and checks that a query for yesterday finds neither
 * of them.
 */
package com.mellano.voicerec;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// an expense recorded with its amount in dollars and cents, in one phrase or asked for part by part
@RunWith(RobolectricTestRunner.class)
public class ExpenseJobTest {
	@Test
	public void expense() throws Exception {
		AppHost app = AppHost.startAs("John");
		// 12 dollars and 50 cents is stored as the amount 12.5.
		assertTrue(app.say("I spent 12 dollars and 50 cents on lunch").contains("said: Your expense has been saved."));
		assertTrue(app.say("new expense").contains("said: What was the expense for?"));
		app.say("taxi to the airport");
		assertTrue(app.say("done").contains("said: How much was it?"));
		// An amount that can't be parsed is refused, and the question stays open for the next
		// answer.
		assertTrue(app.say("lots of money").contains("said: Sorry, I did not understand the amount."));
		app.say("30 dollars");
		assertTrue(app.say("done").contains("said: Your expense has been saved."));
		String saved = "";
		// Builds description=amount pairs from columns 1 and 5 of each row, such as Lunch.=12.5;
		// and Taxi to the airport.=30.0;, so the check below doesn't depend on row order.
		for (Object row : app.activity.expenseStore.query("", null)) saved += ((String[]) row)[1] + "=" + ((String[]) row)[5] + ";";
		assertTrue(saved, saved.contains("Lunch.=12.5;") && saved.contains("Taxi to the airport.=30.0;"));
		// Both expenses were saved today, so yesterday has nothing.
		assertTrue(app.say("show my expenses for yesterday").contains("said: I found no items for yesterday."));
	}
}
