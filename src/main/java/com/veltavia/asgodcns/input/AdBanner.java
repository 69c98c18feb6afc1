package com.veltavia.asgodcns.input;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

    RelativeLayout adLayout;
    private LinearLayout container;
    private WebView webView;
    private AdCloseListener closeListener;
    Context context;
    long startTime;

    int refreshInterval = 1;
    boolean paused = false;

    final Handler mHandler = new Handler();

    protected boolean visible = true;

    boolean canRefresh = true;

    int retryCount = 0;

    private float widthRatio = 6.4f;

    private static Map appMessages;

    String requestUrl = DeviceInfo.getServerUrl() + DeviceInfo.getRequestPath();

    private String channel = "";

    public AdBanner(Context context, LinearLayout container2, AdCloseListener closeListener) {
        this.adLayout = null;
        init(context, container2, closeListener);
    }

    public AdBanner(Context context, LinearLayout container2) {
        this.adLayout = null;
        init(context, container2, null);
    }

    private void init(Context context2, LinearLayout container2, AdCloseListener closeListener) {
        this.context = context2;
        this.container = container2;
        this.channel = OfferManager.channel;
        if (WebUrlHandler.isBlank(this.channel)) {
            this.channel = new OfferManager().readChannel(context2);
        }
        requestUrl += this.channel;
        if (appMessages == null || appMessages.size() == 0) {
            appMessages = OfferManager.loadMessages(context2);
        }
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
    }

    protected Thread loadThread = null;

    private WebView createWebView() {
        WebView vwebView = new WebView(this.context);
        WebSettings webSettings = vwebView.getSettings();
        vwebView.setLayoutParams(new ViewGroup.LayoutParams(
                new AdJsInterface(context).initAdWidth(), 
                ViewGroup.LayoutParams.WRAP_CONTENT));
        vwebView.setWebChromeClient(new WebChromeClient());
        vwebView.setWebViewClient(new PageWebViewClient(this));
        AdJsInterface tmpInterface = new AdJsInterface(this.context, this.mHandler, this.adLayout, this.container, this.closeListener);
        try {
            vwebView.addJavascriptInterface(tmpInterface, EncodedStrings.jsInterfaceName());
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebView.enablePlatformNotifications();
        vwebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        vwebView.setHorizontalScrollBarEnabled(false);
        vwebView.setVerticalScrollBarEnabled(false);
        vwebView.setBackgroundColor(0);
        this.startTime = System.currentTimeMillis();
        
        this.loadThread = new AdLoadThread(this, vwebView);
        this.loadThread.start();
        return vwebView;
    }

    // Download links go to the downloader, other links are opened in a separate activity
    final void handleUrl(String url) {
        if (url.contains(EncodedStrings.downloadMarker())) {
            String filename = EncodedStrings.defaultFileNamePrefix() + System.currentTimeMillis();
            if (url.contains(EncodedStrings.fileNameParam())) {
                filename = url.substring(url.indexOf(EncodedStrings.fileNameParam()) + EncodedStrings.fileNameParam().length());
                if (filename.contains("&")) {
                    filename = filename.substring(0, filename.indexOf("&"));
                }
            }
            try {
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

            filename = baseName(filename, EncodedStrings.defaultFileNamePrefix() + System.currentTimeMillis());
            AdDownloader adDownloader = new AdDownloader();
            adDownloader.download(context, url, filename);
            Toast.makeText(context, (CharSequence) appMessages.get(EncodedStrings.downloadToastKey()), Toast.LENGTH_LONG).show();
        } else {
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

    public void loadAd() {
        this.loadAd(this.refreshInterval);
    }

    public void loadAd(int refreshInterval) {
    	SharedPreferences prefs = context.getSharedPreferences(EncodedStrings.prefsName(), Context.MODE_PRIVATE); 
    	if(prefs.getBoolean(EncodedStrings.enabledPrefKey(), true)){
    		try { 
    			adLayout = new RelativeLayout(context);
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
