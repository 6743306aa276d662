package com.pridalio.android.placeholder;

/**
 * Placeholder class.
 */
public class Placeholder {
}
