/*
 * Checks how WeChatChannel.WeChatMessageBuilder turns a ShareContent into a WeChat WXMediaMessage.
 * A link share becomes a webpage object carrying url, title and description, and content left at
 * its default type becomes a text object. A thumbnail bitmap is encoded as JPEG bytes in
 * thumbData. Robolectric supplies the Android Bitmap classes the builder needs.
 */
package com.netease.ps.unisharer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatChannelTest {
    /**
     * Content type 1 is what sends the builder down its webpage branch; url, title and description
     * are the fields the first test expects copied into the message.
     */
    private static ShareContent link() {
        ShareContent link = new ShareContent("【Title】 about http://127.0.0.1/page");
        link.contentType = 1;
        link.url = "http://127.0.0.1/page";
        link.title = "Title";
        link.description = "about";
        return link;
    }

    @Test
    public void buildsTheMessageOfEachContentType() {
        ShareContent link = link();

        WXMediaMessage message = new WeChatChannel.WeChatMessageBuilder(link).getMessage();

        assertEquals("http://127.0.0.1/page", ((WXWebpageObject) message.mediaObject).webpageUrl);
        assertEquals("Title", message.title);
        assertEquals("about", message.description);
        // No thumbnail was set, so the builder produces no thumbData.
        assertNull(message.thumbData);

        // Left at its default content type, this is sent as text, and the string given to the
        // constructor becomes the text object's text.
        ShareContent text = new ShareContent("hello");
        text.title = "t";
        text.description = "d";
        assertEquals("hello", ((WXTextObject) new WeChatChannel.WeChatMessageBuilder(text).getMessage().mediaObject).text);

        // a message needs both a title and a description
        text.description = null;
        // The check runs in the builder's constructor, so getMessage is never reached; fail() runs
        // only if construction succeeds.
        try {
            new WeChatChannel.WeChatMessageBuilder(text);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void aThumbnailIsSentAsAJpegBelowTheSizeLimit() {
        ShareContent link = link();
        link.thumbnail = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        link.thumbnail.eraseColor(Color.RED);

        byte[] thumbData = new WeChatChannel.WeChatMessageBuilder(link).getMessage().thumbData;

        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes are JPEG and not raw pixels.
        assertEquals((byte) 0xFF, thumbData[0]);
        assertEquals((byte) 0xD8, thumbData[1]);
        // The encoded 300 by 300 thumbnail must stay under 32768 bytes.
        assertTrue(thumbData.length < 32768);
    }
}
