/*
 * Shows a searchable list of official accounts that can be added as buddies. onCreate sets up the
 * toolbar, a search box placed as the list's header view, and the adapter, then requests all
 * official accounts. The response listener keeps accounts whose code matches a stored game,
 * appends them to inviteDataList, sorts it and rebuilds the adapter on the UI thread.
 * inviteDataList is the full source list, while the adapter holds what is displayed, with an index
 * header row before the first entry of each first-letter group. Typing filters through searchText,
 * and clearing the box restores the full list via setFriendListWithNoSearch.
 */
package com.zalvovan.ema.buddy.invite.official;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnomex.ema.R;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.network.Network;
import com.zalvovan.ema.util.system.CompareLanguage;
import com.zalvovan.ema.util.system.SoundSearcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteOfficialActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText searchEditText;
    private Button searchClearButton;

    private ListView inviteFriendListview;
    private InviteOfficialAdapter inviteListAdapter;
    /**
     * Full, sorted set of received accounts; the adapter's contents are rebuilt from it on every
     * search change.
     */
    private List<InviteOfficialData> inviteDataList = new ArrayList<>();
    private Comparator<InviteOfficialData> comparator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nm_buddy_invite_official);

        Toolbar toolbar = (Toolbar)findViewById(R.id.nm_buddy_invite_official_toolbar) ;
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getString(R.string.OFFICIAL_FRIEND));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inviteFriendListview = (ListView) findViewById(R.id.nm_friends_invite_official_listview);

        // The search layout is inflated with no parent and added as a list header before
        // setAdapter, the order older ListView versions require, so it scrolls with the list.
        View searchView = getLayoutInflater().inflate(R.layout.nm_listview_search, null);
        searchEditText = (EditText)searchView.findViewById(R.id.nm_listview_edittext);
        searchClearButton = (Button)searchView.findViewById(R.id.nm_listview_exit_button);
        searchClearButton.setVisibility(Button.GONE);
        inviteFriendListview.addHeaderView(searchView);

        ArrayList<InviteOfficialData> listData = new ArrayList<>();
        // The adapter starts empty and fills only when the network response is handled.
        inviteListAdapter = new InviteOfficialAdapter(this, getApplicationContext(), listData);
        inviteFriendListview.setAdapter(inviteListAdapter);

        // These flags record which index headers already exist; each rebuild resets them so each
        // group gets one header per rebuild.
        CHOSUNG_LIST_BOOLEAN = new boolean[19];
        Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);

        ALPHABET_LIST_BOOLEAN = new boolean[26];
        Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

        comparator = new Comparator<InviteOfficialData>() {

            @Override
            public int compare(InviteOfficialData arg0, InviteOfficialData arg1) {
                // The rule is chosen from the first nickname's language only: if that is English,
                // both nicknames are compared with comparateEnglish; if ETC, with comparateEtc;
                // anything else uses comparateHangul.
                CompareLanguage.LANGUAGE langArg0 = CompareLanguage.getLanguage(arg0.getNickName());

                if (langArg0 == CompareLanguage.LANGUAGE.ENGLISH) {
                    return CompareLanguage.comparateEnglish(arg0.getNickName(), arg1.getNickName());
                } else if (langArg0 == CompareLanguage.LANGUAGE.ETC) {
                    return CompareLanguage.comparateEtc(arg0.getNickName(), arg1.getNickName());
                }

                return CompareLanguage.comparateHangul(arg0.getNickName(), arg1.getNickName());
            }
        };

        // Results are delivered to officialBuddyListListener, which merges and sorts them and
        // rebuilds the displayed list.
        Network.getAllOfficialBuddyList(officialBuddyListListener);
        Collections.sort(inviteDataList, comparator);

        searchEditText.clearFocus();
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows the whole list and hides the clear button; any other text
                // shows the button and filters.
                if (s.length() == 0) {
                    setFriendListWithNoSearch();
                    searchClearButton.setVisibility(Button.GONE);
                } else {
                    searchClearButton.setVisibility(Button.VISIBLE);
                    searchText();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchClearButton.setOnClickListener(this);
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean bResult = false;

        switch (item.getItemId()) {
	    	case android.R.id.home:
	    		finish();
	    		bResult = true;
	    		break;
    	}

	    // Any item other than home falls through to the default handling.
	    if (false == bResult) {
	    	bResult =  super.onOptionsItemSelected(item);
	    }

        return bResult;
    }

	/**
	 * Rebuilds the displayed list from every entry in inviteDataList with no filter. Because
	 * inviteDataList is sorted, entries sharing an index letter are adjacent, so adding a header
	 * the first time a letter is seen places it right above its group. Entries are added as new
	 * InviteOfficialData copies.
	 */
	@SuppressLint("DefaultLocale")
	public void setFriendListWithNoSearch() {
		inviteListAdapter.clear();

		CHOSUNG_LIST_BOOLEAN = new boolean[19];
		Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);

		ALPHABET_LIST_BOOLEAN = new boolean[26];
		Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

		ETC_BOOLEAN = false;

		for (InviteOfficialData inviteData : inviteDataList) {
			String nickname = inviteData.getNickName();
			// An empty nickname keeps index character 0x00, which then goes through the same
			// language checks.
			char indexChar = 0x00;
			if (nickname.length() > 0) {
				// Uppercasing with Locale.ROOT keeps the index independent of the device locale,
				// so 'a' and 'A' fall in one bucket.
				indexChar = nickname.toUpperCase(Locale.ROOT).charAt(0);
			}

			boolean isHangulBoolean = CompareLanguage.isHangul(indexChar);
			boolean isAlphabet = CompareLanguage.isAlpabet(indexChar);

			if (true == isHangulBoolean) {
				int chosungNumber = CompareLanguage.getChosungNumber(indexChar);
				boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[chosungNumber];

				if (false == chosungBoolean) {
					CHOSUNG_LIST_BOOLEAN[chosungNumber] = true;
					char chosungChar = CompareLanguage.CHOSUNG_LIST[chosungNumber];
					inviteListAdapter.add(new InviteOfficialData(InviteOfficialData.VIEW_HEADER, "" + chosungChar));
				}
			} else if (false == isHangulBoolean) {
				if (true == isAlphabet) {
					// Subtracting 65 ('A') maps 'A' to 0 and 'Z' to 25; for example nicknames
					// "apple", "Avocado", "banana" index to 0, 0, 1, giving one header from
					// ALPHABET_LIST[0] and one from ALPHABET_LIST[1].
					int intChar = indexChar - 65;
					boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[intChar];

					if (false == alphabetBoolean) {
						ALPHABET_LIST_BOOLEAN[intChar] = true;
						char chosungChar = CompareLanguage.ALPHABET_LIST[intChar];
						inviteListAdapter.add(new InviteOfficialData(InviteOfficialData.VIEW_HEADER, "" + chosungChar));
					}

				} else if (false == isAlphabet) {
					// Every entry that is neither hangul nor alphabet shares one "etc." header.
					if (false == ETC_BOOLEAN) {
						ETC_BOOLEAN = true;
						inviteListAdapter.add(new InviteOfficialData(InviteOfficialData.VIEW_HEADER, "etc."));
					}
				}
			}

			inviteListAdapter.add(new InviteOfficialData(inviteData.getNickName(), inviteData.getIntroduceNote(), inviteData.getThumbnailImageUrl(),
					inviteData.getProfileImage(), inviteData.getAccountCode()));
		}
	}

    /**
     * Filters inviteDataList with SoundSearcher.matchString against the current query. It rebuilds
     * headers with the same first-letter rules as setFriendListWithNoSearch but only for matching
     * entries, so a group with no matches gets no header. Matching entries are added as the
     * original objects, and an empty query falls back to the unfiltered list.
     */
    private void searchText() {
        SoundSearcher soundSearcher = new SoundSearcher();
        String searchText = searchEditText.getText().toString();
        inviteListAdapter.clear();

        if (searchText.length() > 0) {
            // Flags are reset so headers reflect only the filtered result.
            CHOSUNG_LIST_BOOLEAN = new boolean[19];
            Arrays.fill(CHOSUNG_LIST_BOOLEAN, false);

            ALPHABET_LIST_BOOLEAN = new boolean[26];
            Arrays.fill(ALPHABET_LIST_BOOLEAN, false);

            ETC_BOOLEAN = false;

            // 검색 결과 갱신
            for (InviteOfficialData data : inviteDataList) {
                String name = data.getNickName();

                if (true == soundSearcher.matchString(name, searchText)) {
                    char indexChar = 0x00;
                    if (name.length() > 0) {
                        indexChar = name.toUpperCase(Locale.ROOT).charAt(0);
                    }

                    boolean isHangulBoolean = CompareLanguage.isHangul(indexChar);
                    boolean isAlphabet = CompareLanguage.isAlpabet(indexChar);

                    if (true == isHangulBoolean) {
                        int chosungNumber = CompareLanguage.getChosungNumber(indexChar);
                        boolean chosungBoolean = CHOSUNG_LIST_BOOLEAN[chosungNumber];

                        if (false == chosungBoolean) {
                            CHOSUNG_LIST_BOOLEAN[chosungNumber] = true;
                            char chosungChar = CompareLanguage.CHOSUNG_LIST[chosungNumber];
                            inviteListAdapter.add(new InviteOfficialData(InviteOfficialData.VIEW_HEADER, "" + chosungChar));
                        }
                    } else if (false == isHangulBoolean) {
                        if (true == isAlphabet) {
                            int intChar = indexChar - 65;
                            boolean alphabetBoolean = ALPHABET_LIST_BOOLEAN[intChar];

                            if (false == alphabetBoolean) {
                                ALPHABET_LIST_BOOLEAN[intChar] = true;
                                char chosungChar = CompareLanguage.ALPHABET_LIST[intChar];
                                inviteListAdapter.add(new InviteOfficialData(InviteOfficialData.VIEW_HEADER, "" + chosungChar));
                            }
                        } else if (false == isAlphabet) {
                            if (false == ETC_BOOLEAN) {
                                ETC_BOOLEAN = true;
                                inviteListAdapter.add(new InviteOfficialData(InviteOfficialData.VIEW_HEADER, "etc."));
                            }
                        }
                    }

                    inviteListAdapter.add(data);
                }
            }
        } else {
            setFriendListWithNoSearch();
        }
    }

    /**
     * Indexed by getChosungNumber; true once that group's header has been added in the current
     * rebuild.
     */
    private boolean[] CHOSUNG_LIST_BOOLEAN;
    /**
     * Indexed 0 to 25 by the letter's offset from 'A'.
     */
    private boolean[] ALPHABET_LIST_BOOLEAN;

    /**
     * True once the shared "etc." header has been added in the current rebuild.
     */
    private boolean ETC_BOOLEAN = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nm_exit_button:
            {
                // With text present the button clears it, which triggers onTextChanged and
                // restores the full list; with an empty box it hides the soft keyboard instead.
                if (searchEditText.getText().length() > 0) {
                    searchEditText.setText(null);
                } else {
                    if (searchEditText.getText().length() > 0
                            && searchEditText.getText() != null) {

                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                }
            }
            break;
            case R.id.nm_listview_exit_button: {
                // Setting null text empties the box; onTextChanged then sees length 0 and shows
                // the unfiltered list.
                searchEditText.setText(null);
            }
            break;
        }
    }

    /**
     * Parses the account list response. A missing "officialAccounts" array or a JSON error leaves
     * the list unchanged, and the error is only printed.
     */
    private Network.NetworkListener officialBuddyListListener = new Network.NetworkListener() {
        @Override
        public void onReceived(int nResultCode, String strResult) {
            try {
                JSONObject responseObj = new JSONObject(strResult);
                JSONArray officalAccountsArr = responseObj.optJSONArray("officialAccounts");

                if (null != officalAccountsArr) {
                    final List<InviteOfficialData> receivedList = new ArrayList<>();
                    for (int i = 0; i < officalAccountsArr.length(); i++) {
                        JSONObject officalObj = officalAccountsArr.optJSONObject(i);

                        if (null != officalObj) {
                            String accountCode = officalObj.optString("accountCode");
                            String nickName = officalObj.optString("nickname");
                            String thumbnailImageUrl = officalObj.optString("thumbnailImageUrl");
                            String profileImage = officalObj.optString("profileImage");
                            String introduceNote = officalObj.optString("introduceNote");

                            // Only accounts whose code equals a stored game's code are kept; the
                            // game list is read from DBHelper for each account, and an account is
                            // added once per matching game.
                            List<Game> gameList = DBHelper.getInstance(getApplicationContext()).getGames();
                            for (Game gameObj : gameList) {
                                if (gameObj.getGameCode().equals(accountCode)) {
                                    receivedList.add(new InviteOfficialData(nickName, introduceNote, thumbnailImageUrl, profileImage, accountCode));
                                }
                            }
                        }
                    }

                    // The list and adapter are changed only on the UI thread. New entries are
                    // appended to any existing ones, sorted, and the display rebuilt without
                    // regard to any current search text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inviteDataList.addAll(receivedList);
                            Collections.sort(inviteDataList, comparator);
                            setFriendListWithNoSearch();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
