/*
 * Handles a tap on one slot cell of the weekly grid drawn by drManageClinic.TableAdapter. It
 * changes the activity's tableData code for that slot and the cell's background. An open slot
 * ("1") becomes the user's own ("-2") while fewer than two are held. An own slot already saved on
 * the server goes through a confirm dialog whose yes button is ConfirmDeleteListener; any other
 * own slot is restored at once. Taps on "-1" and on every other value are ignored, and changes
 * stay in memory until saveweek sends them.
 */
package ir.belvotra.madadjoo;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class CellClickListener implements View.OnClickListener {
    final drManageClinic.TableAdapter tableAdapter;
    /**
     * Grid coordinates as the table reports them. In the activity's arrays the data column is
     * column + 1, because index 0 of each row holds the day label.
     */
    final int row;
    final int column;

    CellClickListener(drManageClinic.TableAdapter tableAdapter, int row, int column)
    {
        this.tableAdapter = tableAdapter;
        this.row = row;
        this.column = column;
    }

    @Override
    public void onClick(View v) {
        int colorId;
        if (tableAdapter.getCellValue(row,column).equals("1")) {
            // At most two own slots are allowed in the shown week. A tap that would make a third
            // opens the message screen and changes nothing.
            if (this.tableAdapter.outer.myReservedCount>=2) {
                Intent i = new Intent(drManageClinic.context, message.class);
                i.putExtra("top_message", "در یک هفته نمیتوانید بیش از دو نوبت برای خود رزرو کنید.");
                i.putExtra("bottom_message", "در صورتیکه این نوبت را میخواهید ابتدا یکی از نوبتهای دیگر را لغو کنید.");
                drManageClinic.context.startActivity(i);
                return;
            }
            this.tableAdapter.outer.myReservedCount++;
            // myReservedData is left at 0 for a slot picked this way, so a second tap undoes it
            // without the dialog.
            this.tableAdapter.outer.tableData[row][column+1] = "-2";
            colorId = R.drawable.bg_table_color_blue;
        } else if (tableAdapter.getCellValue(row,column).equals("-2")) {
            // A positive myReservedData count means loadWeek received this slot as the user's, so
            // removing it needs confirmation.
            if (Integer.valueOf(this.tableAdapter.outer.myReservedData[row][column+1])>0){


                // Create an alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(drManageClinic.context);
                final AlertDialog dialog = builder.create();
                dialog.setTitle("هشدار");
                dialog.setMessage("برای روز " + this.tableAdapter.outer.tableData[row][0] + " ساعت " +this.tableAdapter.headerColumns[column + 1]+" شما قبلا نوبت گرفته اید و در سیستم ثبت شده است. آیا مایل به کنسل کردن نوبت خود هستید؟");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,"بله، نوبتم حذف شود.", new ConfirmDeleteListener(this,v));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"خیر، انصراف از حذف نوبت.", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }


            // Restores the slot by priority: others' reservations make it red "-1", else a
            // positive prgData count makes it open "1", else it becomes gray "0".
            this.tableAdapter.outer.myReservedCount--;
            if (Integer.valueOf(this.tableAdapter.outer.reservedData[row][column+1])>0) {
                colorId = R.drawable.bg_table_color_red;
                this.tableAdapter.outer.tableData[row][column + 1] = "-1";
            }
            else {
                if (Integer.valueOf(this.tableAdapter.outer.prgData[row][column + 1])>0){
                    colorId = R.drawable.bg_table_color_green;
                    this.tableAdapter.outer.tableData[row][column + 1] = "1";
                }
                else {
                    colorId = R.drawable.bg_table_color_gray;
                    this.tableAdapter.outer.tableData[row][column + 1] = "0";
                }
            }
        }else if (tableAdapter.getCellValue(row,column).equals("-1")) {
            return ;
        }else
            return;
        // Only the two branches that set colorId reach this line.
        v.setBackgroundResource(colorId);
    }

}
