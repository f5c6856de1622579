/*
 * Holds one shared intent action string, built by IntentNames.actionName from a package prefix and
 * an action suffix.
 */
package pl.pellefen.ads;

import pl.pellefen.commons.content.IntentNames;

public class AdActions {

	public static final String ACTION = IntentNames.actionName("pl.pellefen",
			"START_CHAT_AND_SEND_MESSAGE");

}
