package co.garralia.android.fragment;

import androidx.annotation.Nullable;

import co.garralia.android.activity.MainActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the bottom sheets; getMainActivity gives the hosting MainActivity, or null.
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    @Nullable
    public MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }
}
