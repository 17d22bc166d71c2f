/*
 * Each lifecycle override calls super first and then logs the step, so the log order follows the
 * framework's own order. The tag is a companion property of the Kotlin Constants class, read from
 * Java through its generated getter.
 */
package co.garralia.android.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.garralia.android.activity.MainActivity;
import co.garralia.android.util.Constants;

import timber.log.Timber;

/**
 * Every screen extends this: each lifecycle callback is logged under one shared tag, as BaseActivity
 * does for the activities, and getMainActivity gives the hosting MainActivity, or null.
 */
public class BaseFragment extends Fragment {

    @Nullable
    public MainActivity getMainActivity() {
        // This is null before the fragment is attached, after it is detached, or when a different
        // activity hosts it.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fragment checks that each lifecycle override calls super and throws if it does not, so
        // this call must stay.
        super.onCreate(savedInstanceState);
        // A Timber tag set this way applies only to the next log call, which is why every callback
        // sets it again.
        Timber.tag(Constants.Companion.getFRAGMENT_LIFECYCLE()).d("onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.tag(Constants.Companion.getFRAGMENT_LIFECYCLE()).d("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.tag(Constants.Companion.getFRAGMENT_LIFECYCLE()).d("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.tag(Constants.Companion.getFRAGMENT_LIFECYCLE()).d("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.tag(Constants.Companion.getFRAGMENT_LIFECYCLE()).d("onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.tag(Constants.Companion.getFRAGMENT_LIFECYCLE()).d("onDestroy");
    }
}
