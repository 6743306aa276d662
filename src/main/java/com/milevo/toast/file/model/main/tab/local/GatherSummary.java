/*
 * Plain mutable holder pairing a gather type with a count and a size, with no parsing, parcelling
 * or checks; fields start at 0 and null until set.
 */
package com.milevo.toast.file.model.main.tab.local;

import com.milevo.toast.file.view.GATHER_TYPE;

public class GatherSummary {
    private long count;
    private long size;
    private GATHER_TYPE gatherType;

    public long getCount() {
        return count;
    }

    public GATHER_TYPE getGatherType() {
        return gatherType;
    }

    public long getSize() {
        return size;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setGatherType(GATHER_TYPE gatherType) {
        this.gatherType = gatherType;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
