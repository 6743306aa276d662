/*
 * Drives the signed-in main screen, the media picker and the share screens through real taps to
 * create a drive folder and upload into it. It then checks both what the screens show and what the
 * server recorded in DriveApi's account data. Each test signs in through ServerSignIn against the
 * PeerDevice.Server rule, and openNewFolder takes the main screen into a new folder that later
 * steps upload into. MediaDatabase and GalleryFiles are content providers registered under an
 * authority, so the app's MediaStore queries and shared-URI reads reach files on Robolectric's
 * external storage. Reads of the server's drives are wrapped in synchronized (drives), because the
 * server updates them under that lock.
 */
package com.milevo.toast.file.view.drive.filelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.DeviceDocuments;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import com.milevo.toast.file.remote.PeerDevice;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import stubserver.DriveApi;

/** A new drive folder and an upload on the server stand-in, from the signed-in main screen: a new folder, a photo uploaded into it, its list. */
@RunWith(RobolectricTestRunner.class)
public class DriveJobOnServerTest {
    /**
     * The rule gives each test its own server; stand.api holds its accounts, read here as
     * traveller on payco.
     */
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /** From the drive's root: New's "New folder" with the name typed, then the new folder's row: the folder open. */
    private DriveApi.Node openNewFolder(MainActivity main, String name) throws Exception {
        // Every folder starts from the drive's root.
        ServerSignIn.openDriveRoot(main);
        // The floating button opens the New menu as a dialog, found by its menu_layout id.
        main.findViewById(R.id.floating_button).performClick();
        tap(dialog(main, R.id.menu_layout), main.getString(R.string.new_folder));
        // The name prompt is a separate dialog, found by its edit text.
        View nameDialog = dialog(main, R.id.edittext);
        ((EditText) nameDialog.findViewById(R.id.edittext)).setText(name);
        nameDialog.findViewById(R.id.ok_button).performClick();
        RecyclerView list = listOf(main);
        // The new row must appear on screen before the server's data is checked.
        ServerSignIn.idleUntil("the new folder's row", () -> find(list, name) != null);
        DriveApi.Drives drives = DriveApi.drives(stand.api.account("traveller", "payco"));
        // get(0) assumes the root was empty before, so the new folder is its only child.
        DriveApi.Node folder = drives.own().children(drives.own().rootId).get(0);
        assertEquals(name, folder.name);

        tap(list, name);
        FileListFragment shown = ServerSignIn.shown(main.getSupportFragmentManager(), FileListFragment.class);
        // The shown list's current object id must equal the server folder's id, which proves the
        // list now shows the new folder.
        ServerSignIn.idleUntil("the folder's list", () -> shown.getCurrentMetaObject().getObjectId().equals(folder.id));
        return folder;
    }

    @Test
    public void newFolderThenPhotoUploadedIntoItShowsInItsList() throws Exception {
        // The sign-in callback does nothing.
        MainActivity main = ServerSignIn.signIn("traveller", a -> { });
        DriveApi.Node trip = openNewFolder(main, "Trip");
        DriveApi.Drives drives = DriveApi.drives(stand.api.account("traveller", "payco"));
        // The device's media database holds the photo the user took.
        DeviceTestSupport.grantAllFilesAccess();
        // The file goes under DCIM/Camera, the only folder MediaDatabase reports as photos.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        photo.getParentFile().mkdirs();
        // The bytes are not a real JPEG; the server side only compares them byte for byte.
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        // MediaDatabase is registered under MediaStore's authority, so the app's media queries
        // reach it.
        Robolectric.setupContentProvider(MediaDatabase.class, MediaStore.AUTHORITY);

        main.findViewById(R.id.floating_button).performClick();
        tap(dialog(main, R.id.menu_layout), main.getString(R.string.menu_media_upload));
        // The media picker is the screen main started.
        Activity media = next(main);
        // The first row: photos (one, in DCIM/Camera).
        tapRow(media.findViewById(R.id.recyclerview), 0);
        Activity folders = next(media);
        // Camera is the folder holding beach.jpg.
        tap(folders.findViewById(R.id.recyclerview), "Camera");
        Activity files = next(folders);
        tapRow(files.findViewById(R.id.recyclerview), 0);
        // Upload is pressed once the photo's row is selected.
        files.findViewById(R.id.upload_button).performClick();
        // Uploads are set to Wi-Fi only and the phone is on mobile data: the user allows it.
        dialog((FragmentActivity) files, R.id.message_textview).findViewById(R.id.ok_button).performClick();

        // (the server adds the file's node, then its bytes, under the account's lock)
        ServerSignIn.idleUntil("the upload on the server", () -> {
            // Taking the same lock the server holds keeps the child count from being read halfway
            // through an update.
            synchronized (drives) {
                return drives.own().children(trip.id).size() == 1;
            }
        });
        // Read after the wait, when Trip holds exactly one child.
        DriveApi.Node uploaded = drives.own().children(trip.id).get(0);
        assertEquals("beach.jpg", uploaded.name);
        assertArrayEquals("jpeg bytes".getBytes(), uploaded.bytes);
        // Back to the drive's root and into the folder again: its list now holds the photo.
        main.onBackPressed();
        tap(listOf(main), "Trip");
        // The list is looked up again on each check, because navigation can change which file list
        // fragment is shown.
        ServerSignIn.idleUntil("the photo's row", () -> find(listOf(main), "beach.jpg") != null);
    }

    /**
     * Upload from the device with New's "Upload files" (a tablet's sheet offers it) in an open folder: a file above the drive's part size
     * (50 MB) goes up in parts, and its row comes into the open folder when the relay tells the upload job's end.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void aFileAboveThePartSizeGoesUpInPartsAndItsRowComesIntoTheOpenFolder() throws Exception {
        MainActivity main = ServerSignIn.signIn("traveller", a -> { });
        DriveApi.Node inbox = openNewFolder(main, "Inbox");
        DeviceTestSupport.grantAllFilesAccess();
        // Just over 50 MB, 52,429,800 bytes, so the file cannot fit in a single 50 MB part.
        byte[] film = new byte[50 * 1024 * 1024 + 1000];
        // A fixed seed gives the same bytes on every run, and random content makes any misordered
        // or repeated part show up in the byte comparison.
        new java.util.Random(7).nextBytes(film);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/film.mov");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), film);

        main.findViewById(R.id.floating_button).performClick();
        // File upload hands off to the system's document chooser, answered on the next line.
        tap(dialog(main, R.id.menu_layout), main.getString(R.string.menu_file_upload));
        // The system's chooser hands back the picked document.
        DeviceDocuments.pick(main, shadowOf(main).getNextStartedActivityForResult().intent, "Download/film.mov");
        // Asked once: what an upload does with a name the folder has already.
        com.milevo.toast.file.view.drive.ServerDrive.tap(main.getString(R.string.duplicate_file_dialog_ok));
        RecyclerView list = listOf(main);
        ServerSignIn.idleUntil("the file's row in the open folder", () -> find(list, "film.mov") != null);

        DriveApi.Drives drives = DriveApi.drives(stand.api.account("traveller", "payco"));
        DriveApi.Node uploaded = drives.own().children(inbox.id).get(0);
        // Equal bytes for the whole file mean the parts were joined on the server in order.
        assertArrayEquals(film, uploaded.bytes);
        // Its parts' finish is the server's upload job.
        synchronized (drives) {
            // Some UPLOAD job's result.metaData.objectId must name the uploaded node.
            assertTrue(drives.jobs.values().stream().anyMatch(job -> "UPLOAD".equals(job.optString("jobType"))
                    && uploaded.id.equals(job.optJSONObject("result").optJSONObject("metaData").optString("objectId"))));
        }
    }

    @Test
    public void aPhotoAnotherAppSharesIsUploadedToTheDrive() throws Exception {
        // Storage access is granted before sign-in in this test.
        DeviceTestSupport.grantAllFilesAccess();
        MainActivity main = ServerSignIn.signIn("traveller", a -> { });
        DriveApi.Drives drives = DriveApi.drives(stand.api.account("traveller", "payco"));
        synchronized (drives) {
            // Trip is created directly on the server under its lock, so the root holds one folder
            // before the upload.
            drives.own().folder(drives.own().rootId, "Trip");
        }
        // A gallery app shares its photo with the app ("share to"), as a content URI its own provider serves.
        Robolectric.setupContentProvider(GalleryFiles.class, "com.example.gallery.files");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery.files/sunset.jpg"));
        // The share intent reaches the app the way another app's "share to" delivers it.
        Activity external = Robolectric.buildActivity(com.milevo.toast.file.view.drive.share.external.ExternalShareActivity.class, send).setup().get();
        Activity upload = next(external);
        // The external share screen forwards to the share-upload screen.
        assertEquals(com.milevo.toast.file.view.drive.shareupload.ShareUploadActivity.class, upload.getClass());
        // Uploads are set to Wi-Fi only and the phone is on mobile data: the user allows it.
        dialog((FragmentActivity) upload, R.id.message_textview).findViewById(R.id.ok_button).performClick();

        ServerSignIn.idleUntil("the upload on the server", () -> {
            synchronized (drives) {
                // Two children means Trip plus the uploaded photo.
                return drives.own().children(drives.own().rootId).size() == 2;
            }
        });
        // Filtering out folders picks the photo rather than Trip.
        DriveApi.Node uploaded = drives.own().children(drives.own().rootId).stream().filter(n -> !n.folder).findFirst().get();
        assertEquals("sunset.jpg", uploaded.name);
        assertArrayEquals("sunset bytes".getBytes(), uploaded.bytes);
        // The screen's toolbar names where the photo went: the drive.
        assertEquals(drives.own().name, ((androidx.appcompat.widget.Toolbar) upload.findViewById(R.id.toolbar)).getTitle().toString());
        // Back in a folder shows the drive's root again, and Back there closes the screen.
        View screen = upload.getWindow().getDecorView();
        // Trip is tapped inside the upload screen's own view tree, not on the main screen.
        tap(screen, "Trip");
        ServerSignIn.idleUntil("the empty folder", () -> find(screen, upload.getString(R.string.empty_folder_message)) != null);
        // The first Back leaves Trip and stays on the screen; only a Back at the root finishes it.
        upload.onBackPressed();
        ServerSignIn.idleUntil("the drive's root", () -> find(screen, "sunset.jpg") != null);
        assertFalse(upload.isFinishing());
        upload.onBackPressed();
        assertTrue(upload.isFinishing());
        // The drive's root, opened on the main screen, lists the photo.
        ServerSignIn.openDriveRoot(main);
        ServerSignIn.idleUntil("the photo's row", () -> find(listOf(main), "sunset.jpg") != null);
    }

    /** The gallery app's provider of the photo it shares. */
    public static class GalleryFiles extends MediaDatabase {
        /**
         * Every URI serves these same bytes.
         */
        private static final byte[] PHOTO = "sunset bytes".getBytes();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // With no projection asked for, the name and size columns are used. A column the row
            // map lacks gets a null value.
            MatrixCursor rows = new MatrixCursor(projection != null ? projection : new String[]{"_display_name", "_size"});
            // The display name is the URI's last segment, so sunset.jpg for the shared URI.
            java.util.Map<String, Object> row = java.util.Map.of("_display_name", uri.getLastPathSegment(), "_size", PHOTO.length);
            MatrixCursor.RowBuilder builder = rows.newRow();
            for (String column : rows.getColumnNames()) builder.add(row.get(column));
            return rows;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // Each open writes a new temp file holding PHOTO and hands it out read-only.
                File file = File.createTempFile("shared", ".jpg");
                Files.write(file.toPath(), PHOTO);
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile may only throw FileNotFoundException, so the I/O failure is rethrown as
                // one.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, matching the share intent's type.
            return "image/jpeg";
        }
    }

    private static RecyclerView listOf(MainActivity main) {
        // Null when no file list is shown; find then treats a null root as not found.
        Fragment shown = ServerSignIn.shown(main.getSupportFragmentManager(), FileListFragment.class);
        return shown == null ? null : shown.getView().findViewById(R.id.recyclerview);
    }

    /** The view of the shown dialog (or sheet) that holds the view of this id. */
    private static View dialog(FragmentActivity main, int id) throws InterruptedException {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        View[] shown = new View[1];
        ServerSignIn.idleUntil("a dialog", () -> {
            // All fragments are scanned, and a later matching dialog overwrites an earlier one.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()
                        && ((DialogFragment) f).getDialog().findViewById(id) != null) {
                    // The dialog window's decor view is returned, so callers can find its buttons
                    // anywhere inside it.
                    shown[0] = ((DialogFragment) f).getDialog().getWindow().getDecorView();
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static Activity next(Activity from) throws InterruptedException {
        // peek waits without consuming the intent; getNextStartedActivity then takes it.
        ServerSignIn.idleUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The activity class comes from the intent's component and is built and set up with that
        // intent.
        Activity next = Robolectric.buildActivity(loadClass(intent), intent).setup().get();
        // The new screen's looper is idled, so its posted start-up work has run before the caller
        // looks at it.
        shadowOf(next.getMainLooper()).idle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(Intent intent) {
        try {
            // The cast is unchecked; a class that is not an Activity fails only later, when it is
            // used.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void tapRow(RecyclerView list, int index) throws InterruptedException {
        // The index counts attached child views, that is rows currently laid out, not adapter
        // positions.
        ServerSignIn.idleUntil("row " + index, () -> list.getChildCount() > index);
        list.getChildAt(index).performClick();
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    /** Taps the row or button showing the text, as a finger on it would. */
    private static void tap(View root, String text) throws InterruptedException {
        ServerSignIn.idleUntil("\"" + text + "\" on screen", () -> find(root, text) != null);
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        // v is the text view or its nearest clickable ancestor, so a row's click listener gets the
        // tap.
        v.performClick();
        ServerSignIn.idleUntil("the tap", () -> true);
    }

    private static View find(View view, String text) {
        // A null root is accepted, because listOf can return null.
        if (view == null || !view.isShown()) return null;
        // Text must match exactly; contentEquals compares against the CharSequence the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The device's media database (Robolectric has none): its file table, one row for each file on the storage as the
     * media scanner indexes them, that the app's selection runs on; and the photos under DCIM/Camera, as MediaStore rows.
     */
    public static class MediaDatabase extends ContentProvider {
        /**
         * Nothing to set up; every query reads the storage afresh.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The "external" files URI is answered from a table built on each query.
            if (uri.equals(MediaStore.Files.getContentUri("external"))) {
                // create(null) opens a new in-memory database each time, so the table reflects the
                // storage at the moment of the query.
                SQLiteDatabase db = SQLiteDatabase.create(null);
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                        + " media_type INTEGER, date_modified INTEGER, _size INTEGER)");
                // Folders are pushed onto and popped off a stack, so the storage is walked depth
                // first.
                Deque<File> folders = new ArrayDeque<>(List.of(Environment.getExternalStorageDirectory()));
                while (!folders.isEmpty()) {
                    File[] files = folders.pop().listFiles();
                    // listFiles returns null for a folder it cannot read; that folder adds no
                    // rows.
                    for (File f : files == null ? new File[0] : files) {
                        if (f.isDirectory()) {
                            folders.push(f);
                            continue;
                        }
                        // The MIME type comes from the file's extension and is null when the
                        // extension is unknown.
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.getName()));
                        ContentValues row = new ContentValues();
                        row.put("_data", f.getPath());
                        row.put("_display_name", f.getName());
                        row.put("mime_type", mime);
                        // The scanner's media types: 1 image, 2 audio, 3 video, 0 any other file.
                        row.put("media_type", mime == null ? 0 : List.of("image", "audio", "video").indexOf(mime.split("/")[0]) + 1);
                        // lastModified is in milliseconds; the column holds seconds.
                        row.put("date_modified", f.lastModified() / 1000);
                        row.put("_size", f.length());
                        db.insert("files", null, row);
                    }
                }
                // The app's own projection, selection, arguments and sort run as SQL against the
                // table, with no grouping.
                return db.query("files", projection, selection, args, null, null, sort);
            }
            // Any other URI is answered from the files directly inside DCIM/Camera.
            File[] photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
            // Only URIs whose path contains "images" get photos; all others get none.
            photos = photos == null || !uri.getPath().contains("images") ? new File[0] : photos;
            // A count query is recognised by its first column starting with "count(", and gets one
            // row whose first value is the photo count.
            if (projection != null && projection[0].startsWith("count(")) {
                MatrixCursor count = new MatrixCursor(projection);
                count.addRow(new Object[]{photos.length, 1});
                return count;
            }
            // With no projection asked for, these six columns are used.
            MatrixCursor rows = new MatrixCursor(projection != null ? projection
                    : new String[]{"_id", "_data", "_display_name", "mime_type", "date_modified", "_size"});
            for (int i = 0; i < photos.length; i++) {
                String path = photos[i].getPath();
                // args[0] is a LIKE pattern ending in %. For example, with "/s/DCIM/Camera/%", the
                // prefix check uses "/s/DCIM/Camera/", and the remainder "beach.jpg" has no slash,
                // so only files directly in that folder are kept.
                if (args != null && !(path.startsWith(args[0].replace("%", "")) && !path.substring(args[0].length() - 1).contains("/"))) continue;
                // _id counts from 1 in listing order.
                java.util.Map<String, Object> row = java.util.Map.of("_id", i + 1, "_data", path, "_display_name", photos[i].getName(),
                        "mime_type", "image/jpeg", "date_modified", photos[i].lastModified() / 1000, "_size", photos[i].length());
                MatrixCursor.RowBuilder builder = rows.newRow();
                for (String column : rows.getColumnNames()) builder.add(row.get(column));
            }
            return rows;
        }

        /**
         * The provider is read-only: no type, insert returns null, and update and delete change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
