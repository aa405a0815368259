// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no registry serves.
package im.yixin.sdk.api;

public class SendMessageToYX {
    public static class Req {
        public String transaction;
        public YXMessage message;
        public int scene;
    }
}
