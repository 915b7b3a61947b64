package com.branelor;

import android.support.v4.app.Fragment;

/**
 * Base of the host app's fragments.
 */
public class BaseFragment extends Fragment {
}
