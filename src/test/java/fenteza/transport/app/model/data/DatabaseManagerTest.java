/*
 * Checks two write paths of DatabaseManager. One bulk insert of 1200 route-stop rows, sent as a
 * single VALUES list, must store every row. A route write whose list breaks off partway must
 * return false and leave the earlier rows untouched.
 */
package fenteza.transport.app.model.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

import fenteza.transport.app.HostTest;

public class DatabaseManagerTest extends HostTest {

    private int count(DatabaseManager db, String table) {
        // Each call to openDatabase is paired with one closeDatabase after the cursor is closed,
        // so the count leaves the shared instance's open count where it was; the table name is
        // pasted into the SQL, so only fixed names go in.
        Cursor c = db.openDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.closeDatabase();
        return count;
    }

    @Test
    public void bulkInsertTakesMoreRowsThanOneStatementAllows() {
        DatabaseManager db = DatabaseManager.getInstance(app);
        StringBuilder values = new StringBuilder();
        // Each tuple carries i, i % 7, i * 10 and i % 20; for i = 8 that is "(8,1,80,8)", and
        // every tuple but the first is preceded by a comma.
        for (int i = 1; i <= 1200; i++) {
            values.append(i > 1 ? "," : "").append("(").append(i).append(",").append(i % 7).append(",").append(i * 10).append(",").append(i % 20).append(")");
        }
        assertTrue(db.insertOrUpdateRouteStops(values.toString()));
        assertEquals(1200, count(db, "RoutesStops"));
    }

    @Test
    public void badDownloadIsRolledBackAndTheOldRowsStay() {
        DatabaseManager db = DatabaseManager.getInstance(app);
        assertTrue(db.insertOrUpdateRoutes("(1,10,'A - B','A - B',1,100),(2,10,'B - A','B - A',2,100)"));
        // The second list ends inside an unclosed quote, so the whole write fails; a count of 2
        // shows that neither row 3 nor row 4 was kept.
        assertFalse(db.insertOrUpdateRoutes("(3,10,'C - D','C - D',1,100),(4,10,'broken"));
        assertEquals(2, count(db, "Routes"));
    }
}
