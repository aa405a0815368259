// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no registry serves.
package im.yixin.sdk.api;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public android.graphics.Bitmap image;

    public YXImageMessageData(android.graphics.Bitmap image) {
        this.image = image;
    }
}
