package com.torletro.you.pages.photoimport;

import androidx.fragment.app.Fragment;

/**
 * Base for the fragments the import activities swap in. getFragmentName is passed as the
 * transaction tag.
 */
public abstract class ImportFragment extends Fragment {

    /**
     * Return hard code class name as a Fragment tag
     */
    public abstract String getFragmentName();
}
