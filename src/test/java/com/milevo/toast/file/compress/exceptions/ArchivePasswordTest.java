/*
 * Checks how password problems in encrypted archives become the app's own exceptions. Fixed
 * archives are kept as Base64 and written to shared-storage temp files, then listed with no
 * password, a wrong one and the right one; listFailure returns whatever the listing throws.
 * ArchiveExceptionMapper is also called directly, showing that its answer depends on the archive
 * path as well as the error, and that errors it doesn't recognise come back as the same object.
 */
package com.milevo.toast.file.compress.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.ArchiverFactory;

import org.apache.commons.compress.archivers.zip.UnsupportedZipFeatureException;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import androidx.core.content.FileProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/** Archives made with "7z a -psecret -mhe=on" and "zip -P secret", each holding a.txt ("hello"). */
@RunWith(RobolectricTestRunner.class)
public class ArchivePasswordTest {
    /**
     * With -mhe=on the 7z's entry names are encrypted as well, so even listing needs the password.
     */
    private static final String SEVEN_Z = "N3q8ryccAASLnIM3gAAAAAAAAAAuAAAAAAAAAFT+NMnvfoc8Nuu0EGyPLzsKFMW2ki6TVbYmEi0tIQ1bNzhvPwMzmLC9zX4umsSYxzj+IsFn863R3Ax5QhHQlNaF3zS+sF3Xh3b3WF5hqvwcUjBHz/od19cjZh+N0TjOkex1rBwE3y0kPa1sOoitSUaaXbMbtpEryRFyTlqLchikR84L7xcGEAEJcAAHCwEAASQG8QcBElMP9ohA4k6lNVDxBbXnQw57zAxiCgEd/iXeAAA=";
    private static final String ZIP = "UEsDBAoACQAAAA1Ujl0gMDo2EgAAAAYAAAAFABwAYS50eHRVVAkAA7nFH2u5xR9rdXgLAAEEAAAAAAQAAAAAxmgYkD+rU/bSbT2hVY6RqEXpUEsHCCAwOjYSAAAABgAAAFBLAQIeAwoACQAAAA1Ujl0gMDo2EgAAAAYAAAAFABgAAAAAAAEAAACkgQAAAABhLnR4dFVUBQADucUfa3V4CwABBAAAAAAEAAAAAFBLBQYAAAAAAQABAEsAAABhAAAAAAA=";

    private final Context context = RuntimeEnvironment.getApplication();
    // user files live in the shared storage, which the app's FileProvider serves
    @Rule
    public TemporaryFolder tmp = TemporaryFolder.builder()
            .parentFolder(Environment.getExternalStorageDirectory()).build();

    /**
     * Decodes a Base64 fixture into a new temp file and returns its path for the archivers.
     */
    private String file(String name, String base64) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), Base64.getDecoder().decode(base64));
        return f.getPath();
    }

    /**
     * Catches Throwable so the caller can compare the exact exception class. If listing succeeds,
     * fail throws an AssertionError from outside the try, so the final null is never returned.
     */
    private Throwable listFailure(String path, String password) {
        try {
            ArchiverFactory.create(path).listEntries(context, path, password);
        } catch (Throwable t) {
            return t;
        }
        fail("listed without the right password");
        return null;
    }

    @Test
    public void sevenZipPasswordMissingWrongAndRight() throws Throwable {
        String path = file("enc.7z", SEVEN_Z);
        // No password gives PasswordRequiredException, a wrong one gives PasswordFailedException,
        // and the right one lists the entry as "/a.txt".
        assertEquals(PasswordRequiredException.class, listFailure(path, null).getClass());
        assertEquals(PasswordFailedException.class, listFailure(path, "wrong").getClass());
        List<ArchiveEntryObject> entries = ArchiverFactory.create(path).listEntries(context, path, "secret");
        assertEquals("/a.txt", entries.get(0).getPath());
    }

    @Test
    public void encryptedZipIsUnsupportedAndUnknownErrorsPassThrough() throws Throwable {
        String path = file("enc.zip", ZIP);
        // The password-protected zip is reported as PasswordNotSupportedException even when no
        // password is given.
        assertEquals(PasswordNotSupportedException.class, listFailure(path, null).getClass());
        // the same library error for another archive type asks for a password
        Throwable zipError = new UnsupportedZipFeatureException(UnsupportedZipFeatureException.Feature.ENCRYPTION, new ZipArchiveEntry("a.txt"));
        // The library error is built by hand, so the mapping is tested without reading an archive;
        // only the path's ".7z" extension differs from the zip case.
        assertEquals(PasswordRequiredException.class, ArchiveExceptionMapper.mapException(zipError, "/a.7z").getClass());
        // An unrelated IOException comes back as the identical object, not wrapped in another
        // exception.
        IOException other = new IOException("disk full");
        assertSame(other, ArchiveExceptionMapper.mapException(other, path));
    }
}
