/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.norradex.karcli.cliente;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.norradex.karcli.karbooking.permission.C2D_MESSAGE";
	}
}
