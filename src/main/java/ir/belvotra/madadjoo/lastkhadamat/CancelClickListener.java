/*
 * Asks for confirmation in an AlertDialog before a row's request is cancelled. The negative button
 * only dismisses the dialog. The positive button gets a ConfirmDialogListener, which reads this
 * listener's adapter and detail fields to send the cancel.
 */
package ir.belvotra.madadjoo.lastkhadamat;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ir.belvotra.madadjoo.AppUtils;

class CancelClickListener implements View.OnClickListener
{
    /**
     * Package-visible so that ConfirmDialogListener can read the row's adapter and detail once the
     * dialog is confirmed.
     */
    final LastKhadamatAdapter adapter;
    final KhedmatRequestDetail detail;

    CancelClickListener(LastKhadamatAdapter lastKhadamatAdapter, KhedmatRequestDetail detail) {
        this.adapter = lastKhadamatAdapter;
        this.detail = detail;
    }

    public void onClick(View view) {
        AppUtils.disableBriefly(view);
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(view.getContext());
        aBuilder.setTitle("هشدار!");
        aBuilder.setMessage("آیا مایل به حذف این درخواست هستید؟");
        aBuilder.setPositiveButton("بله", new ConfirmDialogListener(this));
        aBuilder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        aBuilder.create().show();
    }
}
