package net.melvivio.droidx3.provide;

public final class Const
{
	// XOR-decodes the string from the end, alternating the keys 0x29 and 0x59
	public static String decodeString(Object obj)
	{
		String val = (String) obj;
		char[] chars = new char[val.length()];
		int idx_a = chars.length - 1;
		int idx_b = chars.length - 2;

		while(idx_a >= 0)
		{
			char c = (char) (val.charAt(idx_a) ^ 0x29);
			chars[idx_a] = c;

			if (idx_b < 0)
			{
				break;
			}

			chars[idx_b] = (char) (val.charAt(idx_b) ^ 0x59);
			idx_a -= 2;
			idx_b -= 2;
		}

		return new String(chars);
	}

	public static final int FLAG_ROOTING_SCAN_DETECTED = 0x2403;
	public static final int FLAG_ROOTING_SCAN_LOG_WRITE_SUCCESS = 0x4000;
}
