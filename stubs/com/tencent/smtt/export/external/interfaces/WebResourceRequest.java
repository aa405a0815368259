// Stand-in for the X5 web view SDK (com.tencent.smtt), which no registry serves: it hands on to
// Android's own WebView. Called members only.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();
}
