/*
 * Maps archive file extensions to the archiver that handles them. isSupportedArchive decides
 * whether a path is treated as an archive at all, and Type.getType picks the handler class;
 * extensions it accepts but getType does not name, such as tar, bz and jar, fall through to ETC.
 */
package com.milevo.toast.file.compress;

import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.compress.archivers.Archiver;
import com.milevo.toast.file.compress.archivers.etc.EtcArchiver;
import com.milevo.toast.file.compress.archivers.gzip.GzipArchiver;
import com.milevo.toast.file.compress.archivers.sevenzip.SevenZipArchiver;
import com.milevo.toast.file.compress.archivers.k.TarGzipArchiver;
import com.milevo.toast.file.compress.archivers.m.ZipArchiver;

public class CompressConfig {

    public static boolean isSupportedArchive(String path) {
        final String ext = PathUtils.getExtension(path);
        // The tar.gz test looks anywhere in the whole path and ignores case differences only for
        // the extension tests.
        return "zip".equalsIgnoreCase(ext)
                || "7z".equalsIgnoreCase(ext)
                || "bz".equalsIgnoreCase(ext)
                || "gz".equalsIgnoreCase(ext)
                || "tar".equalsIgnoreCase(ext)
                || "jar".equalsIgnoreCase(ext)
                || path.contains("tar.gz") || "tgz".equalsIgnoreCase(ext);
    }

    public enum Type {
        ZIP(ZipArchiver.class),
        SEVEN_Z(SevenZipArchiver.class),
        GZIP(GzipArchiver.class),
        TAR_GZ(TarGzipArchiver.class),
        ETC(EtcArchiver.class);;

        private final Class<? extends Archiver> clazz;

        Type(Class<? extends Archiver> clazz) {
            this.clazz = clazz;
        }

        /**
         * Order matters: tar.gz is checked before gz, so "a.tar.gz" maps to TAR_GZ rather than
         * GZIP, and zip is matched first.
         */
        public static Type getType(String path) {
            final String ext = PathUtils.getExtension(path);
            if ("zip".equalsIgnoreCase(ext)) {
                return ZIP;
            } else if (path.contains("tar.gz") || "tgz".equalsIgnoreCase(ext)) {
                return TAR_GZ;
            } else if ("7z".equalsIgnoreCase(ext)) {
                return SEVEN_Z;
            } else if ("gz".equalsIgnoreCase(ext)) {
                return GZIP;
            }

            return ETC;
        }

        /**
         * ArchiverFactory instantiates this class reflectively, so each mapped class needs a
         * public no-argument constructor.
         */
        public Class<? extends Archiver> getClazz() {
            return clazz;
        }
    }
}
