/*
 * Lists and extracts the entries of an archive file and sorts entry lists, exposing each operation
 * as an Rx Single. Listing reuses one archiver and one cached full entry list, keyed by the last
 * archive path. It then narrows that list to the direct children of the requested folder before
 * sorting. Extraction writes a single entry to a temp directory and records it in a persisted map
 * of recent extractions, so reopening an unchanged entry skips extraction. The archiver and the
 * cache are instance fields shared by every call on the same repository.
 */
package com.milevo.toast.file.repository.archive;

import android.content.Context;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.application.preferences.CachePreferences;
import com.milevo.toast.file.common.exceptions.StorageLackException;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.UrlCodecUtils;
import com.milevo.toast.file.compress.CompressConfig;
import com.milevo.toast.file.compress.archivers.ArchiveEntryObject;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.ArchiverFactory;
import com.milevo.toast.file.compress.archivers.l.ArchivePathUtils;
import com.milevo.toast.file.compress.exceptions.ArchiveException;
import com.milevo.toast.file.updownload.StatusConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ArchiveEntryRepository {

  /**
   * Reused between calls while its class still matches the type derived from the archive path.
   */
  private Archiver archiver;
  /**
   * Full entry list of the archive named by cachedPath; the two are always replaced together.
   */
  private List<ArchiveEntryObject> cachedEntries = null;
  private String cachedPath = null;

  private List<ArchiveEntryObject> listEntries(Context context,
                                               String archivePath,
                                               String entryPath,
                                               String encoding,
                                               String orderBy) throws Throwable {

    // The archiver is recreated only when the path maps to a different archiver class, so two
    // archives of the same type share one instance.
    if (archiver == null || !archiver.getClass().equals(CompressConfig.Type.getType(archivePath).getClazz())) {
      archiver = ArchiverFactory.create(archivePath);
    }

    // Entries are reloaded only when the archive path changes. Browsing another folder of the same
    // archive just filters the cached list, and a different encoding alone does not trigger a
    // reload.
    if (cachedEntries == null || !archivePath.equals(cachedPath)) {
      cachedPath = archivePath;
      cachedEntries = archiver.listEntries(context, archivePath, encoding);
    }

    // Keeps only entries whose parent path equals entryPath, i.e. the direct children of that
    // folder and not deeper descendants.
    ArrayList<ArchiveEntryObject> ret = Lists.newArrayList(Iterables.filter(cachedEntries, input -> {
      return entryPath.equals(ArchivePathUtils.getParentPath(input.getPath()));
    }));

    // orderBy arrives URL-encoded. After decoding, its index in REMOTE_FILE_SORT_ORDERS selects
    // the sort, and an unknown key gives -1, which leaves the list unsorted.
    String key = UrlCodecUtils
        .urlDecodeQuietly(orderBy);

    sortEntriesBy(ret, Iterables.indexOf(Arrays.asList(
        SortConfig.REMOTE_FILE_SORT_ORDERS), key::equals));
    return ret;
  }

  private String extractEntry(Context context,
                              String archivePath,
                              String entryPath,
                              String encoding) throws Throwable {

    // The key includes the archive's last-modified time, so rewriting the archive yields a new key
    // and forces a fresh extraction even for the same entry path.
    String key = StringUtils.concat(archivePath, ":",
                                     String.valueOf(DocumentFileHelper.lastModified(context, archivePath)), ":",
                                     entryPath);

    // The insertion order of this persisted map serves as recency. A hit is removed and added
    // again at the end, so the first entry is the least recently used.
    LinkedHashMap tempArchiveMap = CachePreferences.getTempArchiveMap();
    String        targetPath     = (String) tempArchiveMap.get(key);
    boolean       exists         = DocumentFileHelper.exists(context, targetPath);

    if (!exists) {
      // targetPath now holds the temp directory, which is what gets deleted if extraction fails
      // for lack of space.
      targetPath = ArchivePathUtils.getTempDirectory(context);

      try {
        ArrayList<String> entryPaths = new ArrayList<>(
            Collections.singletonList(entryPath));
        targetPath = archiver.extract(context, targetPath, archivePath, entryPaths, encoding);
      } catch (Throwable e) {
        // Because of the short-circuit, the storage reservation, sized by the archive's length, is
        // attempted only for errors that are not ArchiveException.
        if (e instanceof ArchiveException
            || StatusConfig.reserveStorage
            (DocumentFileHelper.length(context, archivePath), ExternalStorageType.EXTERNAL_STORAGE)) {
          // throw real archive exception
          // OR reserveStorage not failed -> throw real exception
        } else {
          // reserveStorage failed
          if (targetPath != null) {
            File targetFile = new File(targetPath);

            // clean up whatever may have been partially extracted
            PathUtils.deleteFile(targetFile);

            // And replace exception
            CachePreferences.removeTempArchive("PREF_TEMP_ARCHIVE_MAP");
            throw new StorageLackException(archivePath);
          }
        }
        throw e;
      }

      // keep the cache bounded by evicting the oldest extraction
      if (tempArchiveMap.size() > 10) {
        //noinspection unchecked
        Map.Entry<String, String> item = (Map.Entry) tempArchiveMap.entrySet().iterator().next();
        // Deletes the oldest extraction's files and then its map entry. The size test runs before
        // the new key is added, so a map of 10 grows to 11, and a map of 11 drops one and returns
        // to 11.
        PathUtils.deletePath(item.getValue());
        tempArchiveMap.remove(item.getKey());
      }
    } else {
      // On a cache hit the key is removed so the following put moves it to the end of the
      // insertion order.
      tempArchiveMap.remove(key);
    }
    tempArchiveMap.put(key, targetPath);
    // The map is written back to CachePreferences on every successful call, hit or miss.
    CachePreferences.setTempArchiveMap(tempArchiveMap);
    return targetPath;
  }

  /**
   * Applies the same decode-and-index lookup as listEntries to the caller's list, sorting it in
   * place and returning it.
   */
  private List sortEntries(String orderBy, List list) throws Exception {
    String key = UrlCodecUtils.urlDecodeQuietly(orderBy);

    sortEntriesBy(list, Iterables.indexOf(Arrays.asList(SortConfig.REMOTE_FILE_SORT_ORDERS), key::equals));
    return list;
  }

  private void sortEntriesBy(List<ArchiveEntryObject> items, int position) {
    // position indexes both REMOTE_FILE_SORT_ORDERS and the REMOTE_FILE_ORDER_BY values, so the
    // two are expected to line up. A value of -1 or an out-of-range index leaves items untouched.
    if (items != null && position != -1 && position < SortConfig.REMOTE_FILE_ORDER_BY.values().length) {
      try {
        SortConfig.REMOTE_FILE_ORDER_BY orderBy = SortConfig.REMOTE_FILE_ORDER_BY.values()[position];
        // desc is true when the order string contains ASC. The final multiplier keeps the
        // comparison as it is when desc is true and negates it otherwise.
        boolean desc = SortConfig.REMOTE_FILE_SORT_ORDERS[position].contains("ASC");

        Collections.sort(items, (item1, item2) -> {
          int compare = 0;

          // Folders come before files in either direction, because these early returns skip the
          // final multiplier.
          if (item1.isDirectory() && !item2.isDirectory()) {
            return -1;
          } else if (!item1.isDirectory() && item2.isDirectory()) {
            return 1;
          } else {
            if (orderBy == SortConfig.REMOTE_FILE_ORDER_BY.NAME_DESC || orderBy == SortConfig.REMOTE_FILE_ORDER_BY.NAME_ASC) {
              compare = SortConfig.compareNameIgnoreCase(item1.getName(), item2.getName());
            } else if (orderBy == SortConfig.REMOTE_FILE_ORDER_BY.MODIFY_TIME_DESC || orderBy == SortConfig.REMOTE_FILE_ORDER_BY.MODIFY_TIME_ASC) {
              compare = SortConfig.compareLong(item1.getLastModified(), item2.getLastModified());
            } else if (orderBy == SortConfig.REMOTE_FILE_ORDER_BY.SIZE_DESC || orderBy == SortConfig.REMOTE_FILE_ORDER_BY.SIZE_ASC) {
              // Under a size order, two folders are compared by modification time instead of
              // length.
              if (item1.isDirectory() && item2.isDirectory()) {
                compare = SortConfig.compareLong(item1.getLastModified(), item2.getLastModified());
              } else {
                compare = SortConfig.compareLong(item1.getLength(), item2.getLength());
              }
            }
          }
          return compare * (desc ? 1 : -1);
        });
      } catch (Exception e) {
        // A failure during sorting is logged at debug level and swallowed, so the caller still
        // receives the list.
        BaseLog.d("LocalArchiveEntryListRepository> sort: " + e);
      }
    }
  }

  public Single<List<ArchiveEntryObject>> observeEntries(Context context,
                                                         String archivePath,
                                                         String entryPath,
                                                         String encoding,
                                                         String orderby) {
    // Starting from a constant Boolean defers the listing to subscription time and turns any
    // Throwable from listEntries into an error signal. The Boolean itself is ignored.
    return Single.just(Boolean.TRUE)
        .flatMap(aBoolean -> listEntriesAsync(context, archivePath, entryPath, encoding, orderby,
                                              aBoolean));
  }

  public Single<String> observeExtractedEntry(Context context,
                                              String archivePath,
                                              String entryPath,
                                              String encoding) {
    // Uses the same deferral as observeEntries, so extraction, with its disk writes and map
    // update, runs only when the Single is subscribed.
    return Single.just(Boolean.TRUE)
        .flatMap(aBoolean -> extractEntryAsync(context, archivePath, entryPath, encoding, aBoolean));
  }

    public Single<List<ArchiveEntryObject>> sortEntriesObservable
        (List<ArchiveEntryObject> entries, String orderBy) {
      // On subscription, sorts the given list in place and emits that same list object.
      return Single.fromCallable(new SortEntriesTask(this, orderBy, entries));}

  private SingleSource listEntriesAsync(Context context,
                                        String archivePath,
                                        String entryPath,
                                        String encoding,
                                        String orderBy,
                                        Boolean aBoolean) throws Exception {
    try {
      return Single.just(listEntries(context, archivePath, entryPath, encoding, orderBy));
    } catch (Throwable t) {
      return Single.error(t);
    }
  }

  private SingleSource extractEntryAsync(Context context,
                                         String archivePath,
                                         String entryPath,
                                         String encoding,
                                         Boolean aBoolean) throws Exception {
    try {
      return Single.just(extractEntry(context, archivePath, entryPath, encoding));
    } catch (Throwable t) {
      return Single.error(t);
    }
  }

  /**
   * Checked exceptions from sortEntries escape unchecked through sneakyThrow, so this method
   * declares none.
   */
  public List sortEntriesSync(String orderBy, List entries) {
    try {
      sortEntries(orderBy, entries);
      return entries;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
    // RuntimeException return type lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }

}
