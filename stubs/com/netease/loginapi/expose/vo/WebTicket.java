// Stand-in for the URS login SDK's web ticket (com.netease.loginapi.expose.vo), which no registry serves:
// what a successful ticket request hands back.
package com.netease.loginapi.expose.vo;

public class WebTicket {
    private final String recommendUrl;

    public WebTicket(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }
}
