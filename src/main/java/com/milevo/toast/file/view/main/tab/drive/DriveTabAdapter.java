/*
 * Feeds the drive tab list: registered drives from the shared DriveDeviceState come first, then
 * guide entries for providers with no registered drive, and a final add-service row. getItemCount
 * computes the count and, while doing so, removes from guideItems every provider that has a
 * registered drive; resetGuideItems restores all three. onBindViewHolder maps positions below the
 * drive count to drives and later positions into guideItems, while putStorage caches storage per
 * drive id for the drive rows. Row events reach subscribers through the itemEventSubject handed to
 * each holder.
 */
package com.milevo.toast.file.view.main.tab.drive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.rxjava.RxRecyclerViewAdapter;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.model.service.Storage;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.view.main.tab.drive.viewholder.ActionViewHolder;
import com.milevo.toast.file.view.main.tab.drive.viewholder.DriveViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DriveTabAdapter extends RxRecyclerViewAdapter
{
    private Context context;
    private final DriveDeviceState driveNetwork;
    /**
     * Starts with every DriveGuideItem; entries are removed while counting and come back only
     * through resetGuideItems.
     */
    private final List<DriveGuideItem> guideItems;
    /**
     * Storage keyed by drive id, read when a drive row is bound; an id with no entry gives null.
     */
    private Map<String, Storage> storageByDriveId;

    DriveTabAdapter(Context context)
    {
        this.context = context;

        driveNetwork = DriveDeviceState.getInstance();

        storageByDriveId = new HashMap<>();
        guideItems = new ArrayList<>(Arrays.asList(DriveGuideItem.values()));
    }

    /**
     * Returns how many rows a provider takes: the number of registered drives whose provider
     * equals the guide's provider text, or 1 for the guide row when there are none. Example: two
     * registered Google drives give 2 and drop GOOGLE_DRIVE from guideItems; no OneDrive drives
     * give 1 and keep ONE_DRIVE. Removing an entry that is already gone has no effect, so repeated
     * counts give the same result.
     */
    private int countRegistered(List<MetaDrive> registeredDrives, DriveGuideItem guideItem)
    {
        int count = 0;
        for (MetaDrive registered : registeredDrives) {
            if (registered.getDriveProvider().equals(context.getString(guideItem.getProviderRes()))) {
                ++count;
            }
        }
        if (count > 0) {
            guideItems.remove(guideItem);
            return count;
        }

        if (guideItem != null) {
            return 1;
        }

        return 0;
    }

    void putStorage(String driveId, Storage storage)
    {
        // Each put redraws the whole list, so a new storage value shows on its drive row.
        storageByDriveId.put(driveId, storage);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        // at least exist AddService
        int itemCount = 0;

        // Read fresh on every call, so the count follows the shared drive list as it changes.
        CopyOnWriteArrayList<MetaDrive> metaDrives = driveNetwork.getDrives();
        // for google drive
        itemCount += countRegistered(metaDrives, DriveGuideItem.GOOGLE_DRIVE);

        // for OneDrive
        itemCount += countRegistered(metaDrives, DriveGuideItem.ONE_DRIVE);

        // for DropBox
        itemCount += countRegistered(metaDrives, DriveGuideItem.DROP_BOX);

        // Current Device
        int currentDevice = (driveNetwork.findCurrentDrive() == null) ? 0 : 1;
        // Adds one row when DriveDeviceState reports a current drive.
        itemCount += currentDevice;

        // Add Service
        itemCount += 1;

        // Example: one Google drive registered and a current drive present gives 1 + 1 (OneDrive
        // guide) + 1 (Dropbox guide) + 1 + 1 (add service) = 5.
        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The last position is the add-service row; every other position uses the drive row type.
        return (position == getItemCount() - 1) ? 100002 : 100001;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        switch (holder.getItemViewType()) {
            case 100001:
                DriveViewHolder driveHolder = (DriveViewHolder) holder;
                int itemPosition = holder.getAdapterPosition();
                // Positions past the drive list index into guideItems, offset by the number of
                // registered drives.
                int registeredGuideIndex = itemPosition - driveNetwork.getDrives().size();

                if (itemPosition < driveNetwork.getDrives().size()) {
                    MetaDrive registered = driveNetwork.getDrives().get(itemPosition);
                    driveHolder.bindDrive(registered, storageByDriveId.get(registered.getDriveId()));
                } else {
                    driveHolder.bindGuide(guideItems.get(registeredGuideIndex));
                }
                break;
            case 100002:
                // Do nothing
                break;
            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view;
        switch (viewType) {
            case 100001:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_drive_item, parent, false);
                return new DriveViewHolder(view, itemEventSubject, parent);

            case 100002:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_add_service_item, parent, false);
                return new ActionViewHolder(view, itemEventSubject, parent);

            default:
                // Only the two types returned by getItemViewType are expected here.
                throw new AssertionError("Invalid view type on DriveAdapter");
        }
    }

    void resetGuideItems()
    {
        // Refills guideItems in enum order so the next count starts again from all three
        // providers.
        guideItems.clear();
        guideItems.addAll(Arrays.asList(DriveGuideItem.values()));
        notifyDataSetChanged();
    }
}
