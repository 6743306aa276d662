/*
 * Translates between virtual FTP paths, which begin with a root such as "/name", and real mount
 * paths, using two index-aligned lists where root name i pairs with mount path i. The lists are
 * static and shared by every caller, so setRootNames and setMountPaths must run before any
 * translation, and pairs beyond the shorter list are ignored. The single path "/" is the virtual
 * root and maps to itself in both directions.
 */
package com.milevo.toast.file.ftp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FTP path hiding on Android.
 */
public class FilePathMapper {

    /**
     * virtual root
     */
    private static List<String> rootNames = new ArrayList<String>();
    /**
     * Root names with a leading slash; filled from rootNames by the first lookup that finds it
     * empty, then reused as is.
     */
    private static List<String> rootNamesWithSlash = new ArrayList<String>();

    /**
     * real mount path
     */
    private static List<String> mountNames = new ArrayList<String>();
    private static List<File> mountedFiles = new ArrayList<File>();

    /**
     * replace virtual to real path
     * @param virtualPath the virtual path of virtual root name
     * @return the replaced mount path
     */
    public static String toMountPath(String virtualPath) {

        if (isRootPath(virtualPath)) {
            return "/";
        }

        List<String> rootNames = getRootNamesWithSlash();
        List<String> mountPaths = getMountNames();

        int start = Math.min(rootNames.size(), mountPaths.size());
        int len = virtualPath.length();
        for (int i = 0; i < start; i++) {
            String root = rootNames.get(i);

            int rootLen = root.length();
            if (rootLen <= len) {
                String sub = virtualPath.substring(0, rootLen);
                // The character after the prefix must be '/' or the end of the string, so
                // "/sdcard2" does not match the root "/sdcard".
                if (root.equals(sub) && (rootLen == len || virtualPath.charAt(rootLen) == '/')) {
                    // Example with root "sdcard" paired to "/storage/emulated/0": "/sdcard" gives
                    // "/storage/emulated/0" and "/sdcard/DCIM" gives "/storage/emulated/0/DCIM";
                    // the first matching pair in list order wins, and an unmatched path comes back
                    // unchanged.
                    return rootLen == len ? mountPaths.get(i) : mountPaths.get(i) + virtualPath.substring(rootLen);
                }
            }
        }

        return virtualPath;
    }

    /**
     * Returns the live shared list, not a copy, so a caller's changes alter every later lookup.
     */
    public static List<String> getMountNames() {
        return mountNames;
    }

    public static List<File> getMountFiles() {
        return mountedFiles;
    }

    /**
     * Exact-match lookup of a mount path's root name, without the slash; an unknown path, or a
     * match whose index has no root name, gives defaultRootName.
     */
    public static String resolveRootName(String mountPath, String defaultRootName) {
        if (isRootPath(mountPath)) {
            return "/";
        }

        List<String> rootNames = getRootNames();
        List<String> mountPaths = getMountNames();

        if (!mountPaths.contains(mountPath))
            return defaultRootName;

        int size = mountPaths.size();
        int rootNamesSize = rootNames.size();

        for (int i = 0; i < size; i++) {
            if (i < rootNamesSize) {
                String path = mountPaths.get(i);
                if (path.equals(mountPath)) {
                    return rootNames.get(i);
                }
            } else {
                break;
            }
        }

        return defaultRootName;
    }

    /**
     * replace real to virtual path
     * @param mountPath the real mount path
     * @return the replaced virtual path
     */
    public static String toVirtualPath(String mountPath) {

        if (isRootPath(mountPath)) {
            return "/";
        }

        List<String> rootNames = getRootNamesWithSlash();
        List<String> mountPaths = getMountNames();
        int start = Math.min(rootNames.size(), mountPaths.size());

        int len = mountPath.length();

        for (int i = 0; i < start; i++) {
            String mount = mountPaths.get(i);
            int mountLen = mount.length();
            if (mountLen <= len) {
                String sub = mountPath.substring(0, mountLen);
                // A mount path ending in '/' also matches any longer path that starts with it.
                if (mount.equals(sub) && (mountLen == len || mountPath.charAt(mountLen) == '/' || mount.endsWith("/"))) {
                    // Example: "/storage/emulated/0/DCIM", with mount "/storage/emulated/0" paired
                    // to root "sdcard", gives "/sdcard/DCIM".
                    return mountLen == len ? rootNames.get(i) : rootNames.get(i) + mountPath.substring(mountLen);
                }
            }
        }

        return mountPath;
    }

    private static List<String> getRootNames() {
        return rootNames;
    }

    private static List<String> getRootNamesWithSlash() {
        if (!rootNamesWithSlash.isEmpty()) {
            return rootNamesWithSlash;
        }

        List<String> names = getRootNames();
        for (String name : names) {
            rootNamesWithSlash.add("/" + name);
        }
        return rootNamesWithSlash;
    }

    public static boolean isExistingDirectory(String path) {
        // The virtual root has no real directory behind it, so it counts as existing; any other
        // path is mapped first, and one that matches no root is checked as given.
        if (path.equals("/")) return true;
        File file = new File(toMountPath(path));

        return file.isDirectory();
    }

    public static boolean isRootPath(String path) {
        return "/".equals(path);
    }

    /**
     * map existing mount path
     */
    public static void setMountPaths(List<String> mountPaths) {

        // Replaces both mount lists together so mountedFiles stays index-aligned with mountNames.
        mountNames.clear();
        mountNames.addAll(mountPaths);

        mountedFiles.clear();
        for (String path : mountPaths) {
            mountedFiles.add(new File(path));
        }
    }

    public static void setRootNames(List<String> names) {
        rootNames.clear();
        rootNames.addAll(names);
    }

}
