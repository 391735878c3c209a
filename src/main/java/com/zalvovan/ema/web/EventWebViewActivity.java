/*
 * Shows an event web page in a WebView and turns custom-scheme links tapped in that page into
 * native actions: applying to or confirming an event, sharing, copying a coupon, and installing or
 * launching a game. onCreate builds the page URL from the intent extras and a server constant,
 * then loads it, and shouldOverrideUrlLoading dispatches each tapped link. An action that needs a
 * signed-in user is parked in fields and resumed by a chain of callbacks: the login dialog's
 * listener signs in, signInListener calls access, accessListener fetches the linked state, and
 * userLinkedStateListener runs the parked action. Server posts run on background threads and
 * report back through dialogs posted with runOnUiThread. Cookies captured from the page after
 * login are attached to those posts.
 */
package com.zalvovan.ema.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnomex.ema.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.zalvovan.ema.data.db.DBHelper;
import com.zalvovan.ema.data.manager.EmaDataManager;
import com.zalvovan.ema.data.manager.PreferenceManager;
import com.zalvovan.ema.data.model.Game;
import com.zalvovan.ema.logger.EMALog;
import com.zalvovan.ema.main.LinkActivity;
import com.zalvovan.ema.util.system.Log;
import com.zalvovan.ema.util.system.NetworkStateChecker;
import com.zalvovan.ema.util.system.RecycleUtils;
import com.zalvovan.ema.util.ui.dialog.DialogUtility;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.platform.api.MobilePlatform;
import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.listener.AccessListener;
import net.zalvovan.m.platform.api.listener.EnablePushNotificationListener;
import net.zalvovan.m.platform.api.listener.ModifyPhoneNumberListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.UserLinkedStateListener;
import net.zalvovan.m.platform.api.model.UserLinkedState;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Fields such as eventSeq, isSigned, isShareEveryZalvovan, isEventConfirm and
 * shareEveryZalvovanData are written when a link is handled and read later by the sign-in
 * callbacks, so they carry a pending request across the asynchronous login.
 */
public class EventWebViewActivity extends AppCompatActivity {
	/** 액티비티 구분자. */
	private static final String TAG = "EventWebViewActivity";

	/** 프레임 레이아웃. - 그림자 이미지, 웹뷰를 감싸고 있다. */
	private FrameLayout frameLayout;

	/** 웹뷰. */
	private WebView webView;

	/** 그림자 이미지. */
	private ImageView imageView;

	/** 프로그래스. */
	private FrameLayout progressBar;

	/** 장애메세지. */
	private String errorMessage;

	/** 장애메세지 레이아웃. */
	private LinearLayout errorLayout;

	/** 장애메세지. */
	private TextView errorTextView;

	/** 접속 장애 확인 버튼. */
	private Button errorConfirmButton;

	/** 오프라인 에러 메세지 레이아웃. */
	private LinearLayout offlineErrorLayout;

	/** 현재 로드되는 URL. */
	private String url;

	/** 로그인 시 저장되는 웹뷰 쿠키. */
	private List<String> webViewCookie;

	/** 로그인 상태 여부. */
	private boolean isSigned;

	/** 핸드폰 번호 상태 여부. */
	private boolean isMobileNumber;

	/** 이벤트 타입. */
	private String eventType;

	/** 이벤트 번호. */
	private String eventSeq;

	/** 게임 코드. */
	private String gameCode;

	/** 게임 이름. */
	private String gameName;

	/** 이벤트 대상 게임. */
	private Game eventGame;

	/** 국가 코드. */
	private String lcCountry = "KR";

	/** 페이스북 타이틀. */
	private String facebookShareTitle;

	/** 페이스북 컨텐츠. */
	private String facebookShareContent;

	/** 페이스북 이미지 URL. */
	private String facebookShareImageUrl;

	/** 엔마 통합 링크 여부. */
	private boolean isShareEveryZalvovan = false;

	/** 엔마 통합 링크 URL. */
	private String shareEveryZalvovanData;

	/** 이벤트 확인 요청 여부. */
	private boolean isEventConfirm;

	/** 페이스북 세션 콜백. */
	private Session.StatusCallback facebookCallback = new Session.StatusCallback() {
		// Runs on each session state change, but acts only once the session is open. The returned
		// user is ignored; when the profile request completes it shares the title, content and
		// image stored by the facebooklink branch.
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if(state.isOpened() == true) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						// 세션이 열리면 페이스북 공유
						shareFacebook(facebookShareTitle, facebookShareContent, facebookShareImageUrl);
					}
				}).executeAsync();
			}
		}
	};

	/** 페이스북 관련 객체. */
	private UiLifecycleHelper uiHelper;

	/** 유저 연동 관련 리스너. */
	private UserLinkedStateListener userLinkedStateListener = new UserLinkedStateListener() {
		// Resumes whatever was pending when login began, checking in a fixed order. A verified
		// phone with no pending share or confirm applies the event. A pending share comes next,
		// even when the phone is verified. A pending confirm comes after that, and otherwise the
		// phone dialog is shown. For example, isShareEveryZalvovan true with a verified phone
		// fails the first test because of the flag and takes the share branch.
		@Override
		public void onCompleted(Result result, UserLinkedState linkState) {
			if(result.isSuccess() == true) {
				// The cached state stored here is what the eventrequest branch reads later to
				// decide between applying and asking for the phone.
				EmaDataManager.getInstance().setUserLinkedState(linkState);
				// 핸드폰 번호 인증 여부 따라 구분 (false 일 경우 핸드폰 인증 유도 다이얼로그 노출)
				if(true == linkState.IsMobileNumber() && false == isShareEveryZalvovan && false == isEventConfirm) {
					applyEvent(eventSeq);
				} else if (true == isShareEveryZalvovan) {
					// 엔마 공유 처리
					if (true == linkState.IsFacebookId()) {
						// 페이스북 세션이 열려 있을 때만 공유
						if (Session.getActiveSession() != null &&
								Session.getActiveSession().isOpened() == true) {
							// Each share branch clears the flag, so one login serves at most one
							// pending share. An account linked to Facebook shares only while a
							// session is open; otherwise the request is dropped.
							isShareEveryZalvovan = false;
							shareEveryZalvovan(shareEveryZalvovanData);
						} else {
							isShareEveryZalvovan = false;
						}
					} else {
						isShareEveryZalvovan = false;
						shareEveryZalvovan(shareEveryZalvovanData);
					}
				} else if (true == isEventConfirm) {
					// 연동 상태 이고, 이벤트 확인 때문에 연동을 했을 경우 확인요청 처리
					isEventConfirm = false;
					confirmEvent(eventSeq);
				} else {
					showPhoneDialog();
				}
			} else {
				// A failed link-state lookup closes the screen as well as showing the error.
				showError();
				finish();
			}
		}
	};

	/** 엔마 로그인 관련 리스너. */
	private AccessListener accessListener = new AccessListener() {
		// A successful access saves the nickname, re-enables push if the stored preference allows
		// it, and then fetches the linked state, which hands control to userLinkedStateListener. A
		// failed access signs the user out instead.
		@Override
		public void onAccess(Result res, String nickname) {
			if (res.isSuccess() == true) {
				PreferenceManager.saveUserNickname(getApplicationContext(), nickname);
				// 저장된 푸시 허용 여부가 true 일 경우 푸시를 다시 허용해 줌
				boolean isPushEnable = PreferenceManager.loadIsPushAllow(getApplicationContext());
				if (true == isPushEnable) {
					// The push result is not inspected; the call only restores the saved
					// preference on the platform side.
					MobilePlatform.enablePushNotification(EventWebViewActivity.this, isPushEnable,
							new EnablePushNotificationListener() {
								@Override
								public void onEnablePushNotification(Result result) {
								}
							});
				}

				MobilePlatform.getUserLinkedState(EventWebViewActivity.this, userLinkedStateListener);

			}
			// 로그인 실패시 로그아웃
			else {
				MobilePlatform.signOut(EventWebViewActivity.this, new SignOutListener() {
					@Override
					public void onSignOut(Result result) {
						// Only a sign-out response of 0 clears the cached linked state and closes
						// the screen; any other response leaves the activity open.
						if (result.getResponse() == 0) {
							showError();
							EmaDataManager.getInstance().setUserLinkedState(null);
							finish();
						}
					}
				});
			}
		}
	};

	/** 엔마 로그인 관련 리스너. */
	private SignInListener signInListener = new SignInListener() {
		@Override
		public void onSignIn(Result res, String country) {
			// A response of 0 counts as success here. isSigned is set before access is called, so
			// from now on onPageFinished and applyEvent capture the page cookie. Any failure
			// response other than 69635 shows the generic error.
			if (0 == res.getResponse()) {
				isSigned = true;

				MobilePlatform.access(EventWebViewActivity.this, accessListener);
				MobilePlatform.sendGameLog(getApplicationContext(), EMALog.signIn(1));

			} else {
				// 69635 응답이 아닌 경우에만 에러 표시
				if (69635 != res.getResponse()) {
					showError();
				}
			}
		}
	};

	/** 엔마 로그인 positive 리스너. */
	private DialogInterface.OnClickListener loginPositiveListener = new DialogInterface.OnClickListener() {
		// Connectivity is checked before signing in. When offline only the disconnect dialog
		// appears, and any pending flags stay set until a later login.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			boolean isOnline = NetworkStateChecker
					.isOnline(getApplicationContext());
			if (true == isOnline) {
				MobilePlatform.signIn("netmarbles",	EventWebViewActivity.this, signInListener);
			} else {
				showNetworkInfo();
			}
		}
	};

	/** 전화번호 변경 Positive 리스너. */
	private DialogInterface.OnClickListener phonePositiveListener = new DialogInterface.OnClickListener() {
		// After a successful phone change, the cached link state is refreshed in the background
		// and the event held in eventSeq is applied. When the device is offline, nothing further
		// happens after the dismiss.
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			if (which == 0) {
				dialog.dismiss();
				// 전화번호 변경 처리
				final boolean isOnline = NetworkStateChecker.isOnline(getApplicationContext());
				if (true == isOnline) {
					MobilePlatform.modifyPhoneNumber(EventWebViewActivity.this, new ModifyPhoneNumberListener() {
						@Override
						public void onModified(Result result) {
							if (true == result.isSuccess()) {
								userLinkedStateRefresh();

								applyEvent(eventSeq);
							} else {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}
	};

	/** 현재 웹뷰가 에러 상태인지 구분하는 변수. */
	private boolean isError = false;

	/** 현재 페이지 로딩 상태 확인. */
	private boolean isLoading = false;

	/**
	 * Builds part of the view tree in code, installs the WebView clients, loads the page, and only
	 * then reads the sign-in state.
	 */
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nm_webview_event);

		// UiLifecycleHelper has to see every lifecycle call from onCreate onward, which is why the
		// later lifecycle methods forward to it.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar) findViewById(R.id.nm_webview_event_toolbar);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		webViewCookie = new ArrayList<String>();

		// 프레임 레이아웃을 얻는다.
		frameLayout = (FrameLayout) findViewById(R.id.nm_customerservice_framelayout);
		// The WebView is created here rather than inflated; onDestroy detaches it from frameLayout
		// and destroys it.
		webView = new WebView(this);
		imageView = new ImageView(getApplicationContext());
		imageView.setBackgroundResource(R.drawable.gnb_bottom_shadow);
		errorMessage = getString(R.string.NOT_USE_SERVICE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(layoutParams);
		frameLayout.addView(webView);
		// FrameLayout draws later children on top, so adding the shadow after the WebView keeps it
		// over the page content.
		frameLayout.addView(imageView);

		// 프로그래스바 설정
		progressBar = (FrameLayout) getLayoutInflater().inflate(R.layout.nm_progress, null);
		// The overlay stays hidden until onPageStarted shows it, and onPageFinished hides it
		// again.
		progressBar.setVisibility(View.GONE);

		FrameLayout.LayoutParams progressbarLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		progressBar.setLayoutParams(progressbarLayoutParams);

		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.nm_event_layout);
		mainLayout.addView(progressBar);

		errorLayout = (LinearLayout) findViewById(R.id.nm_customerservice_error);
		errorTextView = (TextView) findViewById(R.id.nm_network_error_error_info);

		errorConfirmButton = (Button) findViewById(R.id.nm_network_error_confirm);
		errorConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 접속 장애 확인 버튼 선택 시 액티비티 종료.
				finish();
			}
		});
		offlineErrorLayout = (LinearLayout) findViewById(R.id.nm_customerservice_offline_error);

		// 오프라인일 경우 Offline Error 메세지를 표시한다.
		if(false == NetworkStateChecker.isOnline(getApplicationContext())) {
			// 웹뷰 뷰를 숨기고, 에러 메세지를 표시.
			frameLayout.removeView(webView);

			// The white background lets the offline message cover the area the removed WebView
			// occupied.
			offlineErrorLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			offlineErrorLayout.setVisibility(View.VISIBLE);
		}

		// 대만 로케일일 경우 국가 코드를 TW 로 설정.
		if (true == Locale.getDefault().toString().contains("TW")) {
			// Locale strings such as "zh_TW" contain "TW"; every other locale keeps the default
			// "KR".
			lcCountry = "TW";
		}

		Intent intent = getIntent();
		// eventType is dereferenced with equals below, so the intent must carry the "type" extra.
		eventType = intent.getStringExtra("type");
		eventSeq = intent.getStringExtra("eventSeq");

		// 게임 이벤트의 경우 해당 게임의 이벤트 URL 을 로드
		if (true == eventType.equals("event_game")) {
			// 게임 코드
			gameCode = intent.getStringExtra("gameCode");
			// Looks the game up in the local game table by code. eventGame also supplies the
			// thumbnail later used as the Facebook share image.
			if (null != gameCode) {
				// 게임 목록에서 이벤트 대상 게임 검색
				List<Game> gameList = DBHelper.getInstance(
						getApplicationContext()).getGames();
				eventGame = null;
				for (Game game : gameList) {
					if (gameCode.equals(game.getGameCode())) {
						eventGame = game;
						break;
					}
				}
				// Falls back to the plain event title when the code matches no game or the game
				// has no name.
				gameName = (null != eventGame) ? eventGame.getGameName() : null;

				if (null != gameName) {
					getSupportActionBar().setTitle(
							gameName + " " + getString(R.string.EVENT));
				} else {
					getSupportActionBar().setTitle(getString(R.string.EVENT));
				}
			} else {
				getSupportActionBar().setTitle(getString(R.string.EVENT));
			}

			// Example: a base URL, eventSeq "123" and release "9" give base +
			// "123?os=1&countryCode=KR&osVersion=9". The game code is used in place of the
			// sequence only when eventSeq is null or empty.
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(net.zalvovan.m.Session.getConstants("ema", "smart_phone_event_url"));
			if (TextUtils.isEmpty(eventSeq) == true) {
				stringBuffer.append(gameCode);
			} else {
				stringBuffer.append(eventSeq);
			}
			// Service Version
			stringBuffer.append("?os=").append("1");
			// Country Code
			stringBuffer.append("&countryCode=").append(lcCountry);
			// OS Version
			stringBuffer.append("&osVersion=").append(Build.VERSION.RELEASE);

			url = stringBuffer.toString();
		}

		// 참여중인 이벤트의 경우 마이페이지로 이동
		if (true == eventType.equals("event_mine")) {
			// The page listing joined events uses its own base URL with no event id in the path.
			getSupportActionBar().setTitle(getString(R.string.EVENT_APPLYED));

			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(net.zalvovan.m.Session.getConstants("ema", "smart_phone_my_event_url"));
			// Service Version
			stringBuffer.append("?os=").append("1");
			// Country Code
			stringBuffer.append("&countryCode=").append(lcCountry);
			// OS Version
			stringBuffer.append("&osVersion=").append(Build.VERSION.RELEASE);

			url = stringBuffer.toString();
		}

		// 웹뷰 처리
		webView.getSettings().setJavaScriptEnabled(true);
		// Every load, including the reload in onResume, goes to the network instead of the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page alerts and confirms become native dialogs. They are not cancelable, so the page's
		// JsResult is always answered through confirm or cancel.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setTitle(getString(R.string.NOTICE))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				// Returning true tells the WebView the dialog was handled here, so it shows none
				// of its own.
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
									   String message, final JsResult result) {
				new AlertDialog.Builder(view.getContext())
						.setTitle(getString(R.string.NOTICE))
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										result.cancel();
									}
								}).setCancelable(false).create().show();

				return true;
			}

		});

		webView.setWebViewClient(new WebViewClient() {
			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result;

				if (true == url.contains("eventrequest://")) {
					eventSeq = url
							.substring("eventrequest://".length());

					// When the user is not signed in, eventSeq stays set and
					// userLinkedStateListener applies that same event after login.
					if (true == isSigned) {
						UserLinkedState linkState = EmaDataManager
								.getInstance().getUserLinkedState();
						// Reads the link state cached by the sign-in or refresh callbacks instead
						// of asking the platform again.
						isMobileNumber = linkState.IsMobileNumber();

						if (true == isMobileNumber) {
							applyEvent(eventSeq);
						} else {
							showPhoneDialog();
						}
					} else {
						showLoginDialog();
					}
					result = true;
				} else if (true == url.contains("eventconfirm://")) {
					eventSeq = url
							.substring("eventconfirm://".length());

					if (true == isSigned) {
						confirmEvent(eventSeq);
					} else {
						// 로그인을 하지 않은 상태라면 인증 번호를 요청하지 않고 로그인 처리
						isEventConfirm = true;
						showLoginDialog();
					}
					// As with the other handled schemes, this returns true, so the WebView does not
					// try to load the URL itself.
					result = true;
				} else if (true == url.contains("netmarblelink://")) {
					// The share log is sent only on the signed-in path; a share that waits for
					// login is opened later from userLinkedStateListener without it.
					if (true == isSigned) {
						sendShareLog("ema");
						shareEveryZalvovan(url);
					} else {
						isShareEveryZalvovan = true;
						shareEveryZalvovanData = url;
						showLoginDialog();
					}
					result = true;
				} else if (true == url.contains("facebooklink://")) {
					Log.print(TAG, url);

					// The share text comes from the link's "title" and "message" query parameters.
					// The image is null unless onCreate resolved a game.
					Uri uri = Uri.parse(url);
					facebookShareTitle = uri.getQueryParameter("title");
					facebookShareContent = uri.getQueryParameter("message");

					facebookShareImageUrl = (null != eventGame) ? eventGame.getThumbnailUrl() : null;

					sendShareLog("facebook");

					if(null != Session.getActiveSession() && Session.getActiveSession().isOpened()) {
						shareFacebook(facebookShareTitle, facebookShareContent, facebookShareImageUrl);
					} else {
						Session session = Session.getActiveSession();

						// A session that exists but is neither opened nor closed is opened for
						// reading in place; otherwise a new active session is opened with login UI
						// allowed. Either way facebookCallback performs the share once the session
						// opens.
						if (!session.isOpened() && !session.isClosed()) {
							session.openForRead(new Session.OpenRequest(EventWebViewActivity.this).setCallback(facebookCallback));
						} else {
							Session.openActiveSession(EventWebViewActivity.this, true, facebookCallback);
						}
					}

					result = true;
				} else if (true == url.contains("kakaolink://")) {
					// The link is handed to any app that handles it. If none does,
					// ActivityNotFoundException sends the user to the store page instead.
					try {
						Intent kakao = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(kakao);
					} catch (ActivityNotFoundException e) {
						Intent browser = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.kakao.talk"));
						startActivity(browser);
					}
					result = true;
				} else if (true == url.contains("://install")) {
					// The code parsed from the link picks the game from the local game table; an
					// unknown code ends in a toast.
					String gameCode = getGameCodeFromUrl(url);
					installApp(gameCode);
					result = true;
				} else if (true == url.contains("://start")) {
					String gameCode = getGameCodeFromUrl(url);
					startApp(gameCode);
					result = true;
				} else if (true == url.contains("eventseq://")) {

					// Navigates inside the WebView to another event page, built like the game URL
					// in onCreate but always from the sequence in the link. Updating eventSeq
					// makes later apply, confirm and share actions refer to that event.
					eventSeq = url
							.substring("eventseq://".length());

					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append(net.zalvovan.m.Session.getConstants("ema", "smart_phone_event_url"));
					stringBuffer.append(eventSeq);
					// Service Version
					stringBuffer.append("?os=").append("1");
					// Country Code
					stringBuffer.append("&countryCode=").append(lcCountry);
					// OS Version
					stringBuffer.append("&osVersion=").append(Build.VERSION.RELEASE);

					webView.loadUrl(stringBuffer.toString());
					result = true;
				} else if (true == url.contains("couponcopy://")) {
					String couponString = url.replace("couponcopy://", "");
					try {
						if (Build.VERSION.SDK_INT < 11) {
							// 클립보드로 값을 복사
							ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboardManager.setText(couponString);
						} else {
							// 클립보드로 값을 복사
							android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							String label = getResources().getString(R.string.EVENT_SAVE_COUPON);
							ClipData clipData = ClipData.newPlainText(label, couponString);
							clipboardManager.setPrimaryClip(clipData);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = true;
				} else {
					result = false;
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}

			// Once isError is set, only the refresh menu clears it, so later loads keep the error
			// layout visible. Each clean finish while signed in replaces the stored cookie, so the
			// list holds at most one entry: the cookie for the page that just finished.
			@Override
			public void onPageFinished(WebView view, String url) {
				// 웹뷰 에러가 발생 할 경우는 에러 메세지.
				if(false == isError) {
					// 에러가 발생하지 않았기 때문에 에러 메세지 레이아웃을 보이지 않게 처리.
					errorLayout.setVisibility(View.GONE);
					// 에러가 발생 하지 않았기 때문에 웹뷰로 처리.
					webView.setVisibility(View.VISIBLE);

					// 로그인 시엔 현재 쿠키를 저장
					if (true == isSigned) {
						if (webViewCookie.size() == 0) {
							webViewCookie.add(CookieManager.getInstance().getCookie(url));
						} else {
							webViewCookie.remove(0);
							webViewCookie.add(CookieManager.getInstance().getCookie(url));
						}
					}
				}

				progressBar.setVisibility(View.INVISIBLE);
				// Clearing isLoading here is what re-enables the refresh menu item.
				isLoading = false;

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The flag keeps onPageFinished from revealing the WebView again, and the error
				// text shown is the WebView's own description.
				isError = true;
				webView.setVisibility(View.INVISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
				errorTextView.setText(description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.loadUrl(url);

		// 로그인 여부 확인
		isSigned = MobilePlatform.isSigned(this);

		// 이벤트 로그 보냄
		MobilePlatform.sendGameLog(getApplicationContext(), EMALog.tapMove(10));
	}

	/**
	 * The inflated menu supplies the action_refresh item handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// 액션바 메뉴를 생성 및 적용한다.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_menu_refresh, menu);
		return true;
	}

	/**
	 * Home closes the screen. Refresh is ignored while a load is in progress. When offline, it
	 * shows the error layout and clears isLoading at once; when online, onPageFinished clears
	 * isLoading after the reload. Either way isError is reset, so the next clean finish hides the
	 * error layout.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				result = true;
				break;
			case R.id.action_refresh:
				// 현재 로딩중인지 확인한다.
				if(false == isLoading) {
					// 로드 시작으로 처리한다.
					isLoading = true;

					if(false == NetworkStateChecker.isOnline(getApplicationContext())) {
						// 오프라인일 경우 에러 페이지를 켠다.
						errorLayout.setVisibility(View.VISIBLE);
						isLoading = false;
					} else {
						// 온라인일 경우 새로고침 수행.
						webView.reload();
					}
					// 에러 상태 해제.
					isError = false;
				}

				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		boolean result;

		switch (keycode) {
			// Consuming the hardware menu key keeps it from opening the options menu.
			case KeyEvent.KEYCODE_MENU:
				result = true;
				break;
			default:
				result = super.onKeyDown(keycode, e);
		}

		return result;
	}

	/**
	 * Runs in the background and updates the cache only on success; a failure leaves the previous
	 * link state in place.
	 */
	private void userLinkedStateRefresh() {
		// 유저 연동 정보 갱신
		MobilePlatform.getUserLinkedState(EventWebViewActivity.this, new UserLinkedStateListener() {
			@Override
			public void onCompleted(Result result, UserLinkedState userLinkedState) {
				if (true == result.isSuccess()) {
					EmaDataManager.getInstance().setUserLinkedState(userLinkedState);
				}
			}
		});
	}

	private String getGameCodeFromUrl(String url) {
		String[] gameCodeSplit = url.split(":");
		String result;
		if(true == TextUtils.isEmpty(gameCodeSplit[0])) {
			result = "";
		} else {
			result = gameCodeSplit[0];
		}
		return result;
	}

	/**
	 * A null dir means the app cache directory. Files are deleted at every depth, but the
	 * directories themselves are kept. One try block wraps the whole loop, so the first exception
	 * stops the remaining deletions at that level.
	 */
	private void clearApplicationCache(File dir) {
		if(dir==null) {
			dir = getCacheDir();
		}

		if(dir!=null) {
			File[] children = dir.listFiles();

			try{
				for(int i=0;i<children.length;i++) {
					if(children[i].isDirectory()) {
						clearApplicationCache(children[i]);
					} else {
						children[i].delete();
					}
				}
			}catch(Exception e)

			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The WebView is removed from its parent before destroy, so it is detached when destroyed, and
	 * the app cache is emptied afterwards. uiHelper is notified last, after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {

		// 현재 화면의 컨트롤 및 뷰 객체 해제
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());

		frameLayout.removeAllViews();

		webView.clearView();
		webView.clearCache(true);
		webView.clearHistory();

		webView.destroy();

		clearApplicationCache(null);

		super.onDestroy();

		uiHelper.onDestroy();
	}

	/**
	 * The page is reloaded on every resume, including returns from the login, share, store or game
	 * screens this activity starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		uiHelper.onResume();

		if(null != webView) {
			webView.reload();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();

		uiHelper.onPause();
	}

	/**
	 * Back first walks the WebView's own history and leaves the activity only when there is
	 * nothing to go back to.
	 */
	@Override
	public void onBackPressed() {
		if(null != webView && true == webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 이벤트 참여 신청.
	 * @param seqNumber 이벤트 번호
	 */
	private void applyEvent(final String seqNumber) {
		// 이벤트 참여 신청 트랜잭션
		Thread joinEventThread = new Thread(new Runnable() {
			// Posts a join with menuSeq 13, the event sequence, APPLY and JOIN. A 200 response is
			// parsed for "mobileCmsJoin": result true with message SUCCESS shows the completion
			// dialog, and result false with ALREADY_JOIN shows the already-joined dialog. Every
			// other failure result, a missing object, another status or any exception ends in the
			// generic error.
			@Override
			public void run() {
				try {
					HttpConnector conn = new HttpConnector(net.zalvovan.m.Session.getConstants("ema",
							"event_games_join_api"), "POST");
					// The cookie refresh further down runs on the calling thread before start(),
					// so this request sends the latest captured cookie.
					conn.addCookie(webViewCookie);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("menuSeq", "13");
					params.put("cmsSeq", seqNumber);
					params.put("joinTypeCd", "APPLY");
					params.put("joinLogTypeCd", "JOIN");

					HttpResponse response = conn.execute(params);
					HttpEntity resEntity = response.getEntity();

					if (response.getStatusLine().getStatusCode() == 200) {
						String output = EntityUtils.toString(resEntity, "utf-8");
						JSONObject jsonObject = new JSONObject(output);

						if (true == jsonObject.has("mobileCmsJoin")) {
							JSONObject mobileCmsJoin = jsonObject.getJSONObject("mobileCmsJoin");
							// With these defaults a missing "result" counts as a failure, and a
							// missing message becomes "NULL", so the equals checks never see null.
							boolean mobileCmsJoinResult = mobileCmsJoin.optBoolean("result", false);

							String mobileCmsJoinMsg = mobileCmsJoin.optString("resultMessage", "NULL");

							if (true == mobileCmsJoinResult) {

								if (mobileCmsJoinMsg.equals("SUCCESS")) {
									// 참여 성공
									showJoinEventCompleteDialog();
								}

							} else {

								if (mobileCmsJoinMsg.equals("ALREADY_JOIN")) {
									// 이미 참여하셨습니다.
									showJoinEventAlreadyCompleteDialog();
								} else if (mobileCmsJoinMsg.equals("NOT_LOGIN")) {
									// 로그인을 하지 않으셨습니다.
									showError();
								} else if (mobileCmsJoinMsg.equals("JOIN_FAIL")) {
									// 참여 실패
									showError();
								} else {
									// 참여 실패
									showError();
								}

							}

						} else {
							//참여 실패 (mobileCmsJoinObject not exists)
							showError();
						}


					} else {
						showError();
					}

				} catch (Exception e) {
					// Exceptions are logged, and the generic error dialog is shown.
					e.printStackTrace();
					showError();
				}
			}
		});

		// 로그인 시엔 현재 쿠키를 저장
		if (true == isSigned) {
			// The same keep-one-entry replacement as onPageFinished, done here so a join made
			// before any page finishes still carries a cookie.
			if (webViewCookie.size() == 0) {
				webViewCookie.add(CookieManager.getInstance().getCookie(url));
			} else {
				webViewCookie.remove(0);
				webViewCookie.add(CookieManager.getInstance().getCookie(url));
			}
		}

		joinEventThread.start();
	}

	/**
	 * 이벤트 확인 요청.
	 * @param seqNumber 이벤트 번호
	 */
	private void confirmEvent(final String seqNumber) {
		// 이벤트 확인요청 트랜잭션
		Thread joinEventThread = new Thread(new Runnable() {
			// Posts to the same endpoint with the same parameters as applyEvent, but reads
			// "couponId" from the reply. A successful result with a non-empty coupon shows the
			// coupon dialog, a successful result without one shows the not-found dialog, and
			// everything else shows the generic error.
			@Override
			public void run() {
				try {
					HttpConnector conn = new HttpConnector(net.zalvovan.m.Session.getConstants("ema",
							"event_games_join_api"), "POST");

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("menuSeq", "13");
					params.put("cmsSeq", seqNumber);
					params.put("joinTypeCd", "APPLY");
					params.put("joinLogTypeCd", "JOIN");

					HttpResponse response = conn.execute(params);
					HttpEntity resEntity = response.getEntity();

					if (response.getStatusLine().getStatusCode() == 200) {
						String output = EntityUtils.toString(resEntity, "utf-8");
						JSONObject jsonObject = new JSONObject(output);

						if (true == jsonObject.has("mobileCmsJoin")) {
							JSONObject mobileCmsJoin = jsonObject
									.getJSONObject("mobileCmsJoin");
							boolean mobileCmsJoinResult = mobileCmsJoin.optBoolean("result", false);
							String mobileCmsJoinMsg = mobileCmsJoin.optString("resultMessage", "NULL");
							String couponId = mobileCmsJoin.optString("couponId");

							if (true == mobileCmsJoinResult) {
								// optString returns an empty string for a missing key, so the
								// length test covers an absent coupon.
								if (couponId != null && couponId.length() != 0) {
									// 참여 성공
									showCouponDialog(mobileCmsJoin
											.optString("couponId"));
								} else {
									// 확인 안됨
									showCouponNotExsistDialog();
								}
							} else {
								if (mobileCmsJoinMsg.equals("NOT_LOGIN")) {
									// 로그인을 하지 않으셨습니다.
									showError();
								} else if (mobileCmsJoinMsg.equals("JOIN_FAIL")) {
									showError();
								} else {
									showError();
								}
							}

						} else {
							showError();
						}
					} else {
						showError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showError();
				}
			}
		});
		joinEventThread.start();
	}

	/**
	 * 이벤트 공유 로그 주기.
	 *
	 * @param joinInfo 공유 채널 (ema, facebook)
	 */
	private void sendShareLog(final String joinInfo) {
		// 공유 트랜잭션
		Thread joinEventThread = new Thread(new Runnable() {
			// Sends a SHARE log whose joinInfo names the channel, such as "ema" or "facebook".
			// eventSeq is read when the thread runs. The response is ignored, and exceptions are
			// only printed.
			@Override
			public void run() {
				try {
					HttpConnector conn = new HttpConnector(net.zalvovan.m.Session.getConstants("ema",
							"event_games_join_api"), "POST");
					conn.addCookie(webViewCookie);

					HashMap<String, String> params = new HashMap<String, String>();
					params.put("menuSeq", "13");
					params.put("cmsSeq", eventSeq);
					params.put("joinTypeCd", "APPLY");
					params.put("joinLogTypeCd", "SHARE");
					params.put("joinInfo", joinInfo);

					conn.execute(params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		joinEventThread.start();
	}

	/**
	 * Passes the raw share link as intent data to LinkActivity, with isEvent set.
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing LinkActivity in the task.
	 */
	private void shareEveryZalvovan(String url) {
		Intent intent = new Intent(this, LinkActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("isEvent", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Uses the native share dialog when the installed Facebook app supports it, otherwise a feed
	 * web dialog on the active session. The link always comes from a server constant, not from the
	 * page.
	 */
	private void shareFacebook(String name, String desc, String imageUrl) {
		String link = net.zalvovan.m.Session.getConstants("ema", "facebook_link_url");

		if(true == FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
					.setName(name)
					.setDescription(desc)
					.setLink(link)
					.setPicture(imageUrl)
					.build();

			// Registering the pending call lets uiHelper.onActivityResult match the returning
			// share result.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Bundle params = new Bundle();
			params.putString("name", name);
			params.putString("description", desc);
			params.putString("link", link);
			params.putString("picture", imageUrl);

			WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if (null == error) {
						final String postId = values.getString("post_id");
						if (null != postId) {
							// 성공적으로 공유
						}
					} else if (error instanceof FacebookOperationCanceledException) {
						// 취소한 경우
					} else {
						// 그 외 에러가 발생한 경우
					}

					// 페이스북 연동 유저가 아니면 세션 정리
					if(true != isSigned ||
							null == EmaDataManager.getInstance().getUserLinkedState() ||
							true != EmaDataManager.getInstance().getUserLinkedState().IsFacebookId()) {
						Session.getActiveSession().closeAndClearTokenInformation();
					}
				}
			};

			WebDialog feedDialog = (
					new WebDialog.FeedDialogBuilder(this,
							Session.getActiveSession(),
							params))
					.setOnCompleteListener(listener)
					.build();
			feedDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded to the platform SDK for sign-in, to the Facebook session for
		// login, and to uiHelper for native share dialogs.
		MobilePlatform.onActivityResult(this, requestCode, resultCode, data);

		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				// 페이스북 공유 에러
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				// 페이스북 공유 완료
			}
		});

	}

	/**
	 * 로그인 다이얼로그 노출.
	 */
	private void showLoginDialog() {
		// Strings are read on the calling thread and the dialog is posted to the UI thread.
		// Confirming continues into loginPositiveListener.
		final String title = getString(R.string.EVENT_PROGRESS_LOGIN_TITLE);
		final String content = getString(R.string.EVENT_PROGRESS_LOGIN_DESC);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showConfirmAlertDialog(EventWebViewActivity.this, getSupportFragmentManager(),
						title, content, loginPositiveListener);
			}
		});
	}

	/**
	 * 핸드폰 인증 요청 다이얼로그.
	 */
	private void showPhoneDialog() {
		// Confirming continues into phonePositiveListener and the phone-change flow.
		final String title = getString(R.string.EVENT_PROGRESS_PHONE_TITLE);
		final String content = getString(R.string.EVENT_PROGRESS_PHONE_DESC);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showConfirmAlertDialog(EventWebViewActivity.this, getSupportFragmentManager(),
						title, content, phonePositiveListener);
			}
		});
	}

	/**
	 * 이벤트 참여 성공 다이얼로그.
	 */
	private void showJoinEventCompleteDialog() {
		final String title = getString(R.string.EVENT_COMPLETE_TITLE);
		final String content = getString(R.string.EVENT_COMPLETE_DESC);

		final DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		// applyEvent calls this from its worker thread, so the dialog is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showOneButtonAlertDialog(EventWebViewActivity.this, getSupportFragmentManager(), title, content, pos);
			}
		});

	}

	/**
	 * 이벤트 이미 참여 다이얼로그.
	 */
	private void showJoinEventAlreadyCompleteDialog() {
		final String title = getString(R.string.EVENT_COMPLETE_TITLE);
		final String content = getString(R.string.EVENT_COMPLETE_ALREADY_DESC);

		final DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showOneButtonAlertDialog(EventWebViewActivity.this, getSupportFragmentManager(), title, content, pos);
			}
		});

	}

	/**
	 * 쿠폰 확인 다이얼로그
	 * @param couponString 쿠폰 번호
	 */
	private void showCouponDialog(final String couponString) {
		// 쿠폰 확인 성공
		final String title = getString(R.string.EVENT_CONFIRM_SUCCESS_TITLE);

		// The custom content view gets its coupon text and copy button in onBuildDone. The copy
		// button dismisses the fragment by the "couponDialog" tag, which must match the tag passed
		// to show below.
		Dialog.Builder eventconfirmdialog = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			protected void onBuildDone(Dialog dialog) {
				super.onBuildDone(dialog);
				dialog.layoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				TextView couponTextView = (TextView) dialog
						.findViewById(R.id.dialog_coupon_textview);
				couponTextView.setText(couponString);

				com.rey.material.widget.Button copyButton = (com.rey.material.widget.Button) dialog
						.findViewById(R.id.dialog_coupon_copybutton);
				copyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Fragment prev = getSupportFragmentManager()
								.findFragmentByTag("couponDialog");

						if (null != prev) {
							DialogFragment dialogFragment = (DialogFragment) prev;
							dialogFragment.dismiss();
						}

						// 클립보드로 쿠폰 번호 복사
						ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// The copy uses the text ClipboardManager on every API level, unlike the
						// couponcopy link handler.
						clipboardManager.setText(couponString);
					}

				});
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);

				fragment.dismiss();
			}
		};

		eventconfirmdialog.title(title)
				.contentView(R.layout.nm_dialoglayout_coupon)
				.positiveAction(getString(R.string.nm_confirm));

		DialogFragment eventconfirmfragment = DialogFragment
				.newInstance(eventconfirmdialog);
		eventconfirmfragment.show(getSupportFragmentManager(), "couponDialog");

	}

	/**
	 * 쿠폰 확인 실패 다이얼로그
	 */
	private void showCouponNotExsistDialog() {
		// Shown when confirmEvent succeeds but the reply carries no coupon.
		final String title = getString(R.string.EVENT_CONFIRM_ERROR_TITLE);
		final String content = getString(R.string.EVENT_CONFIRM_ERROR_DESC);

		final DialogInterface.OnClickListener pos = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtility.showOneButtonAlertDialog(EventWebViewActivity.this, getSupportFragmentManager(), title, content, pos);
			}
		});

	}

	/**
	 * 네트워크 연결 끊김 다이얼로그 표시.
	 */
	private void showNetworkInfo() {
		// Called only from the login listener, which already runs on the UI thread.
		DialogUtility.showDisconnectDialog(EventWebViewActivity.this, getSupportFragmentManager(), true);
	}

	/**
	 * 일반적인 에러 메세지 표시.
	 */
	private void showError() {
		// Every failure shows the same errorMessage string set in onCreate. The dialog is posted
		// to the UI thread, so worker threads can call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener commitListner = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				};

				String title = getString(R.string.SERVICE_STATUS_INFO);

				DialogUtility.showOneButtonAlertDialog(EventWebViewActivity.this, getSupportFragmentManager(), title, errorMessage, commitListner);
			}
		});
	}

	/**
	 * Toast 메세지를 표시.
	 */
	private void showErrorToast(final String errorToast) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), errorToast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 앱을 설치 시작.
	 * @param gameCode 게임코드
	 */
	private void installApp(String gameCode) {
		// 게임 목록에서 게임을 찾는다.
		List<Game> gameList = DBHelper.getInstance(getApplicationContext()).getGames();
		// Looks the game up by code and opens its store URL with a VIEW intent. An unknown code or
		// an empty store URL ends in the "service not available" toast.
		Game installGameData = null;

		for(Game gameData : gameList) {
			if(true == gameData.getGameCode().equals(gameCode)) {
				installGameData = gameData;
				break;
			}
		}

		if(null != installGameData) {
			// 구글 플레이가 배포되었을 경우 install 시작.
			if(false == TextUtils.isEmpty(installGameData.getGoogleInstallUrl())) {
				final Intent getMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(installGameData.getGoogleInstallUrl()));
				startActivity(getMarketIntent);
			} else {
				// 현재 진행하는 게임이 서비스 준비중 입니다.
				showErrorToast(getString(R.string.NOT_USE_SERVICE));
			}
		} else {
			// 현재 진행하는 게임이 서비스 준비중 입니다.
			showErrorToast(getString(R.string.NOT_USE_SERVICE));
		}
	}

	/**
	 * 앱을 실행 시작.
	 * @param gameCode 게임코드
	 */
	private void startApp(String gameCode) {
		// 게임 목록에서 게임을 찾는다.
		List<Game> gameList = DBHelper.getInstance(getApplicationContext()).getGames();
		// A game with a package name is launched through its launch intent. If the package is not
		// installed, getLaunchIntentForPackage returns null and nothing is shown.
		Game gameData = null;

		for(Game selectGame : gameList) {
			if(true == selectGame.getGameCode().equals(gameCode)) {
				gameData = selectGame;
				break;
			}
		}

		if(null != gameData) {
			// 게임 실행을 시킨다.
			PackageManager packageManager = getPackageManager();

			if(null != gameData.getGooglePackage() && 0 < gameData.getGooglePackage().length()) {
				Intent intent = packageManager.getLaunchIntentForPackage(gameData.getGooglePackage());

				if(null != intent) {
					startActivity(intent);
				}
			} else {
				// 현재 진행하는 게임이 서비스 준비중 입니다.
				showErrorToast(getString(R.string.NOT_USE_SERVICE));
			}
		} else {
			// 현재 진행하는 게임이 서비스 준비중 입니다.
			showErrorToast(getString(R.string.NOT_USE_SERVICE));
		}
	}

}
