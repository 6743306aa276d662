package com.milevo.toast.file.view.base.dialog;

import android.app.Activity;

import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Method;

/**
 * 반사 메소드 호출기.
 */
public class MethodInvoker {
    /**
     * 메소드를 찾아서 호출한다.  파라미터 타입을 보고 그에 해당하는 메소드를 찾음.
     * 메소드를 찾지 못하면 호출하지 않는다. overloading된 메소드일 경우, 파라미터 개수와 타입이 정확히 일치하는 메소드만을 부른다.
     *
     * @param activity 메소드를 가진 액티비티
     * @param methodName 메소드명
     * @param params 파라미터
     * @param paramTypes 파라미터 타입
     */
    public static void callMethod(Activity activity, String methodName, Object[] params, Class[] paramTypes) {
        // getMethod finds only public methods, inherited ones included, with exactly matching
        // parameter types. Any failure is logged and swallowed, including exceptions thrown by the
        // invoked method itself.
        try {
            if (paramTypes != null) {
                Method m = activity.getClass().getMethod(methodName, paramTypes);
                m.invoke(activity, params);
            } else {
                // Null paramTypes means a no-argument method, and params is ignored.
                Method m = activity.getClass().getMethod(methodName);
                m.invoke(activity);
            }
        } catch (Exception e) {
            BaseLog.d("!callMethod: " + e);
            e.printStackTrace();
        }
    }
}
