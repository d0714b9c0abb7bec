package net.melvivio.droidx3.moduleinterface;

/**
 * DroidX Controller
 * */
public class ServiceCallbackController {
	/**
	 * for module interface callback
	 * */
	private static ServiceCallback mServiceCallback;
	public static void setServiceCallback(ServiceCallback callback) {
		mServiceCallback = callback;
	}
	public static ServiceCallback getServiceCallback() {
		return mServiceCallback;
	}

	/** Decodes an obfuscated string, XOR-ing characters from the end with alternating keys. */
	public static String decodeString(Object inStr) {
		String e = (String) inStr;
		int i = e.length()-1;
		char[] result = new char[i+1];
		while(i>=0) {
			int c = (int) e.charAt(i);
			int b = i - 1;
			result[i] = (char) (c ^ 0x18);
			if(b<0)
				break;
			i -= 2;
			result[b] = (char) (e.charAt(b) ^ 0x3c);
		}
		return new String(result);
	}

}
