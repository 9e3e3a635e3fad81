// Stand-in for Material Dialogs (com.afollestad.materialdialogs.MaterialDialog): the dialog type
// handed to button callbacks. The app builds its dialogs through MaterialStyledDialog, which
// extends this class.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;

public class MaterialDialog extends Dialog {

    /**
     * Called when one of the dialog's buttons is tapped, before the dialog closes.
     */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    protected MaterialDialog(Context context) {
        super(context);
    }
}
