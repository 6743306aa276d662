/*
 * Checks the static path helpers on plain strings and on real files: splitting names, extensions
 * and base names, joining paths and finding parents, shortening long names, renaming, counting and
 * deleting folder trees. The file tests use a JUnit TemporaryFolder rule, which makes a fresh root
 * before each test and deletes it afterwards, so no test sees another's files.
 */
package com.milevo.toast.file.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class PathUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesAndExtensions() {
        // A trailing slash is ignored, so the last non-empty segment "b" is the name.
        assertEquals("b", PathUtils.getFileName("/a/b/"));
        // The extension comes back lower-cased, and only the part after the last dot counts, so
        // "x.tar.gz" gives "gz".
        assertEquals("txt", PathUtils.getExtension("/a/B.TXT"));
        assertEquals("gz", PathUtils.getExtension("/a/x.tar.gz"));
        // A dot in a folder name doesn't count, and neither does a dot with nothing after it; only
        // a dot followed by text in the last segment marks an extension.
        assertEquals("", PathUtils.getExtension("/a.d/noext"));
        assertEquals("", PathUtils.getExtension("/a/trailing."));
        assertEquals("x.tar", PathUtils.getBaseName("/a/x.tar.gz"));
        // A leading dot alone marks no extension, so ".hidden" keeps its whole name as its base
        // name.
        assertEquals(".hidden", PathUtils.getBaseName("/a/.hidden"));
        assertEquals("noext", PathUtils.getBaseName("/a.d/noext"));
    }

    @Test
    public void joinAndParentPaths() {
        // Exactly one slash joins the parts, whatever slashes they bring. An empty head returns
        // the tail alone, and a null tail returns the head unchanged.
        assertEquals("/a/b", PathUtils.joinPath("/a/", "/b"));
        assertEquals("/a/b", PathUtils.joinPath("/a", "b"));
        assertEquals("/a/b", PathUtils.joinPath("/a/", "b"));
        assertEquals("b", PathUtils.joinPath("", "b"));
        assertEquals("/a", PathUtils.joinPath("/a", null));

        assertEquals("/", PathUtils.getParentPath("/a"));
        assertEquals("/a", PathUtils.getParentPath("/a/b/"));
        // A bare name with no slash has no parent and yields null, not an empty string.
        assertNull(PathUtils.getParentPath("name"));
        // trimTrailingSlash cuts at the last slash and drops it and everything after it:
        // "/a/b.txt" gives "/a", "/a/b/" loses only its final slash, and "/a" leaves "".
        assertEquals("/a", PathUtils.trimTrailingSlash("/a/b.txt"));
        assertEquals("/a/b", PathUtils.trimTrailingSlash("/a/b/"));
        assertEquals("", PathUtils.trimTrailingSlash("/a"));
        // Runs of slashes collapse to one and the trailing slash is dropped.
        assertEquals("/a/b", PathUtils.normalizePath("//a///b/"));
    }

    @Test
    public void namesOver255BytesAreCutTo85Characters() {
        // 300 y's plus ".txt" is over 255 bytes, so the name is cut to 85 characters: 81 y's
        // followed by the 4-character ".txt", which is kept.
        assertEquals("y".repeat(81) + ".txt", DocumentFileHelper.truncateFileName("y".repeat(300) + ".txt"));
        // With the only dot near the start, the result is just the first 85 characters, and
        // nothing from the end of the name is kept after the cut.
        String earlyDot = "a." + "x".repeat(300);
        assertEquals(earlyDot.substring(0, 85), DocumentFileHelper.truncateFileName(earlyDot));
    }

    @Test
    public void renameFailsForMissingFileAndWorksInPlace() throws Exception {
        File file = tmp.newFile("old.txt");
        // Renaming a file that doesn't exist returns false instead of throwing. The new name is a
        // bare name, and the next assertions show it lands in the same folder as the old file.
        assertFalse(PathUtils.renameFile(new File(tmp.getRoot(), "missing.txt"), "x.txt"));
        assertTrue(PathUtils.renameFile(file, "new.txt"));
        assertTrue(new File(tmp.getRoot(), "new.txt").isFile());
        assertFalse(file.exists());
    }

    @Test
    public void deletesWholeTreeAndClearKeepsFolder() throws Exception {
        File top = tmp.newFolder("top");
        assertTrue(new File(top, "a/b/c").mkdirs());
        assertTrue(new File(top, "a/b/c/f.txt").createNewFile());
        assertTrue(new File(top, "g.txt").createNewFile());
        // Only regular files are counted, at any depth: the folders a, b and c add nothing, so
        // f.txt and g.txt make 2.
        assertEquals(2, PathUtils.countFiles(top));

        // clearDirectory empties the folder, nested subfolders included, but leaves the folder
        // itself in place.
        PathUtils.clearDirectory(top);
        assertTrue(top.isDirectory());
        assertEquals(0, top.list().length);

        assertTrue(new File(top, "a/b").mkdirs());
        // delete accepts a path string or a File and removes a non-empty tree; a second delete
        // returns false once the folder is gone.
        assertTrue(PathUtils.delete(top.getPath()));
        assertFalse(top.exists());
        assertFalse(PathUtils.delete(top));
    }
}
