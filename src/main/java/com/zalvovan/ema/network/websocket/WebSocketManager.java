/*
 * Keeps one process-wide WebSocket client for chat traffic and converts between it and protobuf
 * messages. connectWebSocket must run first: it finds the server URL and cookie, falling back to
 * values saved in preferences, replaces any existing client and starts connecting. Outgoing
 * requests are wrapped in a CommunityRequest by requestHandler, which sends only while the
 * connection is open and otherwise starts a reconnect instead. responseHandler takes raw response
 * bytes, drops results that are not SUCCESS, and routes the rest by message id to handlers that
 * build Chat rows, store them through DBHelper and post them through NotificationCenter. The
 * context field is set on each connect and shared by the handlers that use it for database access.
 */
package com.zalvovan.ema.network.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralnomex.ema.R;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zalvovan.duke.network.protocol.TalkProtocol;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.db.model.EmployeeObj;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Buddy;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.zalvovan.m.Session;
import net.zalvovan.m.community.callback.OnGetGroupTalkListCallback;
import net.zalvovan.m.community.callback.OnGetProfileCallback;
import net.zalvovan.m.community.data.profile.Profile;
import net.zalvovan.m.community.data.talk.Talk;
import net.zalvovan.m.community.data.talk.TalkList;
import net.zalvovan.m.crypto.SimpleCrypto;
import net.zalvovan.m.platform.manager.Manager;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;

public class WebSocketManager {

	/**
	 * Double-checked locking in getInstance relies on this field being volatile, so another thread
	 * never sees a partly built instance.
	 */
	private static volatile WebSocketManager Instance = null;
	/**
	 * Replaced on every connectWebSocket call and null until the first one.
	 */
	private WebSocketClient webSocketClient;
	
	/**
	 * Last context passed to connectWebSocket; handleSendTalkRes and saveChatData read it for DB
	 * access.
	 */
	private Context context;
	
	/**
	 * Cleared by the profile callback in makeNoticeString to end its polling loop; volatile so the
	 * waiting thread sees a write made on the callback thread.
	 */
	private volatile boolean isWaiting = false;
	
	/**
	 * Values for makeNoticeString's KIND: TALK_IN selects the invite text and any other value
	 * selects the leave text.
	 */
	private final int TALK_IN = 0;
	private final int TALK_OUT = 1;
	
	/**
	 * Sent as the version field of every request.
	 */
	private final String WEBSOCKET_VERSION = "1.0";
	
	/**
	 * Selects SimpleCrypto for outgoing content and incoming talks, and the cipher type stamped on
	 * requests; it starts true and is never reassigned here.
	 */
	private boolean ENCRYPTION_FLAG = true;

	public static WebSocketManager getInstance() {
		if(Instance == null)
		{
			synchronized (WebSocketManager.class) {
				if(Instance == null)
					Instance = new WebSocketManager();
			}
		}
		
		return Instance;
	}
	
	public WebSocket getWebSocket() {
		return this.webSocketClient == null ? null : this.webSocketClient.getConnection();
	}
	
	public WebSocketClient getWebsocketClient(){
		return this.webSocketClient != null ? this.webSocketClient : null;
	}
	
	/**
	 * Returns false only when neither Session constants nor saved preferences give a URL;
	 * otherwise it returns true as soon as connect is started, without waiting for the handshake.
	 */
	public boolean connectWebSocket(Context context) {
		
		Log.print("connect websocket called");
		this.context = context;
		// The old connection is closed before its client is replaced, so a repeated connect does
		// not leave two sockets open.
		if(null != this.webSocketClient) {
			this.webSocketClient.getConnection().close();
		}

		String serverUrl = Session.getConstants("ema", "websocket_url");
		Log.print("serverUrl : " + serverUrl);
		// A URL from Session is saved so that a later call can fall back to it when Session has
		// none.
		if (TextUtils.isEmpty(serverUrl))
		{
			serverUrl = PreferenceManager.loadWebSocketServerUrl(context);

			if (TextUtils.isEmpty(serverUrl) == true)
				return false;
		}
		else
		{
			PreferenceManager.saveWebSocketServerUrl(context, serverUrl);
		}

		URI webSocketServerUrl = null;
		// On a syntax error the stack trace is printed and webSocketServerUrl stays null.
		try {
			webSocketServerUrl = new URI(serverUrl);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		HashMap<String, String> headerMap = new HashMap<String, String>();
		// The first cookie from Manager is sent and saved; a NullPointerException in any of these
		// three calls falls back to the cookie saved by an earlier connect.
		try{
			Log.print("Manager cookie info : " + Manager.getCookieWithoutDomain().get(0));
			headerMap.put("Cookie", Manager.getCookieWithoutDomain().get(0));
			PreferenceManager.saveWebSocketCookie(context, Manager.getCookieWithoutDomain().get(0));
		}catch(NullPointerException e){
			headerMap.put("Cookie", PreferenceManager.loadWebSocketCookie(context));
		}
		
		this.webSocketClient = new WebSocketClient(webSocketServerUrl, headerMap, context);
		// Library debug output follows the session's logging switch, and this code only ever turns
		// it on, never off.
		if(true == Session.isLogging())
		{
			WebSocketImpl.DEBUG = true;
		}

		this.webSocketClient.connect();
		return true;
	}
	
	/**
	 * Closes only an open connection and keeps the client object, so isWebSocketAvailable then
	 * reports false.
	 */
	public void disconnectWebSocket() {
		if(webSocketClient != null) {
			if(true == webSocketClient.getConnection().isOpen()) {
				this.webSocketClient.getConnection().close();
			}
		}
	}
	
	public boolean isWebSocketAvailable() {
		return webSocketClient == null ? false : webSocketClient.getConnection().isOpen();
	}

	/**
	 * A parse failure is printed and the message ignored, and the same goes for any result that
	 * checkResponse rejects and any id not listed below.
	 */
	public void responseHandler(byte[] buffer) {

        try {
        	TalkProtocol.CommunityResponse response = TalkProtocol.CommunityResponse.parseFrom(buffer);
            
        	TalkProtocol.MessageId messageId = response.getMessageId();
        	
        	if(true == checkResponse(response)) {
        		// Dispatches on the numeric message id; each handler parses the payload again as
        		// its own message type.
        		switch(messageId.getNumber()) {
        		
				case 4 :
					handleReadTalkRes(response);
					break;
				
        		case -999 :
        			handleExceptionRes(response);
        			break;
				
        		case 2 :
        			handleSendTalkRes(response);
        			break;
        			
        		case 6 :
        			handleInviteUserRes(response);
        			break;
        			
        		case 8 :
        			handleExitUserRes(response);
        			break;
					
				default :
					break;
				}
        	}
        } catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}	
	
	private void handleReadTalkRes(TalkProtocol.CommunityResponse response) {
		
		try {
			TalkProtocol.ReadTalkResponse readTalk = TalkProtocol.ReadTalkResponse.parseFrom(response.getPayload());
			
			readTalk.getGroupSeq();
			Log.print("readTalk groupSeq : " + readTalk.getGroupSeq());
			
			// Each reader's cn and lastReadTalkNo go into two parallel lists, where index i in
			// both lists describes the same reader; they are posted with the group seq under id
			// 61.
			List<TalkProtocol.LastReadTalk> lastReadTalkList = readTalk.getLastReadTalkList();
			List<String> cnList = new ArrayList<String>();
			List<String> seqList = new ArrayList<String>();
			
			for(int i = 0; i < lastReadTalkList.size(); i++) {
				cnList.add(lastReadTalkList.get(i).getCn());
				seqList.add(String.valueOf(lastReadTalkList.get(i).getLastReadTalkNo()));
				
				Log.print("readTalk CN : " + lastReadTalkList.get(i).getCn());
				Log.print("readTalk lastReadTalkNo : " + lastReadTalkList.get(i).getLastReadTalkNo());
			}
			
			NotificationCenter.getInstance().postNotificationName(61, readTalk.getGroupSeq(), cnList, seqList);
			
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a pushed talk into a Chat and either appends it directly or, when talk numbers have a
	 * gap, fetches the missing range from the server.
	 */
	private void handleSendTalkRes(TalkProtocol.CommunityResponse response) {
		Log.print("handleSendTalkRes message : " + response.getPayload());
		try {
			TalkProtocol.Talk talk = TalkProtocol.Talk.parseFrom(response.getPayload());

			final Chat chat = new Chat();
			chat.setCn(talk.getCn());
			chat.setGroupSeq(talk.getGroupSeq());
			chat.setTalkSeq(talk.getTalkNo());
			chat.setDate(talk.getCreationDate());
			chat.setDelFlag("N");
			
			/**
			 *  이미지 타입 체크
			 */
			if(checkImageMessage(chat.getDescription()) == true) {
				chat.setKind("2");
			} else {
				chat.setKind(String.valueOf(talk.getContentType().getNumber()));
			}

			// Content is decrypted with Manager's cipher option while ENCRYPTION_FLAG is set; the
			// image check then runs on the decrypted text and can override the kind with 2.
			if(true == ENCRYPTION_FLAG) {
				chat.setDescription(SimpleCrypto.decrypt(talk.getContent(), Manager.getInstance().cipherOption));
			} else {
				chat.setDescription(talk.getContent());
			}

			if(checkImageMessage(chat.getDescription()) == true) {
				chat.setKind("2");
			}

			List<Chat> chatList = DBHelper.getInstance(context).getChatData(talk.getGroupSeq());
			
			/**
			 * talkNo가 연속적이면 바로 db에 저장하고, 그렇지 않으면 "B"(Before) 방향으로 대화 목록을 조회해서
			 * db에 저장한 뒤 알림
			 */
			if(chatList.size() != 0 && talk.getTalkNo() == chatList.get(chatList.size() - 1).getTalkSeq() + 1) {
				DBHelper.getInstance(EmaDataManager.getInstance().getContext()).addChat(chat);
				NotificationCenter.getInstance().postNotificationName(60,
										String.valueOf(chat.getGroupSeq()), chat);
				
			} else {
				
				int talkCount = 0;

				// Example: last stored 10 and incoming 14 give talkCount 4, requested from talkNo
				// + 1 = 15 in direction B; with no stored chat, 30 are asked for.
				if(chatList.size() == 0) // 대화가 한번도 없었던 경우(서버에서 조회해와야 한다!!) 
					talkCount = 30;
				else
					talkCount = (int)(talk.getTalkNo() - chatList.get(chatList.size()-1).getTalkSeq());
					
				// Copied into a final local so the callback can use it.
				final long talkGroupSeq = talk.getGroupSeq();
				Manager.getGroupTalkList(talk.getGroupSeq(), talkCount, talk.getTalkNo()+1, "B", new OnGetGroupTalkListCallback() {
					
					@Override
					public void onReceive(int code, int current_count, TalkList talkList) {
						// Any non-zero code is ignored and nothing is stored for this talk.
						if(code == 0) {
							// Reversed in place: oldest first.
							Collections.reverse(talkList.infos);
							
							// Every entry is saved and posted as its own chat. With exactly 30
							// entries, or a first talkSeq of 1, only the final pass posts.
							for(int i = 0 ; i < talkList.infos.size(); i++) {
								// Stored rows keep the fetched content and contentType unchanged,
								// while the Chat posted below gets the image check on its kind.
								saveChatData(talkList.infos.get(i), talkGroupSeq);
								
								final Chat chat = new Chat();
								chat.setCn(talkList.infos.get(i).senderCn);
								chat.setGroupSeq(talk.getGroupSeq());
								chat.setTalkSeq(talkList.infos.get(i).talkSeq);
								chat.setDate(talkList.infos.get(i).creationDate);
								chat.setDelFlag("N");
								
								/**
								 *  이미지 타입 체크
								 */
								if(checkImageMessage(talkList.infos.get(i).content) == true) {
									chat.setKind("2");
								} else {
									chat.setKind(talkList.infos.get(i).contentType);
								}

								chat.setDescription(talkList.infos.get(i).content);
								
								// 30개를 받았거나 첫 대화부터 받은 경우에는 마지막에 한 번만 알림
								if(30 != talkList.infos.size() && 1 != talkList.infos.get(0).talkSeq) 
									NotificationCenter.getInstance().postNotificationName(60, String.valueOf(talkGroupSeq), chat);
								else if(i == talkList.infos.size() - 1)
									NotificationCenter.getInstance().postNotificationName(60, String.valueOf(talkGroupSeq), chat);
							}
						}
					}
				});
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Copies every Chat field except item kind into extras and returns the same Intent.
	 */
	private Intent addExtraChatData(Intent intent, Chat chat) {
		intent.putExtra("groupSeq", chat.getGroupSeq());
		intent.putExtra("talkSeq", chat.getTalkSeq());
		intent.putExtra("delFlag", chat.getDelFlag());
		intent.putExtra("cn", chat.getCn());
		intent.putExtra("date", chat.getDate());
		intent.putExtra("kind", chat.getKind());
		intent.putExtra("description", chat.getDescription());
		
		return intent;
	}
	
	/**
	 * Synchronized on the manager instance, so calls from different threads reach addChat one at a
	 * time; returns addChat's result.
	 */
	private synchronized boolean saveChatData(final Talk chat, long groupSeq) {
		
		final Chat saveChat = new Chat();
		saveChat.setCn(chat.senderCn);
		saveChat.setGroupSeq(groupSeq);
		saveChat.setTalkSeq(chat.talkSeq);
		saveChat.setDate(chat.creationDate);
		saveChat.setDelFlag("N");
		saveChat.setKind(chat.contentType);
		saveChat.setDescription(chat.content);
		
		return DBHelper.getInstance(context).addChat(saveChat);
	}
	
	/**
	 * True when the lowercased text contains the marker "[#[" and any of jpg, gif, png or bmp
	 * anywhere in it; for example "[#[a.PNG" gives true and "a.png" alone gives false. Null or
	 * empty text gives false.
	 */
	private boolean checkImageMessage(String message) {
		
		boolean isImageUrl = false;
		String lowerMessage = "";
		
		if (!TextUtils.isEmpty(message)) {
			lowerMessage = message.toLowerCase(Locale.getDefault());
			if (lowerMessage.contains("[#[") && (lowerMessage.contains("jpg") || lowerMessage.contains("gif") || lowerMessage.contains("png") || lowerMessage.contains("bmp"))) {
				isImageUrl = true;
			}
		}

		return isImageUrl;
	}
	
	/**
	 * Posts and stores one notice Chat for each entered user; all of them share one UTC timestamp
	 * taken before the loop.
	 */
	@SuppressLint("SimpleDateFormat")
	private void handleInviteUserRes(TalkProtocol.CommunityResponse response) {
		try {
			TalkProtocol.InviteResponse inviteResponse = TalkProtocol.InviteResponse.parseFrom(response.getPayload());
			
			long groupSeq = inviteResponse.getGroupSeq();
			String date = Utils.getCurrentUTCDate();
			List<TalkProtocol.EnterUser> enterUserList = inviteResponse.getEnterUserList();

			for(int i = 0; i < enterUserList.size(); i++) {
				
				TalkProtocol.EnterUser enterUser = enterUserList.get(i);
				// May block this thread until a profile lookup returns.
				String name = makeNoticeString(enterUser.getCn(), 0);
				long talkSeq = 0;
				
				if(enterUserList != null && enterUserList.size() > 0)
					talkSeq = enterUserList.get(i).getTalkNo();
				
				// DB 추가	
				Chat chat = new Chat();
				chat.setCn(enterUser.getCn());
				chat.setGroupSeq(groupSeq);
				chat.setTalkSeq(talkSeq);
				chat.setDate(date);
				chat.setDelFlag("N");
				chat.setDescription(name);

				// 공지 형식 결정
				chat.setKind("-1");

				// Invite notices use kind -1 and item kind 1; leave notices use -2 and TALK_OUT,
				// whose value is also 1.
				chat.setItemKind(1);
				// The Chat is posted before it is stored, so listeners receive it whatever addChat
				// does.
				NotificationCenter.getInstance().postNotificationName(60, String.valueOf(chat.getGroupSeq()), chat);
				DBHelper.getInstance(Session.getApplicationContext()).addChat(chat);
			}
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves a display name in this order: buddy nickname from the DB, then employee user name,
	 * then a server profile lookup, and formats it into the invite or leave string.
	 */
	private String makeNoticeString(String cn, int KIND) {
		StringBuilder nick = new StringBuilder();

		/**
		 * 초대 공지 문구 해당 친구 부분 이름 변경(DB nick, Local nick, API)
		 */
		Buddy Buddy = DBHelper.getInstance(Session.getApplicationContext()).getBuddy(cn); // db nick
		if(Buddy != null  && !TextUtils.isEmpty(Buddy.getNickName()))
			nick.append(Buddy.getNickName());
		
		if(TextUtils.isEmpty(nick.toString())) // 있었다면 StringBuilder가 채워져 있을것이고, 없었다면 비어있을것
		{

			EmployeeObj employeeObj = DBHelper.getInstance(Session.getApplicationContext()).getEmployeeByCn(cn);
			if(employeeObj != null  && !TextUtils.isEmpty(employeeObj.getUserName()))
				nick.append(employeeObj.getUserName());
		}
		
		if(TextUtils.isEmpty(nick.toString())){ // 있었다면 StringBuilder가 채워져 있을것이고, 없었다면 비어있을것
			// Blocks the calling thread, polling every 100 ms until the callback clears isWaiting;
			// a non-zero code leaves the name empty in the formatted text.
			isWaiting = true;
			Manager.getProfile(cn, new OnGetProfileCallback() {
				
				@Override
				public void onReceive(int code, Profile profile) {
					if(code == 0){
						nick.append(profile.nickname);
					}

					isWaiting = false;
				}
			});

			while (isWaiting){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}


		String str;
		if(KIND == TALK_IN) { // 0: 초대, 그 외: 퇴장
			// 팀 친구(sender)가 (Receiver) 님을 초대했습니다.
			str = Session.getApplicationContext().getString(R.string.NIM_ADDED_NIM_TO_CHAT, nick.toString());
		} else {
			// 팀 친구(sender)가 대화방을 나갔습니다.
			str = Session.getApplicationContext().getString(R.string.NIM_LEFT_CHAT, nick.toString());
		}
		
		return str;
	}

	/**
	 * Builds one leave notice from the exit response, then posts it and stores it in the same
	 * order as invite notices.
	 */
	private void handleExitUserRes(TalkProtocol.CommunityResponse response) {
		Log.print("handleExitUserRes message : " + response.getPayload());
		try {
			TalkProtocol.ExitResponse exitResponse = TalkProtocol.ExitResponse.parseFrom(response.getPayload());
			
			long groupSeq = exitResponse.getGroupSeq();
			String cn = exitResponse.getCn();
			long talkSeq = exitResponse.getTalkNo();
			// 1 equals TALK_OUT, so the leave text is used.
			String name = makeNoticeString(cn, 1);
			String date = Utils.getCurrentUTCDate();
			
			/**
			 * 팀 친구가 대화방을 나갔습니다
			 */
			// DB 추가	
			Chat chat = new Chat();
			chat.setCn(cn);
			chat.setGroupSeq(groupSeq);
			chat.setTalkSeq(talkSeq);
			chat.setDate(date);
			chat.setDelFlag("N");
			chat.setDescription(name);
			chat.setKind("-2");
			chat.setItemKind(TALK_OUT);
			NotificationCenter.getInstance().postNotificationName(60, String.valueOf(groupSeq), chat);
			DBHelper.getInstance(Session.getApplicationContext()).addChat(chat);

		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any response with the exception id starts a full reconnect with the application context, but
	 * only while the device is online.
	 */
	private void handleExceptionRes(TalkProtocol.CommunityResponse response) {
		Log.print("handleExceptionRes message : " + response.getResultMessage());
		
		if(NetworkStateChecker.isOnline(Session.getApplicationContext()) == true)
			connectWebSocket(Session.getApplicationContext());
	}
	
	/**
	 * True only for a non-null response whose result code is SUCCESS.
	 */
	private boolean checkResponse(TalkProtocol.CommunityResponse response) {
		return response != null && TalkProtocol.ResultCode.SUCCESS == response.getResultCode() ? true : false;
	}
	
	/**
	 * Wraps an already serialized payload with the id, cipher type and version.
	 */
	private void requestHandler(TalkProtocol.MessageId messageId, TalkProtocol.CipherType cipherType, String version, ByteString payload)
	{
		TalkProtocol.CommunityRequest.Builder communityRequestBuilder = TalkProtocol.CommunityRequest.newBuilder();
    	communityRequestBuilder.setMessageId(messageId);
    	communityRequestBuilder.setCipherType(cipherType);
    	communityRequestBuilder.setVersion(version);
    	communityRequestBuilder.setPayload(payload);
    	
    	TalkProtocol.CommunityRequest request = communityRequestBuilder.build();
    	
    	//웹소켓 연결 여부 체크 (아니면 재연결 호출)
    	if(webSocketClient != null && true == webSocketClient.getConnection().isOpen())
    	{
    		try {
				webSocketClient.send(request.toByteArray());
			} catch (NotYetConnectedException e) {
				e.printStackTrace();
			}
    	}
		else
		{
			try {

				connectWebSocket(Session.getApplicationContext());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when cn is empty. kind is parsed as an int, so a non-numeric value throws
	 * NumberFormatException to the caller; 1 and unlisted values map to NORMAL_TALK, 2 to PHOTO
	 * and 4 to FILE.
	 */
	public void requestSendTalk(String cn, long groupSeq, String content, String kind){
		
		Log.d("test", "request Send talk called / content : " + content);
		
		if(!TextUtils.isEmpty(cn)) {
			TalkProtocol.Talk.Builder talkBuilder = TalkProtocol.Talk.newBuilder();
			talkBuilder.setCn(cn);
			talkBuilder.setGroupSeq(groupSeq);

			if(true == ENCRYPTION_FLAG)
			{
				// If encryption throws, the content is left unset and the talk is still built and
				// sent.
				try {
					String cipherContent = SimpleCrypto.encrypt(content, Manager.getInstance().cipherOption);
					talkBuilder.setContent(cipherContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				talkBuilder.setContent(content);
			}

			switch (Integer.parseInt(kind)) {
			case 1:
				talkBuilder.setContentType(TalkProtocol.ContentType.NORMAL_TALK);
				break;
				
			case 2:
				talkBuilder.setContentType(TalkProtocol.ContentType.PHOTO);
				break;
			case 4:
				talkBuilder.setContentType(TalkProtocol.ContentType.FILE);
				break;

			default:
				talkBuilder.setContentType(TalkProtocol.ContentType.NORMAL_TALK);
				break;
			}

			TalkProtocol.Talk talk = talkBuilder.build();

			// The cipher type only labels the request; the payload bytes are not encrypted again
			// here.
			if(true == ENCRYPTION_FLAG)
			{
				requestHandler(TalkProtocol.MessageId.SEND_TALK_REQ,TalkProtocol.CipherType.ENCRYPTION, WEBSOCKET_VERSION, talk.toByteString());
			}
			else
			{
				requestHandler(TalkProtocol.MessageId.SEND_TALK_REQ,TalkProtocol.CipherType.PLAIN, WEBSOCKET_VERSION, talk.toByteString());
			}
		}		
	}
	
	/**
	 * Reports the last read talk number for a group through the same send-or-reconnect path.
	 */
	public void requestReadTalk(long groupSeq, long lastReadTalkNo) {
    	TalkProtocol.ReadTalkRequest.Builder readTalkRequestBuilder = TalkProtocol.ReadTalkRequest.newBuilder();
    	
    	readTalkRequestBuilder.setGroupSeq(groupSeq);
    	readTalkRequestBuilder.setLastReadTalkNo(lastReadTalkNo); 
    	
    	TalkProtocol.ReadTalkRequest request = readTalkRequestBuilder.build();

    	if(true == ENCRYPTION_FLAG)
		{
			requestHandler(TalkProtocol.MessageId.READ_TALK_REQ,TalkProtocol.CipherType.ENCRYPTION, WEBSOCKET_VERSION, request.toByteString());
		}
		else
		{
			requestHandler(TalkProtocol.MessageId.READ_TALK_REQ,TalkProtocol.CipherType.PLAIN, WEBSOCKET_VERSION, request.toByteString());
		}
	}

	/**
	 * Pings through the client. After 5000 ms it reconnects if there is no client or
	 * webSocketConnected is false. Each call creates a Timer thread that ends after that check.
	 */
	public void sendPing(final Context context) {

		if(webSocketClient != null) {
			webSocketClient.onWebsocketPing(getWebSocket());
		}


		/**
		 * five second timer: reconnect if the socket is not connected
		 */
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				Log.print("ping timer second call");
				if(webSocketClient == null)
					connectWebSocket(context);
				else if (webSocketClient.webSocketConnected == false)
				{
					connectWebSocket(context);
				}
			}
		};
		
		// The delay is in milliseconds; the reconnect uses the context captured from this call.
		timer.schedule(timerTask, 5000);
		
	}
	
}
