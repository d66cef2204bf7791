package com.bravavik.android.nativead.jsbridgeimpl.handler;

import com.bravavik.android.nativead.Ad;
import com.bravavik.android.nativead.jsbridgeimpl.BaseJsBridgeWebView;
import com.bravavik.android.nativead.jsbridgeimpl.interfaces.H5CallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the handlers a page may call in one web view, each passing the call on to the same
 * H5CallBack.
 */
public class JsHandlerFactory {
    private final BaseJsBridgeWebView webView;
    private final H5CallBack h5CallBack;

    public JsHandlerFactory(BaseJsBridgeWebView webView, H5CallBack h5CallBack) {
        this.webView = webView;
        this.h5CallBack = h5CallBack;
    }

    /**
     * The same handlers for every ad; ad may be null (a web view outside an Ad).
     */
    public List<BaseJsBridgeHandler> createHandlers(Ad ad) {
        List<BaseJsBridgeHandler> handlers = new ArrayList<BaseJsBridgeHandler>();
        handlers.add(new MoadlShowJsBridgeHandler(webView, h5CallBack));
        handlers.add(new MoadlCloseJsBridgeHandler(webView, h5CallBack));
        handlers.add(new InitRewardWebViewJsBridgeHandler(webView, h5CallBack));
        handlers.add(new Jump2LandJsBridgeHandler(webView, h5CallBack));
        handlers.add(new MyPrizeJsBridgeHandler(webView, h5CallBack));
        handlers.add(new ChangeActivityJsBridgeHandler(webView, h5CallBack));
        handlers.add(new GetInfoJsBridgeHandler(webView, h5CallBack));
        return handlers;
    }
}
