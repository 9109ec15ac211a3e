package app.ads;

import android.content.DialogInterface;

/** The update prompt's cancel button: closes the prompt. */
public final class CancelListener implements DialogInterface.OnClickListener {

  @Override
  public final void onClick(DialogInterface dialog, int i) {
    // Only closes the prompt; which button was pressed is not read.
    dialog.dismiss();
  }
}
