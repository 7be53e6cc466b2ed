/*
 * A spinner dialog under the engine's name; it adds nothing to ProgressDialog.
 */
package app.engine.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Engine name of the platform's spinner dialog.
 */
public class BaseDialog extends ProgressDialog {

	public BaseDialog(Context context) {
		super(context);
	}
}
