/*
 * Holds this package's permission name strings as constants, grouped under a nested permission
 * class.
 */
package com.miui.vsimcore;

public final class Manifest {
	public static final class permission {
		/**
		 * Compile-time constants: callers inline these strings, so changing one requires
		 * recompiling them.
		 */
		public static final String UIM_REMOTE_CLIENT_PERMISSION = "com.miui.vsimcore.permission.UIM_REMOTE_CLIENT";
		public static final String VSIM_MTK_DIAG_PERMISSION = "com.miui.vsimcore.permission.VSIM_MTK_DIAG";
		public static final String ONCHIP_DIAG_PERMISSION = "com.miui.vsimcore.permission.ONCHIP_DIAG";
	}
}
