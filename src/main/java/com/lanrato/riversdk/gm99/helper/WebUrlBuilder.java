package com.lanrato.riversdk.gm99.helper;

import android.net.Uri;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * Makes a link handed in by the game loadable in the web view.
 */
public class WebUrlBuilder {

    /**
     * The link trimmed; one without a scheme (e.g. "www.example.com/x") gets https://. An empty
     * link gives "".
     */
    public static String buildUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        String link = url.trim();
        // A link that is blank after trimming stays "". A link with any scheme is kept as it is.
        if (StringUtils.isNotEmpty(link) && Uri.parse(link).getScheme() == null) {
            link = "https://" + link;
        }
        return link;
    }
}
