package net.melvivio.d3o.engine;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class StringDecoder {
	public static String decode(Object text) {
		return (String) text;
	}

	private StringDecoder() { }
}
