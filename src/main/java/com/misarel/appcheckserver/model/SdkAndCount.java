/*
 * Holder for an SDK name, its package text and a count; equality is defined by name alone.
 */
package com.misarel.appcheckserver.model;

import java.util.Objects;

/**
 * sdk名称、包名以及涉及的次数
 */
public class SdkAndCount {
    private String sdkName;
    private String sdkPackages;
    private Integer count;

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    public String getSdkPackages() {
        return sdkPackages;
    }

    public void setSdkPackages(String sdkPackages) {
        this.sdkPackages = sdkPackages;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * 相同的sdk名称视为同一个sdk
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SdkAndCount)) return false;
        // Packages and count are ignored, so two entries with the same name but counts 1 and 5 are
        // equal, and a HashSet keeps only the first one added.
        return Objects.equals(sdkName, ((SdkAndCount) o).sdkName);
    }

    @Override
    public int hashCode() {
        // Hashes only sdkName so it stays consistent with equals; a null name hashes to 0.
        return Objects.hashCode(sdkName);
    }
}
