/*
 * Saves one account through AccountDB and reads it back with the plain password. It then reads the
 * raw column by SQL to check the stored form differs from the input. Finally it deletes the
 * account and queries the message store on the same helper. GreenDaoHelper.destory() comes first,
 * and the self JID is set before any store is built.
 */
package com.obtelor.android.project.readKids.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.obtelor.android.project.readKids.db.dao.GreenDaoHelper;
import com.obtelor.android.project.readKids.db.dao.impl.MessageModelDaoImpl;
import com.obtelor.android.project.readKids.service.login.Account;
import com.obtelor.android.project.readKids.service.login.AccountManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Remembered accounts share the app's one database with the chat stores. */
@RunWith(RobolectricTestRunner.class)
public class AccountDBTest {

	@Test
	public void rememberedAccountKeepsItsPasswordAndLeavesTheDatabaseOpen() {
		GreenDaoHelper.destory();
		AccountManager.getInstance().setSelfJID("teacher01@chat.example");
		Account account = new Account();
		account.setLoginname("teacher01");
		account.setUsername("王老师");
		account.setPassword("s3cret!");
		AccountDB accountDB = new AccountDB();
		accountDB.insertAccount(account);

		List<Account> accounts = accountDB.getAccountList();
		assertEquals(1, accounts.size());
		assertEquals("teacher01", accounts.get(0).getLoginname());
		assertEquals("王老师", accounts.get(0).getUsername());
		assertEquals("s3cret!", accounts.get(0).getPassword());
		// Bypasses AccountDB and reads the column directly. The stored text must differ from the
		// input even though getAccountList returned it unchanged above.
		Cursor stored = GreenDaoHelper.getInstance().db.rawQuery("select password from Accounts", null);
		stored.moveToFirst();
		assertNotEquals("s3cret!", stored.getString(0));
		stored.close();

		accountDB.deleteByLoginname("teacher01");
		assertTrue(accountDB.getAccountList().isEmpty());
		// Getting null for an unknown message id, instead of an error, shows the shared database
		// still answers after the account calls.
		assertNull(MessageModelDaoImpl.query("no-such-message"));
	}
}
