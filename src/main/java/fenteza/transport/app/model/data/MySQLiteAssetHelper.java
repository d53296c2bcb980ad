package fenteza.transport.app.model.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app's database and creates it from the SQL script shipped in assets/databases/ under
 * the database's name with ".sql" in place of ".db". openDatabase and closeDatabase are counted,
 * so the database closes when its last user is done.
 */
public class MySQLiteAssetHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private int openCount;
    private SQLiteDatabase database;

    public MySQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    public synchronized SQLiteDatabase openDatabase() {
        if (openCount++ == 0) {
            database = getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        if (--openCount == 0) {
            database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runScript(db);
    }

    /**
     * The script only creates what is missing, so running it again brings an older database up
     * to date.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        runScript(db);
    }

    private void runScript(SQLiteDatabase db) {
        String script;
        try (InputStream in = context.getAssets().open("databases/" + name.replace(".db", ".sql"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            script = out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("No schema for " + name, e);
        }
        for (String statement : script.replaceAll("(?m)^--.*$", "").split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }
}
