/*
 * Holds shared timeout values, log and status message texts, and mutable static fields that any
 * class in the package can read or overwrite as global state.
 */
package net.melvivio.droidx3.proxy;

public class DxConstants {

	// duration constants
	public static final long shortTimeoutMs = 10000L;
	public static final long longTimeoutMs = 180000L;

	/**
	 * Not final, so these start at 0, false or null until some caller assigns them.
	 */
	public static int shortValue;
	public static int superValue;
	public static long breakMillis;

	public static boolean flagChar;
	public static boolean flagTrue;
	public static boolean flagVoid;
	public static boolean flagFor;
	public static boolean flagConst;
	public static boolean flagCase;
	public static boolean flagClass;

	public static String longMessage;

	// string constants
	public static final String emptyText = "";

	public static final String testPageWarning = "This is running on the TEST PAGE!!";
	public static final String encodingErrorMessage = "Unsupported Encoding Exception";
	public static final String queryEmptyMessage = "[DrX] Query is Empty";
	public static final String queryNullMessage = "Query is Null";
	public static final String keyEmptyMessage = "[DrX] KEY is Empty";
	public static final String urlSchemeNullMessage = "[DrX] (url&scheme is null)";
	public static final String invalidActionMessage = "[DrX] intent action vaule invalid";
}
