/*
 * Each entry of the sequence is a motion id that indexes VoicePrompt.PROMPTS. For example, the
 * sequence {0, 2} shows the blink prompt and then the head shake prompt, each as a centred
 * TextView.
 */
package com.netease.epay.sdk.face.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.netease.epay.sdk.face.util.VoicePrompt;

/**
 * One page per action of the liveness sequence, telling the user what to do.
 */
public class ActionPagerAdapter extends PagerAdapter {
    private final int[] sequence;

    public ActionPagerAdapter(int[] sequence) {
        // The array is kept, not copied: changing it later changes the pages, and the pager is not
        // notified.
        this.sequence = sequence;
    }

    @Override
    public int getCount() {
        return sequence.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(container.getContext());
        page.setGravity(Gravity.CENTER);
        page.setText(VoicePrompt.PROMPTS[sequence[position]]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
