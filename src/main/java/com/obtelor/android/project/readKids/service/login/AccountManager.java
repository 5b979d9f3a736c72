/*
 * Keeps the signed-in account's details in the app's default SharedPreferences behind a lazily
 * created singleton. Each getter reads one key and returns a default ("" or -1) when it was never
 * written, and each setter writes one key and commits synchronously, so the value is on disk when
 * the call returns. isAccountConfig combines two stored values to decide whether credentials
 * exist.
 */
package com.obtelor.android.project.readKids.service.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtelor.android.project.readKids.BeemApplication;

/**
 * 调度连接的基础信息的类。
 */
public class AccountManager
{

  /********** 属性标记信息 *************/
  private static final String ACCOUNT_USERNAME_KEY = "account_username";      // 用户IMName
  private static final String ACCOUNT_PASSWORD_KEY = "account_password";
  private static final String ACCOUNT_PASSWORD_KEY_TAMP = "account_password_tamp";

  private static final String SELF_DISPLAY_NAME = "myself_display_name";    // 昵称显示适用
  private static final String SELF_FULL_JID = "myself_full_jid";             // 用户JID
  private static final String SELF_LOGIN_ANDROID = "STClient";
  private static final String First_Install_Flag = "First_Install_Flag";
  private static final String Server_at = "Server_at";                      // 最新服务器身份标识

  /**
   * These are the same default preferences that SharePreferenceParamsManager uses, so key names in
   * the two classes must not collide.
   */
  private SharedPreferences sharedPreferences;
  private static AccountManager accountManager = null;
  /**
   * Serves only as the monitor for the double-checked creation in getInstance; its contents are
   * never read.
   */
  private static final Byte[] LOCK = new Byte[]{(byte) 'a'};

  /**
   * 双检测锁机制
   */
  public static AccountManager getInstance()
  {
    if (accountManager == null)
    {
      synchronized (LOCK)
      {
        if (accountManager == null)
        {
          accountManager = new AccountManager();
        }
      }
    }
    return accountManager;
  }

  private AccountManager()
  {
    // The preferences are bound once here, and every later getInstance call reuses this object.
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BeemApplication.getContext());
  }
  
  /**
   * 获取用户登入的次数。
   */
  public int getLoginCounts()
  {
    // Stored under the First_Install_Flag key; -1 means no count has ever been saved.
    return sharedPreferences.getInt(First_Install_Flag, -1);
  }

  /**
   * 设置用户登入的次数。
   */
  public void setLoginCounts(int loginCount)
  {
    // commit() writes synchronously on the calling thread, and its boolean result is ignored.
    sharedPreferences.edit().putInt(First_Install_Flag, loginCount).commit();
  }

  /**
   * 获取当前登入的JID。
   */
  public String getSelfJID()
  {
    return sharedPreferences.getString(SELF_FULL_JID, "");
  }
  
  /**
   * 设置当前登入的JID。
   */
  public void setSelfJID(String myJID)
  {
    sharedPreferences.edit().putString(SELF_FULL_JID, myJID).commit();
  }

  /**
   * 获取当前用户的显示名字。
   */
  public String getSelfDisplayName()
  {
    return sharedPreferences.getString(SELF_DISPLAY_NAME, "");
  }
  
  /**
   * 设置当前用户的显示名字。
   */
  public void setSelfDisplyName(String myName)
  {
    sharedPreferences.edit().putString(SELF_DISPLAY_NAME, myName).commit();
  }

  /**
   * 获取用户的登入密码。
   */
  public String getLoginPWD()
  {
    return sharedPreferences.getString(ACCOUNT_PASSWORD_KEY, "");
  }

  /**
   * 设置当前登入用户的密码。
   */
  public void setLoginPWD(String def)
  {
    sharedPreferences.edit().putString(ACCOUNT_PASSWORD_KEY, def).commit();
  }

  /**
   * 获取用户登入的密码。
   */
  public String getLoginPWDBAK()
  {
    // Reads a key separate from the main password, so the two stored values can differ.
    return sharedPreferences.getString(ACCOUNT_PASSWORD_KEY_TAMP, "");
  }

  /**
   * 设置当前登入用户的密码。
   */
  public void setLoginPWDBAK(String def)
  {
    sharedPreferences.edit().putString(ACCOUNT_PASSWORD_KEY_TAMP, def).commit();
  }

  /**
   * 获取当前用户的登入账号。
   */
  public String getLoginName()
  {
    return sharedPreferences.getString(ACCOUNT_USERNAME_KEY, "");
  }
  
  /**
   * 设置当前用的账号名。
   */
  public void setLoginName(String uName)
  {
    sharedPreferences.edit().putString(ACCOUNT_USERNAME_KEY, uName).commit();
  }

  /**
   * 获取最新的服务器身份标识。
   */
  public String getLoginAT()
  {
    return sharedPreferences.getString(Server_at, "");
  }

  /**
   * 设置最新服务器身份标识。
   */
  public void setLoginAT(String newAT)
  {
    sharedPreferences.edit().putString(Server_at, newAT).commit();
  }

  /**
   * 通过是否包涵登入帐号信息，来判断是否是首次设置帐号。
   */
  public boolean isAccountConfig()
  {
    // True only when both the password and the account name are non-empty; for example, name "a"
    // with no saved password gives false.
    return !getLoginPWD().equals("") && !getLoginName().equals("");
  }
  
  /**
   * 获取登入的客户端标识。
   */
  public String getLoginDevice()
  {
    // A constant client identifier that is never stored in preferences.
    return SELF_LOGIN_ANDROID;
  }
}
