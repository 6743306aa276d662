/*
 * Adapts a contract list into an RxJava Function so flattenAsObservable can iterate it: apply
 * casts the input to List, sends it through ContractRepository.passThrough and returns that same
 * list.
 */
package com.milevo.toast.file.repository.contract;

import java.util.List;

/** Passes the contract list through unchanged. */
public final class ContractListIdentity implements io.reactivex.functions.Function {
    public static final ContractListIdentity INSTANCE = new ContractListIdentity();

    private ContractListIdentity() {
    }

    @Override
    public final Object apply(Object o) throws Exception {
        List contracts = (List) o;
        ContractRepository.passThrough(contracts);
        return contracts;
    }
}
