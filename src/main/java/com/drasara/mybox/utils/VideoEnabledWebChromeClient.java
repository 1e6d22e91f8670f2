package com.drasara.mybox.utils;

import android.webkit.WebChromeClient;

/**
 * The chrome client a clicked web view hands on (OnWebViewClicked).
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {
}
