/*
 * Holds the full name of the app's C2D_MESSAGE permission as a constant.
 */
package co.quarevio.hometv;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.morescreens.kopernikustv.permission.C2D_MESSAGE";
	}
}
