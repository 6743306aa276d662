/*
 * Runs real compress, list and extract round trips through CompressorFactory, ArchiverFactory and
 * ArchiveEntryRepository under Robolectric, with every file in a temporary folder under the
 * emulated shared storage. Archives are made either by the app's compressor or directly with
 * Commons Compress streams, then listed back as ArchiveEntryObject paths, which start with "/".
 * Extraction takes a destination folder, the archive path and a list of selected entry paths, and
 * returns the path of what it created. The last test gives an archive that holds a "../" entry and
 * shows that the entry is dropped from both the listing and the extracted files.
 */
package com.milevo.toast.file.compress.archivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.milevo.toast.file.compress.archive.CompressorFactory;
import com.milevo.toast.file.compress.archivers.k.TarGzipArchiver;
import com.milevo.toast.file.compress.archivers.m.ZipArchiver;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.repository.archive.ArchiveEntryRepository;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import androidx.core.content.FileProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchiveJobTest {
    /**
     * Robolectric's application context, passed to every compressor, archiver and repository call.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    // user files live in the shared storage, which the app's FileProvider serves
    @Rule
    public TemporaryFolder tmp = TemporaryFolder.builder()
            .parentFolder(Environment.getExternalStorageDirectory()).build();

    /**
     * Creates any missing parent folders first, so nested paths such as "sub/b.txt" are written in
     * one call.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Turns entries into sorted strings with "/" added to folders, so the archive's own entry
     * order doesn't matter and a folder can't be mistaken for a file of the same name.
     */
    private static List<String> paths(List<ArchiveEntryObject> entries) {
        List<String> list = new ArrayList<>();
        for (ArchiveEntryObject e : entries) list.add(e.getPath() + (e.isDirectory() ? "/" : ""));
        Collections.sort(list);
        return list;
    }

    /**
     * The selection "/" stands for the whole archive; a new ArrayList is built on each call.
     */
    private static List<String> root() {
        return new ArrayList<>(Collections.singletonList("/"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** As CompressRunnable and ExtractRunnable call the app's compressor and archivers ("/" = whole archive). */
    @Test
    public void compressesFileAndFolderAndExtractsThemAgain() throws Throwable {
        File docs = tmp.newFolder("docs");
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "sub/b.txt"), "beta");
        File note = write(new File(tmp.getRoot(), "note.txt"), "memo");
        File out = tmp.newFolder("out");

        // Compressing a single file stores it at the archive root, while compressing a folder
        // keeps the folder as the top entry with its whole subtree, as the listings below show.
        CompressorFactory.create().compress(context, out.getPath(), "note.zip",
                Collections.singletonList(note.getPath()), null);
        CompressorFactory.create().compress(context, out.getPath(), "docs.zip",
                Collections.singletonList(docs.getPath()), null);
        String noteZip = new File(out, "note.zip").getPath();
        String docsZip = new File(out, "docs.zip").getPath();
        // The archiver is chosen from the ".zip" extension of the path.
        assertTrue(ArchiverFactory.create(noteZip) instanceof ZipArchiver);
        assertEquals(Collections.singletonList("/note.txt"),
                paths(ArchiverFactory.create(noteZip).listEntries(context, noteZip, null)));
        // The listing includes the folder entries "/docs/" and "/docs/sub/" as well as the files.
        assertEquals(Arrays.asList("/docs/", "/docs/a.txt", "/docs/sub/", "/docs/sub/b.txt"),
                paths(ArchiverFactory.create(docsZip).listEntries(context, docsZip, null)));
        // The zip's own names are relative, as other tools read them.
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(docsZip)) {
            assertEquals(Arrays.asList("docs/", "docs/a.txt", "docs/sub/", "docs/sub/b.txt"),
                    zip.stream().map(java.util.zip.ZipEntry::getName).sorted().collect(java.util.stream.Collectors.toList()));
        }

        File dest = tmp.newFolder("dest");
        // Extracting a whole archive returns the path of its single top item: the file for
        // note.zip and the folder for docs.zip. Here the factory gets only "zip" rather than a
        // file path and still yields an archiver that reads these zips.
        assertEquals(new File(dest, "note.txt").getPath(),
                ArchiverFactory.create("zip").extract(context, dest.getPath(), noteZip, root(), null));
        assertEquals(new File(dest, "docs").getPath(),
                ArchiverFactory.create("zip").extract(context, dest.getPath(), docsZip, root(), null));
        assertEquals("memo", read(new File(dest, "note.txt")));
        assertEquals("alpha", read(new File(dest, "docs/a.txt")));
        assertEquals("beta", read(new File(dest, "docs/sub/b.txt")));
        // Both extractions share one destination, and nothing else appears there.
        assertEquals(Arrays.asList("docs", "note.txt"), sorted(dest.list()));
    }

    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    /** Entries picked on the archive screen: several go into a folder named after the archive, one folder into its own. */
    @Test
    public void extractsSelectedEntriesUnderTheirOwnNames() throws Throwable {
        File docs = tmp.newFolder("docs");
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "sub/b.txt"), "beta");
        File out = tmp.newFolder("out");
        CompressorFactory.create().compress(context, out.getPath(), "pack.zip",
                Collections.singletonList(docs.getPath()), null);
        String zip = new File(out, "pack.zip").getPath();

        File dest = tmp.newFolder("dest");
        // A file and a folder picked together have no single top item. They land in a folder named
        // after the archive without ".zip" ("pack"), each with the "/docs" prefix dropped, so
        // "/docs/sub/b.txt" becomes "pack/sub/b.txt".
        String picked = ArchiverFactory.create(zip).extract(context, dest.getPath(), zip,
                new ArrayList<>(Arrays.asList("/docs/a.txt", "/docs/sub")), null);
        assertEquals(new File(dest, "pack").getPath(), picked);
        assertEquals("alpha", read(new File(dest, "pack/a.txt")));
        assertEquals("beta", read(new File(dest, "pack/sub/b.txt")));

        File dest2 = tmp.newFolder("dest2");
        // A single picked folder is extracted under its own name, and only its contents come
        // along.
        assertEquals(new File(dest2, "sub").getPath(), ArchiverFactory.create(zip).extract(context, dest2.getPath(), zip,
                new ArrayList<>(Collections.singletonList("/docs/sub")), null));
        assertEquals(Collections.singletonList("b.txt"), Arrays.asList(new File(dest2, "sub").list()));
    }

    /** A tap on an archive inside the archive extracts it to the app's temp folder (ArchiveEntryRepository). */
    @Test
    public void opensAnArchiveInsideAnArchive() throws Throwable {
        // as on a device, the app's external files folder lies in the shared storage
        File root = context.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile();
        // Moves the emulated shared storage to that ancestor folder, so the "dl" archives and the
        // app's external files folder lie under one root.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        File dir = new File(root, "dl");
        File text = write(new File(dir, "a.txt"), "alpha");
        CompressorFactory.create().compress(context, dir.getPath(), "inner.zip", Collections.singletonList(text.getPath()), null);
        // outer.zip holds only inner.zip, so listing the outer archive's top level finds exactly
        // one entry.
        CompressorFactory.create().compress(context, dir.getPath(), "outer.zip",
                Collections.singletonList(new File(dir, "inner.zip").getPath()), null);

        // the screen lists the archive first, then opens the tapped entry
        ArchiveEntryRepository repository = new ArchiveEntryRepository();
        String outer = new File(dir, "outer.zip").getPath();
        // Both repository calls return reactive results that blockingGet waits for; the path "/"
        // asks for the archive's top level.
        assertEquals(1, repository.observeEntries(context, outer, "/", null, SortConfig.getEncodedRemoteFileOrder()).blockingGet().size());
        // The returned path points at the extracted inner.zip, which the factory again recognises
        // by its extension and lists as "/a.txt".
        String opened = repository.observeExtractedEntry(context, outer, "/inner.zip", null).blockingGet();
        assertEquals(Collections.singletonList("/a.txt"), paths(ArchiverFactory.create(opened).listEntries(context, opened, null)));
    }

    @Test
    public void listsTarGzWithImpliedFolders() throws Throwable {
        // The tar is written with two file entries and no folder entries.
        File tgz = tmp.newFile("t.tar.gz");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(new FileOutputStream(tgz)))) {
            put(out, new TarArchiveEntry("top/x.txt"), "ex");
            put(out, new TarArchiveEntry("top/y/z.txt"), "zed");
        }
        Archiver archiver = ArchiverFactory.create(tgz.getPath());
        assertTrue(archiver instanceof TarGzipArchiver);
        // The folder entries "/top/" and "/top/y/" are still listed, derived from the file paths.
        assertEquals(Arrays.asList("/top/", "/top/x.txt", "/top/y/", "/top/y/z.txt"),
                paths(archiver.listEntries(context, tgz.getPath(), null)));
    }

    /**
     * Commons Compress tar streams need the entry size before putArchiveEntry writes the header,
     * and closeArchiveEntry fails if the bytes written don't match that size.
     */
    private static void put(ArchiveOutputStream out, TarArchiveEntry entry, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        entry.setSize(data.length);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
    }

    @Test
    public void entriesWithParentReferencesAreNeitherListedNorWritten() throws Throwable {
        // Written directly with ZipArchiveOutputStream, so the name "../evil.txt" is stored
        // unchanged.
        File zip = tmp.newFile("evil.zip");
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(zip)) {
            for (String name : new String[]{"../evil.txt", "ok.txt"}) {
                out.putArchiveEntry(new ZipArchiveEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        // dest sits inside a folder "a", so a file written one level above dest would still land
        // inside the temp folder, where the final assertion looks for it.
        File dest = tmp.newFolder("a", "dest");
        Archiver archiver = ArchiverFactory.create(zip.getPath());
        // The "../" entry is left out of the listing, and after extraction only ok.txt is in dest,
        // with nothing beside dest.
        assertEquals(Collections.singletonList("/ok.txt"), paths(archiver.listEntries(context, zip.getPath(), null)));
        archiver.extract(context, dest.getPath(), zip.getPath(), root(), null);
        assertEquals(Collections.singletonList("ok.txt"), Arrays.asList(dest.list()));
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());

    }
}
