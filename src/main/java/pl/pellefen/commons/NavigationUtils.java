package pl.pellefen.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

/**
 * <p>Helper utilities for device navigation (UI, navigation bars etc.)</p>
 */
public abstract class NavigationUtils {
	
	/**
	 * <p>Navigates "Up" in given direction. By default <code>parentIntent</code>
	 * should have set proper flags to work with navigation control (<i>FLAG_ACTIVITY_CLEAR_TOP</i>
	 * and <i>FLAG_ACTIVITY_SINGLE_TOP</i> if activity is in single instance).</p>
	 * @param sourceActivity the activity that is source of navigate request
	 * @param parentIntent the intent which will be used for going Up (or back)
	 * @param flushOnly if the source activity is to be finished only
	 * instead of navigating to the parent
	 * @throws NullPointerException if <i>sourceActivity</i> is <b>null</b>
	 * @throws NullPointerException if <i>parentIntent</i> is <b>null</b>
	 */
	public static void navigateUp(final Activity sourceActivity, 
			final Intent parentIntent, final boolean flushOnly) {
		// Both arguments are checked up front so the failure names which one was null.
		if (sourceActivity == null) {
			throw new NullPointerException(
					"sourceActivity cannot be null"); //$NON-NLS-1$
		}
		if (parentIntent == null) {
			throw new NullPointerException(
					"upIntent cannot be null"); //$NON-NLS-1$
		}
		
		// task recreation is only done on Jelly Bean and later
		if (android.os.Build.VERSION.SDK_INT >= 
				android.os.Build.VERSION_CODES.JELLY_BEAN && 
				NavUtils.shouldUpRecreateTask(
				sourceActivity, parentIntent)) {
			// Recreating the task is considered only on Jelly Bean and later, and only when the
			// parent belongs to another task. A back stack is built from the parent's declared
			// ancestors and started; the source activity is not finished here.
			final TaskStackBuilder taskStackBuilder = 
					TaskStackBuilder.create(sourceActivity);
			taskStackBuilder.addNextIntentWithParentStack(parentIntent);
			taskStackBuilder.startActivities();
		} else if (flushOnly) {
			// flushOnly matters only when no task is recreated; it finishes the source instead of
			// moving up.
			sourceActivity.finish();
		} else {
			// Relies on the flags described above so the existing parent instance is brought
			// forward.
			NavUtils.navigateUpTo(sourceActivity, 
					parentIntent);
		}
	}
	
	/**
	 * <p>Navigates "Up" in given direction (based on {@link NavUtils#getParentActivityIntent(Activity)}).</p>
	 * 
	 * @param sourceActivity the activity that is source of navigate request
	 * @param defaultToFlush if the source activity is to be finished only
	 * instead of navigating to the parent
	 * @throws NullPointerException if <i>sourceActivity</i> is <b>null</b>
	 * @throws NullPointerException if parent activity intent cannot be found
	 */
	public static void navigateUp(final Activity sourceActivity, 
			final boolean defaultToFlush) {
		if (sourceActivity == null) {
			throw new NullPointerException(
					"sourceActivity cannot be null"); //$NON-NLS-1$
		}
		// getParentActivityIntent returns null when no parent is declared; the overload above then
		// throws NullPointerException.
		navigateUp(sourceActivity, 
				NavUtils.getParentActivityIntent(sourceActivity), defaultToFlush);
	}
}
