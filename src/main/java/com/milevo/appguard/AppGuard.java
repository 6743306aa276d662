/*
 * One static counter, visible across the package, starting at zero.
 */
package com.milevo.appguard;

/**
 * Shared state of the protection check: GuardTask counts here the list entries that failed.
 */
public class AppGuard {
    static int failCount;
}
