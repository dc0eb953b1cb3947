/*
 * Stores submitted complaints in a local SQLite table through one helper shared by the whole
 * process. getInstance creates the helper lazily from the application context. The first database
 * access runs onCreate to build the complaints table, and a version change drops and rebuilds it.
 * insertComplaint writes one row inside a transaction, and getComplaints reads every row back into
 * Complaint objects; both methods swallow exceptions and return whatever they have.
 */
package bn.gov.egnc.jpke_smartconsumer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bn.gov.egnc.jpke_smartconsumer.objects.Complaint;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Guarded by the synchronized getInstance, so concurrent first calls still create only one
     * helper.
     */
    private static DatabaseHelper instance;
    private DatabaseHelper(Context context) {
        super(context, "jpke_database", null, 1);
    }
    public static synchronized DatabaseHelper getInstance(Context context)
    {
        if (instance == null) {
            // Using the application context keeps the singleton from holding an Activity alive.
            instance = new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id is an alias for the SQLite rowid, and the UNIQUE constraint on reference_id rejects a
        // second complaint with the same reference.
        final String CQ_CREATE_COMPLAINTS = "CREATE TABLE complaints"
            + "(id INTEGER PRIMARY KEY,"
            + "reference_id TEXT UNIQUE,"
            + "category TEXT,"
            + "nature TEXT,"
            + "type TEXT,"
            + "item TEXT,"
            + "date_time TEXT)";

        db.execSQL(CQ_CREATE_COMPLAINTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change discards every stored complaint instead of migrating it.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS complaints");

            onCreate(db);
        }
    }

    public List<Complaint> getComplaints()
    {
        List<Complaint> complaints = new ArrayList<>();
        final String query = "SELECT * FROM complaints";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        try {
            // moveToFirst returns false on an empty table, which leaves the list empty; the id
            // column is never read back.
            if (cursor.moveToFirst()) {
                do {
                    Complaint cq = new Complaint();
                    cq.setReferenceId(cursor.getString(cursor.getColumnIndex("reference_id")));
                    cq.setCategory(cursor.getString(cursor.getColumnIndex("category")));
                    cq.setNature(cursor.getString(cursor.getColumnIndex("nature")));
                    cq.setType(cursor.getString(cursor.getColumnIndex("type")));
                    cq.setItem(cursor.getString(cursor.getColumnIndex("item")));
                    cq.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
                    complaints.add(cq);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            // If a read fails partway, the complaints read so far are still returned.
            e.printStackTrace();
        }
        finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return complaints;
    }

    public long insertComplaint(Complaint complaint)
    {
        long id = 0;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        try {
            ContentValues values = new ContentValues();
            values.put("reference_id", complaint.getReferenceId());
            values.put("category", complaint.getCategory());
            values.put("nature", complaint.getNature());
            values.put("type", complaint.getType());
            values.put("item", complaint.getItem());
            values.put("date_time", complaint.getDateTime());
            // Returns the new rowid. A duplicate reference_id or any other failure throws and
            // skips setTransactionSuccessful, so endTransaction rolls back, id stays 0, and the
            // caller gets 0.
            id = db.insertOrThrow("complaints", null, values);
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();
        }

        return id;
    }
}
