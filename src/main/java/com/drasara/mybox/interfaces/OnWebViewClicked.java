/*
 * Callback interface that passes a VideoEnabledWebChromeClient to the handler of a web view click.
 */
package com.drasara.mybox.interfaces;

import com.drasara.mybox.utils.VideoEnabledWebChromeClient;

public interface OnWebViewClicked {
	public void onClick(VideoEnabledWebChromeClient webChromeClient);
}
