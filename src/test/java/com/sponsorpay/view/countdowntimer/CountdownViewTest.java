/*
 * Builds b with 90000 and calls a with 90000 minus an elapsed time. The text of child 1 must then
 * read "5" for 5000 ms elapsed and "1:15" for 75000 ms.
 */
package com.sponsorpay.view.countdowntimer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountdownViewTest {

	@Test
	public void showsElapsedSecondsThenMinutes() {
		b view = new b(RuntimeEnvironment.getApplication(), 90000L);
		TextView text = (TextView) view.getChildAt(1);

		view.a(90000L - 5000L);
		assertEquals("5", text.getText().toString());
		view.a(90000L - 75000L);
		assertEquals("1:15", text.getText().toString());
	}
}
