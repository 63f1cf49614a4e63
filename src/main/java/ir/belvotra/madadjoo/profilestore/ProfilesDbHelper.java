/*
 * Reads every stored profile from the local SQLite database into ProfileRecord objects. The table
 * is not created in onCreate. Each read instead begins with CREATE TABLE IF NOT EXISTS, so a read
 * works on a new database and changes nothing once the table exists.
 */
package ir.belvotra.madadjoo.profilestore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProfilesDbHelper extends SQLiteOpenHelper {
    public static String tableName = "profile";
    public static String databaseName = "pr";

    public ProfilesDbHelper(Context context) {
        super(context, databaseName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


    }

    public List<ProfileRecord> getProfiles() {
        List<ProfileRecord> profiles = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + tableName
                + " (id INTEGER PRIMARY KEY, name TEXT, codemeli TEXT, nesbat TEXT, shahrestan TEXT, brithday TEXT, bloodtype TEXT, phone TEXT, address TEXT, gender TEXT,bimarseq TEXT,family TEXT);");
        // Columns are read by position in the order of the CREATE statement. Index 0 is id and is
        // skipped, 1 is name and so on up to 11 for family, so reordering the table's columns
        // would shift every field.
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
        Log.i("", "getPostss: " + cursor);
        cursor.moveToFirst();

        // On an empty result there is nothing to read, so the count check leaves the list empty.
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                ProfileRecord profile = new ProfileRecord();
                profile.setName(cursor.getString(1));
                profile.setCodeMelli(cursor.getString(2));
                profile.setNesbat(cursor.getString(3));
                profile.setCity(cursor.getString(4));
                profile.setBirthday(cursor.getString(5));
                profile.setBloodType(cursor.getString(6));
                profile.setPhone(cursor.getString(7));
                profile.setAddress(cursor.getString(8));
                profile.setGender(cursor.getString(9));
                profile.setBimarSeq(cursor.getString(10));
                profile.setFamily(cursor.getString(11));

                profiles.add(profile);
                cursor.moveToNext();
            }
        }
        // The cursor and the database are both closed before returning, so every call opens its
        // own readable database.
        cursor.close();
        db.close();
        return profiles;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


    }
}
