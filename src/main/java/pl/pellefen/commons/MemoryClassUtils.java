package pl.pellefen.commons;

import android.app.ActivityManager;
import android.content.Context;

/**
 * <p>Utility class for memory class related tasks.</p>
 * 
 * <p>For details about memory class construct see the
 * {@link ActivityManager#getMemoryClass()} description.</p>
 */
public class MemoryClassUtils {
	
	/**
	 * <p>Returns memory class (in MB) for the specified context.</p>
	 * 
	 * @param context the context to obtain system memory class for.
	 * @return the application memory class in MB.
	 * @throws NullPointerException if context reference is null
	 */
	public static int getMemoryClassMb(final Context context) {
		// The explicit check gives a clear message instead of a failure deep inside the lookup.
		if (context == null) {
			throw new NullPointerException(
					"Context cannot be null"); //$NON-NLS-1$
		}
		// ACTIVITY_SERVICE yields an ActivityManager; the memory class is the per-app heap limit
		// in megabytes.
		return ((ActivityManager)context.getSystemService(
				Context.ACTIVITY_SERVICE)).
				getMemoryClass();
	}
}
