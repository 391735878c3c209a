/*
 * Shows a guide web page full screen in a title-less dialog, with a spinner over it until a page
 * finishes loading. onCreateDialog builds the FrameLayout root and the window, then
 * setWebViewElements creates the WebView and spinner, starts the load and adds both views to the
 * root on the UI thread. The page closes the dialog by navigating to a URL containing "://close".
 * A load error removes and destroys the WebView and spinner but leaves the dialog open.
 * guideWebView lets onDestroyView release a WebView that neither of those paths has torn down.
 */
package com.zalvovan.ema.main;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zalvovan.ema.data.manager.PreferenceManager;

import java.util.Locale;

import net.zalvovan.m.Session;

public class IntroduceAppDialog extends DialogFragment
{
    /**
     * Parent of the WebView and spinner; onDestroyView compares the WebView's parent against it to
     * tell whether teardown already happened.
     */
    private FrameLayout rootView;
    /**
     * Set in setWebViewElements and cleared in onDestroyView, so it only refers to a WebView while
     * the view hierarchy exists.
     */
    private WebView guideWebView;

    @Override
    public void onDestroyView()
    {
        // The close and error paths detach the WebView before destroying it, so one still
        // attached has not been destroyed yet.
        if(guideWebView != null && guideWebView.getParent() == rootView) {
            rootView.removeView(guideWebView);
            guideWebView.destroy();
        }
        guideWebView = null;
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Must exist before setWebViewElements runs, because the runnables posted there add
        // children to it and remove them from it.
        rootView = new FrameLayout(getActivity());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#442b1e")));
        // Called after setContentView so the window fills the whole screen instead of wrapping its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setWebViewElements();

        return dialog;
    }

    public void setWebViewElements()
    {
        final ProgressBar progressBar = new ProgressBar(getActivity());
        FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarLayoutParams);

        final WebView webView = new WebView(getActivity());
        // Stored so onDestroyView can reach the WebView, which the client callbacks below capture
        // only as a local.
        guideWebView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        // Together with the app-cache settings and clearCache below, this makes every opening
        // fetch the guide again instead of reusing stored copies.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAppCacheMaxSize(1);
        // Transparent so the root's background colour shows through while the page is still blank.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.clearCache(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // False lets the WebView load any other URL itself.
                boolean result = false;
                // The guide page asks to be closed by navigating to a "://close" URL
                if(url.contains("://close")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Detaching before destroy keeps onDestroyView from destroying the
                            // same WebView a second time.
                            rootView.removeView(webView);
                            rootView.removeView(progressBar);
                            webView.clearCache(true);
                            webView.destroy();

                            dismiss();
                        }
                    });
                    // True stops the WebView from actually loading the close URL.
                    result = true;
                }

                return result;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(webView);
                        rootView.removeView(progressBar);
                        webView.clearCache(true);
                        webView.destroy();
                    }
                });
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for each finished page, so the stored flag is written again on every load,
                // not only the first.
                progressBar.setVisibility(View.GONE);
                // SplashDialog opens this dialog only while loadIsAppFirstOpen returns false, so
                // once a page has finished loading here, later launches skip the guide.
                PreferenceManager.saveIsAppFirstOpen(getActivity(), true);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        String defaultURL = Session.getConstants("ema", "guide_url");
        Locale systemLocale = getActivity().getResources().getConfiguration().locale;
        String countryCode = systemLocale.getCountry();
        StringBuffer urlBuffer = new StringBuffer();
        // With a device locale of en_US the request is the configured guide_url followed by
        // "?countryCode=US&os=1"; a locale without a country gives "?countryCode=&os=1".
        urlBuffer.append(defaultURL).append("?countryCode=").append(countryCode);
        urlBuffer.append("&os=1");
        webView.loadUrl(urlBuffer.toString());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootView.setBackgroundColor(Color.parseColor("#442b1e"));
                // The spinner is added after the WebView, so the FrameLayout draws it on top,
                // centred by its gravity.
                rootView.addView(webView);
                rootView.addView(progressBar);
            }
        });
    }
}
