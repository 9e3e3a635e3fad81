// Stand-in for Material Dialogs (com.afollestad.materialdialogs.DialogAction): names the button a
// dialog callback was fired for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
