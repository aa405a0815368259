// Stand-in for the Tencent Cloud AI components' HTTP client (no registry serves it): a request's method.
package com.tencent.could.component.common.ai.net;

public enum HttpMethod {
    GET, POST
}
