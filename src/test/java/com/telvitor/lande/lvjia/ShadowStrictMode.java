package com.telvitor.lande.lvjia;

import android.os.StrictMode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * All tests run in one process: the GPS screens' VM policy (penaltyDeath on a leaked object) would end
 * the whole run at the next garbage collection, so under test VM policies are not installed.
 */
@Implements(StrictMode.class)
public class ShadowStrictMode {

	/**
	 * The empty body drops every VM policy passed in, so none takes effect under test.
	 */
	@Implementation
	protected static void setVmPolicy(StrictMode.VmPolicy policy) {
	}
}
