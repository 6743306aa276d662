package com.milevo.appguard;

/**
 * Handler object that GuardTask hands to the protection runtime with a profiling request.
 */
class ProfilingHandler {
}
