// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no registry serves.
package im.yixin.sdk.api;

public class YXTextMessageData implements YXMessage.YXMessageData {
    public String text;

    public YXTextMessageData(String text) {
        this.text = text;
    }
}
