/*
 * Declares an empty class with no fields, for responses carrying no data.
 */
package com.milevo.toast.file.model;

public class EmptyResponse {
}
