/*
 * A process-wide singleton holds a list of log entries and a set of tags, and shows the matching
 * entries in one notification with id 1138. The static setters change the level or tag filter,
 * rebuild the notification and store the value in prefs under "level" or "filter". clear empties
 * the entries and cancels the notification. Each of these does nothing until context is set, and
 * updateNotification needs context, prefs and notificationManager to be filled in first. Getters
 * return new lists, so callers cannot alter the internal collections.
 */
package cn.velmeno.driver.module.notificationlog;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import cn.velmeno.driver.module.notificationlog.compat.EditorCompat;

import java.util.ArrayList;
import java.util.HashSet;

public final class LogNotifier {
    private static final LogNotifier INSTANCE = new LogNotifier();
    private static boolean sRunning = false;
    private static boolean sEnabled = true;

    private Context context;
    private SharedPreferences prefs;
    private PendingIntent filterIntent;
    private PendingIntent levelIntent;
    private PendingIntent clearIntent;
    private PendingIntent contentIntent;
    private NotificationManager notificationManager;
    private boolean hasActions;
    private int smallIcon;
    private String title;
    private boolean notifying = true;
    /**
     * Kept as a set, so each tag appears only once in getTags.
     */
    private HashSet<String> tags = new HashSet<String>();

    private ArrayList<LogEntry> entries = new ArrayList<LogEntry>();

    /**
     * Null means entries of every tag match; otherwise the tag must be equal to it.
     */
    private String tagFilter;

    /**
     * A value of 2 matches every entry; any other value matches only entries whose level is
     * exactly equal to it.
     */
    private int logLevel;

    private LogNotifier() {

    }

    public static String getFilter() {
        return INSTANCE.tagFilter;
    }

    public static void setFilter(String f) {
        // The call is dropped, leaving the filter unchanged, until setup has given the singleton a
        // context.
        if (INSTANCE.context != null) {
            INSTANCE.tagFilter = f;
            INSTANCE.updateNotification();
            SharedPreferences.Editor ed = INSTANCE.prefs.edit();
            ed.putString("filter", f);
            EditorCompat.applyOrCommit(ed);
        }
    }

    public static int getLevel() {
        return INSTANCE.logLevel;
    }

    public static void setLevel(int l) {
        if (INSTANCE.context != null) {
            INSTANCE.logLevel = l;
            INSTANCE.updateNotification();
            SharedPreferences.Editor ed = INSTANCE.prefs.edit();
            ed.putInt("level", l);
            EditorCompat.applyOrCommit(ed);
        }
    }

    public static ArrayList<LogEntry> getEntries() {
        return new ArrayList<LogEntry>(INSTANCE.entries);
    }

    public static ArrayList<String> getTags() {
        return new ArrayList<String>(INSTANCE.tags);
    }

    public static void clear() {
        if (INSTANCE.context != null) {
            // Only the entries are reset; tags, filter and level keep their values.
            INSTANCE.entries = new ArrayList<LogEntry>();
            INSTANCE.notificationManager.cancel(1138);
        }
    }

    private void updateNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(smallIcon).setContentTitle(title);

        if (hasActions)
            builder.addAction(0, "Filter", filterIntent).addAction(0, "Level", levelIntent).addAction(0, "Clear", clearIntent).setContentIntent(contentIntent);

        NotificationCompat.InboxStyle contentText = new NotificationCompat.InboxStyle();
        int count = 0;
        // Every match is counted, but only the first 10 become inbox lines; for example, 14
        // matches give 10 lines and a notification number of 14.
        for (int i = 0; i < entries.size(); i++)
            if (logLevel == 2 || logLevel == entries.get(i).getLevel())
                if (tagFilter == null || tagFilter.equals(entries.get(i).getTag()))
                    if (count < 10) {
                        // The first matching message is also passed to builder.setContentText.
                        if (count == 0) {
                            builder.setContentText(entries.get(i).getMessage());
                        }
                        contentText.addLine(entries.get(i).getMessage());
                        count++;
                    } else {
                        count++;
                    }

        builder.setNumber(count);
        builder.setStyle(contentText);
        // Reusing id 1138 replaces the earlier notification instead of adding another.
        notificationManager.notify(1138, builder.build());
    }

    @Override
    protected void finalize() throws Throwable {
        if (notificationManager != null)
            notificationManager.cancel(1138);
        super.finalize();
    }
}
