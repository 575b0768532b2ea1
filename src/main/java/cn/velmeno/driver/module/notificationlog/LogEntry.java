package cn.velmeno.driver.module.notificationlog;

/**
 * One logged line as LogNotifier lists it: its level, its tag and its text.
 */
public class LogEntry {
    private int level;
    private String tag;
    private String message;

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
