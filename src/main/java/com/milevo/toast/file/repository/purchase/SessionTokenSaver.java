/*
 * Rx mapping step that hands each session token to LoginRepository.saveSessionToken and emits the
 * same token once preview login is active.
 */
package com.milevo.toast.file.repository.purchase;

import io.reactivex.functions.Function;

final class SessionTokenSaver implements Function<String, String> {

    private final LoginRepository owner;

    SessionTokenSaver(LoginRepository owner) {
        this.owner = owner;
    }

    @Override
    public final String apply(String t) {
        return owner.saveSessionToken(t);
    }

}
