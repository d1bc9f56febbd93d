/*
 * Shows HTML rich text in a WebView inside a dialog sized to 80% of the display width and 73% of
 * its height. onCreate sets the layout, initView wires the close button and the ad badge, and
 * initWebview wraps the text in a full HTML page and intercepts link clicks. Four link patterns go
 * to OnJumpListener callbacks, any other link opens through ACTION_VIEW, and every click dismisses
 * the dialog. When AdId is nonzero, the dialog reports a view (type 1) when the page finishes and
 * a click (type 2) for external links through setAdRep.
 */
package org.telegram.ui.Components.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.legocity.longchat.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class AdvertDialog extends Dialog {
    private Activity mContext;
    private String mRichText;
    private WebView mWebView;
    private ImageView mIvClose;
    /**
     * A nonzero id shows the ad badge and enables the view and click reports. The two-argument
     * constructor leaves it at 0.
     */
    private int AdId;

    public AdvertDialog(Activity context, String richtext) {
        super(context);
        this.mContext = context;
        this.mRichText = richtext;

    }
    public AdvertDialog(Activity context, String richtext,int id) {
        super(context);
        this.mContext = context;
        this.mRichText = richtext;
        this.AdId=id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.dialog_advert);

        // This sets a transparent background with a match-parent size. setDialogWidthAndHeight
        // then overrides the size.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);

        initView();
        // This runs again in show() after super.show(), because the first show() triggers
        // onCreate, which resets the layout to MATCH_PARENT.
        setDialogWidthAndHeight();



    }


    private void initView() {
        mWebView = findViewById(R.id.webview);
        mIvClose = findViewById(R.id.iv_close);
        ImageView ad=findViewById(R.id.iv_ad);
        if(AdId!=0){
            ad.setVisibility(View.VISIBLE);
        }else {
            ad.setVisibility(View.GONE);
        }
        initWebview();

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        setDialogWidthAndHeight();
    }

    public void setDialogWidthAndHeight() {
        Window window = getWindow();
        Display d = mContext.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080×1920 display gives a dialog 864 px wide and 1401 px tall, since the
        // int cast truncates 1401.6.
        p.height = (int) (d.getHeight() * 0.73); // 高度设置为屏幕的0.73
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        window.setAttributes(p);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        //开启Js支持
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//支持Js
        settings.setSupportZoom(false);//禁用缩放
        settings.setBuiltInZoomControls(false);//禁用内置缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultFontSize(14);
        //隐藏缩放按钮
        settings.setDisplayZoomControls(false);
        // The content is the wrapped page built by getHtmlData, loaded with no base URL and no
        // history URL.
        mWebView.loadDataWithBaseURL(null, getHtmlData(mRichText), "text/html", "utf-8", null);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // On any SSL error the load is cancelled rather than continued.
                handler.cancel();
            }

            /**
             *  点击页面中的链接时调用，按链接跳转到对应的原生页面或外部浏览器
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The patterns are matched with contains, in this order, and the first match wins.
                // A URL with one of these prefixes anywhere inside it is therefore routed in-app.
                if (url.contains("http://t.me/coin_signin")) {
                    if (onJumpListener != null) {
                        onJumpListener.onJumpSignin();
                    }
                } else if (url.contains("http://t.me/gold_coin_center")) {
                    if (onJumpListener != null) {
                        onJumpListener.onJumpGoldCenter();
                    }
                } else if (url.contains("http://t.me/shop_index")) {
                    if (onJumpListener != null) {
                        onJumpListener.onJumpShop();
                    }
                } else if (url.contains("http://t.me/shop_info")) {
                    // The goods id comes from the "id" query parameter. If it is missing or not an
                    // integer, parseInt throws NumberFormatException and the jump is silently
                    // skipped.
                    Uri uri = Uri.parse(url);
                    String goodsId = uri.getQueryParameter("id");
                    if (onJumpListener != null) {
                        try {
                            onJumpListener.onJumpShopInfo(Integer.parseInt(goodsId));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                } else {
                    try {

                        // Any other link stops the WebView and hands the URL to whatever activity
                        // handles ACTION_VIEW. A failure to start one is swallowed, and the click
                        // is still reported.
                        view.stopLoading();
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                    if(AdId!=0){
                        setAdRep(2);
                    }

                }
                // The dialog closes for every link. Returning true stops the WebView from loading
                // the URL itself.
                dismiss();

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page load of an ad sends a view report and then clears the shared
                // ApplicationLoader.adResp.
                if(AdId!=0){
                    setAdRep(1);
                    ApplicationLoader.adResp=null;
                }
            }
        });
    }

    /**
     * 广告日志
     */
    public void setAdRep(int type){
        // This sends the ad id with the action type. The callback posts to the UI thread but takes
        // no action on either result.
        TLRPC.SetAdtopViewRep req = new TLRPC.SetAdtopViewRep();
        req.ad_id=AdId;
        req.view_type=type;//'操作类型。1：查看。2：点击。'
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> {
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    if (response instanceof TLRPC.TL_boolTrue) {

                    } else {

                    }
                }
            });
        });
    }

    /**
     * This stays null unless it is set. Every call site checks for null before using it.
     */
    private OnJumpListener onJumpListener;

    public void setOnJumpListener(OnJumpListener onJumpListener) {
        this.onJumpListener = onJumpListener;
    }

    private String getHtmlData(String bodyHTML) {
        // Opening pre tags are rewritten as p tags, so preformatted blocks wrap with the page
        // instead of scrolling sideways.
        bodyHTML = bodyHTML.replaceAll("<pre", "<p");
        // The head fixes the viewport to the device width with user scaling off and stretches
        // images to the full width. The body gets 15px padding and a 26px line height.
        String head = "<html>" +
                "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:100%; height:auto;},*{margin:0px;word-wrap:break-word !important}</style>" +
                "<style type=\"text/css\">" +
                "body{padding: 15px;line-height: 26px;}" +
                "</style>" +
                "</head>" +

                "<body  style=\"word-wrap:break-word;\">";
        String end = "</body>" +
                "</html>";
        return head + bodyHTML + end;
    }

    /**
     * These are callbacks for the four in-app link patterns. onJumpShopInfo gets the parsed id
     * query parameter.
     */
    public interface OnJumpListener {
        void onJumpSignin();

        void onJumpGoldCenter();

        void onJumpShop();

        void onJumpShopInfo(int goodsId);
    }
}
