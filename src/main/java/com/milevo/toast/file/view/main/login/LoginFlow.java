/*
 * Login steps in the order they run; LoginViewModel's priority queue relies on this declaration
 * order.
 */
package com.milevo.toast.file.view.main.login;

import java.util.ArrayList;
import java.util.List;

public enum LoginFlow {
    TUTORIAL,
    SETUP_LOGIN,
    FETCH_SERVER_TOKEN,
    FETCH_INIT_DATA,
    DO_SOME_JOBS,
    CHECK_PREEMPTIVE_FILES,
    GO_MAIN_ACTIVITY;

    /**
     * Returns from and every later step in declaration order, e.g. FETCH_INIT_DATA yields itself
     * and the three steps after it.
     */
    public static List<LoginFlow> fromValues(LoginFlow from) {
        List<LoginFlow> resultList = new ArrayList<>();
        for (LoginFlow element : LoginFlow.values()) {
            if (element.ordinal() >= from.ordinal()) {
                resultList.add(element);
            }
        }
        return resultList;
    }
}
