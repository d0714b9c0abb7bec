package net.melvivio.droidx3.o;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ObjectStrings {
	public static String text(Object text) {
		return (String) text;
	}

	private ObjectStrings() { }
}
