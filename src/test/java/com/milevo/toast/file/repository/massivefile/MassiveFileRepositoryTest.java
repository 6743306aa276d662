/*
 * Checks that MassiveFileRepository finds files of at least 100 MB anywhere under external
 * storage, largest first, and that it keeps returning the same report until its cache is deleted.
 * The files are made sparse so they take their length without any data being written.
 */
package com.milevo.toast.file.repository.massivefile;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.util.Pair;

import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.view.local.report.LocalReportJob;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MassiveFileRepositoryTest {

    private static final long MB_100 = 100L * 1024 * 1024;

    /**
     * Sets the length without writing, so a 100 MB file costs no data writes; parent folders are
     * made first.
     */
    private static File sparse(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return file;
    }

    @Test
    public void findsFilesOfAtLeast100MbInAllFoldersLargestFirstAndCachesTheReport() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        ExternalStorageHelper.initStorageMap(RuntimeEnvironment.getApplication(), true);
        sparse(new File(root, "top.bin"), MB_100);
        // One byte under 100 MB, so it is left out, while top.bin at exactly MB_100 is kept.
        sparse(new File(root, "small.bin"), MB_100 - 1);
        File deep = sparse(new File(root, "a/b/deep.bin"), MB_100 + 5);
        sparse(new File(root, "a/almost.bin"), MB_100 - 1);

        // Runnable::run runs the repository's work on the calling thread.
        MassiveFileRepository repository = MassiveFileRepository.getInstance(Runnable::run);
        Pair<Long, List<FileInfo>> report = repository.getLargeFiles(Schedulers.trampoline()).blockingGet();
        assertEquals(2, report.second.size());
        assertEquals("deep.bin", report.second.get(0).getObjectName());
        assertEquals("top.bin", report.second.get(1).getObjectName());
        // Total size is 104,857,605 + 104,857,600 = 209,715,205 bytes.
        assertEquals(Long.valueOf(2 * MB_100 + 5), report.first);

        deep.delete();
        report = repository.getLargeFiles(Schedulers.trampoline()).blockingGet();
        // Still the old total: the cached report is returned even though deep.bin is gone.
        assertEquals(Long.valueOf(2 * MB_100 + 5), report.first);

        repository.deleteCache(LocalReportJob.Type.MASSIVE_FILE);
        report = repository.getLargeFiles(Schedulers.trampoline()).blockingGet();
        assertEquals(1, report.second.size());
        // After the cache is deleted, a fresh scan finds only top.bin.
        assertEquals(Long.valueOf(MB_100), report.first);
    }
}
