package com.milevo.toast.file.repository;

/**
 * The three states a Resource can hold: finished, failed or still loading.
 */
public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
