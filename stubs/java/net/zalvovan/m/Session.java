/*
 * Stand-in for the maker SDK's Session: the server constants, the application Context and the log flag.
 * The constants come from the class-path settings file standin.properties (stubs/server/resources), whose URLs
 * point at the stand-in server on 127.0.0.1 (port: setting standin.port). The services and the log flag come from
 * the app's res/xml/configuration.xml through Configuration.
 */
package net.zalvovan.m;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class Session {
    private static final String SETTINGS_FILE = "standin.properties";
    private static final String SDK_VERSION = "1.0.0";

    private static Properties settings;
    private static Context applicationContext;
    private static Configuration configuration;

    /**
     * Stand-in wiring: called by every SDK entry point that is handed a Context. Keeps the application Context and
     * reads res/xml/configuration.xml. Returns Configuration's code: 0, or 86017 when the file is missing or wrong
     * (the constants then still answer, from the settings file).
     */
    public static synchronized int initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == applicationContext && configuration != null) {
            return 0;
        }
        applicationContext = app;
        Configuration config = new Configuration();
        int ret = config.initialize(app);
        config.setSDKVersionInfo(SDK_VERSION);
        configuration = (ret == 0) ? config : null;
        return ret;
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            // No SDK call has seen a Context yet: take the process's application.
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    initialize(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return applicationContext;
    }

    public static synchronized boolean isLogging() {
        return configuration != null && configuration.getIsLogging();
    }

    /** A key asked without a service: a service-less constant, else the first service that has it. */
    public static String getConstants(String key) {
        String value = getSettings().getProperty(key);
        if (value == null) {
            for (String service : services()) {
                value = getSettings().getProperty(service + "." + key);
                if (value != null) {
                    break;
                }
            }
        }
        return expand(value);
    }

    public static String getConstants(String service, String key) {
        return expand(getSettings().getProperty(service + "." + key));
    }

    /** Stand-in wiring: a standin.* setting, a system property of the same name first, then the settings file. */
    public static String getSetting(String name) {
        return System.getProperty(name, getSettings().getProperty(name));
    }

    private static synchronized List<String> services() {
        if (configuration != null) {
            return new ArrayList<String>(configuration.getService().keySet());
        }
        return Arrays.asList(getSetting("standin.services").split(","));
    }

    private static String expand(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("{host}", "127.0.0.1:" + getSetting("standin.port"))
                .replace("{wshost}", "127.0.0.1:" + getSetting("standin.wsPort"));
    }

    private static synchronized Properties getSettings() {
        if (settings == null) {
            Properties p = new Properties();
            try {
                InputStream in = Session.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
                if (in == null) {
                    throw new IllegalStateException(SETTINGS_FILE + " is not on the class path");
                }
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
            }
            settings = p;
        }
        return settings;
    }
}
