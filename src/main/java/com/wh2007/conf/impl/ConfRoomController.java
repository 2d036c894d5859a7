/*
 * Turns incoming conference frames into local attender state and listener notifications, and
 * builds the outgoing room requests. dispatch picks a handler by macro id. Each handler decodes
 * the frame with ProtoBuffer, updates the attenders map, localUser or roomData, and re-encodes a
 * payload. That payload goes to the MediaStreamListener either for one channel index from 0 to 3
 * through handleDataWithLength, or as a general notification through handleData. The send* methods
 * write the local kind and ids into a buffer and pass it to listener.sendFrame through
 * sendRoomRequest. After reset() drops the listener, handlers that need it return -5494 or skip
 * their notifications.
 */
package com.wh2007.conf.impl;

import app.net.channel.NetChannel;
import app.net.util.KeyPacker;
import app.net.util.ProtoBuffer;

import com.wh2007.base.log.WHLog;
import com.wh2007.conf.inter.MediaStreamListener;
import com.wh2007.expose.model.AttenderInfo;
import com.wh2007.include.info.Attender;
import com.wh2007.include.info.ConfSubTitles;
import com.wh2007.include.info.RoomAttr;
import com.wh2007.include.info.SysCmdInfo;
import com.wh2007.include.info.UserInfo;
import com.wh2007.open.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** 视频会议业务代理类（内部） */
public class ConfRoomController
{
	/**
	 * The local user's attributes, merged from the constructor argument and from setLocalUser. Its
	 * getKind() value is the leading int of most outgoing frames and is what getSelfUserId
	 * returns.
	 */
	private RoomAttr localUser = new RoomAttr();
	//会议中的其他用户
	private Map<Long, Attender> attenders = new HashMap<Long, Attender>();
	
	/**
	 * One instance reused for every update. onConfInfo and onRoomSync reset it before each
	 * readStruct so that fields from an earlier frame do not remain, and sendConfInfo encodes it
	 * for the listener.
	 */
	private ConfSubTitles roomData = new ConfSubTitles();
	
	/**
	 * Non-null from construction until reset() sets it to null. Handlers read it once into a
	 * local, so the null check and the later calls use the same reference.
	 */
	private MediaStreamListener callback;
	
	ConfRoomController(RoomAttr local, MediaStreamListener callback)
	{
		// The merge runs before the null check, so a null callback still merges the attributes and
		// then throws.
		this.localUser.mergeFrom(local);
		this.callback = callback;
		if (this.callback == null)
		{
			throw new NullPointerException("IConfRoomCallback can't be null !");
		}
	}
	
	/**
	 * Selects a handler by macroId and returns its result, which is 0 for most handled frames. Ids
	 * with no case of their own, such as 3500 or the unsigned 45600–45800 band, fall through to
	 * forwardToCallback, which sorts them by range.
	 */
	int dispatch(short zone, short macroId, byte[] data, int length)
	{
		int dwErrCode = 0;
		
		switch (macroId)
		{
		case 307:
			dwErrCode = onEventRelay(zone, macroId, data, length);
			break;
			
		case 310:
			dwErrCode = onAttenderAdd(zone, macroId, data, length);
			break;

		case 313:
			dwErrCode = onRoomSync(zone, macroId, data, length);
			break;
			
		case 316:
			dwErrCode = onAudioRequest(zone, macroId, data, length);
			break;
			
		case 319:
			dwErrCode = onAudioReply(zone, macroId, data, length);
			break;
			
		case 322:
			dwErrCode = onVideoQueryReply(zone, macroId, data, length);
			break;
			
		case 325:
			dwErrCode = onVideoRelease(zone, macroId, data, length);
			break;
			
		case 328:
			dwErrCode = onDataRelay(zone, macroId, data, length);
			break;

		case 333:
			dwErrCode = onRenameAttender(zone, macroId, data, length);
			break;

		case 335:
			dwErrCode = onMuteNotify(zone, macroId, data, length);
			break;
			
		case 337:
			dwErrCode = onMediaOp(zone, macroId, data, length);
			break;

		case 340:
			dwErrCode = onUnmuteNotify(zone, macroId, data, length);
			break;
			
		case 343:
			dwErrCode = onAttenderMessage(zone, macroId, data, length);
			break;

		case 357:
			dwErrCode = onHostAudio(zone, macroId, data, length);
			break;

		case 361:
			dwErrCode = onLeaveRoom(zone, macroId, data, length);
			break;

		case 367:
			dwErrCode = onChatStatus(zone, macroId, data, length);
			break;

		case 375:
			dwErrCode = onSpeakerReply(zone, macroId, data, length);
			break;

		case 379:
			dwErrCode = onRoomInfo(zone, macroId, data, length);
			break;

		case 4003:
			dwErrCode = onChatList(zone, macroId, data, length);
			break;

		case 4005:
			dwErrCode = onVideoQuery(zone, macroId, data, length);
			break;

		case 4007:
			dwErrCode = onAttenderList(zone, macroId, data, length);
			break;

		case 9001:
			dwErrCode = onEventForward(zone, macroId, data, length);
			break;

		case 9005:
			dwErrCode = onRoleChange(zone, macroId, data, length);
			break;

		case 9007:
			dwErrCode = onRecordNotify(zone, macroId, data, length);
			break;

		default:
			dwErrCode = forwardToCallback(zone, macroId, data, length);
			break;
		}

		return dwErrCode;
	}
	
	//消息转发
	private int onEventRelay(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Fetches the NetChannel registered for the zone. If there is one, hands the payload to
		// dispatchToCallback with that channel's status, flag and type; dispatchToCallback parses
		// the payload as an int, a user id and a reason. The zone's stream is closed whether or
		// not a channel was found.
		MediaStreamListener listener = callback;
		NetChannel channel = null;
		
		if (listener != null)
		{
			channel = listener.getStream(wZoneId);
		}

		if (channel != null)
		{
			dispatchToCallback(channel.getStatus(), 
					channel.getFlag(), 
					channel.getType(), 
					lpData, 
					dwParam, 
					false);
		}

		if (listener != null)
		{
			listener.closeStream(wZoneId);
		}

		return 0;
	}
	
	//转发其他宏转发到自己的callback
	private int forwardToCallback(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Routes by id range to a channel index: 3000–3999 to 0, 5000–5999 to 1, 9051–9100 to 2,
		// 4000–4999 to 3. For example, macro 5010 is passed to channel 1 unchanged. It returns
		// -5489 both after forwarding and when no range matches, so the result does not show
		// whether anything was forwarded.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		if (3000 <= dwMacroId && dwMacroId <= 3999)
		{
			listener.handleDataWithLength(0, 
					dwMacroId, lpData, dwParam);
		}
		else if (5000 <= dwMacroId && dwMacroId <= 5999)
		{
			listener.handleDataWithLength(1, 
					dwMacroId, lpData, dwParam);
		}
		else if (9051 <= dwMacroId && dwMacroId <= 9100)
		{
			listener.handleDataWithLength(2, 
					dwMacroId, lpData, dwParam);
		}
		else if (4000 <= dwMacroId && dwMacroId <= 4999)
		{
			listener.handleDataWithLength(3, 
					dwMacroId, lpData, dwParam);
		}
		else
		{
			// Ids above 32767 arrive negative in a short. Converting to unsigned lets the
			// 45600–45800 band match: short -19936 becomes 45600 and is forwarded to channel 3
			// with the unsigned value.
			int wShort = KeyPacker.toUnsigned(dwMacroId);
			if (45600 <= wShort && 45800 >= wShort)
			{
				listener.handleDataWithLength(3, 
						wShort, lpData, dwParam);
			}
		}
		
		return -5489;
	}
	
	void reset()
	{
		// Once callback is null, handlers return -5494 or skip their notifications, and
		// sendRoomRequest returns -5536. No listener is restored here; the constructor is the only
		// place in this class that assigns one.
		attenders.clear();
		localUser.reset();

		callback = null;
	}
	
	private int onVideoRelease(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Frame layout: int, long (skipped), user id, then an optional force flag. The user id is
		// passed through KeyPacker.rebuildKey to get the key that is compared with
		// listener.getTimestamp() and written into both payloads.
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
			stream.readInt();
			
			stream.readLong();
			
			long dwUserId = stream.readLong();
			
			boolean wForce;
			
			// Frames that end before the flag, like the reply releaseVideo builds when it has no
			// byte left, are treated as not forced.
			if (stream.remaining() >= 1)
			{
				wForce = stream.readBool();
			}
			else
			{
				wForce = false;
			}
			
			// Logging happens only when the rebuilt key differs from listener.getTimestamp().
			// Releases whose key equals the timestamp are not logged.
			long dwOwner = KeyPacker.rebuildKey(dwUserId);
			if (dwOwner != listener.getTimestamp())
			{
				WHLog.logic("conf", "on release video of user: " + KeyPacker.rebuildKey(dwUserId));
			}
			
			long dwKey = KeyPacker.rebuildKey(dwUserId);

			byte[] szParam = new byte[128];

			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwKey);
			param.writeLong(dwUserId);
			
			if (dwOwner != listener.getTimestamp())
			{
				WHLog.logic("conf", "on release video of user: " + KeyPacker.rebuildKey(dwUserId) + " and deliver to media manager");
			}
			
			// Channel 0 gets the key and id without the flag. The general 45207 notification below
			// carries the same two values with the force flag appended.
			listener.handleDataWithLength(0, 
					45207, 
					szParam, 
					param.getPosition());

			byte[] szNotify = new byte[128];
			
			ProtoBuffer notify = new ProtoBuffer(szNotify, szNotify.length, false);
			notify.writeLong(dwKey);
			notify.writeLong(dwUserId);
			notify.writeBool(wForce);
			
			listener.handleData(45207,
					notify.getPosition(), 
					szNotify);
		}

		return 0;
	}
	
	private int onMediaOp(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Java evaluates method arguments left to right, so the three reads in the call below
		// happen in frame order: user id, key, status.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();

		muteAttender(stream.readLong(), stream.readLong(), stream.readShort());

		return 0;
	}
	
	private int onUnmuteNotify(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();

		// Same left-to-right read order as onMediaOp: user id, key, then status.
		unmuteAttender(stream.readLong(), stream.readLong(), stream.readShort());

		return 0;
	}
	
	int onMuteNotify(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// applyVideoState runs first and may clear right 32 on the attender. The 45236
		// notification is sent whatever that call returns, with the status written before the user
		// id and key.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		
		long dwUserId = stream.readLong();
		long dwKey = stream.readLong();
		short wStatus = stream.readShort();
		
		applyVideoState(dwUserId, dwKey, wStatus);
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[128];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeShort(wStatus);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			
			listener.handleData(45236, 
					param.getPosition(), 
					szParam);
		}
		
		return 0;
	}
	
	int onAudioReply(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// applyVideoRelease is called with isSelfStopVideo true. For a known attender it clears
		// rights 4 and 2 whatever the status. The 45218 notification repeats status, id and key
		// for every reply.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		long dwUserId = stream.readLong();
		long dwKey = stream.readLong();
		short wStatus = stream.readShort();
		
		applyVideoRelease(dwUserId, dwKey, true, wStatus);
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[128];

			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeShort(wStatus);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);

			listener.handleData(45218, 
					param.getPosition(), 
					szParam);
		}
		
		return 0;
	}
	
	private int onRecordNotify(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Walks a run of fixed-shape records: int, long, client id, two strings, test time,
		// last-active time and a bool. A record is re-sent through onEventForward only if its
		// rebuilt client id equals the listener timestamp and its last-active time is earlier than
		// its test time.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		long selfUserId = listener.getTimestamp();

		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);

		while (private_data.remaining() > 0)
		{
			// The start offset and the byte count consumed let the record be copied out of lpData
			// verbatim, without re-encoding its strings.
			int inter_pos = private_data.getPosition();

			private_data.readInt();
			private_data.readLong();

			long clientId = private_data.readLong();

			private_data.readString(false);
			private_data.readString(false);

			long test_time = private_data.readLong();
			long self_last_active_time = private_data.readLong();

			private_data.readBool();
			
			int inter_length = private_data.getPosition() - inter_pos;

			// 仅转发发给自己且尚未处理的记录
			if (KeyPacker.rebuildKey(clientId) == selfUserId
					&& self_last_active_time < test_time)
			{
				// Two extra bytes hold the zero short appended after the copied record, because
				// onEventForward reads one short beyond the record fields.
				byte[] inter_data = new byte[inter_length + 2];
	
				ProtoBuffer inter_private = new ProtoBuffer(inter_data, inter_data.length, false);

				inter_private.transfer(0, inter_length, lpData, inter_pos);

				inter_private.writeShort((short) 0);
				onEventForward(wZoneId, (short) 9000, 
							inter_data,
							inter_private.getPosition());
			}
		}

		// The complete frame is forwarded as 45908 after the loop, whether or not any record
		// matched.
		listener.handleData(45908, dwParam, lpData);

		return 0;
	}
	
	private int onEventForward(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Reads the fixed fields in order and discards every value. The original buffer, not a
		// re-encoding, goes to channel 2 as 45901. Parsing happens before the listener check, so a
		// frame with no listener is still read through.
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		private_data.readInt();
		private_data.readLong();
		private_data.readLong();

		private_data.readString(false);
		
		private_data.readString(false);
		
		private_data.readLong();
		
		private_data.readLong();

		private_data.readBool();
		private_data.readShort();

		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		listener.handleDataWithLength(2, 
				45901, 
				lpData, 
				dwParam);

		return 0;
	}
	
	private int onAttenderMessage(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Layout after the leading int: a content type short, a data long, a declared size, then
		// that many bytes. The inner bytes are copied into their own array before routing by
		// content type.
		if (dwParam < 2)
		{
			return 0;
		}
		
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		
		private_data.readInt();
		short wContent = private_data.readShort();
		long dwData = private_data.readLong();
		
		int dwSize = private_data.readInt();
		
		int inter_pos = private_data.getPosition();
		int inter_length = dwParam - private_data.getPosition();

		// The declared size must equal the bytes actually left. If the header says 12 follow but
		// 10 remain, nothing is routed and the zone's stream is not closed.
		if (inter_length == dwSize)
		{
			byte[] inter_data = null;
			
			// An empty body is routed as a null array with length 0, not an empty array.
			if (inter_length > 0)
			{
				inter_data = new byte[inter_length];
				System.arraycopy(lpData, inter_pos, inter_data, 0, inter_length);
			}

			MediaStreamListener listener = callback;
			NetChannel channel = null;
			
			if (listener != null)
			{
				channel = listener.getStream(wZoneId);
			}
			
			if (channel != null)
			{
				routeChannelData(channel, 
						wContent, 
						dwData, 
						inter_data, 
						inter_length);
			}

			if (listener != null)
			{
				listener.closeStream(wZoneId);
			}
		}
		
		return 0;
	}
	
	private int onHostAudio(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Updates layout flag 4 through setVideoFlag, then notifies 45280. Its payload order is
		// id, key, flag, status, unlike most handlers here, which put the status first.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		long dwUserId = stream.readLong();
		long dwKey = stream.readLong();
		short wStatus = stream.readShort();
		boolean bStartByManager = stream.readBool();
		
		setVideoFlag(wStatus, 
				dwUserId, dwKey, bStartByManager);
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[128];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			param.writeBool(bStartByManager);
			param.writeShort(wStatus);
			
			listener.handleData(45280,
					param.getPosition(), 
					szParam);
		}
		
		return 0;
	}
	
	private int onAudioRequest(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// applyAudioState gets isSelfStaffSpeek false. Status 0 grants right 2, -5473 sets right 4
		// instead, and other statuses leave the masks alone. The 45217 notification follows in
		// every case.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		
		long dwUserId = stream.readLong();
		long dwKey = stream.readLong();
		
		short wStatus = stream.readShort();
		applyAudioState(dwUserId, dwKey, false, wStatus);

		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[128];

			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeShort(wStatus);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);

			listener.handleData(45217, 
					param.getPosition(), 
					szParam);
		}

		return 0;
	}
	
	private int onChatStatus(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// setHandFlag sets layout flag 4 for status 0. The 45280 payload uses onHostAudio's
		// layout, with the user id in both id slots and the flag fixed to true.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		long dwUserId = stream.readLong();
		short wStatus = stream.readShort();
		
		setHandFlag(wStatus, dwUserId, null);
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[128];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwUserId);
			param.writeBool(true);
			param.writeShort(wStatus);
			
			listener.handleData(45280,
					param.getPosition(), 
					szParam);
		}
		
		return 0;
	}
	
	private int onAttenderAdd(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// The Attender is decoded straight from the frame after the leading int. onAttenderJoined
		// stores it and announces it as 45202.
		ProtoBuffer param = new ProtoBuffer(lpData, dwParam, true);
		param.readInt();

		Attender attender = new Attender();
		param.readStruct(attender);

		onAttenderJoined(attender);
		
		return 0;
	}
	
	private int dispatchMediaRelay(long dwUserId, long dwKey, short wStatus)
	{
		// The same 18-byte payload (id, key, status) goes to channel 2 and to the general handler
		// as 45904. The method returns -5536 even after delivering; onRoleChange ignores the
		// value.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		byte[] szParam = new byte[18];
		ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
		param.writeLong(dwUserId);
		param.writeLong(dwKey);
		param.writeShort(wStatus);
		
		listener.handleDataWithLength(2, 45904, szParam, param.getPosition());
		listener.handleData(45904, param.getPosition(), szParam);
		
		return -5536;
	}
	
	private int onRoleChange(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();

		// Arguments are read left to right: user id, key, status.
		dispatchMediaRelay(stream.readLong(), stream.readLong(), stream.readShort());

		return 0;
	}
	
	private int onVideoQuery(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// After the leading int, reads the user id and skips a long and a short. Frames for ids
		// not present in attenders are dropped with -5494; the rest are forwarded unchanged to
		// channel 3 as 45603.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}

		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		private_data.readInt();
		long dwUserId = private_data.readLong();

		private_data.readLong();
		private_data.readShort();

		if (findAttender(dwUserId) == null)
		{
			return -5494;
		}
		
		listener.handleDataWithLength(3, 
				45603, 
				lpData, 
				dwParam);
		
		return 0;
	}
	
	private int onSpeakerReply(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Re-encodes only the status short as 45503. It reads the callback field directly rather
		// than through a local copy.
		if (callback == null)
		{
			return -5494;
		}
		
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		private_data.readInt();
		short wStatus = private_data.readShort();
		
		byte[] szParam = new byte[64];
		
		ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
		param.writeShort(wStatus);
		
		callback.handleData(45503, 
				param.getPosition(), 
				szParam);
		
		return 0;
	}
	
	private int onRoomInfo(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// The leading int is dropped and the SysCmdInfo is written again behind a zero short. The
		// output buffer is sized to the incoming frame length dwParam.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		private_data.readInt();
		
		SysCmdInfo param = new SysCmdInfo();
		private_data.readStruct(param);
		
		byte[] szParam = new byte[dwParam];
		
		ProtoBuffer param_buffer = new ProtoBuffer(szParam, szParam.length, false);
		param_buffer.writeShort((short) 0);
		param_buffer.writeStruct(param);
		
		listener.handleData(45310, 
				param_buffer.getPosition(), 
				szParam);
		
		return 0;
	}
	
	private int onLeaveRoom(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		private_data.readInt();
		
		// Reads state then user id, in that order; applyLeaveState sets layout flag 2 for state 1
		// and clears it for state 2.
		applyLeaveState(private_data.readInt(), private_data.readLong());
		
		return 0;
	}
	
	private int onVideoQueryReply(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Runs only when the zone has a channel. Result 0 or -5479 counts as success and also
		// sends channel 0 a 45204 memo holding the channel timestamp and user id; any other result
		// only sets the macro. The stream is closed in every case where a listener exists.
		MediaStreamListener listener = callback;
		NetChannel channel;
		
		if (listener != null)
		{
			channel = listener.getStream(wZoneId);
		}
		else
		{
			channel = null;
		}
		
		if (channel != null)
		{
			ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
			private_data.readInt();
			private_data.readLong();
			
			long dwUserId = private_data.readLong();
			short wResult = private_data.readShort();
			
			long dwOwner = KeyPacker.rebuildKey(dwUserId);
			if (dwOwner != listener.getTimestamp())
			{
				WHLog.logic("conf", "on query video of user: " + KeyPacker.rebuildKey(dwUserId));
			}
			
			int macroId;
			// For example, wResult 5 skips the channel-0 memo, while wResult -5479 takes the
			// success path just like 0.
			if (wResult != 0 && -5479 != wResult)
			{
				macroId = 45204;
			}
			else
			{
				long dwChannel = channel.getTimestamp();
				
				byte[] szMemo = new byte[128];
				
				ProtoBuffer memo = new ProtoBuffer(szMemo, szMemo.length, false);
				memo.writeLong(dwChannel);
				memo.writeLong(dwUserId);
				
				if (dwOwner != listener.getTimestamp())
				{
					WHLog.logic("conf", "on query video of user: " + KeyPacker.rebuildKey(dwUserId) + " and deliver to media manager");
				}
				
				int dwLength = memo.getPosition();
				macroId = 45204;
				
				listener.handleDataWithLength(0, 
						45204, szMemo, dwLength);
			}

			// If the channel's timestamp equals the rebuilt user key, the reply is reported as
			// 45211 instead of 45204, on both the success and failure paths.
			if (channel.getTimestamp() == KeyPacker.rebuildKey(dwUserId))
			{
				macroId = 45211;
			}

			byte[] param_data = new byte[128];
			
			ProtoBuffer param = new ProtoBuffer(param_data, param_data.length, false);
			param.writeLong(dwUserId);
			param.writeShort(wResult);
			
			// The final notification always carries the user id and the raw result, so listeners
			// see failures too.
			listener.handleData(macroId, param.getPosition(), param_data);
		}
		
		if (listener != null)
		{
			listener.closeStream(wZoneId);
		}
		
		return 0;
	}
	
	private int onAttenderList(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// The leading int is the entry count, and each entry is id, name, kind, combid and params.
		// Every entry is re-encoded with a trailing zero short, but only entries whose kind equals
		// getSelfUserId() are forwarded to channel 3 as 45605.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		int dwRoomId = private_data.readInt();
		for (int i = 0; i < dwRoomId; i++)
		{
			long id = private_data.readLong();
			String display = private_data.readString(false);
			int kind = private_data.readInt();
			int combid = private_data.readInt();
			int params = private_data.readInt();
			
			// Sized as the name's UTF-8 length plus 32, which leaves room for the id, three ints
			// and the trailing short.
			byte[] content = new byte[StringUtil.getUtf8Length(display) + 32];
			ProtoBuffer att = new ProtoBuffer(content, content.length, false);
			att.writeLong(id);
			att.writeString(display, false);
			att.writeInt(kind);
			att.writeInt(combid);
			att.writeInt(params);
			att.writeShort((short) 0);

			if (kind == getSelfUserId())
			{
				listener.handleDataWithLength(3, 
						45605, 
						content, 
						att.getPosition());
			}
		}
		
		return 0;
	}
	
	int onRenameAttender(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// applyRename runs first and on success adds right 32. The 45235 notification (status, id,
		// key, alias) is sent whether or not it succeeds.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		long dwUserId = stream.readLong();
		long dwKey = stream.readLong();
		String strAlias = stream.readString(false);
		short wStatus = stream.readShort();
		
		applyRename(dwUserId, dwKey, strAlias, wStatus);
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[1024];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeShort(wStatus);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			param.writeString(strAlias, false);
			
			listener.handleData(45235, 
					param.getPosition(), 
					szParam);
		}
		
		return 0;
	}
	
	private int onChatList(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Re-encodes a single entry in a different order: id, name, the leading int, member type,
		// order and status. The result goes to channel 3 as 45605, the same macro onAttenderList
		// uses.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		int dwData = private_data.readInt();
		private_data.readLong();
		long dwId = private_data.readLong();
		
		String name = private_data.readString(false);
		
		int member_type = private_data.readInt();
		int order = private_data.readInt();
		short wStatus = private_data.readShort();
		
		byte[] szMemo = new byte[dwParam];
		
		ProtoBuffer memo = new ProtoBuffer(szMemo, szMemo.length, false);
		memo.writeLong(dwId);
		memo.writeString(name, false);
		memo.writeInt(dwData);
		memo.writeInt(member_type);
		memo.writeInt(order);
		memo.writeShort(wStatus);
		
		listener.handleDataWithLength(3, 
				45605, 
				szMemo, 
				memo.getPosition());

		return 0;
	}
	
	private int onDataRelay(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Reads status, user id, a skipped bool and a counted list of longs that is skipped.
		// Everything after the list is appended verbatim behind the user id and status and sent as
		// 65000.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		short wStatus = stream.readShort();
		long dwUserId = stream.readLong();
		stream.readBool();
		
		int count = stream.readInt();
		for (int i = 0; i < count; i++)
		{
			stream.readLong();
		}
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			// A fixed 65531-byte buffer. The re-encoded header plus the raw remainder must fit in
			// it.
			byte[] szParam = new byte[65531];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeShort(wStatus);
			
			// 附带剩余的原始数据
			if (dwParam - stream.getPosition() > 0)
			{
				System.arraycopy(lpData, stream.getPosition(), szParam, param.getPosition(), dwParam - stream.getPosition());
			}
			
			// Length is the remainder size plus the header bytes written, which matches what
			// arraycopy placed at param.getPosition().
			listener.handleData(65000, 
					dwParam - stream.getPosition() + param.getPosition(), 
					szParam);
		}
		
		return 0;
	}
	
	public Attender findAttender(long dwUserId)
	{
		// Returns null for unknown ids, so every caller checks for null before using the result.
		if (attenders.containsKey(dwUserId))
		{
			return attenders.get(dwUserId);
		}

		return null;
	}

	//更新用户信息 --------------------------------------
	void updateAttender(UserInfo oUser)
	{
		// The map key is built from the user's level and id with KeyPacker.packLong, so it matches
		// only entries stored under that packed value.
		long dwKey = KeyPacker.packLong(oUser.getLevel(), oUser.getUserId());
		Attender attender = findAttender(dwKey);
		if (attender != null)
		{
			// When oUser.isNull(8L) is false, the account is set from getName(). Listeners then
			// get a 45506 message on channel 0 holding the key and a display name.
			if (!oUser.isNull(8L))
			{
				attender.setAccount(oUser.getName());

				MediaStreamListener listener = callback;
				if (listener != null)
				{
					String strAccount = oUser.getName();
					String strName;
					// An empty or null name from oUser falls back to the name already stored on
					// the attender.
					if (strAccount != null && !strAccount.isEmpty())
					{
						strName = oUser.getName();
					}
					else
					{
						strName = attender.getName();
					}
					
					// The UTF-8 byte length plus 13 leaves room for the key and the string's own
					// encoding.
					byte[] szParam = new byte[strName.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 13];
					ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
					param.writeLong(dwKey);
					param.writeString(strName, false);

					listener.handleDataWithLength(0, 
							45506,
							szParam, 
							param.getPosition());
				}
			}

			// When oUser.isNull(16L) is false, an age above 0 sets layout flag 1 and zero or less
			// clears it.
			if (!oUser.isNull(16L))
			{
				if (oUser.getAge() > 0)
				{
					attender.addLayoutFlags(1);
				}
				else 
				{
					attender.clearLayout(1);
				}
			}
		}
	}
	//------------------------------------------------------------------------------------

	ConfSubTitles getRoomData()
	{
		return roomData;
	}
	
	RoomAttr getLocalUser()
	{
		// Returns the field itself, not a copy, so changes made by callers are seen by this
		// controller.
		return localUser;
	}
	
	public int getSelfUserId()
	{
		// Returns the kind stored on localUser; the same value leads most outgoing frames.
		RoomAttr localUser = this.localUser;
		if (localUser != null)
		{
			return localUser.getKind();
		}

		return -1;
	}
	
	//添加用户
	private Attender putAttender(long dwUserId, Attender attender)
	{
		// With no existing entry, stores a new Attender built from the argument. With one,
		// replaces it with the argument object itself. Either way it returns the object now held
		// in the map.
		Attender cache = null;

		if (attenders.containsKey(dwUserId))
		{
			cache = attenders.get(dwUserId);
		}
		if (cache == null)
		{
			cache = new Attender(attender);
			attenders.put(dwUserId, cache);
		}
		else
		{
			attenders.remove(dwUserId);
			attenders.put(dwUserId, attender);
		}

		return attenders.get(dwUserId);
	}
	
	private int removeAttender(long dwUserId)
	{
		// Returns 0 when an entry was removed and -5494 when the id was absent.
		if (attenders.containsKey(dwUserId))
		{
			attenders.remove(dwUserId);

			return 0;
		}

		return -5494;
	}

	ArrayList<AttenderInfo> getAllAttenders()
	{
		// Builds an AttenderInfo for each non-null value. Null entries are removed from the map
		// during the walk.
		ArrayList<AttenderInfo> results = new ArrayList<AttenderInfo>();

		Iterator<Map.Entry<Long, Attender>> iterator = attenders.entrySet().iterator();

		while (iterator.hasNext())
		{
			Map.Entry<Long, Attender> entry = iterator.next();
			if (entry == null)
			{
				iterator.remove();
				continue;
			}
			
			Attender attender = entry.getValue();
			if (attender != null)
			{
				results.add(new AttenderInfo(attender));
			}
		}

		return results;
	}
	
	public AttenderInfo getAttenderInfo(long dwUserId)
	{
		// Returns null for unknown ids; otherwise a new AttenderInfo built from the stored
		// Attender.
		Attender attender = findAttender(dwUserId);
		if (attender != null)
		{
			return new AttenderInfo(attender);
		}
		
		return null;
	}
	
	private int routeChannelData(NetChannel channel, short wContent, long dwData, byte[] lpData, int dwParam)
	{
		// Content types 345, 347, 349 and 377 each have a handler. Any other type returns -5489
		// and nothing is sent.
		if (wContent == 345)
		{
			return onRightsChange(channel, wContent, dwData, lpData, dwParam);
		}
		else if (wContent == 347)
		{
			return onPublisherVideo(channel, wContent, lpData, dwParam);
		}
		else if (wContent == 349)
		{
			return onPublisherName(channel.getStatus(), wContent, lpData, dwParam);
		}
		else if (wContent == 377)
		{
			return onConfInfo(channel, wContent, lpData, dwParam);
		}
		
		return -5489;
	}
	
	private int onRightsChange(NetChannel channel, short wContent, long dwUserId, byte[] lpData, int dwParam)
	{
		// The body holds a right and a value, while dwData supplies the user id. If applyRights
		// fails for an unknown user, its code is returned and no notification goes out.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		int dwRight = stream.readInt();
		int dwValue = stream.readInt();
		
		int dwErrCode = applyRights(dwUserId, dwRight, dwValue);
		if (dwErrCode != 0)
		{
			return dwErrCode;
		}
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[64];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeInt(dwRight);
			param.writeInt(dwValue);
			// Channel 0 gets id, right and value. The general 45261 notification below repeats
			// them behind a zero short.
			listener.handleDataWithLength(0, 45261, szParam, param.getPosition());
			
			byte[] szNotify = new byte[128];
			ProtoBuffer notify = new ProtoBuffer(szNotify, szNotify.length, false);
			notify.writeShort((short) 0);
			notify.writeLong(dwUserId);
			notify.writeInt(dwRight);
			notify.writeInt(dwValue);
			listener.handleData(45261, notify.getPosition(), szNotify);
		}
		
		return 0;
	}
	
	private int onPublisherVideo(NetChannel channel, short wContent, byte[] lpData, int dwParam)
	{
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		// The body has no leading int, unlike top-level frames. It is re-encoded with the status
		// first, as 45276, into a buffer of the body's length.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		long dwUserId = stream.readLong();
		long dwKey = stream.readLong();
		boolean bPublish = stream.readBool();
		short wStatus = stream.readShort();
		
		byte[] szParam = new byte[dwParam];
		ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
		param.writeShort(wStatus);
		param.writeLong(dwUserId);
		param.writeLong(dwKey);
		param.writeBool(bPublish);
		
		listener.handleData(45276, param.getPosition(), szParam);
		
		return 0;
	}
	
	private int onPublisherName(short wStatus, short wContent, byte[] lpData, int dwParam)
	{
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		// Reads user id and name and re-sends them as 45277 in the same order.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		long dwUserId = stream.readLong();
		String strName = stream.readString(false);
		
		byte[] szParam = new byte[dwParam];
		ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
		param.writeLong(dwUserId);
		param.writeString(strName, false);
		
		listener.handleData(45277, param.getPosition(), szParam);
		
		return 0;
	}
	
	private int onConfInfo(NetChannel channels, short wFlag, byte[] lpData, int dwParam)
	{
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		// Resetting before readStruct clears values the new frame does not set. dwParam is passed
		// on as the size estimate sendConfInfo uses for its buffer.
		roomData.reset();
		
		stream.readStruct(roomData);
		
		sendConfInfo(roomData, dwParam);
		
		return 0;
	}

	// 设置参会者信息
	private int notifyAttenderInfo(Attender attender)
	{
		// Encodes the full Attender into a 10240-byte buffer as 45205. Larger structures would not
		// fit.
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szContent = new byte[10240];
			ProtoBuffer memo = new ProtoBuffer(szContent, szContent.length, false);
			memo.writeStruct(attender);
			listener.handleData(45205,
					memo.getPosition(), szContent);
		}

		return 0;
	}
	
	private int muteAttender(long dwUserId, long dwKey, short wStatus)
	{
		// The attender is looked up by the rebuilt key, not the user id. Only for status 0 is
		// channel 1 asked (45240), and right 64 is added only when it returns 0. Non-zero status
		// returns -5536 with no change.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}

		int dwErrCode = -5536;
		
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));
		if (attender == null)
		{
			return -5494;
		}
		
		if (wStatus == 0)
		{
			byte[] szParam = new byte[64];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			
			dwErrCode = listener.handleDataWithLength(
					1, 
					45240, 
					szParam, 
					param.getPosition());
		}
		
		if (dwErrCode == 0)
		{
			attender.addRightsMask(64);
		}
		
		return dwErrCode;
	}
	
	private int unmuteAttender(long dwUserId, long dwKey, short wStatus)
	{
		// Mirrors muteAttender: channel 1 gets 45241 for status 0, and right 64 is cleared only
		// when that call returns 0.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}

		int dwErrCode = -5536;
		
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));
		if (attender == null)
		{
			return -5494;
		}
		
		if (wStatus == 0)
		{
			byte[] szParam = new byte[64];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			
			dwErrCode = listener.handleDataWithLength(
					1, 
					45241, 
					szParam, 
					param.getPosition());
		}
		
		if (dwErrCode == 0)
		{
			attender.clearRightsMask(64);
		}
		
		return dwErrCode;
	}
	
	private int onAttenderJoined(Attender attender)
	{
		// Stored under getAttenderId(), the key every lookup uses. The full structure is then
		// announced as 45202.
		putAttender(attender.getAttenderId(), attender);

		WHLog.logic("conf", "user: " + attender.getAttenderId() + " joined room");
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szContent = new byte[10240];
			ProtoBuffer memo = new ProtoBuffer(szContent, szContent.length, false);
			memo.writeStruct(attender);
			listener.handleData(45202,
					memo.getPosition(), 
					szContent);
		}
		
		return 0;
	}
	
	private int onRoomSync(short wZoneId, short dwMacroId, byte[] lpData, int dwParam)
	{
		// Rebuilds the attender set from a compressed snapshot. It then removes attenders missing
		// from it, adds new ones, updates the rest and sends closing notifications. A missing
		// listener returns -5494 before anything is parsed.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		long dwUserId = 0;
		String strContents = "";
		
		ProtoBuffer private_data = new ProtoBuffer(lpData, dwParam, true);
		int dwData = private_data.readInt();
		
		ArrayList<Attender> attenders = new ArrayList<>();

		// 解压参会者列表
		if (!(lpData == null || dwParam <= 4))
		{
			int dwLength = private_data.readInt();
			if (dwLength > 0)
			{
				byte[] btDecompressed = null;
				Inflater decompresser = new Inflater();
				dwData = private_data.getPosition();
				decompresser.setInput(lpData, private_data.getPosition(),
						dwParam - private_data.getPosition());
				
				int count = 0;
				try
				{
					// inflateUpTo caps the output at the declared length dwLength and reads in
					// chunks of at most dwParam bytes.
					btDecompressed = inflateUpTo(decompresser, dwLength, dwParam);
					count = btDecompressed.length;
					decompresser.end();
				}
				catch (DataFormatException e)
				{
					// On malformed data count stays 0 and no attender is parsed. The diff below
					// then treats every cached attender except the own timestamp id as gone.
					e.printStackTrace();
				}

				if (count > 0)
				{
					private_data = new ProtoBuffer(btDecompressed, count, true);
					
					// Layout of the decompressed block: a varint count, that many Attender
					// structures, a user id, a contents string, then optional room data.
					int length = private_data.readVarInt();
					for (int i = 0; i < length; i++)
					{
						Attender attender = new Attender();
						private_data.readStruct(attender);
						attenders.add(attender);
					}
					
					dwUserId = private_data.readLong();
					
					strContents = private_data.readString(false);
					
					int dwBinaryData = private_data.remaining();
					
					if (dwBinaryData > 0)
					{
						roomData.reset();
						
						private_data.readStruct(roomData);
						
						// Bytes consumed by the room structure: for example 200 remaining before
						// readStruct and 40 after gives 160, and sendConfInfo then sizes its
						// buffer at 162.
						int dwDataLength = dwBinaryData - private_data.remaining();

						sendConfInfo(roomData, dwDataLength);
					}
				}
			}
		}

		ArrayList<Attender> needUpdateAttenders = new ArrayList<>();
		ArrayList<Attender> needAddAttenders = new ArrayList<>();
		ArrayList<Attender> needRemovAttenders = new ArrayList<>();
		
		// 已不在列表中的参会者（自己除外）
		Iterator<Map.Entry<Long, Attender>> iterator = this.attenders.entrySet().iterator();
		while (iterator.hasNext())
		{
			Map.Entry<Long, Attender> entry = iterator.next();
			if (entry == null)
			{
				iterator.remove();
				continue;
			}

			Attender ar = entry.getValue();
			boolean isSameId = false;
			for (int i = 0; i < attenders.size(); i++)
			{
				Attender attender = attenders.get(i);
				if (ar.getAttenderId() == attender.getAttenderId())
				{
					isSameId = true;
					break;
				}
			}
			
			if (!isSameId && ar.getAttenderId() != listener.getTimestamp())
			{
				needRemovAttenders.add(ar);
			}
		}
		
		// 区分新加入和已存在的参会者
		for (int i = 0; i < attenders.size(); i++)
		{
			Attender ar = attenders.get(i);

			boolean isAdd = false;
			Iterator<Map.Entry<Long, Attender>> it = this.attenders.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<Long, Attender> entry = it.next();
				if (entry == null)
				{
					it.remove();
					continue;
				}

				if (entry.getValue().getAttenderId() == ar.getAttenderId())
				{
					isAdd = true;
					break;
				}
			}
			
			if (!isAdd)
			{
				needAddAttenders.add(ar);
			}
			else
			{
				needUpdateAttenders.add(ar);
			}
		}

		// Each removal builds a frame in the layout dispatchToCallback parses (kind, id, reason
		// -5498). That call notifies the channels and then drops the entry.
		for (int i = 0; i < needRemovAttenders.size(); i++)
		{
			Attender attender = needRemovAttenders.get(i);
			
			byte[] szPrivate = new byte[64];
			
			ProtoBuffer private_param = new ProtoBuffer(szPrivate, szPrivate.length, false);
			private_param.writeInt(localUser.getKind());
			private_param.writeLong(attender.getAttenderId());
			private_param.writeShort((short)-5498);
			
			dispatchToCallback((short) -1, '\0', (short) 0, 
					szPrivate, 
					private_param.getPosition(), 
					false);
		}

		// Removals run before adds, so an id cannot be added and then removed in the same sync.
		for (int i = 0; i < needAddAttenders.size(); i++)
		{
			Attender attender = needAddAttenders.get(i);
			onAttenderJoined(attender);
		}

		// 权限被收回时同步关闭对应的媒体
		for (int i = 0; i < needUpdateAttenders.size(); i++)
		{
			Attender attender = needUpdateAttenders.get(i);
			// The own entry and entries that have vanished are skipped. The rest are compared
			// right by right against their cached state.
			Attender local_attender = findAttender(attender.getAttenderId());
			
			if (attender.getAttenderId() == listener.getTimestamp())
			{
				continue;
			}
			
			if (local_attender == null)
			{
				continue;
			}

			// A snapshot of the cached entry; the map entry is replaced with the snapshot version
			// on the next line.
			Attender cache = new Attender(local_attender);
			
			this.attenders.put(attender.getAttenderId(), attender);
			{
				boolean origin = cache.hasRights(2);
				boolean target = attender.hasRights(2);
				
				// Losing right 2 runs applyVideoRelease on key (id, 0, 0). That sends 45218 to
				// channel 0 and clears rights 4 and 2 on the new entry.
				if (origin && !target)
				{
					applyVideoRelease(attender.getAttenderId(), 
							KeyPacker.packKey(attender.getAttenderId(), (byte) 0, (byte) 0),
							true, (short) 0);
				}
			}

			{
				boolean origin = cache.hasRights(32);
				boolean target = attender.hasRights(32);
				
				long dwVideoKey = KeyPacker.packKey(attender.getAttenderId(), (byte) 0, (byte) 1);
				long dwChannel = attender.getAttenderId();

				// Losing right 32 runs applyVideoState on key (id, 0, 1) and sends a 45236
				// notification with a zero status.
				if (origin && !target)
				{
					applyVideoState(dwChannel, dwVideoKey, (short) 0);

					byte[] szParam = new byte[128];
					ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
					param.writeShort((short) 0);
					param.writeLong(dwChannel);
					param.writeLong(dwVideoKey);
					
					listener.handleData(45236,
							param.getPosition(), szParam);
				}
			}

			{
				boolean origin = cache.hasRights(64);
				boolean target = attender.hasRights(64);
				
				// Losing right 64 sends channel 1 a 45241 message for key (id, 3, 0), the layout
				// unmuteAttender uses.
				if (origin && !target)
				{
					byte[] szParam = new byte[64];
					ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
					param.writeLong(attender.getAttenderId());
					param.writeLong(KeyPacker.packKey(attender.getAttenderId(), (byte) 3, (byte) 0));
					
					listener.handleDataWithLength(1, 
							45241, 
							szParam, 
							param.getPosition());
				}
			}

			notifyAttenderInfo(attender);
		}

		// A non-zero snapshot user id is announced as 45276 with the flag true, and its contents
		// string as 45277. Otherwise 45276 goes out with zero ids and the flag false, and no
		// 45277.
		if (0 != dwUserId)
		{
			byte[] szParam = new byte[1024];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeShort((short) 0);
			param.writeLong(dwUserId);
			param.writeLong(dwUserId);
			param.writeBool(true);
			listener.handleData(45276, 
					param.getPosition(), 
					szParam);

			byte[] szPrivate = new byte[8192];
			ProtoBuffer private_param = new ProtoBuffer(szPrivate, szPrivate.length, false);
			private_param.writeLong(dwUserId);
			private_param.writeString(strContents, false);
			listener.handleData(45277, 
					private_param.getPosition(), 
					szPrivate);
		}
		else
		{
			byte[] szParam = new byte[1024];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeShort((short) 0);
			param.writeLong(0L);
			param.writeLong(0L);
			param.writeBool(false);
			
			listener.handleData(45276, 
					param.getPosition(), 
					szParam);
		}

		// These two zero-status notifications, 45305 and 45203, are sent on every sync, even when
		// nothing was decompressed.
		byte[] szPrivate = new byte[8192];
		ProtoBuffer private_param = new ProtoBuffer(szPrivate, szPrivate.length, false);
		private_param.writeShort((short) 0);
		listener.handleData(45305, 
				private_param.getPosition(), szPrivate);

		byte[] szData = new byte[32];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeShort((short) 0);
		listener.handleData(45203, 
				memo.getPosition(), szData);
		
		return 0;
	}
	
	private static byte[] inflateUpTo(Inflater inflater, int limit, int chunkSize) throws DataFormatException
	{
		// The chunk is at least 1 byte and at most min(limit, chunkSize). With limit 1000 and
		// chunkSize 300 it reads 300, 300, 300 and then 100. It stops early when the stream
		// finishes or inflate returns 0.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[Math.max(1, Math.min(limit, chunkSize))];
		int total = 0;
		while (total < limit && !inflater.finished())
		{
			int n = inflater.inflate(chunk, 0, Math.min(chunk.length, limit - total));
			if (n == 0)
			{
				break;
			}
			out.write(chunk, 0, n);
			total += n;
		}
		return out.toByteArray();
	}
	
	private void sendConfInfo(ConfSubTitles cmdInfoSet, int dwParam)
	{
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			// Two bytes beyond dwParam for the leading zero short; the struct must encode within
			// dwParam bytes.
			byte[] szData = new byte[dwParam + 2];
			ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
			memo.writeShort((short) 0);
			memo.writeStruct(cmdInfoSet);
			listener.handleData(45305,
					memo.getPosition(), 
					szData);
		}
	}
	
	int sendRoomInfo(RoomAttr info)
	{
		// Layout: kind, listener timestamp, room attributes. It is sent as request 358, and the
		// result of sendRoomRequest is returned.
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}

		byte[] szData = new byte[256];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(localUser.getKind());
		memo.writeLong(listener.getTimestamp());
		memo.writeStruct(info);

		return sendRoomRequest('\0', (short) 0, (short) 358, 
				szData, memo.getPosition(), true);
	}
	
	/** 通知服务器本客户端信息更新 */
	int sendAttenderUpdate(long bcast, UserInfo info)
	{
		// No leading kind int here; the frame starts with the given long and the UserInfo struct,
		// sent as request 368.
		byte[] szData = new byte[256];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeLong(bcast);
		memo.writeStruct(info);
		return sendRoomRequest('\0', (short) 0, (short) 368,
				szData, memo.getPosition(), true);
	}
	
	private int setVideoFlag(short wStatus, long dwUserId, long dwKey,
			boolean isStartByManager)
	{
		// The attender comes from the rebuilt key. For status 0, layout flag 4 follows
		// isStartByManager; a non-zero status changes nothing, and the method returns 0 either
		// way.
		findAttender(dwUserId);
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));
		
		if (attender != null && wStatus == 0)
		{
			if (isStartByManager)
			{
				attender.addLayoutFlags(4);
			}
			else
			{
				attender.clearLayout(4);
			}
		}
		
		return 0;
	}
	
	private int applyVideoState(long dwUserId, long dwKey, short wStatus)
	{
		// Unknown attender or missing listener returns -5494. Status 0 asks channel 0 (45236) and
		// clears right 32 only if that returns 0. A non-zero status returns -5536 unchanged.
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));
		if (attender == null)
		{
			return -5494;
		}
		
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		int dwErrCode;

		if (wStatus == 0)
		{
			byte[] szParam = new byte[128];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			
			dwErrCode = listener.handleDataWithLength(
					0, 
					45236, 
					szParam,
					param.getPosition());
		}
		else
		{
			dwErrCode = -5536;
		}

		if (dwErrCode == 0)
		{
			attender.clearRightsMask(32);
		}
		
		return dwErrCode;
	}
	
	private int applyRename(long dwUserId, long dwKey, String strContent,
			short wStatus)
	{
		// Same shape as applyVideoState, but it sends id, key and name as 45235 and on success
		// adds right 32 rather than clearing it.
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));

		if (attender == null)
		{
			return -5494;
		}

		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		int dwErrCode;

		if (wStatus == 0)
		{
			byte[] szParam = new byte[1024];
			
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);
			param.writeString(strContent, false);
			
			dwErrCode = listener.handleDataWithLength(
					0, 
					45235, 
					szParam,
					param.getPosition());
		}
		else
		{
			dwErrCode = -5536;
		}

		if (dwErrCode == 0)
		{
			attender.addRightsMask(32);
		}
		
		return dwErrCode;
	}
	
	private int applyVideoRelease(long dwUserId, long dwKey,
			boolean isSelfStopVideo, short wStatus)
	{
		// Channel 0 hears 45218 only for status 0. Rights 4 and 2 are cleared on any known
		// attender, whatever the status.
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));
		if (attender == null)
		{
			return -5494;
		}
		
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		if (wStatus == 0)
		{
			byte[] szParam = new byte[64];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeLong(dwKey);

			listener.handleDataWithLength(0,
					45218,
					szParam, 
					param.getPosition());
		}

		attender.clearRightsMask(4);
		attender.clearRightsMask(2);
		
		return 0;
	}
	
	private int applyAudioState(long dwUserId, long dwKey,
			boolean isSelfStaffSpeek, short wStatus)
	{
		Attender attender = findAttender(KeyPacker.rebuildKey(dwKey));

		if (attender == null)
		{
			return -5494;
		}

		// This is equivalent to isSelfStaffSpeek || wStatus == 0. Channel 0 is called only when
		// the status is 0.
		if (isSelfStaffSpeek || (!isSelfStaffSpeek && wStatus == 0))
		{
			MediaStreamListener listener = callback;
			if (listener == null)
			{
				return -5494;
			}
			
			if (wStatus == 0)
			{
				byte[] szParam = new byte[64];
				
				ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
				param.writeLong(dwUserId);
				param.writeLong(dwKey);
				
				listener.handleDataWithLength(0, 
						45217, 
						szParam, 
						param.getPosition());
			}
		}
		
		// With isSelfStaffSpeek false: status -5473 sets right 4, clears 2 and returns -5473;
		// other non-zero statuses change nothing. Status 0, or isSelfStaffSpeek true, clears 4 and
		// sets 2.
		if (!isSelfStaffSpeek && wStatus != 0)
		{
			if (-5473 == wStatus)
			{
				attender.addRightsMask(4);
				attender.clearRightsMask(2);
				return -5473;
			}
		}
		else
		{
			attender.clearRightsMask(4);
			attender.addRightsMask(2);
		}
		
		return 0;
	}
	
	private int setHandFlag(short wStatus, long dwUserId, String szParam)
	{
		// Looked up by plain id, not a rebuilt key. Only status 0 sets layout flag 4; nothing here
		// clears it.
		Attender attender = findAttender(dwUserId);
		
		if (attender != null && wStatus == 0)
		{
			attender.addLayoutFlags(4);
		}

		return 0;
	}
	
	private int applyLeaveState(int dwState, long dwUserId)
	{
		// State 1 sets layout flag 2 and state 2 clears it, both followed by a 45504 notification.
		// Any other state returns -5484 with no notification. An unknown user returns 0 silently.
		Attender attender = findAttender(dwUserId);
		if (attender != null)
		{
			if (1 == dwState)
			{
				attender.addLayoutFlags(2);
			}
			else
			{
				if (2 != dwState)
				{
					return -5484;
				}
				attender.clearLayout(2);
			}
			
			MediaStreamListener listener = callback;
			if (listener != null)
			{
				byte[] szParam = new byte[128];
				ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
				param.writeInt(dwState);
				param.writeLong(dwUserId);
				listener.handleData(45504, param.getPosition(), szParam);
			}
		}
		
		return 0;
	}
	
	private int applyRights(long dwUserId, int dwRight, int dwValue)
	{
		// Right 4194304 replaces the whole mask with the value. For any other right, value 0
		// clears that bit and anything else adds it, so right 32 with value 0 clears 32.
		Attender attender = findAttender(dwUserId);
		if (attender != null)
		{
			if (4194304 == dwRight)
			{
				attender.setRightsMask(dwValue);
			}
			else if (dwValue == 0)
			{
				attender.clearRightsMask(dwRight);
			}
			else
			{
				attender.addRightsMask(dwRight);
			}
			
			return 0;
		}
		
		return -5494;
	}
	
	int sendBroadcastOp(long bcast, char wFlag, short wIDIndex, short wReasonID)
	{
		// The same payload goes to all four channel indexes as 45003. The method returns 0 even
		// without a listener.
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szData = new byte[128];
			
			ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
			memo.writeLong(bcast);
			// The char is cut to its low 8 bits and sign-extended, so char 0x00FF is written as
			// short -1.
			memo.writeShort((short) (byte) wFlag);
			memo.writeShort(wIDIndex);
			memo.writeShort(wReasonID);
			
			listener.handleDataWithLength(0, 45003, szData, memo.getPosition());
			listener.handleDataWithLength(1, 45003, szData, memo.getPosition());
			listener.handleDataWithLength(2, 45003, szData, memo.getPosition());
			listener.handleDataWithLength(3, 45003, szData, memo.getPosition());
		}
		
		return 0;
	}
	
	int sendVideoClose(long bcast, long dwVideoID)
	{
		// Layout: kind, the given long, video id. It returns the result of sendRoomRequest for
		// request 4004.
		byte[] szData = new byte[20];
		
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		memo.writeLong(bcast);
		memo.writeLong(dwVideoID);
		
		return sendRoomRequest('\0', (short) 0,
				(short) 4004, szData, memo.getPosition(), true);
	}
	
	int sendJoinRequest(long bcast, long dwVideoID,
			long order, String pszStrContext, String pszDesc, boolean wStatus)
	{
		// Sent as request 9000 with a zero long between order and flag. The method returns 0
		// whatever sendRoomRequest reports.
		byte[] szData = new byte[2048];
		
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		
		memo.writeLong(bcast);
		
		memo.writeLong(dwVideoID);
		
		memo.writeString(pszStrContext, false);
		
		memo.writeString(pszDesc, false);
		
		memo.writeLong(order);
		
		memo.writeLong(0L);
		
		memo.writeBool(wStatus);
		
		sendRoomRequest('\0', (short) 0, (short) 9000,
				szData, memo.getPosition(), true);
		
		return 0;
	}
	
	int sendAudioQuery(long llCastID,
			long dwBroadcastFlag)
	{
		// The device key packs the given id with (0, 0), the same key shape the room sync uses for
		// right 2.
		long llDeviceID = KeyPacker.packKey(dwBroadcastFlag, (byte) 0, (byte) 0);
		
		byte[] szData = new byte[256];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(localUser.getKind());
		memo.writeLong(llCastID);
		memo.writeLong(llDeviceID);

		return sendRoomRequest('\0', (short) 0, (short) 318,
				szData, memo.getPosition(), true);
	}
	
	int sendPresence(long dwEventId, long byParam,
			long llCastID)
	{
		// The key comes from packKeyWithLong with tag 7. The method returns 0 regardless of the
		// send result.
		long llDeviceID = KeyPacker.packKeyWithLong(byParam, (byte) 7, dwEventId);
		
		byte[] szData = new byte[20];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		memo.writeLong(llCastID);
		memo.writeLong(llDeviceID);
		
		sendRoomRequest('\0', (short) 0, (short) 9004,
				szData, memo.getPosition(), true);
		
		return 0;
	}
	
	int sendChatMessage(long llCastID, long dwNotifyFlag,
			String pszText, int eChatType, int dwStyle)
	{
		// Sized as the text's UTF-8 length plus 128 for the surrounding fields, sent as request
		// 4002.
		byte[] szData = new byte[StringUtil.getUtf8Length(pszText) + 128];

		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());

		memo.writeLong(llCastID);

		memo.writeLong(dwNotifyFlag);

		memo.writeString(pszText, false);

		memo.writeInt(eChatType);

		memo.writeInt(dwStyle);

		return sendRoomRequest('\0', (short) 0, (short) 4002,
				szData, memo.getPosition(), true);
	}
	
	int sendVideoOpen(long llCastID, long dwDeviceID)
	{
		// Device key (id, 0, 0), sent as request 315.
		long llDeviceID = KeyPacker.packKey(dwDeviceID, (byte) 0, (byte) 0);

		byte[] szData = new byte[256];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());

		memo.writeLong(llCastID);

		memo.writeLong(llDeviceID);

		return sendRoomRequest('\0', (short) 0, (short) 315,
				szData, memo.getPosition(), true);
	}
	
	int sendMuteRequest(long llCastID, long dwDeviceID)
	{
		// Device key (id, 3, 0), which matches the key the room sync sends on losing right 64.
		// Sent as request 336.
		long llDeviceID = KeyPacker.packKey(dwDeviceID, (byte) 3, (byte) 0);

		byte[] szData = new byte[256];
		
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		
		memo.writeLong(llCastID);
		
		memo.writeLong(llDeviceID);
		
		return sendRoomRequest('\0', (short) 0,
				(short) 336, szData, memo.getPosition(), true);
	}
	
	int sendUnmuteRequest(long llCastID, long dwDeviceID)
	{
		// Same key as sendMuteRequest, sent as request 339.
		long llDeviceID = KeyPacker.packKey(dwDeviceID, (byte) 3, (byte) 0);

		byte[] szData = new byte[256];
		
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		
		memo.writeLong(llCastID);
		
		memo.writeLong(llDeviceID);
		
		return sendRoomRequest('\0', (short) 0,
				(short) 339, szData, memo.getPosition(), true);
	}
	
	public int queryVideo(long dwUserId, byte byIndex)
	{
		// Device key (user, 1, index). The listener timestamp sits between the kind and the key,
		// and the frame is sent as request 321.
		long llDeviceID = KeyPacker.packKey(dwUserId, (byte) 1, byIndex);
		
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		byte[] szData = new byte[256];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		memo.writeLong(listener.getTimestamp());
		memo.writeLong(llDeviceID);
		
		WHLog.logic("conf", "query video of user: " + dwUserId);
		
		return sendRoomRequest('\0', (short) 0, (short) 321,
				szData, memo.getPosition(), true);
	}
	
	public int releaseVideo(long dwUserId, byte byIndex, boolean bSelf)
	{
		// Tells channel 0 first (45209), then sends request 324, then runs the local release path
		// without waiting for a server reply.
		long llDeviceID = KeyPacker.packKey(dwUserId, (byte) 1, byIndex);
		
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		WHLog.logic("conf", "release video of user: " + dwUserId + " by " + (bSelf ? "self" : "sdk"));
		
		byte[] szParam = new byte[64];
		ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
		param.writeLong(dwUserId);
		param.writeLong(llDeviceID);
		listener.handleDataWithLength(0, 45209, szParam, param.getPosition());
		
		byte[] szData = new byte[256];
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		memo.writeLong(listener.getTimestamp());
		memo.writeLong(llDeviceID);
		sendRoomRequest('\0', (short) 0, (short) 324,
				szData, memo.getPosition(), true);
		
		// 本地直接按释放应答处理
		byte[] szReply = new byte[256];
		// The layout matches what onVideoRelease reads: an int, a skipped long, an id, and the
		// optional force flag, here bSelf.
		ProtoBuffer reply = new ProtoBuffer(szReply, szReply.length, false);
		reply.writeInt(getSelfUserId());
		reply.writeLong(listener.getTimestamp());
		reply.writeLong(llDeviceID);
		reply.writeBool(bSelf);
		
		return onVideoRelease((short) -1, (short) 325, szReply, reply.getPosition());
	}
	
	int sendAttenderMessage(short wContent, byte[] lpData, int dwLength, boolean bFlag)
	{
		// The buffer is dwLength plus 20 for the header. The bFlag argument is passed through to
		// sendFrame.
		byte[] szData = new byte[dwLength + 20];
		
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		memo.writeShort(wContent);
		memo.writeLong(listener.getTimestamp());
		memo.writeInt(dwLength);
		memo.putBytes(lpData, dwLength);
		
		return sendRoomRequest('\0', (short) 0, (short) 342,
				szData, memo.getPosition(), bFlag);
	}
	
	int sendCastMessage(short wContent, byte[] lpData, int dwLength, ArrayList<Long> targets, boolean bFlag)
	{
		MediaStreamListener listener = callback;
		if (listener == null)
		{
			return -5494;
		}
		
		// Sized as the payload plus 64 plus 8 per target: 100 bytes to 3 targets gives 188. A null
		// target list is written as count 0.
		byte[] szData = new byte[dwLength + 64 + (targets != null ? targets.size() * 8 : 0)];
		
		ProtoBuffer memo = new ProtoBuffer(szData, szData.length, false);
		memo.writeInt(getSelfUserId());
		memo.writeShort(wContent);
		memo.writeLong(listener.getTimestamp());
		memo.writeBool(bFlag);
		
		if (targets != null)
		{
			memo.writeInt(targets.size());
			for (int i = 0; i < targets.size(); i++)
			{
				memo.writeLong(targets.get(i).longValue());
			}
		}
		else
		{
			memo.writeInt(0);
		}
		
		if (dwLength > 0)
		{
			memo.putBytes(lpData, dwLength);
		}
		
		return sendRoomRequest('\0', (short) 0, (short) 327,
				szData, memo.getPosition(), bFlag);
	}
	
	int setLocalUser(long dwUserId, RoomAttr oUser)
	{
		// Merges into the existing object, so fields absent from oUser keep their earlier values.
		localUser.mergeFrom(oUser);
		return 0;
	}
	
	int sendChannelStatus(NetChannel channel, long dwUserId)
	{
		// Writes the id, then channel.getFlag(), getType() and getStatus(), and sends the same
		// 45000 payload to each channel index 0–3.
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			short wType = (short) channel.getFlag();
			short wFlag = channel.getType();
			short wStatus = channel.getStatus();
			
			byte[] szParam = new byte[128];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeShort(wType);
			param.writeShort(wFlag);
			param.writeShort(wStatus);
			
			listener.handleDataWithLength(0, 
					45000,
					szParam,
					param.getPosition());
			listener.handleDataWithLength(1, 
					45000,
					szParam,
					param.getPosition());
			listener.handleDataWithLength(2, 
					45000,
					szParam,
					param.getPosition());
			listener.handleDataWithLength(3, 
					45000,
					szParam,
					param.getPosition());
		}
		
		return 0;
	}
	
	// 参会者离开：通知各通道并移除本地记录
	private int dispatchToCallback(short wStatus, char wFlag, short wType, byte[] lpData, int dwParam, boolean bFlag)
	{
		// Reads an int, user id and reason from lpData. It sends 45003 to all four channels and
		// 45201 to channels 2 and 3, then a general 45201 and finally removes the entry.
		ProtoBuffer stream = new ProtoBuffer(lpData, dwParam, true);
		stream.readInt();
		long dwUserId = stream.readLong();
		short wReason = stream.readShort();
		
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			byte[] szParam = new byte[128];
			ProtoBuffer param = new ProtoBuffer(szParam, szParam.length, false);
			param.writeLong(dwUserId);
			param.writeShort((short) (byte) wFlag);
			param.writeShort(wType);
			param.writeShort(wStatus);
			
			listener.handleDataWithLength(0, 45003, szParam, param.getPosition());
			listener.handleDataWithLength(1, 45003, szParam, param.getPosition());
			listener.handleDataWithLength(2, 45003, szParam, param.getPosition());
			listener.handleDataWithLength(2, 45201, szParam, param.getPosition());
			listener.handleDataWithLength(3, 45003, szParam, param.getPosition());
			listener.handleDataWithLength(3, 45201, szParam, param.getPosition());
		}
		
		if (listener != null)
		{
			byte[] szContent = new byte[10252];
			ProtoBuffer memo = new ProtoBuffer(szContent, szContent.length, false);
			memo.writeLong(dwUserId);
			memo.writeShort(wReason);
			
			// The stored structure is written before removeAttender runs, so listeners receive the
			// attender's last known state.
			if (findAttender(dwUserId) != null)
			{
				memo.writeBool(true);
				memo.writeStruct(findAttender(dwUserId));
			}
			else
			{
				memo.writeBool(false);
			}
			
			listener.handleData(45201, memo.getPosition(), szContent);
			removeAttender(dwUserId);
		}
		
		return 0;
	}
	
	private int sendRoomRequest(char wFlag, short wZoneId, short dwMacroId, byte[] lpData, int dwParam, boolean bFlag)
	{
		// Forwards to listener.sendFrame and returns its result, or -5536 when no listener is set.
		MediaStreamListener listener = callback;
		if (listener != null)
		{
			return listener.sendFrame(wFlag, wZoneId, dwMacroId, lpData, dwParam, bFlag);
		}
		
		return -5536;
	}

}
