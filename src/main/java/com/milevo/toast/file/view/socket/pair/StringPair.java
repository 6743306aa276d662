/*
 * Immutable holder of two strings, set once in the constructor and read back through the getters.
 */
package com.milevo.toast.file.view.socket.pair;

public class StringPair {

    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
