/*
 * Mutable holder for a file path and the operation done on it; it defines no equals, so two
 * identical entries are distinct objects in a set.
 */
package com.misarel.appcheckserver.model.io;

/**
 * IO行为的detail：操作的文件路径及操作类型
 */
public class IoBeans {
    private String path;
    private String operation;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
