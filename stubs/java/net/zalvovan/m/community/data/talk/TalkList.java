/*
 * Stand-in for the maker SDK's TalkList: talks of a group, read from the talk server's JSON reply
 * {"talks":[{"talkSeq","senderCn","content","contentType","creationDate"}]}.
 */
package net.zalvovan.m.community.data.talk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalkList {
    public List<Talk> infos = new ArrayList<Talk>();

    public TalkList() {
    }

    /** Replaces infos with the talks of the reply; false (and infos empty) when the text is not such a reply. */
    public boolean LoadJSON(String json) {
        infos = new ArrayList<Talk>();
        try {
            JSONArray talks = new JSONObject(json).getJSONArray("talks");
            for (int i = 0; i < talks.length(); i++) {
                JSONObject t = talks.getJSONObject(i);
                Talk talk = new Talk();
                talk.talkSeq = t.getLong("talkSeq");
                talk.senderCn = t.optString("senderCn");
                talk.content = t.optString("content");
                talk.contentType = t.optString("contentType");
                talk.creationDate = t.optString("creationDate");
                infos.add(talk);
            }
            return true;
        } catch (JSONException e) {
            infos = new ArrayList<Talk>();
            return false;
        }
    }
}
