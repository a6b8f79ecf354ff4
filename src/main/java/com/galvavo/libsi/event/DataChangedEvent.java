/*
 * Carries an action code, the source that raised it, an optional affected object and a creation
 * timestamp to IDataChangedListener implementations.
 */
package com.galvavo.libsi.event;

public class DataChangedEvent {
    /**
     * Action codes for getAction; the constructors accept any int.
     */
    public static int READ = 1;
    public static int READBODY = 2;
    public static int INSERT = 3;
    public static int UPDATE = 4;
    public static int DELETE = 5;
    public static int CANCEL = 6;

    private int action;
    private Object object = null;
    private Object source = null;
    private long timestamp;

    public DataChangedEvent(int action, Object source) {
        // Leaves the affected object null.
        this(action, source, null);
    }

    public DataChangedEvent(int action, Object source, Object object) {
        this.action = action;
        this.source = source;
        this.object = object;
        // Stamped in milliseconds at construction; setTimestamp can override it.
        this.timestamp = System.currentTimeMillis();
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }

    public Object getSource() {
        return source;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
