/*
 * Runs when the user confirms cancelling a saved own slot in CellClickListener's dialog. It undoes
 * that slot in the activity's tableData, recolors the cell view it was given and closes the
 * dialog, taking row and column from the CellClickListener with the data column at column + 1.
 */
package ir.belvotra.madadjoo;

import android.content.DialogInterface;
import android.view.View;

class ConfirmDeleteListener  implements DialogInterface.OnClickListener {
    final CellClickListener cellClickListener;
    final View cellView;

    ConfirmDeleteListener(CellClickListener cellClickListener, View cellView)
    {
        this.cellClickListener = cellClickListener;
        this.cellView = cellView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
         // Uses the same restore order as CellClickListener: red when others hold reservations,
         // else green when the program count is positive, else gray.
         this.cellClickListener.tableAdapter.outer.myReservedCount--;
        if (Integer.valueOf(this.cellClickListener.tableAdapter.outer.reservedData[cellClickListener.row][cellClickListener.column+1])>0) {
            this.cellClickListener.tableAdapter.outer.tableData[cellClickListener.row][cellClickListener.column + 1] = "-1";
            cellView.setBackgroundResource(R.drawable.bg_table_color_red);
        }
        else {
            if (Integer.valueOf(this.cellClickListener.tableAdapter.outer.prgData[cellClickListener.row][cellClickListener.column + 1])>0){
                this.cellClickListener.tableAdapter.outer.tableData[cellClickListener.row][cellClickListener.column + 1] = "1";
                cellView.setBackgroundResource(R.drawable.bg_table_color_green);
            }
            else {
                this.cellClickListener.tableAdapter.outer.tableData[cellClickListener.row][cellClickListener.column + 1] = "0";
                cellView.setBackgroundResource(R.drawable.bg_table_color_gray);
            }
        }
        dialog.dismiss();
    }

}
