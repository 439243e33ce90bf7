/*
 * Exposes the package-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package com.ixnovo.extra;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ixnovo.extra.permission.C2D_MESSAGE";
	}
}
