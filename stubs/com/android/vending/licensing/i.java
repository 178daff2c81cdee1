/*
 * Stand-in (stubs/) for the licence library's checker callback, of which the app holds a renamed
 * copy: a() when the licence is allowed, b() when it is not allowed, c() on an error.
 */
package com.android.vending.licensing;

public interface i {
	void a();

	void b();

	void c();
}
