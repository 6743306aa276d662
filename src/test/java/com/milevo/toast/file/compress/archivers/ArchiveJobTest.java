package com.milevo.toast.file.compress.archivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.milevo.toast.file.compress.archive.CompressorFactory;
import com.milevo.toast.file.compress.archivers.k.TarGzipArchiver;
import com.milevo.toast.file.compress.archivers.m.ZipArchiver;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import androidx.core.content.FileProvider;

import org.junit.Before;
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
    private final Context context = RuntimeEnvironment.getApplication();
    // user files live in the shared storage, which the app's FileProvider serves
    @Rule
    public TemporaryFolder tmp = TemporaryFolder.builder()
            .parentFolder(Environment.getExternalStorageDirectory()).build();

    /** FileProvider keeps the first test's storage root; each Robolectric test has a new one. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static List<String> paths(List<ArchiveEntryObject> entries) {
        List<String> list = new ArrayList<>();
        for (ArchiveEntryObject e : entries) list.add(e.getPath() + (e.isDirectory() ? "/" : ""));
        Collections.sort(list);
        return list;
    }

    private static List<String> root() {
        return new ArrayList<>(Collections.singletonList("/"));
    }

    @Test
    public void zipsFolderWithTheAppCompressorAndListsIt() throws Throwable {
        File docs = tmp.newFolder("docs");
        write(new File(docs, "a.txt"), "alpha");
        write(new File(docs, "sub/b.txt"), "beta");
        File out = tmp.newFolder("out");

        CompressorFactory.create().compress(context, out.getPath(), "docs.zip",
                Collections.singletonList(docs.getPath()), null);
        String zip = new File(out, "docs.zip").getPath();

        Archiver archiver = ArchiverFactory.create(zip);
        assertTrue(archiver instanceof ZipArchiver);
        assertEquals(Arrays.asList("/a.txt", "/sub/", "/sub/b.txt"),
                paths(archiver.listEntries(context, zip, null)));
    }

    @Test
    public void listsTarGzWithImpliedFolders() throws Throwable {
        File tgz = tmp.newFile("t.tar.gz");
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(
                new GzipCompressorOutputStream(new FileOutputStream(tgz)))) {
            put(out, new TarArchiveEntry("top/x.txt"), "ex");
            put(out, new TarArchiveEntry("top/y/z.txt"), "zed");
        }
        Archiver archiver = ArchiverFactory.create(tgz.getPath());
        assertTrue(archiver instanceof TarGzipArchiver);
        assertEquals(Arrays.asList("/top/", "/top/x.txt", "/top/y/", "/top/y/z.txt"),
                paths(archiver.listEntries(context, tgz.getPath(), null)));
    }

    private static void put(ArchiveOutputStream out, TarArchiveEntry entry, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        entry.setSize(data.length);
        out.putArchiveEntry(entry);
        out.write(data);
        out.closeArchiveEntry();
    }

    @Test
    public void entriesWithParentReferencesAreNeitherListedNorWritten() throws Throwable {
        File zip = tmp.newFile("evil.zip");
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(zip)) {
            for (String name : new String[]{"../evil.txt", "ok.txt"}) {
                out.putArchiveEntry(new ZipArchiveEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        File dest = tmp.newFolder("a", "dest");
        Archiver archiver = ArchiverFactory.create(zip.getPath());
        assertEquals(Collections.singletonList("/ok.txt"), paths(archiver.listEntries(context, zip.getPath(), null)));
        archiver.extract(context, dest.getPath(), zip.getPath(), root(), null);
        assertEquals(Collections.singletonList("ok.txt"), Arrays.asList(dest.list()));
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());

    }
}
