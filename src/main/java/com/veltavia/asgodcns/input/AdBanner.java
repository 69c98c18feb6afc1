/*
 * Builds a banner that hosts a WebView inside a RelativeLayout appended to a caller's
 * LinearLayout. loadAd checks a preference flag before anything is built. createWebView then sets
 * up a JavaScript bridge and a PageWebViewClient, and starts an AdLoadThread on the new WebView.
 * The request URL is the server URL plus the request path plus the channel resolved in init. The
 * message map is static, so all instances share it. handleUrl sends download links to AdDownloader
 * under a sanitized file name and opens other links in the web activity.
 */
package com.veltavia.asgodcns.input;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.Map;

public class AdBanner {

    /**
     * Null until loadAd creates it. loadAd sets it before createWebView, so the bridge receives
     * the layout of the same call.
     */
    RelativeLayout adLayout;
    private LinearLayout container;
    private WebView webView;
    private AdCloseListener closeListener;
    Context context;
    /**
     * Set just before the load thread starts.
     */
    long startTime;

    int refreshInterval = 1;
    boolean paused = false;

    /**
     * Created at construction, so it binds to the looper of the constructing thread. It is handed
     * to AdJsInterface.
     */
    final Handler mHandler = new Handler();

    protected boolean visible = true;

    boolean canRefresh = true;

    int retryCount = 0;

    private float widthRatio = 6.4f;

    /**
     * Static and shared by every banner in the process; init reloads it only when it is null or
     * empty.
     */
    private static Map appMessages;

    /**
     * Built during field initialization, before init runs; init then appends the channel once per
     * instance.
     */
    String requestUrl = DeviceInfo.getServerUrl() + DeviceInfo.getRequestPath();

    private String channel = "";

    public AdBanner(Context context, LinearLayout container, AdCloseListener closeListener) {
        this.adLayout = null;
        init(context, container, closeListener);
    }

    public AdBanner(Context context, LinearLayout container) {
        this.adLayout = null;
        init(context, container, null);
    }

    private void init(Context context, LinearLayout container, AdCloseListener closeListener) {
        this.context = context;
        this.container = container;
        this.channel = OfferManager.channel;
        // An empty static channel falls back to reading the channel from the context through
        // readChannel.
        if (WebUrlHandler.isBlank(this.channel)) {
            this.channel = new OfferManager().readChannel(context);
        }
        requestUrl += this.channel;
        if (appMessages == null || appMessages.size() == 0) {
            appMessages = OfferManager.loadMessages(context);
        }
        // A null listener leaves the field null, which is what the two-argument constructor relies
        // on.
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
    }

    protected Thread loadThread = null;

    private WebView createWebView() {
        WebView webView = new WebView(this.context);
        WebSettings webSettings = webView.getSettings();
        // Width comes from AdJsInterface.initAdWidth, and height wraps the content.
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                new AdJsInterface(context).initAdWidth(), 
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageWebViewClient(this));
        AdJsInterface jsInterface = new AdJsInterface(this.context, this.mHandler, this.adLayout, this.container, this.closeListener);
        // If adding the bridge throws, the exception is swallowed and the enable call is skipped,
        // so JavaScript stays at the WebView default of disabled.
        try {
            webView.addJavascriptInterface(jsInterface, EncodedStrings.jsInterfaceName());
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.enablePlatformNotifications();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        this.startTime = System.currentTimeMillis();
        
        // The load thread starts before the WebView is attached; loadAd adds it to the layout
        // after this returns.
        this.loadThread = new AdLoadThread(this, webView);
        this.loadThread.start();
        return webView;
    }

    // Download links go to the downloader, other links are opened in a separate activity
    final void handleUrl(String url) {
        if (url.contains(EncodedStrings.downloadMarker())) {
            // Fallback name, the prefix plus the current milliseconds, used when the URL names no
            // file.
            String filename = EncodedStrings.defaultFileNamePrefix() + System.currentTimeMillis();
            if (url.contains(EncodedStrings.fileNameParam())) {
                // Takes the text after the file-name parameter up to the next '&'. For example, a
                // URL ending in that parameter followed by "game.bin&id=3" gives "game.bin".
                filename = url.substring(url.indexOf(EncodedStrings.fileNameParam()) + EncodedStrings.fileNameParam().length());
                if (filename.contains("&")) {
                    filename = filename.substring(0, filename.indexOf("&"));
                }
            }
            try {
                // When the encoded-name marker is present, a second name taken after
                // encodedFileNameParam overrides the first, cut at '&' and URL-decoded. Any
                // exception is printed, and the name keeps whatever value it had reached.
                if (url.contains(EncodedStrings.encodedFileNameMarker())) {
                    filename = url.substring(url
                            .indexOf(EncodedStrings.encodedFileNameParam())
                            + EncodedStrings.encodedFileNameParam().length());
                    if (!WebUrlHandler.isBlank(filename)) {
                        if (filename.contains("&")) {
                            filename = filename.substring(0,
                                    filename.indexOf("&"));
                        }
                        filename = URLDecoder.decode(filename,
                              EncodedStrings.charsetName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Keeps only the last path segment, so "../x/a.bin" becomes "a.bin"; unusable results
            // get a new timestamp name.
            filename = baseName(filename, EncodedStrings.defaultFileNamePrefix() + System.currentTimeMillis());
            new AdDownloader().download(context, url, filename);
            Toast.makeText(context, (CharSequence) appMessages.get(EncodedStrings.downloadToastKey()), Toast.LENGTH_LONG).show();
        } else {
            // Links without the download marker open in the activity class that OfferManager
            // returns, with the URL and a mode value as extras.
            Intent intent = new Intent(context,
                    OfferManager.getWebActivityClass(context));
            intent.putExtra(EncodedStrings.urlExtra(), url); 
            intent.putExtra(EncodedStrings.modeExtra(),
                    EncodedStrings.modeValue());
            if(url.contains(EncodedStrings.downloadMarker())){   
            	intent.putExtra(EncodedStrings.downloadFlagExtra(),  
                        EncodedStrings.downloadFlagValue());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Returns the text after the last '/' or '\', or the fallback when the name is null or that
     * text is blank, "." or "..". For example, "a/b\c.bin" gives "c.bin", and "dir/" gives the
     * fallback.
     */
    private static String baseName(String name, String fallback) {
        if (name == null) {
            return fallback;
        }
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        String base = name.substring(cut + 1);
        if (WebUrlHandler.isBlank(base) || base.equals(".") || base.equals("..")) {
            return fallback;
        }
        return base;
    }

    /**
     * Delegates with the refreshInterval field, which starts at 1.
     */
    public void loadAd() {
        this.loadAd(this.refreshInterval);
    }

    /**
     * Builds nothing when the enabled flag in the prefs file is false; a missing key counts as
     * enabled. Each enabled call creates a new layout and WebView and appends another banner to
     * the container.
     */
    public void loadAd(int refreshInterval) {
    	SharedPreferences prefs = context.getSharedPreferences(EncodedStrings.prefsName(), Context.MODE_PRIVATE); 
    	if(prefs.getBoolean(EncodedStrings.enabledPrefKey(), true)){
    		try { 
    			adLayout = new RelativeLayout(context);
    			// A height of 0 keeps the wrapper from taking vertical space until its layout
    			// params change.
    			adLayout.setLayoutParams(new LinearLayout.LayoutParams(
    			        ViewGroup.LayoutParams.WRAP_CONTENT, 0));
    			webView = createWebView();
    			adLayout.addView(webView);
    			
    			this.container.addView(adLayout);
    		} catch (Exception e) {
    			e.printStackTrace(); 
    		}
    	}  
    }
}
