package com.taobao.commons.io.file.monitor;

import java.util.EventObject;

import javax.annotation.Nonnull;

/**
 * The constructor accepts only a MonitoredFileObject as source, which is what lets getSource cast
 * it back.
 */
public class FileChangeNotificationEvent extends EventObject {

    private static final long serialVersionUID = -4213765344076694776L;

    private final Type type;

    /**
     * The Enum Type.
     */
    public static enum Type {
        /**
         * Chosen by the monitor from the existence transition between two polls.
         */
        CREATE, DELETE, MODIFY
    }

    /**
     * Instantiates a new {@link #FileChangeNotificationEvent(MonitoredFileObject, Type)}.
     * <br />
     * It shares the same parent class's {@link #source}
     *
     * @param source the source
     */
    FileChangeNotificationEvent(MonitoredFileObject source, Type type) {
        super(source);
        this.type = type;
    }

    /**
     * Gets type
     *
     * @return the type
     */
    @Nonnull
    public Type getType() {
        return type;
    }

    @Override
    public MonitoredFileObject getSource() {
        return (MonitoredFileObject) super.getSource();
    }

}
