package com.torletro.beautycircle;

import androidx.fragment.app.DialogFragment;

/**
 * The base of the library's fragments that are shown either inside a screen or as a dialog of
 * their own (show(FragmentManager, String) / dismiss(), e.g. the country picker of the developer
 * page).
 */
public class BaseFragment extends DialogFragment {
}
