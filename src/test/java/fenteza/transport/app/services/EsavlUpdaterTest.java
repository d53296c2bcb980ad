package fenteza.transport.app.services;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import fenteza.transport.app.HostTest;
import fenteza.transport.app.model.Lines;
import fenteza.transport.app.model.UVersions;
import fenteza.transport.app.model.data.DatabaseManager;

public class EsavlUpdaterTest extends HostTest {

    @Test
    public void firstStartDownloadsEveryTable() throws Exception {
        downloadData();
        DatabaseManager db = DatabaseManager.getInstance(app);
        assertEquals(3, db.getLines().size());
        assertEquals(9, db.getRouteStop(2001, -1).size());
        assertEquals("Omonia", db.getStop(101).getSTOP_DESCR());
        Lines line = db.getLine(799);
        assertEquals(3, db.getSchedulesCats(line).size());
        assertEquals(96, db.getSchedulesIcludeLine(1, 1, line).size());
        for (UVersions version : db.getUVersions()) {
            if (!version.getDescr().equals("SCHED_LINE_CATS")) {
                assertEquals(version.getDescr(), 1765900800000L, version.getLASTUPDATE());
            }
        }
    }
}
