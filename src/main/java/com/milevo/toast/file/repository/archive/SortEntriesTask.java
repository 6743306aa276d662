/*
 * Callable that sorts a list of archive entries in place through the repository's sortEntriesSync,
 * keyed by a URL-encoded order string, and returns that same list. ArchiveEntryRepository runs it
 * inside Single.fromCallable.
 */
package com.milevo.toast.file.repository.archive;

import java.util.List;
import java.util.concurrent.Callable;

public final class SortEntriesTask implements Callable {
  public final ArchiveEntryRepository repository;
  public final String                 orderBy;
  public final List                   entries;

  public SortEntriesTask(ArchiveEntryRepository repository, String orderBy, List entries){
      this.repository = repository;
      this.orderBy = orderBy;
      this.entries = entries;
  }

  @Override
  public final Object call(){
      ArchiveEntryRepository repository = this.repository;
      String                 orderBy    = this.orderBy;
      List                   entries    = this.entries;
      repository.sortEntriesSync(orderBy, entries);
      return entries;
  }
}
