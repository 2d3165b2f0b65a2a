// Stand-in for the network under the Facebook SDK: each connection the SDK's GraphRequest opens to
// the Graph API is answered by FacebookStandin in the JVM (registered in robolectric.properties).
package com.lanrenor.sport.standin.facebook;

import com.facebook.GraphRequest;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GraphRequest.class)
public class GraphRequestShadow {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) {
        return FacebookStandin.graph(url);
    }
}
