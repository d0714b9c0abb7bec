package net.melvivio.d3o.notification;

import net.melvivio.d3o.ap.ObfuscatedStrings;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ApkConstants {
	public static String decodeString(Object text) {
		return (String) text;
	}

	/** Names of the service's message actions (the same table as ObfuscatedStrings.ActionConst). */
	public static final class ApkActionConst {
		public static String getActionName(int action) {
			return ObfuscatedStrings.ActionConst.describe(action);
		}

		private ApkActionConst() { }
	}

	private ApkConstants() { }
}
