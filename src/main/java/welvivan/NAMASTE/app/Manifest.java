/*
 * Holds this app's C2D_MESSAGE permission name as a constant.
 */
package welvivan.NAMASTE.app;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "welvivan.NAMASTE.app.permission.C2D_MESSAGE";
	}
}
