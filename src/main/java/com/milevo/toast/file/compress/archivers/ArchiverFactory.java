/*
 * Chooses the archiver class for a path's type and creates an instance by reflection;
 * instantiation errors are thrown to the caller.
 */
package com.milevo.toast.file.compress.archivers;

import com.milevo.toast.file.compress.CompressConfig;

public class ArchiverFactory {

    public static Archiver create(String filePath) throws Throwable {
        return CompressConfig.Type.getType(filePath).getClazz().newInstance();

    }
}
