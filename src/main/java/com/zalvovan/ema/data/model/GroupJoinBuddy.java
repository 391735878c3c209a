package com.zalvovan.ema.data.model;

import net.zalvovan.m.community.data.IDarMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinBuddy  extends IDarMsg {
	public String     cn;
	public String     nickName;
  public String     profileImage;
  public String     delFlag;

  /**
   * @brief GroupJoinBuddy 메시지의 이름을 반환한다.
   * @return 메시지의 이름
   */
  public String GetMessageName() {
    return "GroupJoinBuddy";
  }
  
  /**
   * @brief 다른 메시지와 복사한다.
   * @param rhs IDARMsg
   * @return 복사 여부
   */
	public boolean Copy(IDarMsg rhs) {
		// Returns false for null or for the object itself. rhs must be a GroupJoinBuddy, otherwise
		// the cast throws ClassCastException. Every field of rhs must be non-null, because new
		// String(null) throws.
		boolean bReturn = false;
		
		if (rhs != null && this != rhs) {
			GroupJoinBuddy obj = (GroupJoinBuddy)rhs;
    	this.cn           = new String(obj.cn);
    	this.nickName     = new String(obj.nickName);
    	this.profileImage = new String(obj.profileImage);
    	this.delFlag      = new String(obj.delFlag);
    	bReturn = true;
		}
		
		return bReturn;
	}
	   
  /**
   * @brief Json 형식에서 데이터를 읽어들인다.
   * @param strJsonFormat Json 형식
   * @return 성공여부
   */
  public boolean LoadJSON(String strJsonFormat) {
    boolean bReturn = true;
    
    try
    {
      // optString gives "" for a missing key, so after a successful load no field is null. Only
      // malformed JSON returns false. The key is "nickname" although the field is nickName.
      JSONObject json = new JSONObject(strJsonFormat);

      this.cn           = new String(json.optString("cn"));
      this.nickName     = new String(json.optString("nickname"));
      this.profileImage = new String(json.optString("profileImage"));
      this.delFlag      = new String(json.optString("delFlag"));
    }
    catch (JSONException e) 
    {
      e.printStackTrace();
      bReturn = false;
    }
    
    return bReturn;
  }
}
