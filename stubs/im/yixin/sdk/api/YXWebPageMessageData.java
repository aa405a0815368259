// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no registry serves.
package im.yixin.sdk.api;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;

    public YXWebPageMessageData(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }
}
