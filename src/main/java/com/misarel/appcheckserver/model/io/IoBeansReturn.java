/*
 * Report entry built from an IoBeans plus a timestamp; it is immutable once constructed.
 */
package com.misarel.appcheckserver.model.io;

import java.util.Objects;

/**
 * 报告中的IO目录项：同一路径和操作只列一次
 */
public class IoBeansReturn {
    private String path;
    private String operation;
    private Long timestamp;

    /**
     * Copies path and operation when constructed; a null ioBeans throws NullPointerException.
     */
    public IoBeansReturn(IoBeans ioBeans, Long timestamp) {
        this.path = ioBeans.getPath();
        this.operation = ioBeans.getOperation();
        this.timestamp = timestamp;
    }

    public String getPath() {
        return path;
    }

    public String getOperation() {
        return operation;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IoBeansReturn)) {
            return false;
        }
        IoBeansReturn that = (IoBeansReturn) o;
        // The timestamp is left out, so entries for the same path and operation at different times
        // are equal, and a Set keeps the first one added.
        return Objects.equals(path, that.path) && Objects.equals(operation, that.operation);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal entries always hash alike.
        return Objects.hash(path, operation);
    }
}
