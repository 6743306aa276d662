/*
 * Checks how ArchiverFactory picks an archiver from a path's extension, how CompressConfig
 * recognises archive names, and which entry names ArchivePathUtils rejects. Picking an archiver
 * needs only the name, while listing reads the file's contents; for a plain text file that reading
 * fails with ArchiveException.
 */
package com.milevo.toast.file.compress.archivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.compress.archivers.etc.EtcArchiver;
import com.milevo.toast.file.compress.archivers.gzip.GzipArchiver;
import com.milevo.toast.file.compress.archivers.k.TarGzipArchiver;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.milevo.toast.file.compress.archivers.m.ZipArchiver;
import com.milevo.toast.file.compress.archivers.sevenzip.SevenZipArchiver;

import org.apache.commons.compress.archivers.ArchiveException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ArchiverFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // user files live in the shared storage, which the app's FileProvider serves
    @Rule
    public TemporaryFolder tmp = TemporaryFolder.builder()
            .parentFolder(Environment.getExternalStorageDirectory()).build();

    @Test
    public void picksArchiverByPathAndUnsupportedTypesFail() throws Throwable {
        // Extensions match case-insensitively. ".tgz" and ".tar.gz" both mean a gzip-compressed
        // tar, a plain ".gz" gets its own archiver, and ".tar" goes to EtcArchiver. None of these
        // paths exist, so picking an archiver doesn't open the file.
        assertTrue(ArchiverFactory.create("/s/A.ZIP") instanceof ZipArchiver);
        assertTrue(ArchiverFactory.create("/s/a.tgz") instanceof TarGzipArchiver);
        assertTrue(ArchiverFactory.create("/s/a.tar.gz") instanceof TarGzipArchiver);
        assertTrue(ArchiverFactory.create("/s/a.7z") instanceof SevenZipArchiver);
        assertTrue(ArchiverFactory.create("/s/a.gz") instanceof GzipArchiver);
        assertTrue(ArchiverFactory.create("/s/a.tar") instanceof EtcArchiver);

        assertTrue(CompressConfig.isSupportedArchive("/s/a.Tar"));
        assertFalse(CompressConfig.isSupportedArchive("/s/notes.txt"));
        // Created in the shared-storage temp folder, where the archivers read their files.
        File txt = tmp.newFile("notes.txt");
        Files.write(txt.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        // The ".txt" path still yields an archiver; only listing fails, and it has to throw
        // ArchiveException rather than return an empty list.
        try {
            ArchiverFactory.create(txt.getPath()).listEntries(context, txt.getPath(), null);
            fail("a text file was listed as an archive");
        } catch (ArchiveException expected) {
        }
    }

    @Test
    public void entryPathsWithParentReferencesAreInvalid() {
        // A ".." segment anywhere is rejected, and a backslash also counts as a separator. "/" and
        // "" name no entry and are rejected too, while ".." inside a name such as "a..b" is
        // allowed.
        assertFalse(ArchivePathUtils.isValidEntryPath("../evil.txt"));
        assertFalse(ArchivePathUtils.isValidEntryPath("a/../../b"));
        assertFalse(ArchivePathUtils.isValidEntryPath("a\\..\\b"));
        assertFalse(ArchivePathUtils.isValidEntryPath("/"));
        assertFalse(ArchivePathUtils.isValidEntryPath(""));
        assertTrue(ArchivePathUtils.isValidEntryPath("a..b/c"));
    }
}
