package net.melvivio.d3o.ap;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ArgumentKeyLookupB {
	public static String lookup(Object text) {
		return (String) text;
	}

	private ArgumentKeyLookupB() { }
}
