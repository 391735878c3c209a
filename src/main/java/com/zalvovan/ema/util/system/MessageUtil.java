/*
 * Builds a Message from a GroupExtend summary and stores it. handleMessage copies the scalar
 * fields one to one and turns the member id, nickname and thumbnail lists into JSON array strings.
 * It then sets the item kind to 1, adds the message through the DBHelper obtained with the main
 * activity, and returns the same object.
 */
package com.zalvovan.ema.util.system;

import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.GroupExtend;
import com.zalvovan.ema.data.model.Message;

import java.util.List;

import org.json.JSONArray;

public class MessageUtil {

    public static Message handleMessage(GroupExtend group) {
        long groupSeq = group.groupSeq;
        String senderCn = group.senderCn;
        long talkSeq = group.talkSeq;
        String creationDate = group.creationDate;
        String content = group.content;
        int noReadCount = group.noReadCount;
        String groupPushFlag = group.groupPushFlag;
        int joinCount = group.joinCount;
        String groupName = group.groupName;
        String fixedGroupFlag = group.fixedGroupFlag;
        String buddyProfileImage = group.buddyProfileImage;
        boolean updatedGroupNameFlag = group.updatedGroupNameFlag;

        // All three lists must be non-null, because the for-each loops dereference them, and an
        // empty list becomes the string [].
        List<String> joinCnList = group.joinCnList;
        JSONArray joinCnJsonArray = new JSONArray();
        for (String cn : joinCnList) {
            joinCnJsonArray.put(cn);
        }
        
        List<String> joinNicknames = group.joinNicknames;
        JSONArray joinNicknamesJsonArray = new JSONArray();
        for (String cn : joinNicknames) {
            joinNicknamesJsonArray.put(cn);
        }

        List<String> joinThumbnailImage = group.joinThumbnailImages;
        JSONArray joinThumbnailImageJsonArray = new JSONArray();
        for (String cn : joinThumbnailImage) {
            joinThumbnailImageJsonArray.put(cn);
        }

        Message messageObj = new Message();
        messageObj.setGroupSeq(groupSeq);
        messageObj.setSenderCn(senderCn);
        messageObj.setTalkSeq(talkSeq);
        messageObj.setCreationDate(creationDate);
        messageObj.setContent(content);
        messageObj.setNoReadCount(noReadCount);
        messageObj.setGroupPushFlag(groupPushFlag);
        messageObj.setJoinCount(joinCount);
        messageObj.setGroupName(groupName);
        messageObj.setFixedGroupFlag(fixedGroupFlag);
        messageObj.setBuddyProfileImage(buddyProfileImage);
        // Each JSON array keeps its list's order, so position i lines up across the three arrays
        // only if the source lists already line up.
        messageObj.setJoinCnJSonArrayToString(joinCnJsonArray.toString());
        messageObj.setJoinNicknamesJsonArrayToString(joinNicknamesJsonArray.toString());
        messageObj.setJoinThumbnailsJsonArrayToString(joinThumbnailImageJsonArray.toString());
        messageObj.setIsUpdatedGroupNameFlag(updatedGroupNameFlag);
        messageObj.setItemKind(1);

        // The row is written before the method returns, so callers receive a message already added
        // to the database.
        DBHelper.getInstance(EmaDataManager.getInstance().getMainActivity()).addMessage(messageObj);

        return messageObj;
    }
}
