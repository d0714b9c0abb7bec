package net.melvivio.d3o.engine;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class StringTable {
	public static String decode(Object text) {
		return (String) text;
	}

	public static String decodeString(Object text) {
		return (String) text;
	}

	public static String decryptString(Object text) {
		return (String) text;
	}

	private StringTable() { }
}
