package net.melvivio.droidx3.core;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class StringLookup {
	public static String lookupString(Object text) {
		return (String) text;
	}

	private StringLookup() { }
}
