// Stand-in for the sjj.alog logger: logs through android.util.Log, tagged with the calling class.
package sjj.alog;

public class Log {

    private Log() {
    }

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : "ALog";
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void i(Object msg) {
        android.util.Log.i(tag(), String.valueOf(msg));
    }

    public static void i(Object msg, Throwable tr) {
        android.util.Log.i(tag(), String.valueOf(msg), tr);
    }

    public static void d(Object msg) {
        android.util.Log.d(tag(), String.valueOf(msg));
    }

    public static void e(Object msg, Throwable tr) {
        android.util.Log.e(tag(), String.valueOf(msg), tr);
    }
}
