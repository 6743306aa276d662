/*
 * Picks and builds the concrete drive gather adapter for a gather type and the stored list or grid
 * preference, and adds the rule used by its isEmpty check. IMAGE maps to DriveGatherListAdapter or
 * DriveGatherGridAdapter, RECENT to the dated list or grid adapters, and every other type to
 * PlainListAdapter or GridAdapter. The preference is read at creation only, so a later change
 * needs a new adapter.
 */
package com.milevo.toast.file.view.base.section;

import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.gather.DRIVE_GATHER_TYPE;
import com.milevo.toast.file.view.drive.gather.adapter2.DriveGatherGridAdapter;
import com.milevo.toast.file.view.drive.gather.adapter2.DriveGatherListAdapter;
import com.milevo.toast.file.view.drive.gather.section.dated.DatedGridAdapter;
import com.milevo.toast.file.view.drive.gather.section.dated.DatedListAdapter;
import com.milevo.toast.file.view.drive.gather.section.plain.GridAdapter;
import com.milevo.toast.file.view.drive.gather.section.plain.PlainListAdapter;

import java.util.List;

public abstract class DriveGatherSectionAdapter extends BaseFileSectionAdapter<MetaObject> {

    protected DRIVE_GATHER_TYPE gatherType;

    public DriveGatherSectionAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE gatherType) {
        // Passes listLayout false and a null groupKey, so hasGroupKey is false and NAME sections
        // ignore grouping for every subclass.
        super(items, false, null);
        this.gatherType = gatherType;
    }

    public static boolean isListView() {
        // Reads the preference afresh on each call.
        return AppPreferences.getDriveGatherViewType() == ViewType.LIST;
    }

    public static DriveGatherSectionAdapter createForType(List<MetaObject> items, DRIVE_GATHER_TYPE gatherType) {

        switch (gatherType) {
            case IMAGE:
                return createImageAdapter(items, gatherType);

            case RECENT:
                return createRecentAdapter(items, gatherType);

            default:
                return createDefaultAdapter(items, gatherType);
        }
    }

    private static DriveGatherSectionAdapter createImageAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE gatherType) {
        if (isListView()) {
            return new DriveGatherListAdapter(items, gatherType);
        } else {
            return new DriveGatherGridAdapter(items, gatherType);
        }
    }

    private static DriveGatherSectionAdapter createDefaultAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE gatherType) {
        if (isListView()) {
            return new PlainListAdapter(items, gatherType);
        } else {
            return new GridAdapter(items, gatherType);
        }
    }

    private static DriveGatherSectionAdapter createRecentAdapter(List<MetaObject> items, DRIVE_GATHER_TYPE gatherType) {
        if (isListView()) {
            return new DatedListAdapter(items, gatherType);
        } else {
            return new DatedGridAdapter(items, gatherType);
        }
    }

    @Override
    public boolean isEmpty() {
        // Iterates getItems(), which the base class maps to the selected items, and returns true
        // as soon as one is a folder or has a Google or OneNote icon type; with nothing selected
        // it returns false.
        for (MetaObject item : getItems()) {
            if (item.isFolder() || FileTypeConfig.isGoogleOrOneNoteType(item.getIconType())) {
                return true;
            }
        }

        return false;
    }

}
