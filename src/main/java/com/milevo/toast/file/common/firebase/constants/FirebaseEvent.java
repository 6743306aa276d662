/*
 * Holds the analytics event name string used for custom click events.
 */
package com.milevo.toast.file.common.firebase.constants;

public class FirebaseEvent {

    public static final String CUSTOM_CLICK = "custom_click";
}
