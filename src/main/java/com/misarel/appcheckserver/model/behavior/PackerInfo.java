/*
 * Public-field holder for one packer entry: a key, a name and the list of items used to recognize
 * it.
 */
package com.misarel.appcheckserver.model.behavior;

import java.util.List;

/**
 * 加固商信息，来自/res/packer.json：key、名称及用来识别的文件或类
 */
public class PackerInfo {
    public String key;
    public String name;
    public List<String> items;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
