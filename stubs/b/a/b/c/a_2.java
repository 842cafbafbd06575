package b.a.b.c;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an unidentified third-party library's start-up call, which MainActivity makes under
 * this obfuscated name. What the library did is not known, so it only logs that it was called.
 */
public class a_2 {

	public static void a(Context context) {
		Log.i("a_2", "start-up call from " + context.getClass().getSimpleName());
	}
}
