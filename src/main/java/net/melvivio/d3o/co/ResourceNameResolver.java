package net.melvivio.d3o.co;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ResourceNameResolver {
	public static String decode(Object text) {
		return (String) text;
	}

	public static String resolve(Object text) {
		return (String) text;
	}

	private ResourceNameResolver() { }
}
