/*
 * Drives an XMPP connection held behind an AIDL interface through connect, login, disconnect and
 * timed reconnect, and reports each stage to registered listeners. bindService must run first;
 * connect, disconnect and cancel throw IllegalStateException until it has. Start and shutdown
 * tasks run one at a time, in submission order, on a single background thread, while reconnect
 * spawns its own thread that sleeps for a back-off period and then queues a start task. Progress
 * is posted as message codes to a handler on the main looper, which passes them to every listener,
 * so callbacks arrive on the main thread.
 */
package com.obtelor.android.project.readKids.service.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.obtelor.android.project.readKids.BeemApplication;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.aidl.IXmppConnection;
import com.obtelor.android.project.readKids.utils.NetTool;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.XMPPException;

/**
 * 连接管理类：负责调度连接到XMPP服务器的过程。
 */
public class ConnectionManager
{
  private static final int MESSAGE_PRECONNECTION = 0; // 连接中
  private static final int MESSAGE_CONNECTED = 1; // 连接成功
  private static final int MESSAGE_DISCONNECTED = 2; // 连接断开
  private static final int MESSAGE_ERROR = 3; // 连接错误
  private static final int MESSAGE_AUTHORIZED = 4; // 授权正确
  private static final int MESSAGE_CANCELLED = 5; // 取消连接停止

  private IXmppConnection xmppConnectionAdapter; // aidl进程间通信依赖接口
  /**
   * Written by disconnect, cancel and StartXmppTask on different threads and read by the worker
   * threads, hence volatile.
   */
  private volatile boolean isCancelled = false; // 取消状态标识

  /**
   * Tested and set under LOCK by ReconnectionTask, so only one reconnect thread gets past the
   * check while another is pending.
   */
  private volatile boolean isReConnecting = false; // 是否处于重连中的标识

  /**
   * Future of the most recently queued start task, kept so cancel can interrupt it; queueing any
   * other task sets it to null.
   */
  private Future<?> startTaskFuture;

  /**
   * The same lock guards getInstance and ReconnectionTask's check-and-set of isReConnecting.
   */
  private static final Byte[] LOCK = new Byte[]{(byte) 'a'};
  private static ConnectionManager connectionManager = null;
  
  // 连接状态监听的集合，外部直接通过add、remove方法维护
  private static final List<ConnectionListener> listenerList = new CopyOnWriteArrayList<ConnectionListener>();
  
  // 重连接任务
  private final ReconnectionTask reconnectionTask = new ReconnectionTask();
  // 启动连接服务器
  private final StartXmppTask startXmppTask = new StartXmppTask();
  // 关闭连接任务
  private final ShutdownTask shutdownTask = new ShutdownTask();
  // 线程池调度
  private final ExecutorService executorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable runnable)
    {
      // Every queued task runs on this one thread, so two tasks never overlap.
      return new Thread(runnable, "Connection Task!");
    }
  });


  // 主线程的句柄
  private final Handler handler = new InternalHandler(this);

  /**
   * double check lock创建单例实现路径
   */
  public static ConnectionManager getInstance()
  {
    if (connectionManager == null)
    {
      synchronized (LOCK)
      {
        if (connectionManager == null)
        {
          connectionManager = new ConnectionManager();
        }
      }
    }
    return connectionManager;
  }


  /**
   * 构造器私有化
   */
  private ConnectionManager()
  {
  }

  /**
   * 设置连接的目标服务：目前设置为BeemService
   */
  public void bindService(BeemService beemService)
  {
    if (beemService == null)
    {
      throw new IllegalStateException("Variable beemService is null.");
    }
    try
    {
      // Replaces any earlier adapter with the result of createConnection; a RemoteException is
      // rethrown as IllegalStateException.
      this.xmppConnectionAdapter = beemService.getBind().createConnection();
    }
    catch (RemoteException e)
    {
      e.printStackTrace();
      throw new IllegalStateException("Error caused by " + e.getCause());
    }
  }

  /**
   * 开始连接：将开始连接加入到线程池
   */
  public void connect()
  {
    if (xmppConnectionAdapter == null)
    {
      throw new IllegalStateException("Variable xmppConnectionAdapter is null.Please bindservice first.");
    }
    addTask(startXmppTask);
  }

  /**
   * 关闭连接
   */
  public void disconnect()
  {
    if (xmppConnectionAdapter == null)
    {
      throw new IllegalStateException("Variable xmppConnectionAdapter is null.Please bindservice first .");
    }
    // Setting the flag before queueing makes a start task that is still running stop at its next
    // check and report cancelled instead of going on to log in.
    isCancelled = true;
    L.i("Xmppconnect is disconnecting");
    addTask(shutdownTask);
  }

  /**
   * 取消连接
   */
  public void cancel()
  {
    if (xmppConnectionAdapter == null)
    {
      throw new IllegalStateException("Variable xmppConnectionAdapter is null.Please bindservice first .");
    }
    // cancel(true) interrupts the worker if the start task is running and prevents it from running
    // if it has not started; the flag covers steps that ignore the interrupt.
    if (startTaskFuture != null && !startTaskFuture.isCancelled()) {
      startTaskFuture.cancel(true);
    }
    isCancelled = true;
  }

  /**
   * 重连接
   */
  public void reconnect()
  {
    // Each call starts a new thread, which returns at once if a reconnect is already pending, the
    // manager is cancelled, or there is no network.
    ReconnectionTask reconnectionTask = new ReconnectionTask();
    reconnectionTask.start();
  }

  /**
   * 任务排队：按顺序执行任务
   *
   * @param task
   */
  private void addTask(Runnable task)
  {
    // The single-thread executor runs tasks in order, so a shutdown queued after a start waits
    // until the start has finished.
    Future<?> future = executorService.submit(task);
    if (task instanceof StartXmppTask)
    {
      startTaskFuture = future;
    }
    else
    {
      startTaskFuture = null;
    }
  }

  /**
   * 添加监听器的方法：外部添加连接的监听器
   */
  public void addListener(ConnectionListener connectionListener)
  {
    // The contains check keeps each listener registered only once, and CopyOnWriteArrayList lets
    // this run while handleMessage is iterating.
    if (!listenerList.contains(connectionListener))
    {
      listenerList.add(connectionListener);
    }
  }

  /**
   * 删除监听器的方法：外部删除连接的监听器
   */
  public void removeListener(ConnectionListener connectionListener)
  {
    listenerList.remove(connectionListener);
  }
  
  /**
   * 判断此次连接是否被取消
   */
  public boolean isCancelled()
  {
    return isCancelled;
  }
  
  /**
   * 主线程的句柄处理：维护连接监听器中的回调
   */
  private void handleMessage(Message message)
  {
    // Each listener gets the callback that matches message.what; unknown codes are ignored.
    for (int i = 0; i < listenerList.size(); i++)
    {
      switch (message.what)
      {
        case MESSAGE_PRECONNECTION:
          listenerList.get(i).onPreConnect();
          break;
        case MESSAGE_CONNECTED:
          listenerList.get(i).onConnected();
          break;
        case MESSAGE_AUTHORIZED:
          listenerList.get(i).onAuthorized();
          break;
        case MESSAGE_DISCONNECTED:
          listenerList.get(i).onDisconnect();
          break;
        case MESSAGE_ERROR:
          listenerList.get(i).onError((String) message.obj);
          break;
        case MESSAGE_CANCELLED:
          listenerList.get(i).onCancelled();
          break;
      }
    }
    // After a disconnect every listener is dropped, so callers must add theirs again before the
    // next connect.
    if (message.what == MESSAGE_DISCONNECTED)
    {
      listenerList.clear();
    }
  }

  /**
   * 连接状态监听接口声明
   */
  public static abstract class ConnectionListener
  {
    public void onPreConnect()
    {
    }

    public void onConnected()
    {
    }

    public void onDisconnect()
    {
    }

    public void onError(String errorMsg)
    {
    }

    public void onCancelled()
    {
    }

    /**
     * Only onAuthorized must be implemented; the other callbacks do nothing by default.
     */
    public abstract void onAuthorized();
  }

  /**
   * 开启连接的任务类
   */
  private class StartXmppTask implements Runnable
  {
    @Override
    public void run()
    {
      try
      {
        // Clears any earlier cancel so that a new connect attempt can proceed.
        isCancelled = false;
        handler.obtainMessage(MESSAGE_PRECONNECTION).sendToTarget();
        // An already authenticated connection skips the disconnect, connect and login steps and
        // reports authorized straight away.
        if (xmppConnectionAdapter.isAuthentificated())
        {
          L.i("Connection has been created");
          handler.obtainMessage(MESSAGE_AUTHORIZED).sendToTarget();
        }
        else
        {
          if (isCancelled())
          {
            handler.obtainMessage(MESSAGE_CANCELLED).sendToTarget();
            return;
          }
          // Drops any half-open connection before a new one is opened.
          xmppConnectionAdapter.disconnect();

          if (isCancelled())
          {
            handler.obtainMessage(MESSAGE_CANCELLED).sendToTarget();
            return;
          }
          // A false result is turned into an exception, so the catch block below disconnects and
          // reports the error.
          if (!xmppConnectionAdapter.connect())
            throw new XMPPException("xmppconnect connect failure.");

          handler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();

          if (isCancelled())
          {
            handler.obtainMessage(MESSAGE_CANCELLED).sendToTarget();
            return;
          }
          if (!xmppConnectionAdapter.login())
            throw new XMPPException("xmppconnect login failure.");

          if (isCancelled())
          {
            handler.obtainMessage(MESSAGE_CANCELLED).sendToTarget();
            return;
          }

          // A successful login resets the reconnect back-off to its shortest wait.
          reconnectionTask.reset();
          handler.obtainMessage(MESSAGE_AUTHORIZED).sendToTarget();
        }
      }
      catch (Exception e)
      {
        L.e(e);
        try
        {
          // Tears down whatever stage had been reached before the outcome is reported.
          xmppConnectionAdapter.disconnect();
        }
        catch (RemoteException e1)
        {
          e1.printStackTrace();
        }
        try
        {
          // A failure that follows a cancel is reported as cancelled rather than as an error.
          if (isCancelled())
          {
            handler.obtainMessage(MESSAGE_CANCELLED).sendToTarget();
          }
          else
          {
            handler.obtainMessage(MESSAGE_ERROR, xmppConnectionAdapter
                    .getErrorMessage()).sendToTarget();
          }
        }
        catch (RemoteException e1)
        {
          e1.printStackTrace();
        }
      }
    }
  }

  /**
   * 关闭连接的任务类
   */
  private class ShutdownTask implements Runnable
  {
    @Override
    public void run()
    {
      // Resets the back-off, so the first reconnect after a shutdown uses the shortest wait.
      reconnectionTask.reset();
      try
      {
        xmppConnectionAdapter.disconnect();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      // Posted even when the remote disconnect failed; handleMessage then clears all listeners.
      handler.obtainMessage(MESSAGE_DISCONNECTED).sendToTarget();
    }
  }

  /**
   * 连接错误后的重连任务类
   */
  private class ReconnectionTask extends Thread
  {
    private int waiting;

    @Override
    public void run()
    {
      // the check and the flag are taken together, and only the thread that set the flag clears it
      synchronized (LOCK)
      {
        // Skips the attempt while cancelled, while another reconnect is pending, or when there is
        // no network.
        if (isCancelled() || isReConnecting)
        {
          return;
        }
        if (!NetTool.isConnected(BeemApplication.getContext()))
        {
          return;
        }
        isReConnecting = true;
      }
      try
      {
        // the count of attempts is kept by the manager's task, which a successful login resets
        L.i("Trying to reconnect in " + reconnectionTask.waiting() + " seconds");
        Thread.sleep(reconnectionTask.waiting() * 1000L);

        // A disconnect or cancel that arrives during the sleep aborts this attempt.
        if (isCancelled())
        {
          return;
        }
        // Counts the attempt before queueing it, so the waits grow across repeated failures until
        // a successful login or a shutdown resets them.
        reconnectionTask.waiting++;
        addTask(startXmppTask);

      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      finally
      {
        // Cleared on every exit path, including early return and interruption, so later reconnects
        // are not blocked.
        isReConnecting = false;
      }
    }

    /**
     * Turns the attempt count into a wait in seconds: 0 to 13 gives 10, 14 to 20 gives 60, and
     * above 20 gives 300. For example, waiting = 14 gives 60 s.
     */
    private int waiting()
    {
      if (waiting > 20)
      {
        return 5 * 60;
      }
      if (waiting > 13)
      {
        return 60;
      }
      return 10;
    }

    void reset()
    {
      waiting = 0;
    }
  }

  /**
   * 实现handle制造静态内部类，防止内存泄露
   */
  static class InternalHandler extends Handler
  {
    /**
     * A weak reference lets the manager be garbage-collected even while messages are still queued.
     */
    private WeakReference<ConnectionManager> managerRef;

    protected InternalHandler(ConnectionManager manager)
    {
      // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
      // sends the message.
      super(Looper.getMainLooper());
      managerRef = new WeakReference<ConnectionManager>(manager);
    }

    @Override
    public void handleMessage(Message msg)
    {
      ConnectionManager manager = managerRef.get();
      // Messages that arrive after the manager has been collected are dropped.
      if (manager != null)
      {
        manager.handleMessage(msg);
      }
    }
  }
}
