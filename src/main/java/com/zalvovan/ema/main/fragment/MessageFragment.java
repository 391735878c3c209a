/*
 * Shows the message list in a RecyclerView and applies message events from NotificationCenter to
 * EmaDataManager. onCreateView builds the adapter from the main activity and fragment manager held
 * by EmaDataManager, rebroadcasts scroll hide and show as 81 and 80, and registers four ids, which
 * onDestroyView removes. Id 52 refreshes the list, while 50 and 53 add or delete a Message. Id 60
 * merges an incoming Chat: it updates a group already stored locally, or fetches an unknown group
 * through Network and feeds it back in as notification 50.
 */
package com.zalvovan.ema.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnomex.ema.R;
import com.zalvovan.ema.core.NotificationCenter;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.model.Chat;
import com.zalvovan.ema.data.model.GroupExtend;
import com.zalvovan.ema.data.model.Message;
import com.zalvovan.ema.main.adapter.MessageListAdapter;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.MessageUtil;
import com.zalvovan.ema.util.system.Utils;
import com.zalvovan.ema.util.ui.listener.RecyclerScrollListener;

import net.zalvovan.m.platform.manager.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    private final String TAG = "MessageFragment";
    private MessageListAdapter messageListAdapter;

    public MessageFragment() {
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.print("MessageFragment onCreateView");
        // A local variable is enough here, because no handler needs the view after creation.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.nm_message, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        // The adapter gets the main activity and fragment manager from EmaDataManager, not from
        // this fragment.
        messageListAdapter = new MessageListAdapter(EmaDataManager.getInstance().getMainActivity(),
            EmaDataManager.getInstance().getFragmentManager());
        recyclerView.setAdapter(messageListAdapter);
        recyclerView.setOnScrollListener(new RecyclerScrollListener() {
            @Override public void onHide() {
                NotificationCenter.getInstance().postNotificationName(81);
            }

            @Override public void onShow() {
                NotificationCenter.getInstance().postNotificationName(80);
            }
        });

        registerNotificationCenter();
        return recyclerView;
    }

    private void registerNotificationCenter() {
        NotificationCenter.getInstance().addObserver(this, 52);
        NotificationCenter.getInstance().addObserver(this, 50);
        NotificationCenter.getInstance().addObserver(this, 53);
        NotificationCenter.getInstance().addObserver(this, 60);
    }

    private void unregisterNotificationCenter() {
        NotificationCenter.getInstance().removeObserver(this, 52);
        NotificationCenter.getInstance().removeObserver(this, 50);
        NotificationCenter.getInstance().removeObserver(this, 53);
        NotificationCenter.getInstance().removeObserver(this, 60);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        Log.print(TAG, TAG + " didReceivedNotification : " + id);
        if (id == 52) {  // 메시지 업데이트

            // getActivity() is null once detached, so the refresh falls back to
            // Utils.runOnUIThread.
            if (getActivity() == null) {
                Utils.runOnUIThread(new Runnable() {
                    @Override public void run() {
                        messageListAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        messageListAdapter.notifyDataSetChanged();
                    }
                });
            }

        } else if (id == 50) {
            // Payloads that are not a Message are ignored, in both this branch and the delete
            // branch.
            if (args[0] instanceof Message) {
                EmaDataManager.getInstance().addMessage((Message) args[0]);
            }
        } else if (id == 53) { // 메시지 삭제
            if (args[0] instanceof Message) {
                EmaDataManager.getInstance().deleteMessage((Message) args[0]);
            }
        } else if (id == 60) {

            // args[0] must hold a decimal group sequence and args[1] a Chat. The local lookup uses
            // the parsed sequence, while the network fetch uses chat.getGroupSeq().
            final long groupSeq = Long.valueOf(args[0].toString());
            final Chat chat = (Chat) args[1];

            Message localMessage = DBHelper.getInstance(getActivity()).getMessage(groupSeq);
            Log.print(TAG, "groupSeq : " + localMessage.getGroupSeq());
            // A group sequence of 0 on the local record is treated as not stored locally.
            if (0 != localMessage.getGroupSeq()) {
                // A chat whose cn equals Manager.getCn() and whose kind is "-2" deletes the
                // message stored under groupSeq and skips the update. Any other chat updates the
                // stored message.
                if (chat.getCn().equals(Manager.getCn())) {
                    if (chat.getKind().equals("-2")) {
                        EmaDataManager.getInstance().deleteMessage(groupSeq);
                        return;
                    }
                }
                EmaDataManager.getInstance().updateMessage(chat);
            } else {
                // 로컬에 없는 그룹은 서버에서 받아와 추가
                Network.getGroup(chat.getGroupSeq(), new Network.NetworkListener() {
                    // Only response id 0 is handled; any other id ignores the response. The first
                    // entry of the "groups" array is loaded into a GroupExtend, and
                    // MessageUtil.handleMessage turns it into a Message.
                    @Override public void onReceived(int id, String response) {
                        Log.print(TAG, "new group : " + response);

                        switch (id) {
                            case 0: {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject jsonElement = jsonObject.optJSONArray("groups").getJSONObject(0);

                                    GroupExtend group = new GroupExtend();
                                    group.LoadJSON(jsonElement.toString());

                                    Message message = MessageUtil.handleMessage(group);

                                    // Added through 50, under NotificationCenter's lock like the socket's updates.
                                    NotificationCenter.getInstance().postNotificationName(50, message);
                                } catch (JSONException e) {
                                    // A malformed response is printed and dropped, so the group is
                                    // not added.
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes the same four ids registered in onCreateView.
        unregisterNotificationCenter();
        super.onDestroyView();
    }
}
