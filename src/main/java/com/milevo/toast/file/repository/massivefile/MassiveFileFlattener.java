package com.milevo.toast.file.repository.massivefile;

import com.milevo.toast.file.remote.model.FileInfo;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Holds no state, so the one shared INSTANCE serves every stream; the list goes back as is.
 */
public final class MassiveFileFlattener implements Function<List<FileInfo>, Iterable<FileInfo>> {
    public static final MassiveFileFlattener INSTANCE = new MassiveFileFlattener();

    private MassiveFileFlattener() {
    }

    // Hands the list back as an Iterable so each file is emitted on its own
    @Override
    public Iterable<FileInfo> apply(List<FileInfo> value) throws Exception {
        return value;
    }
}
