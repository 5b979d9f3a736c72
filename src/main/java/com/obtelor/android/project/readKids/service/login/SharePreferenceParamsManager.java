/*
 * Holds server and permission settings in the app's default SharedPreferences through a lazily
 * created singleton. saveServerConfig copies the fields of an account-check response into
 * preferences in a single commit, and the getters read them back afterwards. When nothing was
 * saved, each getter falls back to an empty string, -1, false or a resource string. A few values
 * (the tree version and changed flag, the avatar hash and the web URL) also have setters that
 * commit one key at a time, and the message receipt address is a constant that is never stored.
 */
package com.obtelor.android.project.readKids.service.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.bll.CheckAccountGetJIDData;

/**
 * 调度大部分初始化工程的支点：负责管理所有动态配置属性
 */
public class SharePreferenceParamsManager
{
  /************** 设置属性标记信息 ************/
  private static final String Server_IP = "settings_key_xmpp_server";                   // XMPP服务器IP描述
  private static final String Server_PORT = "settings_key_xmpp_port";                   // 通过SharedPreferences存取端口标记
  private static final String Server_webUrl = "Server_webUrl";                          // 设置应用服务器的标签
  private static final String Server_DOMAIN = "chat_server_domain";                     // 获取服务域
  private static final String Server_PRESENCE_TO = "presence_to";                       // 在线状态的发送地址
  private static final String ServerTreeVersion = "ServerTreeVersion";                  // 远程树的版本标签
  private static final String Is_Tree_Changed = "Is_Tree_Changed";                      // 树结构是否改变的标记
  private static final String CURRENT_AVATAR_HASH = "curren_avatar_hash";                // 当前头像的Hash展示
  private static final String ICANTALK = "ICANTALK";                                    // 获取cantalk的属性标记
  private static final String has_root_createGroup = "has_root_createGroup";
  private static final String has_root_sendNotice = "has_root_sendNotice";
  private static final String Server_noChanged_group = "Server_noChanged_group";
  private static final String TABCOUNTDYNAMIC = "TABCOUNTDYNAMIC";
  /**
   * getMessageTo returns this constant as it is; it is never written to preferences.
   */
  private static final String Message_received_to = "receipt.im-service.example";
  /************** 远端服务的属性标记  *****************/
  private static final String FTP_UPLOAD_URL = "FTP_UPLOAD_URL";                        // FTP上传文件的地址
  private static final String FTP_DOWNLOAD_URL = "FTP_DOWNLOAD_URL";                    // FTP下载文件的地址
  private static final String AVATAR_UPLOAD = "AVATAR_UPLOAD";
  private static final String AVATAR_DOWNLOAD = "AVATAR_DOWNLOAD";


  private static SharePreferenceParamsManager instance;
  private SharedPreferences sharedPreferences;
  /**
   * The application context, used both to open the preferences and to supply the web URL's
   * resource default.
   */
  private Context context;

  private SharePreferenceParamsManager()
  {
    context = BeemApplication.getContext();
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static SharePreferenceParamsManager getInstance()
  {
    if (instance == null)
    {
      synchronized (SharePreferenceParamsManager.class)
      {
        // The second check inside the lock stops two threads that both saw null from each creating
        // an instance.
        if (instance == null)
          instance = new SharePreferenceParamsManager();
      }
    }
    return instance;
  }

  /**
   * 把账号检查返回值中的服务器参数保存到本地
   */
  public void saveServerConfig(CheckAccountGetJIDData checkAccountGetJID)
  {
    // All puts go through one editor, so the whole set is committed together, or nothing is if a
    // line throws before commit.
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString(Server_IP, checkAccountGetJID.getChatServerIP());
    editor.putString(Server_PORT, checkAccountGetJID.getChatServerPort());
    editor.putString(Server_DOMAIN, checkAccountGetJID.getChatServerDomain());
    editor.putString(AVATAR_UPLOAD, checkAccountGetJID.getAvataruploadurl());
    editor.putString(AVATAR_DOWNLOAD, checkAccountGetJID.getAvatardownloadurl());
    // This value is derived rather than copied: a domain of "d" is stored as "prebro.d".
    editor.putString(Server_PRESENCE_TO,"prebro." + checkAccountGetJID.getChatServerDomain());
    editor.putString(FTP_UPLOAD_URL, checkAccountGetJID.getUploadurl());
    editor.putString(FTP_DOWNLOAD_URL, checkAccountGetJID.getDownloadurl());
    editor.putString(has_root_createGroup, checkAccountGetJID.getIcag());
    editor.putString(has_root_sendNotice, checkAccountGetJID.getIcsn());
    editor.putString(ICANTALK, checkAccountGetJID.getIcantalk());
    editor.putString(Server_noChanged_group, checkAccountGetJID.getBytalkcrowdid());
    // Always stored as the string "true", so getDynamicConfig returns "" until this method has
    // run.
    editor.putString(TABCOUNTDYNAMIC, "true");
    // parseInt throws NumberFormatException for a missing or non-numeric otv; that happens before
    // commit, so nothing from this call is saved.
    editor.putInt(ServerTreeVersion, Integer.parseInt(checkAccountGetJID.getOtv()));
    editor.commit();
  }

  /**
   * 获得在线状态的发送地址：prebro.domain
   */
  public String getPresenceTO()
  {
    return sharedPreferences.getString(Server_PRESENCE_TO, "");
  }
  
  public String getChatRoot()
  {
    return sharedPreferences.getString(ICANTALK, "");
  }

  /**
   * 用于标记树展示是否发生变化，用于树的更新控制
   */
  public boolean getIsTreeChanged()
  {
    // Returns false until setIsTreeChanged has stored a value.
    return sharedPreferences.getBoolean(Is_Tree_Changed, false);
  }

  public void setIsTreeChanged(boolean isTreeChanged)
  {
    sharedPreferences.edit().putBoolean(Is_Tree_Changed, isTreeChanged).commit();
  }

  public int getTreeServerVersion()
  {
    // Returns -1 when neither saveServerConfig nor setTreeServerVersion has stored a version.
    return sharedPreferences.getInt(ServerTreeVersion, -1);
  }

  public void setTreeServerVersion(int serverVersion)
  {
    sharedPreferences.edit().putInt(ServerTreeVersion, serverVersion).commit();
  }

  public String getServiceDomain()
  {
    return sharedPreferences.getString(Server_DOMAIN, "");
  }
  
  public String getCreatGroupRoot()
  {
    // Returns the raw string from the server response; its format is not interpreted here.
    return sharedPreferences.getString(has_root_createGroup, "");
  }

  /**
   * 判断用户是否拥有发通知的资格
   */
  public String getSendNoticeRoot()
  {
    return sharedPreferences.getString(has_root_sendNotice, "");
  }

  public String getFtpUploadUrl()
  {
    return sharedPreferences.getString(FTP_UPLOAD_URL, "");
  }

  public String getFtpDownloadUrl()
  {
    return sharedPreferences.getString(FTP_DOWNLOAD_URL, "");
  }

  public String getTigarseServer()
  {
    return sharedPreferences.getString(Server_IP, "");
  }

  public String getWeburl()
  {
    // Unlike the other getters, the default comes from the app's string resources, and a value
    // saved by setWeburl overrides it; saveServerConfig never writes this key.
    return sharedPreferences.getString(Server_webUrl, context.getString(R.string.weburl));
  }

  public void setWeburl(String weburl)
  {
    sharedPreferences.edit().putString(Server_webUrl, weburl).commit();
  }

  /**
   * 获取头像下载地址
   */
  public String getAvatarDownloadUrl()
  {
    return sharedPreferences.getString(AVATAR_DOWNLOAD, "");
  }
  
  public String getAvatarUploadUrl()
  {
    return sharedPreferences.getString(AVATAR_UPLOAD, "");
  }

  /**
   * 用于标示是否需要动态改变tab的状态
   */
  public String getDynamicConfig()
  {
    return sharedPreferences.getString(TABCOUNTDYNAMIC, "");
  }

  /**
   * 本地头像的Hash
   * <p/>
   * 如果存在差异,说明本地的头像过期
   */
  public String getLocalAvatarHash()
  {
    // Stays empty until setLocalAvatarHash is called; saveServerConfig does not touch this key.
    return sharedPreferences.getString(CURRENT_AVATAR_HASH, "");
  }

  public void setLocalAvatarHash(String hash)
  {
    sharedPreferences.edit().putString(CURRENT_AVATAR_HASH, hash).commit();
  }

  /**
   * 返回消息接收地址
   */
  public String getMessageTo()
  {
    return Message_received_to;
  }

}
