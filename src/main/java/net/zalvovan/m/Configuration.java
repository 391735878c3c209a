/*
 * Holds SDK configuration: zone, game code, market, locale, sign type, service name/version pairs,
 * HTTP timeout, game-log batching limits and feature flags, filled from a bundled XML resource or
 * from a JSONObject. Both initialize overloads load the primary source, let an XML file in the
 * app's files directory override fields, mark the object initialized only if the primary load
 * succeeded, and read the app's version name. Once initialized, later calls return 0 without
 * reloading. Results are 0 on success and 86017 when the source is missing, malformed or fails
 * validation. loadXml walks pull-parser events and remembers the last tag name to route each text
 * node to its field.
 */
package net.zalvovan.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class Configuration {
	/**
	 * Maps service name to version. Each loadXml and initWithJson call clears it first, so an
	 * override file replaces the whole map with its own entries.
	 */
	private Map<String, String> service = new HashMap<String, String>();
	private String locale;
	private String zone;
	private String gameCode;
	private String market;
	private String appVersion;
	private boolean isLogging;
	private String signType;
	/**
	 * Held in milliseconds despite the name: the default of 15 becomes 15000, and both loaders
	 * multiply the parsed seconds by 1000.
	 */
	private int httpTimeOutSec = DEFAULT_HTTP_TIMEOUT*1000;
	private int maxGameLogDataCount = DEFAULT_MAXGAMELOGDATACOUNT;
	private int sendGameLogDataIntervalMin = DEFAULT_SENDGAMELOGDATAINTERVALMIN;
	private boolean isUseHeartBeat = true;
	private boolean isAdultGame = true;
    private boolean sendPlatformLog = true;
	
	public static final int DEFAULT_HTTP_TIMEOUT = 15;
	public static final int DEFAULT_MAXGAMELOGDATACOUNT = 50;
	public static final int DEFAULT_SENDGAMELOGDATAINTERVALMIN = 1;
	
	private static final String TAG = "Zalvovan.Configuration";
    /**
     * Set only when the primary load returns 0, so a failed initialize can be retried by calling
     * it again.
     */
    private boolean isInit = false;

    @Override
	public String toString() {
		return "Configuration{" +
				"gameCode=" + gameCode +
				", signType=" + signType +
				", zone=" + zone +
				", locale=" + locale +
				", market=" + market +
				", isLogging=" + (isLogging ? "true" : "false") +
				"}";
	}
	
	/**
	 * Returns the internal map itself, so changes a caller makes also change this configuration.
	 */
	Map<String, String> getService() {
		return service;
	}
	
	String getLocale() {
		return locale;
	}
	
	String getZone() {
		return zone;
	}
	
	String getGameCode() {
		return gameCode;
	}
	
	String getAppVersion() {
		return appVersion;
	}
	
	String getMarket() {
		return market;
	}
	
	String getSignType() {
		return signType;
	}
	
	boolean getIsLogging() {
		return isLogging;
	}
	
	int getMaxGameLogDataCount() {
		return maxGameLogDataCount;
	}
	
	void setMaxGameLogDataCount(int maxGameLogDataCount) {
		this.maxGameLogDataCount = maxGameLogDataCount;
	}
	
	int getSendGameLogDataIntervalMin() {
		return sendGameLogDataIntervalMin;
	}
	
	void setSendGameLogDataIntervalMin(int sendGameLogDataIntervalMin) {
		this.sendGameLogDataIntervalMin = sendGameLogDataIntervalMin;
	}
	
	int getHttpTimeOutSec() {
		return httpTimeOutSec;
	}
	
	/**
	 * Stores the value unconverted. The loaders and the getter deal in milliseconds.
	 */
	void setHttpTimeOutSec(int httpTimeOutSec) {
		this.httpTimeOutSec = httpTimeOutSec;
	}
	
	boolean isUseHeartBeat() {
		return isUseHeartBeat;
	}
	
	void setIsUseHeartBeat(boolean isUseHeartBeat) {
		this.isUseHeartBeat = isUseHeartBeat;
	}
	
	boolean isAdultGame() {
		return this.isAdultGame;
	}
	
	void setIsAdultGame(boolean isAdultGame) {
		this.isAdultGame = isAdultGame;
	}


    /**
     * 플랫폼 로그 활성 여부를 반환한다.
     * @return
     */
    public boolean isSendPlatformLog() {
        return sendPlatformLog;
    }

    /**
     * 플랫폼 로그 활성 여부를 설정한다.
     * @param sendPlatformLog
     */
    public void setSendPlatformLog(boolean sendPlatformLog) {
        this.sendPlatformLog = sendPlatformLog;
    }

    /**
     * Returns nothing despite its name. It stores the package versionName in appVersion, or null
     * when the package lookup fails.
     */
    public void getAppVersion(Context context) {
        PackageInfo packageInfo;
        String version = null;
        
        try {
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        appVersion = version;
    }

	/**
	 * Order: primary XML, then the override file, then the version name. The override file is
	 * applied even when the primary load failed, but isInit depends only on the primary result.
	 */
	int initialize(Context context) {
        if (isInit) {
            return 0;
        }

		int ret = initWithXml(context);
		
		initWithFile(context);
		
		if (ret == 0) {
			isInit = true;
		}
		
		getAppVersion(context);
		
		return ret;
	}

    /**
     * Same sequence as the XML overload, with the JSONObject as the primary source.
     */
    int initialize(Context context, JSONObject configuration) {
        if (isInit) {
            return 0;
        }

        int ret = initWithJson(configuration);

        initWithFile(context);

        if (ret == 0) {
            isInit = true;
        }

        getAppVersion(context);

        return ret;
    }

    /**
     * Adds or replaces the entry under this fixed key. Any later load clears the service map and
     * removes it.
     */
    public void setSDKVersionInfo(String version) {
        service.put("netmarbles", version);
    }
	
	private int initWithXml(Context context) {
		int resId = 0;
		
		// Looks for the newer resource name first. Falling back to "configuration" marks the old
		// format, which checkConfiguration validates more strictly.
		resId = context.getResources().getIdentifier("netmarbleconfiguration", "xml", context.getPackageName());
		//NOTE:우선순위 파일명 개선
		boolean isNetmarbleconfiguration = true;
		if(resId == 0) {
			resId = context.getResources().getIdentifier("configuration", "xml", context.getPackageName());
			isNetmarbleconfiguration = false;
		}
		return initWithXml(context, resId, isNetmarbleconfiguration);
	}
	
	private int initWithXml(Context context, int resId, boolean isNewVersion) {
		// The same code covers a missing resource, a failed validation and a parse exception.
		int ret = 86017;
		
		if (resId == 0) {
			Log.e(TAG, "configuration.xml file not found.");
			return ret;
		}
		
		XmlResourceParser xmlParser = context.getResources().getXml(resId);
		try {
			boolean result = loadXml(xmlParser, isNewVersion);
			if (result == false) {
				Log.e(TAG, "configuration.xml is wrong xml format.");
			} else {
				ret = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "configuration.xml is wrong xml format.");
		}
		
		return ret;
	}

    private int initWithJson(JSONObject configuration) {
        // If a JSON error occurs partway, fields assigned before the failing key keep their new
        // values and the method returns 86017.
        this.service.clear();

        try {
            // service
            JSONArray serviceArrayJson = configuration.getJSONArray("service");
            for (int i = 0 ; i < serviceArrayJson.length() ; ++i) {
                JSONObject serviceJson = serviceArrayJson.getJSONObject(i);
                String name = serviceJson.getString("name");
                String version = serviceJson.getString("version");
                this.service.put(name, version);
            }

            // locale
            this.locale = configuration.getString("locale");

            // zone
            this.zone = configuration.getString("zone");

            // game code
            this.gameCode = configuration.getString("gameCode");

            // market
            this.market = configuration.getString("market");

            // log
            this.isLogging = configuration.getBoolean("log");

            // sign
            this.signType = configuration.getString("sign");

            // httpTimeoutSec
            this.httpTimeOutSec = configuration.optInt("httpTimeOutSec", DEFAULT_HTTP_TIMEOUT) * 1000;

            // maxGameLogDataCount
            this.maxGameLogDataCount = configuration.optInt("maxGameLogDataCount", DEFAULT_MAXGAMELOGDATACOUNT);

            // sendGameLogDataIntervalMin
            this.sendGameLogDataIntervalMin = configuration.optInt("sendGameLogDataIntervalMin", DEFAULT_SENDGAMELOGDATAINTERVALMIN);

            // useHeartBeat
            this.isUseHeartBeat = configuration.optBoolean("useHeartBeat", true);

            // isAdultGame
            this.isAdultGame = configuration.optBoolean("isAdultGame", true);

            // sendPlatformLog
            this.sendPlatformLog = configuration.optBoolean("sendPlatformLog", true);

            return 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "configuration is wrong json format.");
        return 86017;
    }
	
	private void initWithFile(Context context) {
		String extPackageName;
		int lastIndexofDot;
		
		// The substring keeps the leading dot. For "com.example.game" the suffix is ".game", so
		// the folder is files/Zalvovan/.game.
		String externalPkgName = context.getPackageName();
		lastIndexofDot = externalPkgName.lastIndexOf(".");
		extPackageName = externalPkgName.substring(lastIndexofDot);
		
		// The override files are read from the app's private folder, which no other app can write.
		String folderPath = context.getFilesDir() + "/Zalvovan/" + extPackageName;
		File folder = new File(folderPath);
		// Creates the folder if absent; the result is not checked.
		folder.mkdirs();
		
		XmlPullParser newparser;
		String data;
		
		// The override is looked for only when external storage reports mounted, even though the
		// folder lies under the internal files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String targetFilePath = "";
			targetFilePath = folderPath + "/.netmarbleconfiguration.xml";
			File targetFile = new File(targetFilePath);
			
			// The newer-named file is preferred. The older name is checked only when it is absent,
			// so at most one override file is applied.
			if (targetFile.exists()) {
				//외부 파일 재정의
				try {
					InputStream is = new FileInputStream(targetFile);
					BufferedReader br = new BufferedReader(new InputStreamReader(is));

					StringBuilder sb = new StringBuilder();
					// Lines are trimmed and joined with no separator. This drops whitespace-only
					// text between tags, which loadXml would otherwise write into the field of the
					// tag just closed, since tagName is also set on end tags.
					String str = br.readLine();
					while (str != null) {
						sb.append(str.trim());
						str = br.readLine();
					}
					data = sb.toString();
					br.close();
					
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					newparser = factory.newPullParser();
					newparser.setInput(new StringReader(data));
					// New-format validation skips the sign, locale and service checks and forces
					// locale. The result is ignored, so a failing override still leaves its parsed
					// fields in place and does not change initialize's return value.
					loadXml(newparser, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				targetFilePath = folderPath + "/.configuration.xml";
				targetFile = new File(targetFilePath);
				if (targetFile.exists()) {
					//외부 파일 재정의
					try {
						InputStream is = new FileInputStream(targetFile);
						BufferedReader br = new BufferedReader(new InputStreamReader(is));

						StringBuilder sb = new StringBuilder();
						String str = br.readLine();
						while (str != null) {
							sb.append(str.trim());
							str = br.readLine();
						}
						data = sb.toString();
						br.close();
						
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						factory.setNamespaceAware(true);
						newparser = factory.newPullParser();
						newparser.setInput(new StringReader(data));
						// Old-format validation, with the result likewise ignored.
						loadXml(newparser, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	private boolean loadXml(XmlPullParser xmlParser, boolean isNewVersion) throws Exception {
		boolean inService = false;
		String name = null;
		String version = null;
		String tagName = null;
		// The map is cleared before the null check, so a null parser still empties it.
		service.clear();
		
		if (xmlParser == null)
			return false;
		
		int eventType = xmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = xmlParser.getName();
				if (tagName.equalsIgnoreCase("service")) {
					inService = true;
				}
			} else if (eventType == XmlPullParser.TEXT) {
				// name and version are captured only inside a service element. Elsewhere those
				// tags match no branch and their text is ignored.
				if (inService && tagName.equalsIgnoreCase("name")) {
					name = xmlParser.getText();
				} else if (inService && tagName.equalsIgnoreCase("version")) {
					version = xmlParser.getText();
				} else if (tagName.equalsIgnoreCase("locale")) {
					locale = xmlParser.getText();
				} else if (tagName.equalsIgnoreCase("gameCode")) {
					gameCode = xmlParser.getText();
				} else if (tagName.equalsIgnoreCase("zone")) {
					zone = xmlParser.getText();
				} else if (tagName.equalsIgnoreCase("market")) {
					market = xmlParser.getText();
				} else if (tagName.equalsIgnoreCase("log")) {
					// Boolean.parseBoolean yields true only for "true" in any letter case; any
					// other text gives false.
					isLogging = Boolean.parseBoolean(xmlParser.getText());
				} else if (tagName.equalsIgnoreCase("sign")) {
					signType = xmlParser.getText();
				} else if (tagName.equalsIgnoreCase("httpTimeOutSec")) {
					// Example: "20" becomes 20000. Non-numeric text throws NumberFormatException,
					// which propagates to the caller.
					httpTimeOutSec = Integer.parseInt(xmlParser.getText()) * 1000;
				} else if (tagName.equalsIgnoreCase("maxGameLogDataCount")) {
					maxGameLogDataCount = Integer.parseInt(xmlParser.getText());
				} else if (tagName.equalsIgnoreCase("sendGameLogDataIntervalMin")) {
					sendGameLogDataIntervalMin = Integer.parseInt(xmlParser.getText());
				} else if (tagName.equalsIgnoreCase("useHeartBeat")) {
					isUseHeartBeat = Boolean.parseBoolean(xmlParser.getText());
				} else if (tagName.equalsIgnoreCase("isAdultGame")) {
					isAdultGame = Boolean.parseBoolean(xmlParser.getText());
                } else if (tagName.equalsIgnoreCase("sendPlatformLog")) {
                    sendPlatformLog = Boolean.parseBoolean(xmlParser.getText());
                }
			} else if (eventType == XmlPullParser.END_TAG) {
				tagName = xmlParser.getName();
				
				// A pair is stored only when both name and version were seen, then both are reset
				// for the next service block.
				if (tagName.equalsIgnoreCase("service")) {
					if (name != null && version != null) {
						service.put(name, version);
					}
					name = null;
					version = null;
					inService = false;
				}
			}
			eventType = xmlParser.next();
		}
		
		return checkConfiguration(isNewVersion);
	}
	
	private boolean checkConfiguration(boolean isNewVersion) {
		// Zone, game code and market are always required. Fields are not reset before parsing, so
		// values left from an earlier load also pass these checks.
		if (zone == null)
			return false;
		if (gameCode == null)
			return false;
		if (market == null)
			return false;
		
		if(!isNewVersion) {
			if (signType == null)
				return false;
			if (locale == null)
				return false;
			if (service == null || service.isEmpty())
				return false;
		} else {
			// The new format always overwrites locale with "ko_kr", even when the XML supplied
			// one.
			locale = "ko_kr";
		}
		
		return true;
	}
}
