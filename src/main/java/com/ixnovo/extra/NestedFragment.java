package com.ixnovo.extra;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that the checkout places inside another fragment, through the parent's
 * child fragment manager.
 */
public class NestedFragment extends Fragment {
}
