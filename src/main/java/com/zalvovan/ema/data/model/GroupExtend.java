/*
 * Parses a group chat summary from a JSON string into public fields: the group id, the latest
 * message and its sender, unread and member counts, push and name flags, and parallel lists of
 * member nicknames, CNs and thumbnails. LoadJSON is the single entry point. It overwrites only the
 * keys that are present, so scalar fields from an earlier load, or their initial defaults, survive
 * when a key is absent. The three member lists are emptied at the start of every call.
 */
package com.zalvovan.ema.data.model;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.common.Base62;
import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupExtend extends IDarMsg {
	public long      groupSeq = 0;						//groupSeq
	public String    senderCn = null;					//사용자 넷마블 아이디 
  public String    content = null;					//그룹 최근 대화 메시지
  public String    creationDate = null;				//그룹 생성 일자
  public int       noReadCount = 0;					//읽지 않은 메시지의 개수
  /**
   * The defaults "Y" and "N" remain only if no load has supplied groupPushFlag or fixedGroupFlag.
   */
  public String    groupPushFlag = "Y";				//그룹 푸시 On/Off 여부
  public int       joinCount = 0;						//그룹의 Join 인원 수
  /**
   * These three lists are filled together, so index i in each one describes the same entry of the
   * users array.
   */
  public List<String>  joinNicknames = new ArrayList<String>();		//그룹의 닉네임 리스트
	public List<String>  joinCnList    = new ArrayList<String>();   //그룹의 CN 리스트
	public List<String>  joinThumbnailImages = new ArrayList<String>();
	public String    groupName = null;					//그룹의 이름
  public String    fixedGroupFlag = "N";				//다자간 대화 그룹명 변경/해제 여부
  public long      talkSeq = 0;
  public String    buddyProfileImage = null;
  public boolean   updatedGroupNameFlag = false;

  /**
   * GroupExtend 메시지의 이름을 반환한다.
   * @return 메시지의 이름
   */
  public String GetMessageName() {
    return "GroupExtend";
  }
  
  /**
   * Json 형식에서 데이터를 읽어들인다.
   * @param strJsonFormat Json 형식
   * @return 성공여부
   */
	public boolean LoadJSON(String strJsonFormat) {
		// Starts as true and turns false only when a JSONException is caught.
		boolean bReturn = true;
		
		try {
			joinNicknames.clear();
			joinCnList.clear();
			joinThumbnailImages.clear();

			JSONObject json = new JSONObject(strJsonFormat);
			
			if(true == json.has("groupSeq"))      this.groupSeq        = json.getLong("groupSeq");
			// senderCn arrives in Base62 form and is stored after passing through
			// Base62.fromBase62String.
			if(true == json.has("senderCn"))      this.senderCn        = Base62.fromBase62String(json.getString("senderCn"));
			if(true == json.has("content"))       this.content         = new String(json.getString("content"));
			if(true == json.has("creationDate"))  this.creationDate    = new String(json.getString("creationDate"));
			if(true == json.has("noReadCount"))   this.noReadCount     = json.getInt("noReadCount");
			if(true == json.has("groupPushFlag")) this.groupPushFlag   = json.getString("groupPushFlag");
			if(true == json.has("joinCount"))     this.joinCount       = json.getInt("joinCount");
			// An absent users key leaves the three lists empty because of the clears above, not
			// holding their old contents.
			if(true == json.has("users"))         {
				JSONArray openArray = json.getJSONArray("users");
				for (int i=0 ; i < openArray.length(); i++) {
					JSONObject buddyObject = openArray.getJSONObject(i);
					// Each user object needs nickname, cn and thumbnailImage. getString throws on
					// a missing key, which ends the load with false and keeps whatever adds
					// already ran.
					joinNicknames.add(buddyObject.getString("nickname"));
					joinCnList.add(buddyObject.getString("cn"));
					joinThumbnailImages.add(buddyObject.getString("thumbnailImage"));
				}
			}
			if(true == json.has("groupName"))       this.groupName        = json.getString("groupName");
			if(true == json.has("fixedGroupFlag"))  this.fixedGroupFlag   = json.getString("fixedGroupFlag");
			if(true == json.has("talkSeq"))         this.talkSeq          = json.getLong("talkSeq");
			if(true == json.has("buddyProfileImage")) this.buddyProfileImage  = json.getString("buddyProfileImage");
			if (true == json.has("updatedGroupNameFlag")) {
				String flag = json.getString("updatedGroupNameFlag");
				// Only the exact string "true" sets the flag. Any other text, such as "TRUE" or
				// "1", clears it.
				if (flag.equals("true")) {
					this.updatedGroupNameFlag = true;
				} else {
					this.updatedGroupNameFlag = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			bReturn = false;
		}
		
		return bReturn;
	}
}
