// Stand-in for the org.linphone.core SIP engine, which no registry serves: only what this app calls.
package org.linphone.core.tools;

public class Log {
    private static String sTag = "Linphone";
    private static boolean sDebug;

    public static void setDebugMode(boolean enable, String tag) {
        sDebug = enable;
        sTag = tag;
    }

    public static void i(Object... objects) {
        if (sDebug) android.util.Log.i(sTag, join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(sTag, join(objects));
    }

    private static String join(Object[] objects) {
        StringBuilder text = new StringBuilder();
        for (Object object : objects) text.append(object);
        return text.toString();
    }
}
