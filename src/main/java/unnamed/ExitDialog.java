/*
 * Holds an activity and a listener. show() builds and displays a fresh AlertDialog each time it is
 * called. The positive button calls the listener's onExit, so what leaving means is decided by the
 * caller.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Asks whether to leave the app. Yes reports to the listener, No only closes the dialog.
 */
public class ExitDialog {

    public interface OnExitListener {
        void onExit();
    }

    private Activity activity;
    private OnExitListener listener;

    public ExitDialog(Activity activity, OnExitListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * A finishing activity can show no dialog.
     */
    public boolean shouldSkip() {
        return activity.isFinishing();
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog isn't dismissed here because AlertDialog buttons close it
                        // themselves after the click.
                        listener.onExit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() also fires any cancel listener, though none is set on this
                        // builder.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
