/*
 * Serves quiz questions from a SQLite file named thumb9.dat in the app's database directory. On
 * construction it deletes three older database files and, if thumb9.dat is absent, copies it from
 * the bundled thumb.dat asset, then opens it directly with SQLiteDatabase rather than through the
 * helper's getters. Random batches leave out the ids NotificationScheduler has marked used and
 * start over with the full table once too few unused rows remain; each row becomes a DailyQuestion
 * through readQuestion.
 */
package com.syranor.nhanhnhuchop.quiz;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class QuestionDatabase extends SQLiteOpenHelper {
	 
    private SQLiteDatabase db;
    private Context context;


    public QuestionDatabase(Context context) {
    	super(context, "thumb9.dat", null, 1);
        this.context = context;
        deleteOldDatabases();
        openDatabase();
    }

    /**
     * Relies on the column order of tbl_questions, since the queries use SELECT *: id, question
     * text, options a to d, answer letter, note, category and an integer difficulty.
     */
    private DailyQuestion readQuestion(Cursor row) {
        return new DailyQuestion(
                row.getInt(0),
                row.getString(1),
                row.getString(2),
                row.getString(3),
                row.getString(4),
                row.getString(5),
                row.getString(6),
                row.getString(7),
                row.getString(8),
                row.getInt(9)
        );
    }

    private void openDatabase() {
        File file = context.getDatabasePath("thumb9.dat");
        // Copying happens only when the file is missing; an existing file is opened as it is,
        // whatever the asset holds.
        boolean createDatabase = !file.exists();
        if (createDatabase) {
            try {
                copyAssetDatabase(file);
                System.out.println("Copying success from Assets folder");
            } catch (IOException e) {
                // A failed copy escapes the constructor as an unchecked exception.
                throw new RuntimeException("Error creating source database", e);
            }
        }
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
    }

    private void copyAssetDatabase(File outputFile) throws IOException {
        InputStream myInput = context.getAssets().open("thumb.dat");
        File f = new File(outputFile.getParent());
        if (!f.exists()) {
            // mkdir creates only the final directory, not any missing parents.
            f.mkdir();
        }
        // Written beside the database and renamed once whole, so a copy that fails midway leaves
        // no database file behind and the next start copies again.
        File partFile = new File(outputFile.getAbsolutePath() + ".part");
        OutputStream myOutput = new FileOutputStream(partFile);
        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        if (!partFile.renameTo(outputFile)) {
            throw new IOException("Cannot rename " + partFile);
        }
    }

    private void fillQuestions(ArrayList<DailyQuestion> out, int count) {
        Cursor cursor = queryRandomRows(count);
        // Example: asking for 15 with only 10 unused rows left clears the used ids and queries
        // again over the whole table.
        if (cursor.getCount() < count) {
            cursor.close();
            NotificationScheduler.getInstance().clearUsedIds();
            cursor = queryRandomRows(count);
        }
        cursor.moveToFirst();
        // Reads exactly count rows, so the table must hold at least count rows after the retry.
        for (int i = 0; i < count; i++) {
            out.add(readQuestion(cursor));
            cursor.moveToNext();
        }

        cursor.close();
    }

    private void deleteOldDatabases() {
        try {
            String[] oldDatabases = {"thumb6.dat", "thumb7.dat", "thumb8.dat"};
            for (String oldDatabase : oldDatabases) {
                File deleteFile = context.getDatabasePath(oldDatabase);
                if (deleteFile.exists()) {
                    deleteFile.delete();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Cursor queryRandomRows(int count) {
        String usedIds = NotificationScheduler.getInstance().joinUsedIds();
        // The WHERE clause is left out when the used set is empty, since an empty NOT IN list is
        // not valid SQL.
        String query = "SELECT * FROM tbl_questions " + (!TextUtils.isEmpty(usedIds) ? String.format("WHERE id NOT IN (%s)", usedIds) : "") + " ORDER BY RANDOM() LIMIT " + count;
        return db.rawQuery(query, null);
    }

    public ArrayList<DailyQuestion> getRandomQuestions(int count) {
        ArrayList<DailyQuestion> questions = new ArrayList<>();
        fillQuestions(questions, count);
        return questions;
    }

    public DailyQuestion getQuestionById(int questionId) {
        String query = "SELECT * FROM tbl_questions WHERE id = " + questionId;
        DailyQuestion question = null;
        Cursor cursor = db.rawQuery(query, null);
        // Returns null when no row has that id.
        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            question = readQuestion(cursor);
        }
        cursor.close();
        return question;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // disableWriteAheadLogging exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            db.disableWriteAheadLogging();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }


    @Override
    public synchronized void close() {
        super.close();
        db.close();
    }
}
