/*
 * Stand-in server, chat part (stand-in for the maker's chat server, websocket_url): the WebSocket that
 * WebSocketManager connects to, on 127.0.0.1 at the setting standin.wsPort. The handshake's SessionId cookie names
 * the user. Binary TalkProtocol frames: a CommunityRequest in, CommunityResponses out.
 *  - SEND_TALK_REQ: the talk is stored in its room (plain text) with the room's next talk number; the Talk
 *    (content encrypted again) goes to every connected member of the room, the sender too.
 *  - READ_TALK_REQ: the member's read mark moves on; every connected member gets the marks of all members.
 *  - the "joined" and "left" talks that inviting, entering and leaving add (State.enter / leave) go out as the invite
 *    and exit notices, and any other talk added elsewhere (writeNotificationEvent) as a Talk.
 * A frame that cannot be read or carries a refused request gets an EXCEPTION_RES with the reason (the app logs
 * it and reconnects).
 */
package standin.server;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.zalvovan.duke.network.protocol.TalkProtocol;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.zalvovan.m.crypto.SimpleCrypto;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class ChatSocket extends WebSocketServer implements State.TalkListener {
    private final State state;
    private final int cipherOption;
    /** Open connections and their users. */
    private final Map<WebSocket, String> users = new ConcurrentHashMap<WebSocket, String>();

    ChatSocket(State state, String host, int port, int cipherOption) {
        super(new InetSocketAddress(host, port));
        this.state = state;
        this.cipherOption = cipherOption;
        state.talkListener = this;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String token = null;
        String cookies = handshake.getFieldValue("Cookie");
        for (String cookie : cookies.split(";")) {
            if (cookie.trim().startsWith("SessionId=")) {
                token = cookie.trim().substring("SessionId=".length());
            }
        }
        String cn;
        synchronized (state) {
            cn = state.sessions.get(token);
        }
        if (cn == null) {
            conn.close(CloseFrame.POLICY_VALIDATION, "not signed in");
        } else {
            users.put(conn, cn);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        users.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        refuse(conn, "text frames are not read");
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        String cn = users.get(conn);
        if (cn == null) {
            return;
        }
        try {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            TalkProtocol.CommunityRequest request = TalkProtocol.CommunityRequest.parseFrom(bytes);
            synchronized (state) {
                if (request.getMessageId() == TalkProtocol.MessageId.SEND_TALK_REQ) {
                    sendTalk(cn, request);
                } else if (request.getMessageId() == TalkProtocol.MessageId.READ_TALK_REQ) {
                    readTalk(cn, TalkProtocol.ReadTalkRequest.parseFrom(request.getPayload()));
                } else {
                    refuse(conn, "not a request: " + request.getMessageId());
                }
            }
        } catch (InvalidProtocolBufferException e) {
            refuse(conn, "malformed frame: " + e.getMessage());
        } catch (StandInServer.ApiError e) {
            refuse(conn, e.getMessage());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();  // the server socket itself
        }
    }

    private void sendTalk(String cn, TalkProtocol.CommunityRequest request) throws InvalidProtocolBufferException, StandInServer.ApiError {
        TalkProtocol.Talk talk = TalkProtocol.Talk.parseFrom(request.getPayload());
        State.Room room = room(cn, talk.getGroupSeq());
        String content = talk.getContent();
        if (request.getCipherType() == TalkProtocol.CipherType.ENCRYPTION) {
            try {
                content = SimpleCrypto.decrypt(content, cipherOption);
            } catch (Exception e) {
                throw new StandInServer.ApiError(400, 400, "cannot decrypt the talk: " + e);
            }
        }
        state.addTalk(room, cn, content, String.valueOf(talk.getContentType().getNumber()), null);  // sent by added()
    }

    private void readTalk(String cn, TalkProtocol.ReadTalkRequest request) throws StandInServer.ApiError {
        State.Room room = room(cn, request.getGroupSeq());
        State.Member me = room.members.get(cn);
        me.lastReadTalkSeq = Math.max(me.lastReadTalkSeq, Math.min(request.getLastReadTalkNo(), room.lastTalkSeq()));
        TalkProtocol.ReadTalkResponse.Builder marks = TalkProtocol.ReadTalkResponse.newBuilder().setGroupSeq(room.groupSeq);
        for (State.Member m : room.members.values()) {
            if (m.active()) {
                marks.addLastReadTalk(TalkProtocol.LastReadTalk.newBuilder().setCn(m.cn).setLastReadTalkNo(m.lastReadTalkSeq));
            }
        }
        sendToMembers(room, null, TalkProtocol.MessageId.READ_TALK_RES, marks.build().toByteString());
    }

    /** A talk was added to the room (here, or by the talk part): every connected member is told. */
    @Override
    public void added(State.Room room, State.Talk talk) {
        State.Member sender = room.members.get(talk.senderCn);
        if (sender != null) {
            sender.lastReadTalkSeq = talk.talkSeq;  // the writer has read up to its own talk
        }
        if (State.TALK_JOINED.equals(talk.contentType)) {
            sendToMembers(room, null, TalkProtocol.MessageId.INVITE_USER_RES, TalkProtocol.InviteResponse.newBuilder()
                    .setGroupSeq(room.groupSeq)
                    .addEnterUser(TalkProtocol.EnterUser.newBuilder().setCn(talk.senderCn).setTalkNo(talk.talkSeq))
                    .build().toByteString());
        } else if (State.TALK_LEFT.equals(talk.contentType)) {
            // The leaver is told too: its open chat closes.
            sendToMembers(room, talk.senderCn, TalkProtocol.MessageId.EXIT_USER_RES, TalkProtocol.ExitResponse.newBuilder()
                    .setGroupSeq(room.groupSeq).setCn(talk.senderCn).setTalkNo(talk.talkSeq).build().toByteString());
        } else {
            String content;
            try {
                content = SimpleCrypto.encrypt(talk.content, cipherOption);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            sendToMembers(room, null, TalkProtocol.MessageId.SEND_TALK_RES, TalkProtocol.Talk.newBuilder()
                    .setCn(talk.senderCn).setGroupSeq(room.groupSeq).setTalkNo(talk.talkSeq)
                    .setContentType(TalkProtocol.ContentType.forNumber(Integer.parseInt(talk.contentType)))
                    .setContent(content).setCreationDate(talk.creationDate).build().toByteString());
        }
    }

    /** The room, which the user must be in. */
    private State.Room room(String cn, long groupSeq) throws StandInServer.ApiError {
        State.Room room = state.rooms.get(groupSeq);
        if (room == null || !room.isActiveMember(cn)) {
            throw new StandInServer.ApiError(403, TalkApi.NOT_A_MEMBER, "not in group " + groupSeq);
        }
        return room;
    }

    /** To the connected users still in the room, and to also (may be null). */
    private void sendToMembers(State.Room room, String also, TalkProtocol.MessageId messageId, ByteString payload) {
        byte[] frame = TalkProtocol.CommunityResponse.newBuilder().setMessageId(messageId)
                .setResultCode(TalkProtocol.ResultCode.SUCCESS).setPayload(payload).build().toByteArray();
        for (Map.Entry<WebSocket, String> e : users.entrySet()) {
            if ((room.isActiveMember(e.getValue()) || e.getValue().equals(also)) && e.getKey().isOpen()) {
                e.getKey().send(frame);
            }
        }
    }

    /** EXCEPTION_RES with the reason; SUCCESS, since the app reads no other result of it. */
    private void refuse(WebSocket conn, String reason) {
        conn.send(TalkProtocol.CommunityResponse.newBuilder().setMessageId(TalkProtocol.MessageId.EXCEPTION_RES)
                .setResultCode(TalkProtocol.ResultCode.SUCCESS).setResultMessage(reason).build().toByteArray());
    }
}
