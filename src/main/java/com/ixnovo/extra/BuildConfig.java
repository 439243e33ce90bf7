package com.ixnovo.extra;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
