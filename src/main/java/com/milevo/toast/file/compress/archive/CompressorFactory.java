/*
 * Always hands out a new ZipCompressor, whatever archive is requested.
 */
package com.milevo.toast.file.compress.archive;

import com.milevo.toast.file.compress.archive.zip.ZipCompressor;

public class CompressorFactory {

    public static Compressor create() {
        return new ZipCompressor();
    }
}
