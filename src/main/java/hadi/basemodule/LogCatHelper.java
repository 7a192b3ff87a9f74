/*
 * Holds the log tag that DataBaseHelper passes to Log.e; the four static log methods have empty
 * bodies.
 */
package hadi.basemodule;

public class LogCatHelper {
	static String tag = "Velmora";
	public static void ShowDebugLog(String Tag, String Message)
	{
	}


	public static void ShowInfoLog(String Tag, String Message)
	{
	}

	public static void ShowErrorLog(String Tag, String ErrText)
	{
	}
	public static void ShowWarningLog(String Tag, String Message)
	{
	}
}
