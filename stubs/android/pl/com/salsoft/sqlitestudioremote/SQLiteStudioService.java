/*
 * Stand-in for SQLiteStudio's remote-debug service (outside code that cannot be had). The real one
 * serves the app's databases on a TCP port for a desktop client; this one opens no port and only
 * keeps whether it was started.
 */
package pl.com.salsoft.sqlitestudioremote;

import android.content.Context;
import android.util.Log;

public class SQLiteStudioService {
    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();
    private boolean running;

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public synchronized void start(Context context) {
        if (!running) {
            running = true;
            Log.i("SQLiteStudioService", "started (no port opened) for " + context.getPackageName());
        }
    }

    public synchronized void stop() {
        running = false;
    }
}
