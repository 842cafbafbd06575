/*
 * fail always throws NullPointerException, because throwing a null reference does that.
 */
package jp.co.dorlero.android.fluct.jar.prefs;

public class ThrowingStub {
    public void fail(final String message) {
        final Object o = null;
        throw (RuntimeException)o;
    }
}
