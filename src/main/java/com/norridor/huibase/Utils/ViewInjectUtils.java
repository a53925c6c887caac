package com.norridor.huibase.Utils;

import androidx.fragment.app.Fragment;

import org.xutils.x;

/**
 * xUtils view injection for fragments.
 */
public class ViewInjectUtils {

    /**
     * Fills the fragment's @ViewInject fields from its view. A field whose id is not in that
     * view stays null (xUtils only logs it).
     */
    public static void fragmentInject(Fragment fragment) {
        x.view().inject(fragment, fragment.getView());
    }
}
