/*
 * key() always returns the same fixed text, ProfilingKey.
 */
package com.milevo.appguard;

/**
 * Names the runtime entry of a profiling request, like the com.siem.ms7 keys.
 */
class ProfilingKey {
    String key() {
        return "ProfilingKey";
    }
}
