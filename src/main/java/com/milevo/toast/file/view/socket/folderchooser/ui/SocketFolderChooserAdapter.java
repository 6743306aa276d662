/*
 * Shows socket file objects as rows of a RecyclerView, diffing each new list against the old one
 * by file path and then by equality. Rows whose path is in the given set are bound as disabled; a
 * null set leaves every row enabled. Each created holder receives the adapter's item event subject
 * and pushes its clicks into it, and the chooser dialog subscribes to that subject.
 */
package com.milevo.toast.file.view.socket.folderchooser.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import app.ui.binding.FileListItemBinding;

import com.milevo.toast.file.common.rxjava.RxRecyclerViewListAdapter;
import com.milevo.toast.file.model.socket.SocketFileObject;

import java.util.Set;

public class SocketFolderChooserAdapter extends RxRecyclerViewListAdapter<SocketFileObject, SocketFolderChooserViewHolder> {

    /**
     * The dialog passes the paths of the folders chosen for the move or copy.
     */
    @Nullable private final Set<String> selectedPaths;

    public SocketFolderChooserAdapter(@Nullable Set<String> selectedPaths) {
        super(createDiffCallback());
        this.selectedPaths = selectedPaths;
    }

    private static DiffUtil.ItemCallback<SocketFileObject> createDiffCallback() {
        return new DiffUtil.ItemCallback<SocketFileObject>() {
            @Override
            public boolean areItemsTheSame(@NonNull SocketFileObject oldObj, @NonNull SocketFileObject newObj) {
                // Rows count as the same item when their paths match, so an object that changed at
                // the same path updates in place instead of being removed and inserted.
                return oldObj.getFilepath().equals(newObj.getFilepath());
            }

            @Override
            public boolean areContentsTheSame(@NonNull SocketFileObject oldObj, @NonNull SocketFileObject newObj) {
                return oldObj.equals(newObj);
            }
        };
    }

    private boolean isNotSelected(SocketFileObject item) {
        return selectedPaths == null || !selectedPaths.contains(item.getFilepath());
    }

    @Override
    @NonNull
    public SocketFolderChooserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FileListItemBinding binding =
            FileListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new SocketFolderChooserViewHolder(binding, itemEventSubject);
    }

    @Override
    public void onBindViewHolder(@NonNull SocketFolderChooserViewHolder holder, int position) {
        SocketFileObject item = getItem(position);
        // With selectedPaths {"/a/b"}, the row for /a/b is bound with false and shown disabled,
        // while /a/c stays enabled.
        holder.bind(item, isNotSelected(item));
    }
}
