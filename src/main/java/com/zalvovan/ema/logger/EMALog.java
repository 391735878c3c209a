package com.zalvovan.ema.logger;

import android.annotation.SuppressLint;

import com.zalvovan.ema.util.system.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds log maps of LogId, LogDetailId, PCSeq 0 and a description stamped with local time. Timers
 * and lastViewType are static, so all callers share them.
 */
public class EMALog {

	//LogId
	//LOGIN/LOGOUT
	public static final int ACCOUNT = 1;		//K.I.ID: 1

	//APPLICATION START/QUIT/ACTIVE
	public static final int EXECUTE_GAME = 3;	//K.I.ID: 3

	//게임 초대
	public static final int INVITE = 6;			//K.I.ID: 6
	
	//프로필 설정/변경
	public static final int USER_INFO = 100;		//K.I.ID : 100
	
	//친구 목록 업데이트, 친구 아군 추가/등록해제/차단/해제, 친구 통화, 친구 조회
	public static final int BUDDY_INFO = 101;		//k.I.ID : 101
	
	//그룹 채팅 진입/전송
	public static final int CHAT = 102;			//k.I.ID : 102
	
	//게임 다운로드/실행/무료업데이트
	public static final int GAME = 103;			//K.I.ID : 103
	
	//이동버튼 클릭
	public static final int USER_ACTION = 104;	//K.I.ID : 104
	
	private static long lastApplicationTime = 0;
	private static long lastActionTime = 0;
	
	/**
	 * 로그인 로그
	 * @param signType 로그인 종류
	 * @return
	 */
	public static Map<String, Object> signIn(int signType){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("Type",signType);
		Map<String, Object> log = makeGameLog(ACCOUNT, 1, logDesc);

		return log;
	}

	/**
	 * 로그아웃 로그
	 * @return
	 */
	public static Map<String, Object> signOut(){
		Map<String, Object> log = makeGameLog(ACCOUNT, 2, null);

		return log;
	}

	public static Map<String, Object> applicationStart(){
		// Sets the baseline that the next quit log measures RemainTime from.
		lastApplicationTime = System.nanoTime();
		Map<String, Object> log = makeGameLog(EXECUTE_GAME, 1, null);
		
		return log;
	}
	
	public static Map<String, Object> applicationQuit(){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		// The getter also resets the baseline, so a second quit measures from the first quit, not
		// from start.
		logDesc.put("RemainTime", getApplicationRemainTime());
		Map<String, Object> log = makeGameLog(EXECUTE_GAME, 2, logDesc);

		return log;
	}
	
	public static Map<String, Object> gameActivate(){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		// The empty map still gets "Now" added in makeGameLog.
		Map<String, Object> log = makeGameLog(EXECUTE_GAME, 3, logDesc);

		return log;
	}

    /**
     * 게임 초대 로그
     *
     * @param inviteChannel 초대 수단
     *
     * @return 초대 수단 로그
     */
	public static Map<String, Object> invite(int inviteChannel){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("Type", inviteChannel);
		Map<String, Object> log = makeGameLog(INVITE, 1, logDesc);

		return log;
	}	
	
	/**
	 * 유저의 프로필 설정 및 변경 관련 로그
	 *
	 * @param profileType 로그에는 포함되지 않음
	 */
	public static Map<String, Object> setProfile(int profileType){
		Map<String, Object> log = makeGameLog(USER_INFO, 1, null);

		return log;
	}
	
	/**
	 * 유저의 알림 설정 관련 로그
	 *
	 * @param onOff
	 */
	public static Map<String, Object> alarmSetting(boolean onOff){
		// Settings share LogId 100 with profile changes. Detail ids 2 to 6 pick the setting, and
		// booleans go into Type as 1 or 0.
		return settingLog(onOff ? 1 : 0, 2);
	}

	/**
	 * 알림 음 선택 로그
	 * @param selectIndex
	 */
	public static Map<String, Object> alarmSoundSelect(int selectIndex){
		return settingLog(selectIndex, 3);
	}

	/**
	 * 알림 음 설정 로그
	 * @param onOff
	 */
	public static Map<String, Object> alarmSoundSetting(boolean onOff){
		return settingLog(onOff ? 1 : 0, 4);
	}

	/**
	 * 알림 진동 설정 로그
	 * @param onOff
	 */
	public static Map<String, Object> alarmVibrationSetting(boolean onOff){
		return settingLog(onOff ? 1 : 0, 5);
	}
	
	/**
	 * 알림 메세지 미리 보기 설정 로그
	 * @param onOff
	 */
	public static Map<String, Object> alarmPreviewSetting(boolean onOff){
		return settingLog(onOff ? 1 : 0, 6);
	}
	
	/**
	 * 친구 목록 동기화 요청에 따른 로그
	 */
	public static Map<String, Object> syncBuddyList(){
		Map<String, Object> log = makeGameLog(BUDDY_INFO, 1, null);

		return log;
	}
	
    /**
     *addBuddy 액션에 해당하는 로그
     * @param type 친구 추가 경로
     *
     * @return
     */
	public static Map<String, Object> addBuddy(int type){
		// Buddy logs share LogId 101: detail 1 is sync, 2 to 7 are these actions, and the argument
		// goes into Type.
		return buddyInfoLog(type, 2);
	}

	/**
	 * 친구 숨기기 설정 로그
	 * @param hideOnly
	 */
	public static Map<String, Object> hideBuddy(int hideOnly){
		return buddyInfoLog(hideOnly, 3);
	}

	/**
	 * 친구 차단 설정 로그
	 * @param andBlock
	 */
	public static Map<String, Object> blockBuddy(int andBlock){
		return buddyInfoLog(andBlock, 4);
	}

	/**
	 * 차단해제 로그
	 * @param unBlock
	 */
	public static Map<String, Object> removeBlockBuddy(int unBlock){
		return buddyInfoLog(unBlock, 5);
	}

	/**
	 * 친구 전화 걸기 로그
	 * @param phone
	 */
	public static Map<String, Object> callToBuddy(int phone){
		return buddyInfoLog(phone, 6);
	}

	/**
	 * 친구 조회 수행시
	 * @param search
	 */
	public static Map<String, Object> search(int search){
		return buddyInfoLog(search, 7);
	}
	
	/**
	 * 그룹 채팅 진입에 대한 로그
	 * @param groupSeqNo 진입한 그룹 방
	 */
	public static Map<String, Object> chatStart(long groupSeqNo){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("Group", groupSeqNo);
		Map<String, Object> log = makeGameLog(CHAT, 1, logDesc);

		return log;
	}
	
	/**
	 * 그룹 채팅 메시지 전송 로그
	 * @param groupSeqNo 로그인 유저가 포함된 그룹 방
	 * @param type 메시지 타입
	 */
	public static Map<String, Object> sendMessage(long groupSeqNo, int type){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("Group", groupSeqNo);
		logDesc.put("Type", type);
		Map<String, Object> log = makeGameLog(CHAT, 2, logDesc);

		return log;
	}
	
	/**
	 * 게임 실행 로그
	 * [103][1]
	 */
	public static Map<String, Object> executeGame(String gamecode){
		return gameLog(gamecode, 1);
	}
	
	/**
	 * 게임 업데이트 로그
	 * [LogId][LogDetailId]
	 * [103][2]
	 */
	public static Map<String, Object> updateGame(String gamecode){
		return gameLog(gamecode, 2);
	}
	
	/**
	 * 게임 설치로그
	 * [103][3]
	 */
	public static Map<String, Object> installGame(String gamecode){
		return gameLog(gamecode, 3);
	}

	/**
	 * 리마인드 시간 없이 이동 로그
	 * [LogID][LogDetailId]
	 * [104][1]
	 */
	public static Map<String, Object> tapMoveWithoutRemainTime(int currentTypeId) {
		Log.e("tapMove", "tapMove :"+currentTypeId );
		Map<String, Object> logDesc = new HashMap<String, Object>();
		
		// RemainTime is fixed at 0 and Type is the previous view. Unlike tapMove, neither
		// lastViewType nor the action timer changes, and currentTypeId reaches only the system
		// log.
		logDesc.put("RemainTime", 0l);
		logDesc.put("Type", lastViewType);
		
		Map<String, Object> log = makeGameLog(USER_ACTION, 1, logDesc);
		
		return log;
	}
	
	/**
	 * The view type left by the last tapMove. Both tap logs read it, and only tapMove writes it.
	 */
	public static int lastViewType = 0;

	/**
	 * 리마인드 시간 체크
	 * [LogID][LogDetailId]
	 * [104][1]
	 */
	public static Map<String, Object> tapMove(int currentTypeId) {
		Log.e("tapMove", "tapMove :"+currentTypeId );
		// Called even when the result is discarded below, because it resets lastActionTime for the
		// next tap.
		long remainTime = getRemainTime();
		
		if(currentTypeId == 0){
			remainTime = 0l;
		}
		
		Map<String, Object> logDesc = new HashMap<String, Object>();
		
		logDesc.put("RemainTime", remainTime);
		// Type records the view being left. The field is updated only afterwards, so this order
		// must stay.
		logDesc.put("Type", lastViewType);
		
		lastViewType = currentTypeId;
		
		Map<String, Object> log = makeGameLog(USER_ACTION, 1, logDesc);
		
		return log;
	}

    /**
     * 지정된 형식에 따라서 게임 로그 생성
     * @param logId 로그 ID
     * @param logDetailId 로그 상세 ID
     * @param desc LogDetailId 정책에 따른 부가 설명
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public static Map<String, Object> makeGameLog(int logId, int logDetailId, Map<String, Object> desc){
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("I_LogId", logId);
        log.put("I_LogDetailId", logDetailId);
        log.put("I_PCSeq", 0);
        
        if(desc == null)
        	desc = new HashMap<String, Object>();
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. It uses
        // the device's default time zone and a 24-hour clock.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
		String date = df.format(Calendar.getInstance().getTime());
		
		// Writes into the caller's map, so a passed desc is changed and any existing "Now" is
		// overwritten.
		desc.put("Now", date);
        log.put("I_LogDes", desc);
        
        return log;
    }

    /**
     * 1/1,000,000 단위로 남은 시간 측정(나노)
     * @return
     */
    public static long getRemainTime(){
    	long currentTime = System.nanoTime();
    	long remainTime = lastActionTime == 0 ? 0 : currentTime - lastActionTime;
    	lastActionTime = currentTime;
    	// Nanoseconds to milliseconds, e.g. 2,500,000,000 ns gives 2500.
    	return remainTime/1000000;
    }
    
    /**
     * 1/1,000,000 단위로 남은 시간 측정(나노)
     * @return
     */
	public static long getApplicationRemainTime(){
		long currentTime = System.nanoTime();
		long remainTime = currentTime - lastApplicationTime;
		lastApplicationTime = currentTime;
		return remainTime/1000000;
	}


    /**
     * 하나로 뭉쳐서 파라미터로 주입하는 스트링 변환기(구분자 , 적용)
     * @param listParam
     * @return
     */
    public static String getStringParam(List<String> listParam){
    	// A null or empty list gives "". Otherwise elements are joined with "," without escaping,
    	// so ["a","b"] gives "a,b" and a null element adds "null".
    	if(listParam != null && listParam.size() != 0){
    		StringBuffer sb = new StringBuffer();
    		boolean isFirst = true;
    		
    		for (String param : listParam) {
    			if(!isFirst){
    				sb.append(",");
    			}else{
    				isFirst = false;
    			}
    			
				sb.append(param);
			}
    		
    		return sb.toString();
    	}else{
    		return "";
    	}
    }

	/**
	 * 설정 관련 로그 추가
	 */
	public static Map<String, Object>  settingLog(int type, int code){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("Type", type);
		Map<String, Object> log = makeGameLog(USER_INFO, code, logDesc);

		return log;
	}

	public static Map<String, Object>  buddyInfoLog(int type, int code){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("Type", type);
		Map<String, Object> log = makeGameLog(BUDDY_INFO, code, logDesc);

		return log;
	}

    /**
     *게임 실행/업뎃/설치에 대한 로그
     */
    public static Map<String, Object> gameLog(String gamecode, int code){
        Map<String, Object> logDesc = new HashMap<String, Object>();
        // A null gamecode leaves the GameCode key out entirely.
        if(gamecode != null){
            logDesc.put("GameCode", gamecode);
        }
        Map<String, Object> log = makeGameLog(GAME, code, logDesc);

        return log;
    }
}
