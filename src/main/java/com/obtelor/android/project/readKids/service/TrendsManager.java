/*
 * Serves two server-backed feeds, trends and boards, to remote callers through the ITrendsManager
 * binder stub, and listens on the XMPP connection for board-update messages. The constructor
 * registers that listener, reads the web base URL and login name, clears each local table, and
 * fetches a first page when the reloaded list is empty. getMoreBoard builds a paged query URL,
 * fetches and parses it with NetTool, and either replaces the cached Trends or Boards and persists
 * it, or appends the page in memory; the getters return those cached lists. Incoming board updates
 * are acknowledged with a receipt message and announced by broadcast.
 */
package com.obtelor.android.project.readKids.service;

import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.BeemService;
import com.obtelor.android.project.readKids.bll.BoardData;
import com.obtelor.android.project.readKids.bll.Boards;
import com.obtelor.android.project.readKids.bll.ResultBoardsData;
import com.obtelor.android.project.readKids.bll.ResultTrendsData;
import com.obtelor.android.project.readKids.bll.Trends;
import com.obtelor.android.project.readKids.bll.TrendsData;
import com.obtelor.android.project.readKids.db.BoardsDB;
import com.obtelor.android.project.readKids.db.TrendsDB;
import com.obtelor.android.project.readKids.httpUtils.L;
import com.obtelor.android.project.readKids.service.aidl.ITrendsManager;
import com.obtelor.android.project.readKids.service.login.AccountManager;
import com.obtelor.android.project.readKids.service.login.SharePreferenceParamsManager;
import com.obtelor.android.project.readKids.ui.ContactList;
import com.obtelor.android.project.readKids.utils.NetTool;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class TrendsManager extends ITrendsManager.Stub {
	private final XMPPConnection mConnection;
	private final BeemService beemService;
	/**
	 * Created at field initialization so it exists before the constructor hands it to the
	 * connection.
	 */
	private BoardPacketListener boardPacketListener=new BoardPacketListener();
	private String loginname=null;
	private String url = null;
	/**
	 * Selectors for getMoreBoard's boardType; any other value matches neither case and does
	 * nothing.
	 */
	public static final int TRENDS=0;
	public static final int BOARD=1;
	
	public TrendsManager(XMPPConnection connection,BeemService beemService){
		this.mConnection = connection;
		this.beemService = beemService;
		// Accepts only normal-type messages that carry the board-update x extension and lack a
		// received extension, so receipts are not treated as updates.
		PacketFilter fliter=(new AndFilter(new PacketFilter(){
			@Override
			public boolean accept(Packet packet) {
				return packet.getExtension("x", "net.zhihuiguan.board.update")!=null
				&&packet.getExtension("received", "hilink:message:extension")==null;
			}
		}, new MessageTypeFilter(Message.Type.normal)));
		mConnection.addPacketListener(boardPacketListener, fliter);
		// url and loginname must be set before the getMoreBoard calls below, which build their
		// request URLs from them.
		url=SharePreferenceParamsManager.getInstance().getWeburl();
		loginname = AccountManager.getInstance().getLoginName();
		
		TrendsDB trendsDB = new TrendsDB(beemService);
		// The table is cleared before reading, so the cached trends are whatever getTrends returns
		// afterwards; when that list is empty a first page is requested with isRefresh true.
		trendsDB.deleteAll();
		trends=trendsDB.getTrends();
		if(trends.getTrendslist().size()==0){
			try {
				getMoreBoard(TRENDS, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		BoardsDB boardsDB=new BoardsDB(beemService);
		boardsDB.deleteAll();
		boards=boardsDB.getBoards();
		
		if(boards.getDataList().isEmpty()){//从服务器读取数据 
			try {
				getMoreBoard(BOARD, true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getMoreBoard(int boardType,boolean isRefresh) throws RemoteException {
		switch (boardType) {
		case TRENDS:
			int baseindex=0,cityindex=0;
			// When loading more, the stored indices go into the query, e.g. baseindex 20 and
			// cityindex 5 give a URL ending in baseindex=20&cityindex=5; a refresh keeps both at
			// 0.
			if(!isRefresh){
				baseindex=trends.getBaseindex();
				cityindex=trends.getCityindex();
			}
			String weburl=url+beemService.getString(R.string.trendslistcction)+"?loginname="+loginname+"&baseindex="+baseindex+"&cityindex="+cityindex;
			L.i("", "weburl:"+weburl);
			if(!"".equals(loginname)){
				ResultTrendsData resultTrendsData=(ResultTrendsData)NetTool.getHtmlResponse(weburl, ResultTrendsData.class);
				if(resultTrendsData!=null){
					Trends tempTrends=resultTrendsData.getResultData();
					// An empty or missing page leaves the cached trends untouched.
					if(tempTrends!=null&&tempTrends.getTrendslist()!=null&&tempTrends.getTrendslist().size()!=0){
						// A refresh replaces the cache and writes it to the database; loading more
						// only appends in memory and advances the indices, without persisting.
						if(isRefresh){
							trends=tempTrends;
							TrendsDB trendsDB = new TrendsDB(beemService);
							trendsDB.insertTrends(trends);
						}else{
							trends.setBaseindex(tempTrends.getBaseindex());
							trends.setCityindex(tempTrends.getCityindex());
							trends.getTrendslist().addAll(tempTrends.getTrendslist());
						}
					}
				}
			}
			break;
		case BOARD:
		    // A refresh starts from index 0; loading more continues from the index of the last page.
		    int bBaseindex=0,bCityindex=0;
		    if(!isRefresh){
		        bBaseindex=boards.getBaseindex();
		    }
		    // Unlike the trends branch, this also skips the request when loginname is null.
		    if(!TextUtils.isEmpty(loginname)){
		        // cityindex is always sent as 0 for boards; only baseindex is carried between
		        // pages.
		        String url_boards=url+beemService.getString(R.string.boardslistcction)+"?loginname="+loginname+"&baseindex="+bBaseindex+"&cityindex="+bCityindex;
		        ResultBoardsData resultBoardsData=(ResultBoardsData)NetTool.getHtmlResponse(url_boards,ResultBoardsData.class);
                if(resultBoardsData!=null){
                    Boards tempBoards=resultBoardsData.getResultData();
                    if(tempBoards!=null&&tempBoards.getDataList()!=null&&!tempBoards.getDataList().isEmpty()){
                        // Same split as for trends: replace and persist on refresh, append only in
                        // memory otherwise.
                        if(isRefresh){
                            boards=tempBoards;
                            BoardsDB boardsDB=new BoardsDB(beemService);
                            boardsDB.insertBoards(boards);
                        }else{
                            boards.setBaseindex(tempBoards.getBaseindex());
                            boards.getDataList().addAll(tempBoards.getDataList());
                        }
                    }
                }
		    }
            
            break;
		}
		
		
		
	}
	
	private Boards boards;//报告
	
	
	@Override
	public List<BoardData> getBoardList() throws RemoteException {
	    // Returns the live cached list, not a copy, so later load-more appends show up for holders
	    // of it; with no data an empty list is returned.
	    if(boards!=null&&boards.getDataList()!=null){
	        return boards.getDataList();
	    }else{
	        return new ArrayList<BoardData>(0);
	    }
	}
	
	private Trends trends;//动态朋友圈
	@Override
	public List<TrendsData> getTrendsList() throws RemoteException {
		// Unlike getBoardList, a missing cache yields null rather than an empty list.
		if(trends==null){
			return null;
		}
		return this.trends.getTrendslist();
	}
	
	private class BoardPacketListener implements PacketListener{

		@Override
		public void processPacket(Packet packet) {
			// The filter admits only messages, so the cast holds; the received check repeats the
			// filter's condition.
			Message message= (Message) packet;
			MessageRCVOldExtension receivedExtention=(MessageRCVOldExtension)message.getExtension("received", "hilink:message:extension");
			if(receivedExtention==null){
			    // Only update messages that carry a request extension are acknowledged and
			    // broadcast; others are ignored.
			    MessageReqOldExtension  requestExtention=(MessageReqOldExtension)message.getExtension("request","hilink:message:extension");
			    if(requestExtention!=null){
			//-----------发送回执------------------  
	        		 Message smackMsg;
			    	try {
			            smackMsg= new Message();
			            // The receipt goes to the address stored in preferences, names the
			            // incoming message's recipient as sender, and keeps its type.
			            smackMsg.setTo(SharePreferenceParamsManager.getInstance().getMessageTo());
			            
			            smackMsg.setFrom(message.getTo());  
			            smackMsg.setType(message.getType());  
			            
			            MessageReqExtention.ReqBean reqBean=((MessageReqExtention.ReqBean)requestExtention.getEXBean());
			            // RCVBean is an inner class, so a throwaway MessageRCVOldExtension serves
			            // as its enclosing instance; the receipt echoes the request's id,
			            // timestamp and type.
			            MessageRCVOldExtension msgRCVEx=new MessageRCVOldExtension(new MessageRCVOldExtension().new RCVBean(reqBean.id, reqBean.timestamp, reqBean.type));  
			            smackMsg.addExtension(msgRCVEx);  
			
			            mConnection.sendPacket(smackMsg); 
			        } catch (Exception e) {
			            // A failed receipt is only logged; the broadcast below still runs.
			            e.printStackTrace();
			        }
			//-----------END------------------      
	                 // 发送广播给朋友圈界面  
	        		Intent intent = new Intent(ContactList.AC_NEW_BOARDS);  
	                // Tells receivers of AC_NEW_BOARDS that new boards exist; no data is fetched
	                // here.
	                beemService.sendBroadcast(intent);  
			    }
			}
		}
		
	}

}
