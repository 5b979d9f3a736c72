/*
 * Exposes password changes over the IZHGAccountManager binder interface by delegating to Smack's
 * AccountManager, turning any exception into a false result so remote callers get a boolean rather
 * than an error.
 */
package com.obtelor.android.project.readKids.service;

import android.os.RemoteException;

import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.aidl.IZHGAccountManager;

import org.jivesoftware.smack.AccountManager;

/**  
 * 管理登陆账户类  
 * 使用Adapter模式  
 */
public class ZHGAccountManager extends IZHGAccountManager.Stub{
	
    private final AccountManager adaptee;  
    
    public ZHGAccountManager(AccountManager accountManager){  
        this.adaptee = accountManager;  
    }
	
	@Override
	public boolean changePassword(String newPassword) throws RemoteException{
		 // Any exception from the adaptee, not only an unsupported server, lands in the catch, is
		 // logged, and yields false.
		 try {  
	            adaptee.changePassword(newPassword);  
	            return true;  
	        } catch (Exception e) {  
	            L.d("ZHGAccountManager", "server not support changing passwords");  
	            return false;  
	        }  
	}

}
