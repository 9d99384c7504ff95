package com.lanrato.riversdk.core.view;

import android.content.Context;

/**
 * Short SDK message dialog; its shows are left out of the UI-show report.
 */
public class SnackBar extends BaseDialog {

    /**
     * Adds nothing to BaseDialog except its own type.
     */
    public SnackBar(Context context) {
        super(context);
    }
}
