/*
 * Stand-in (stubs/) for the licence library's checker, which asks the licence server. No server
 * can be reached from here, so this stand-in always refuses: every check answers b(), not allowed.
 */
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	public LicenseChecker(Context context) {
	}

	public void checkAccess(i callback) {
		// Refuses at once; the library's checker asks a server first.
		callback.b();
	}
}
