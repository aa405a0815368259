/*
 * Checks that each get*ResBackgroundByMiniGameName lookup maps a theme constant to its drawable
 * id, while names without their own picture, and null, fall back to the plain drawables. The fail
 * id is also decoded to prove that it names a real image resource.
 */
package com.netease.glav.utils;

import static com.netease.glav.utils.MiniGameRenderResourceUtil.MAO_SHU;
import static com.netease.glav.utils.MiniGameRenderResourceUtil.MING_JIAN;
import static com.netease.glav.utils.MiniGameRenderResourceUtil.YI_MENG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.BitmapFactory;

import com.netease.glav.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiniGameRenderResourceUtilTest {

    @Test
    public void eachThemeDrawsItsOwnPicturesAndOtherNamesTheDefaultOnes() {
        assertEquals(R.drawable.people_win_yi_meng, MiniGameRenderResourceUtil.getPeopleWinResBackgroundByMiniGameName(YI_MENG));
        assertEquals(R.drawable.bottom_mao_shu, MiniGameRenderResourceUtil.getBottomResBackgroundByMiniGameName(MAO_SHU));
        // MING_JIAN gets the default score picture, so a theme need not supply its own picture for
        // every part.
        assertEquals(R.drawable.score, MiniGameRenderResourceUtil.getScoreResBackgroundByMiniGameName(MING_JIAN));
        // A null name is accepted and gives the default rather than throwing.
        assertEquals(R.drawable.top, MiniGameRenderResourceUtil.getTopResBackgroundByMiniGameName(null));
        int fail = MiniGameRenderResourceUtil.getPeopleFailResBackgroundByMiniGameName(MAO_SHU);
        // A non-null bitmap shows the id points at a decodable image in the app's resources, not
        // just some int.
        assertNotNull(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), fail));
    }
}
