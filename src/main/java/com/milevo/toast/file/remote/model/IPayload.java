/*
 * Marks payload types that must be Parcelable; it declares no members of its own.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcelable;

public interface IPayload extends Parcelable {
}
