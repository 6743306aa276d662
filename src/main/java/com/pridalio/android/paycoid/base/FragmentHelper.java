/*
 * Static helpers that add, replace and pop fragments on an activity's fragment manager, by default
 * in the R.id.content_frame container. The add and replace helpers do nothing when the activity is
 * finishing. They commit with commitAllowingStateLoss, so a commit after state is saved does not
 * throw, but the change can be lost if the activity is later restored. Bundle overloads set the
 * fragment's arguments first. The back-stack variants let popFragment or the back button undo the
 * change.
 */
package com.pridalio.android.paycoid.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.R;

public class FragmentHelper {

    @Nullable
    public static Activity getActivity(Fragment fragment) {
        return fragment.getActivity();
    }

    /**
     * @param <T> {@link Activity}를 구현한 타입
     * @param clazz {@link Activity}를 구현한 클래스
     * @return {@link Activity} 인스턴스
     */
    @Nullable
    public static <T extends Activity> T getActivity(Fragment fragment, Class<T> clazz) {
        // Returns null when the fragment is detached or when its host is not a clazz instance, so
        // callers cannot tell these two cases apart.
        Activity activity = fragment.getActivity();
        // 지연된 호출에 대한 빠른 Validation
        if (activity == null) {
            return null;
        }
        // activity 가 clazz 의 인스턴스가 아니면 null
        if(!clazz.isInstance(activity)) {
            return null;
        }
        // The isInstance check above guarantees this unchecked cast succeeds.
        return (T) activity;
    }

    public static Fragment getCurrentFragment(Activity activity) {
        // Returns the fragment the manager finds for the content_frame id, or null if none has
        // been added there.
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void initFragment(Activity activity, Fragment fragment) {
        // With a null tag, the fragment can only be found by its container id.
        FragmentHelper.initFragmentWithTag(activity, fragment, null);
    }

    public static void initFragment(Activity activity, Fragment fragment, boolean isAddBackStack) {
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // findViewById(...).getId() yields the same id as R.id.content_frame. It throws
        // NullPointerException if the activity's layout lacks that view.
        ft.add(activity.findViewById(R.id.content_frame).getId(), fragment, null);
        ft.show(fragment);
        if (isAddBackStack) {
            // Without this entry, neither the back button nor popFragment can remove the added
            // fragment.
            ft.addToBackStack(null);
        }

        ft.commitAllowingStateLoss();
    }

    public static void initFragment(Activity activity, Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentHelper.initFragmentWithTag(activity, fragment, null);
    }

    public static void initFragment(Activity activity, Fragment fragment, Bundle bundle, String tag) {
        fragment.setArguments(bundle);
        FragmentHelper.initFragmentWithTag(activity, fragment, tag);
    }

    public static void initFragment(Activity activity, Fragment fragment, int frameLayoutId) {
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Uses a caller-given container instead of content_frame and never adds a back-stack
        // entry.
        ft.add(frameLayoutId, fragment);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public static void initFragmentByBackStack(Activity activity, Fragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        FragmentHelper.initFragmentWithTagByBackStack(activity, fragment, null);
    }

    public static void initFragmentReplace(Activity activity, Fragment fragment) {
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace removes every fragment currently in content_frame before adding this one,
        // whereas add stacks the new fragment on top of them.
        ft.replace(activity.findViewById(R.id.content_frame).getId(), fragment);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public static void initFragmentReplace(Activity activity, Fragment fragment, Bundle bundle) {
        // Arguments are set before the finishing check, so the fragment gets them even when the
        // transaction is skipped.
        fragment.setArguments(bundle);
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(activity.findViewById(R.id.content_frame).getId(), fragment);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public static void initFragmentReplace(Activity activity, Fragment fragment, int frameLayoutId) {
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(frameLayoutId, fragment);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public static void initFragmentReplaceTag(Activity activity, Fragment fragment, Bundle bundle, String tag) {
        fragment.setArguments(bundle);
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The tag lets the fragment be found later with findFragmentByTag.
        ft.replace(activity.findViewById(R.id.content_frame).getId(), fragment, tag);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public static void initFragmentTag(Activity activity, Fragment fragment, Bundle bundle, String tag) {
        fragment.setArguments(bundle);
        FragmentHelper.initFragmentWithTag(activity, fragment, tag);
    }

    public static void initFragmentWithTag(Activity activity, Fragment fragment, String tag) {
        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(activity.findViewById(R.id.content_frame).getId(), fragment, tag);
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }

    public static void initFragmentWithTagByBackStack(Activity activity, Fragment fragment, String tag) {

        if (activity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(activity.findViewById(R.id.content_frame).getId(), fragment, tag);
        ft.show(fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    public static void popFragment(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // popBackStack is asynchronous: the top back-stack transaction is reversed later on the
        // main thread, and nothing happens if the back stack is empty.
        fragmentManager.popBackStack();
    }

}
