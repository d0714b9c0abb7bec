package net.melvivio.droidx3.internal;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ConstantStrings {
	public static String decode(Object text) {
		return (String) text;
	}

	private ConstantStrings() { }
}
