/*
 * Checks what ErrorActivity shows in its error TextView: the toString of an AccountKitError passed
 * under HELLO_TOKEN_ACTIVITY_ERROR_EXTRA, or the na string when the intent carries no error.
 */
package com.sylavik.campllong;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.accountkit.AccountKitError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

	private static String shown(Intent intent) {
		// Runs the full create, start and resume cycle with that intent, then reads the shown
		// text.
		ErrorActivity activity = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
		return ((TextView) activity.findViewById(R.id.error)).getText().toString();
	}

	@Test
	public void showsPassedError() {
		AccountKitError error = new AccountKitError(AccountKitError.Type.NETWORK_CONNECTION_ERROR);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)
				.putExtra(ErrorActivity.HELLO_TOKEN_ACTIVITY_ERROR_EXTRA, error);
		assertEquals(error.toString(), shown(intent));
	}

	@Test
	public void showsNaWithoutError() {
		// The intent has no extra at all, rather than a null one.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.na),
				shown(new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class)));
	}
}
