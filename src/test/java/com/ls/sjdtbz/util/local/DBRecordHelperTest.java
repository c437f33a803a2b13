/*
 * Checks DBRecordHelper's per-day rows on Robolectric's application. A day without a row reads as
 * absent, with both counts "0". Inserts add one row per day, and updateTx and updateCsj change
 * only the named day.
 */
package com.ls.sjdtbz.util.local;

import static org.junit.Assert.*;

import com.ls.sjdtbz.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBRecordHelperTest extends AppTestSupport {

	@Test
	public void perDayCountsAreInsertedUpdatedAndReadBack() {
		DBRecordHelper db = new DBRecordHelper(RuntimeEnvironment.getApplication());
		assertFalse(db.isExistsToday("2026-12-18"));
		assertEquals("0", db.getTodayTxShow("2026-12-18"));
		assertEquals("0", db.getTodayCsjShow("2026-12-18"));

		// Two days are inserted so that the reads below can show that updating one day leaves the
		// other alone.
		db.insertRecord("2026-12-18", "1", "0");
		db.insertRecord("2026-12-19", "5", "6");
		assertTrue(db.isExistsToday("2026-12-18"));
		db.updateTx("2026-12-18", "2");
		db.updateCsj("2026-12-18", "3");
		assertEquals("2", db.getTodayTxShow("2026-12-18"));
		assertEquals("3", db.getTodayCsjShow("2026-12-18"));
		// The other day keeps its own counts; a day with no row still reads "0".
		assertEquals("5", db.getTodayTxShow("2026-12-19"));
		assertEquals("6", db.getTodayCsjShow("2026-12-19"));
		assertEquals("0", db.getTodayTxShow("2026-12-20"));
	}
}
