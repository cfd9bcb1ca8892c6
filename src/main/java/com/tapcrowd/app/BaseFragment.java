/*
 * An empty abstract Fragment subclass for other fragments to extend.
 */
package com.tapcrowd.app;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
