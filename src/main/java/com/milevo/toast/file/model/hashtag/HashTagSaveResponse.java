package com.milevo.toast.file.model.hashtag;

/**
 * Declares no fields, so deserializing into it keeps nothing from the body.
 */
public class HashTagSaveResponse { // no content.
}
