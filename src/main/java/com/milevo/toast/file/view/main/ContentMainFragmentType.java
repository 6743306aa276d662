/*
 * Maps each screen of the main content area to its fragment class and toolbar title. From the type
 * it also derives the options menu, the owning tab and the sort sheet a screen offers. Static
 * helpers go the other way: from a tab, a requested type or a local report kind to the type to
 * show. Menus depend only on whether the fragment class implements BaseFragment.ViewTypeProvider,
 * so a new list screen gets the list and tile menus just by its fragment implementing that
 * interface. Every lookup that lands on DRIVE_TAB or PREVIEW_DRIVE_TAB swaps to the one that
 * matches previewMode.
 */
package com.milevo.toast.file.view.main;

import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.drive.filelist.FileListFragment;
import com.milevo.toast.file.view.drive.gather.GatherFragment;
import com.milevo.toast.file.view.drive.share.root.ShareRootFragment;
import com.milevo.toast.file.view.drive.trash.TrashFragment;
import com.milevo.toast.file.view.local.filelist.LocalFileListFragment;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.local.report.cachefolder.LocalCacheFolderReportFragment;
import com.milevo.toast.file.view.local.report.duplicatefile.LocalDuplicateFileReportFragment;
import com.milevo.toast.file.view.local.report.massivefile.LocalMassiveFileReportFragment;
import com.milevo.toast.file.view.local.report.unusedapp.LocalUnusedAppReportFragment;
import com.milevo.toast.file.view.local.sectionfilelist.LocalSectionFileListFragment;
import com.milevo.toast.file.view.main.tab.TabFragmentType;
import com.milevo.toast.file.view.main.tab.current.CurrentDeviceTabFragment;
import com.milevo.toast.file.view.main.tab.drive.DriveTabFragment;
import com.milevo.toast.file.view.main.tab.drive.PreviewDriveTabFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.SortSheetDialogFragment;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerFragment;
import com.milevo.toast.file.view.remote.entry.RemoteDeviceEntryFragment;
import com.milevo.toast.file.view.remote.filelist.RemoteFileListFragment;
import com.milevo.toast.file.view.remote.root.RemoteRootFragment;
import com.milevo.toast.file.view.remote.sectionfilelist.RemoteSectionFileListFragment;

/**
 * The screens the main activity shows in its content area: the three tabs and the lists opened
 * from them. Each names its fragment, its options menu and its toolbar title (0 keeps the title the
 * caller sets).
 */
public enum ContentMainFragmentType {
    CURRENT_TAB(CurrentDeviceTabFragment.class, R.string.tab_current_device),
    DRIVE_TAB(DriveTabFragment.class, R.string.tab_drive),
    PREVIEW_DRIVE_TAB(PreviewDriveTabFragment.class, R.string.tab_drive),
    NAVIGATION_TAB(NavigationDrawerFragment.class, R.string.navigation_tab),
    DRIVE_FILE_LIST(FileListFragment.class, 0),
    DRIVE_GATHER_FILE(GatherFragment.class, 0),
    TRASH(TrashFragment.class, 0),
    SHARE(ShareRootFragment.class, 0),
    LOCAL_FILE_LIST(LocalFileListFragment.class, 0),
    LOCAL_SECTION_FILE_LIST(LocalSectionFileListFragment.class, 0),
    LOCAL_DUPLICATE_FILE(LocalDuplicateFileReportFragment.class, 0),
    LOCAL_UNUSED_APP(LocalUnusedAppReportFragment.class, 0),
    LOCAL_CACHE_FOLDER(LocalCacheFolderReportFragment.class, 0),
    LOCAL_MASSIVE_FILE(LocalMassiveFileReportFragment.class, 0),
    REMOTE_ENTRY(RemoteDeviceEntryFragment.class, 0),
    REMOTE_ROOT(RemoteRootFragment.class, 0),
    REMOTE_FILE_LIST(RemoteFileListFragment.class, 0),
    REMOTE_SECTION_FILE_LIST(RemoteSectionFileListFragment.class, 0);

    /**
     * Returned by getFragmentClass() and tested with isAssignableFrom by both menu getters.
     */
    private final Class<? extends BaseFragment> fragmentClass;
    @StringRes
    private final int menuTitleRes;

    ContentMainFragmentType(Class<? extends BaseFragment> fragmentClass, @StringRes int menuTitleRes) {
        this.fragmentClass = fragmentClass;
        this.menuTitleRes = menuTitleRes;
    }

    public Class<? extends BaseFragment> getFragmentClass() {
        return fragmentClass;
    }

    /** Lists that switch between list and tiles (their fragment has a view type) offer the switch and their More. */
    @MenuRes
    public int getMenuResForList() {
        // isAssignableFrom tests the class, not an instance, so a fragment that implements
        // ViewTypeProvider directly or through a superclass gets menu_file_list; every other class
        // gets menu_main.
        return BaseFragment.ViewTypeProvider.class.isAssignableFrom(fragmentClass) ? R.menu.menu_file_list : R.menu.menu_main;
    }

    @MenuRes
    public int getMenuResForTile() {
        // Uses the same test as getMenuResForList, so a screen's list and tile menus always change
        // together, and a screen without view types keeps menu_main in both.
        return BaseFragment.ViewTypeProvider.class.isAssignableFrom(fragmentClass) ? R.menu.menu_file_tile : R.menu.menu_main;
    }

    /** The screens that show this device's own files; they are left when the connection changes. */
    public boolean isLocalContentType() {
        return this == LOCAL_FILE_LIST || this == LOCAL_SECTION_FILE_LIST || this == LOCAL_DUPLICATE_FILE
                || this == LOCAL_UNUSED_APP || this == LOCAL_CACHE_FOLDER || this == LOCAL_MASSIVE_FILE;
    }

    /** The tab a tab type stands for; every non-tab type falls back to the first tab. */
    public TabFragmentType getTabType() {
        // Example: TRASH or REMOTE_ROOT reaches default and reports CURRENT_DEVICE, so a caller
        // that highlights a tab from any list screen marks the first one.
        switch (this) {
            case DRIVE_TAB:
            case PREVIEW_DRIVE_TAB:
                return TabFragmentType.DRIVE;
            case NAVIGATION_TAB:
                return TabFragmentType.NAVIGATION;
            default:
                return TabFragmentType.CURRENT_DEVICE;
        }
    }

    /** The sort sheet this screen offers for the folder or gather it shows. */
    public SortSheetDialogFragment.SortType getSortType(String folderName, String folderId, GATHER_TYPE gatherType) {
        // Computed once for both gather cases. A null gatherType is neither PHOTO nor RECENT, so
        // it gives the non-image sort.
        boolean imageGather = gatherType == GATHER_TYPE.PHOTO || gatherType == GATHER_TYPE.RECENT;
        switch (this) {
            case TRASH:
                return SortSheetDialogFragment.SortType.TYPE_TRASH;
            case DRIVE_GATHER_FILE:
                // Example: PHOTO here gives TYPE_DRIVE_IMAGE_GATHER, while the same PHOTO on
                // LOCAL_SECTION_FILE_LIST gives TYPE_IMAGE_GATHER_FILE. Drive and local image
                // gathers therefore get different label arrays.
                return imageGather ? SortSheetDialogFragment.SortType.TYPE_DRIVE_IMAGE_GATHER
                        : SortSheetDialogFragment.SortType.TYPE_OTHERS_GATHER;
            case LOCAL_SECTION_FILE_LIST:
                return imageGather ? SortSheetDialogFragment.SortType.TYPE_IMAGE_GATHER_FILE
                        : SortSheetDialogFragment.SortType.TYPE_OTHERS_GATHER;
            case LOCAL_FILE_LIST:
                // Only LOCAL_FILE_LIST looks at DOWNLOAD_FOLDER; any other gather type here, null
                // included, gives TYPE_NORMAL.
                return gatherType == GATHER_TYPE.DOWNLOAD_FOLDER ? SortSheetDialogFragment.SortType.TYPE_DOWNLOAD_FOLDER
                        : SortSheetDialogFragment.SortType.TYPE_NORMAL;
            case REMOTE_ENTRY:
            case REMOTE_ROOT:
                return SortSheetDialogFragment.SortType.TYPE_REMOTE_DISK;
            case REMOTE_FILE_LIST:
            case REMOTE_SECTION_FILE_LIST:
                return SortSheetDialogFragment.SortType.TYPE_REMOTE_FILE;
            // Reached by the tabs, DRIVE_FILE_LIST, SHARE and the four local report screens.
            default:
                return SortSheetDialogFragment.SortType.TYPE_NORMAL;
        }
    }

    @StringRes
    public int getMenuTitleRes() {
        return menuTitleRes;
    }

    /** The content type of a tab; the drive tab shows its preview before sign-in. */
    public static ContentMainFragmentType getMainTypeFromTabType(boolean previewMode, TabFragmentType tabType) {
        // A switch on a null enum throws NullPointerException, so tabType must not be null, unlike
        // the type passed to findContentMainFragmentType.
        switch (tabType) {
            case DRIVE:
                return previewMode ? PREVIEW_DRIVE_TAB : DRIVE_TAB;
            case NAVIGATION:
                return NAVIGATION_TAB;
            default:
                return CURRENT_TAB;
        }
    }

    /** The type to show for a requested one: the drive tab swaps for its preview by sign-in state; null gives the first tab. */
    public static ContentMainFragmentType findContentMainFragmentType(boolean previewMode, ContentMainFragmentType type) {
        if (type == null) {
            return CURRENT_TAB;
        }
        // Example: with previewMode true, a saved DRIVE_TAB comes back as PREVIEW_DRIVE_TAB. Every
        // non-drive type is returned unchanged.
        if (type == DRIVE_TAB || type == PREVIEW_DRIVE_TAB) {
            return previewMode ? PREVIEW_DRIVE_TAB : DRIVE_TAB;
        }
        return type;
    }

    public static ContentMainFragmentType getTypeByLocalReportContentType(LocalReportContentType contentType) {
        // contentType must not be null, since switching on it would throw. Any kind other than the
        // three listed falls to LOCAL_DUPLICATE_FILE.
        switch (contentType) {
            case MASSIVE_FILE:
                return LOCAL_MASSIVE_FILE;
            case CACHE_FOLDER:
                return LOCAL_CACHE_FOLDER;
            case UNUSED_APP:
                return LOCAL_UNUSED_APP;
            default:
                return LOCAL_DUPLICATE_FILE;
        }
    }
}
