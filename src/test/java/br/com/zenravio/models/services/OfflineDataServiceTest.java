package br.com.zenravio.models.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.zenravio.models.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Expiry and scopes of the SQLite-backed store.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataServiceTest {

	private Context context;
	private OfflineDataService ods;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		OfflineDataService.setUp(context);
		ods = OfflineDataService.getInstance();
	}

	private String missing(String key) {
		try {
			ods.getDataForKey(key);
			fail(key + " still stored");
		} catch (OfflineDataService.OfflineDataException e) {
			return e.getMessage();
		}
		return null;
	}

	private long secondsLeft(String key) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("data").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT expiracao - strftime('%s','now') FROM objetos WHERE chave = ?", new String[]{key});
		c.moveToFirst();
		long left = c.getLong(0);
		c.close();
		db.close();
		return left;
	}

	private void expire(String key) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("data").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE objetos SET expiracao = strftime('%s','now') - 60 WHERE chave = ?", new Object[]{key});
		db.close();
	}

	@Test
	public void savedDataIsReadBackUnexpired() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("d1", "k", "", 60);
		OfflineDataService.OfflineDataObject o = ods.getDataForKey("k");
		assertEquals("d1", o.getData());
		assertFalse(o.isExpired());
		assertEquals(60, secondsLeft("k"), 2);
	}

	@Test
	public void unknownKeyThrowsNotFound() {
		assertEquals(OfflineDataService.EXCEPTION_KEY_NOT_FOUND, missing("none"));
	}

	@Test
	public void savingAnExistingKeyReplacesDataAndExpiry() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("d1", "k", "", 60);
		expire("k");
		ods.saveDataWithKeyScopeAndExpiration("d2", "k", "", 120);
		OfflineDataService.OfflineDataObject o = ods.getDataForKey("k");
		assertEquals("d2", o.getData());
		assertFalse(o.isExpired());
		assertEquals(120, secondsLeft("k"), 2);
	}

	@Test
	public void pastExpiryIsReportedButStillReturned() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("d1", "k", "", 60);
		expire("k");
		OfflineDataService.OfflineDataObject o = ods.getDataForKey("k");
		assertTrue(o.isExpired());
		assertEquals("d1", o.getData());
	}

	@Test
	public void neverExpiresMeansOneYear() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("d", "k", "", Constants.CACHE_NEVER_EXPIRES);
		assertEquals(31536000, secondsLeft("k"), 2);
		assertFalse(ods.getDataForKey("k").isExpired());
	}

	@Test
	public void removeExpiredObjectsKeepsFreshOnes() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("old", "old", "", 60);
		ods.saveDataWithKeyScopeAndExpiration("new", "new", "", 60);
		expire("old");
		ods.removeExpiredObjects();
		missing("old");
		assertEquals("new", ods.getDataForKey("new").getData());
	}

	@Test
	public void removeByScopeDropsOnlyThatScope() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("u", "user", Constants.CACHE_SCOPE_LIMITED, 60);
		ods.saveDataWithKeyScopeAndExpiration("o", "open", Constants.CACHE_SCOPE_OPEN, 60);
		ods.removeObjectsByScope(Constants.CACHE_SCOPE_LIMITED);
		missing("user");
		assertEquals("o", ods.getDataForKey("open").getData());
	}

	@Test
	public void removeObjectForKeyDropsOnlyThatKey() throws Exception {
		ods.saveDataWithKeyScopeAndExpiration("a", "a", "", 60);
		ods.saveDataWithKeyScopeAndExpiration("b", "b", "", 60);
		ods.removeObjectForKey("a");
		missing("a");
		assertEquals("b", ods.getDataForKey("b").getData());
	}
}
