/*
 * Wraps the Java-WebSocket client so that connection events become app notifications and binary
 * frames go to the shared WebSocketManager. Opening posts WEBSOCKET_CONNECTED and closing posts
 * WEBSOCKET_DISCONNECTED; text frames and errors are only logged. The public webSocketConnected
 * flag is set by incoming pongs and is not cleared anywhere in this class.
 */
package com.zalvovan.ema.network.websocket;

import android.content.Context;

import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.NetworkStateChecker;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient extends org.java_websocket.client.WebSocketClient {
	private Context context = null;
	public boolean webSocketConnected = false;

	public WebSocketClient(URI serverURI, Map<String, String> headers, Context context) {
		// Draft_17 selects the RFC 6455 handshake; the last argument is the connect timeout in
		// milliseconds, here 10 seconds.
		super(serverURI, new Draft_17(), headers, 10 * 1000);
		this.context = context;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.print( "EmaWebsocket onOpend" );

		// websocket opened notification
		NotificationCenter.getInstance().postNotificationName(NotificationCenter.WEBSOCKET_CONNECTED);
	}

	@Override
	public void onMessage(ByteBuffer bytes) {
		Log.print("onMessage bytes");
		if(bytes != null) {
			WebSocketManager.getInstance().responseHandler(getByteArrayFromByteBuffer(bytes));
		}
	}

	private byte[] getByteArrayFromByteBuffer(ByteBuffer byteBuffer) {
		if(byteBuffer == null) {
			return null;

		} else {
			// array() returns the whole backing array, ignoring position and limit, and throws for
			// a buffer without an accessible array.
			return byteBuffer.array();
		}

	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.print( "EmaWebsocket onClosed");

		// websocket closed notification
		NotificationCenter.getInstance().postNotificationName(NotificationCenter.WEBSOCKET_DISCONNECTED);

		// The online check only chooses which line is logged; no reconnect is attempted here.
		if( true == NetworkStateChecker.isOnline(context) ) {
			Log.print( "network state is online" );
		} else {
			Log.print( "network state is offline" );
		}
	}

	@Override
	public void onError(Exception ex) {
		Log.print( "EmaWebsocket onError : " +ex.getLocalizedMessage());
	}

	@Override
	public void onMessage(String message) {
		Log.print( "EmaWebsocket onMessage : " + message );
	}

	@Override
	public void onClosing(int code, String reason, boolean remote) {
		Log.print( "EmaWebsocket onClosing" );
	}

	public void onWebsocketPing( WebSocket conn ) {
		// Builds a single frame with the PING opcode and FIN set, then sends it; any failure, such
		// as a closed connection, is printed and swallowed.
		org.java_websocket.framing.FramedataImpl1 resp = new org.java_websocket.framing.FramedataImpl1( Framedata.Opcode.PING );
		resp.setFin( true );
		try {
			conn.sendFrame( resp );
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWebsocketPong( WebSocket conn, Framedata f ) {
		super.onWebsocketPong( conn, f );
		this.webSocketConnected = true;
	}
}
