/*
 * Handles the confirm button: it passes the saved row's detail and request sequence numbers to the
 * adapter's cancelRequest, then dismisses the dialog.
 */
package ir.belvotra.madadjoo.lastkhadamat;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {


    final CancelClickListener cancelClickListener;

    ConfirmDialogListener(CancelClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        cancelClickListener.adapter.cancelRequest(cancelClickListener.detail.getReqDetailSeq(), cancelClickListener.detail.getReqSeq());
        dialogInterface.dismiss();
    }

}
