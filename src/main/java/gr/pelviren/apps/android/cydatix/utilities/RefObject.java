/*
 * Callees replace argValue; callers holding the same wrapper then see the new value.
 */
package gr.pelviren.apps.android.cydatix.utilities;

/**
 * Simple pass-by-reference wrapper.
 */
public final class RefObject<T> {
	public T argValue;

	public RefObject(T refArg) {
		argValue = refArg;
	}
}
