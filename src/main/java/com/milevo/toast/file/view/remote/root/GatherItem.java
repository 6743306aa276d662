/*
 * Holds the state of one row on a remote device's root list: its gather type, an item count, used
 * and total storage sizes, and enabled and visible flags. RemoteRootFragment fills it from device
 * replies and RemoteRootAdapter reads it on each bind.
 */
package com.milevo.toast.file.view.remote.root;

import com.milevo.toast.file.view.GATHER_TYPE;

public class GatherItem {
    private int count;
    private boolean enabled;
    private GATHER_TYPE type;
    private boolean visible;
    private long totalSize;
    private long usedSize;

    /**
     * Count and both sizes start at -1 to mean not yet known, which the adapter shows as blank or
     * leaves unset. Visible starts true and enabled starts false.
     */
    public GatherItem() {
        count = -1;
        usedSize = -1;
        totalSize = -1;

        visible = true;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public GATHER_TYPE getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setType(GATHER_TYPE type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }
}
