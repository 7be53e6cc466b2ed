/*
 * Gives other code a public way to build a plain AlertDialog message box.
 */
package app.engine.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message box; AlertDialog's own constructor is protected.
 */
public class MessageDialog extends AlertDialog {

	public MessageDialog(Context context) {
		super(context);
	}
}
