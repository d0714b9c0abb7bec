package net.melvivio.d3o.ap;

/** Stands where the code hid its strings: hands the given text back as it is and decodes nothing. */
public final class ObfuscatedStrings {
	public static String decode(Object text) {
		return (String) text;
	}

	/** Names of the service's internal message actions (ServiceHandler), for its logs. */
	public enum ActionConst {
		INIT(1), UPDATE(2), POLICY_LOADED(3), UPDATE_COMPLETE(4), ENGINE_VERSION(6), UPDATE_RELOAD(7),
		INIT_COMPLETE(8), UPDATE_LICENSE(9), ROOTING_CHECK(16), MALWARE_SCAN(17), SDCARD_FULL_SCAN(18),
		SCAN_CANCEL(20), BACKGROUND_SCAN(21), ROOTING_SCAN(26), REMOVE_PACKAGE(32), REMOVE_FILE(33),
		GET_PERMISSION(43), RUN_PERMISSION(44), REMAIN_SCAN(48), REMAIN_REALTIME(49), REMAIN_THREAT(50),
		REALTIME_PACKAGE_SCAN(64), SDCARD_MOUNT_SCAN(65), REGISTER_RECEIVER(66), UNREGISTER_RECEIVER(67),
		REALTIME_FILE_SCAN(68), SCAN_RESULT(80);

		public final int code;

		ActionConst(int code) {
			this.code = code;
		}

		public static String describe(int code) {
			for (ActionConst a : values()) {
				if (a.code == code)
					return a.name();
			}
			return "ACTION_" + code;
		}
	}

	/** Actions a client sends (executeAction) and the callback actions it gets back. */
	public enum ApkActionConst {
		SET_INFOS(0x00), RUN_INIT(0x10), RUN_UPDATE(0x11), RUN_ROOTING_CHECK(0x12), RUN_MALWARE_SCAN(0x13),
		RUN_SDCARD_FULL_SCAN(0x14), RUN_CURRENT_ENGINE_VERSION(0x15), RUN_SCAN_CANCEL(0x16),
		RUN_REGISTER_RECEIVER(0x17), RUN_UNREGISTER_RECEIVER(0x18), RUN_SET_PUA_SEARCH(0x19),
		RUN_ROOTING_SCAN(0x1a), GET_INIT(0x20), GET_UPDATE(0x21), GET_MALWARE(0x23), GET_DETAIL_MALWARE(0x24),
		GET_REALTIME_MALWARE(0x25), GET_UPDATE_PROGRESS(0x26), GET_BREVENT_SCAN_MALWARE(0x27),
		GET_ROOT_EXTEND(0x28), GET_CURRENT_ENGINE_VERSION(0x29), GET_ROOT_SCAN(0x2a), GET_PERMISSION(0x2b),
		RUN_PERMISSION(0x2c), REMAIN_REALTIME_THREAT(0x2d), MOVE_TO_MALWARE_DELETE(48),
		MOVE_TO_MALWARE_DELETE_REAL_TIME(49), UNKNOWN(-1);

		public final int code;

		ApkActionConst(int code) {
			this.code = code;
		}

		/** Never null: a code no action has gives UNKNOWN. */
		public static ApkActionConst fromCode(int code) {
			for (ApkActionConst a : values()) {
				if (a.code == code)
					return a;
			}
			return UNKNOWN;
		}
	}

	/** Names of the actions the service queues while the engine is busy. */
	public static final class ConstantEnum {
		public static String describe(int code) {
			return ActionConst.describe(code);
		}

		private ConstantEnum() { }
	}

	private ObfuscatedStrings() { }
}
