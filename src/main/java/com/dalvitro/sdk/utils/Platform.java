package com.dalvitro.sdk.utils;

/**
 * The platform the SDK runs on: Android when android.os.Build reports an SDK level, otherwise
 * Java with AWT/Swing.
 */
public abstract class Platform {

	public static final class Android extends Platform {
	}

	public static final class JavaSwing extends Platform {
	}

	private static Platform platform;

	public static synchronized Platform get() {
		if (platform == null) {
			platform = isAndroid() ? new Android() : new JavaSwing();
		}
		return platform;
	}

	private static boolean isAndroid() {
		try {
			return Class.forName("android.os.Build$VERSION").getField("SDK_INT").getInt(null) > 0;
		} catch (Throwable e) {
			// Not on the class path, or android.jar stubs without a runtime behind them.
			return false;
		}
	}
}
