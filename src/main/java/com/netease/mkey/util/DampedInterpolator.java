/*
 * Animation interpolator that overshoots and settles at 1 as a damped cosine: f(x) = 1 − decay^x ·
 * cos(phase · x) for x in (0, 1), fixed at 0 and 1 outside that range. phase comes from cycles,
 * and decay from phase and damping.
 */
package com.netease.mkey.util;

import android.view.animation.Interpolator;

public class DampedInterpolator implements Interpolator {
	float decay;
	float phase;
	float damping = 0.5f;
	int cycles = 1;

	/**
	 * Specify number of cycles and damping parameter
	 * 
	 * @param cycles
	 * @param damping
	 *            between 0 and 1
	 */
	public DampedInterpolator(int cycles, float damping) {
		// setCycles runs first, so phase is set before setDamping recomputes decay with the given
		// damping.
		setCycles(cycles);
		setDamping(damping);
	}


	public void setCycles(int cycles) {
		cycles = Math.max(1, cycles);
		this.cycles = cycles;
		float k = cycles - 1;
		// Example: cycles 1 gives phase 3π/2, so cos(phase) is 0 at x = 1 and f(1) is exactly 1;
		// each extra cycle adds 2π.
		this.phase = (float) (3 * Math.PI / 2 + 2 * Math.PI * k);
		float e = (float) (this.phase / Math.PI);
		float a = this.damping;
		// decay = damping^(phase/π); with damping 0.5 and cycles 1 that is 0.5^1.5 ≈ 0.354.
		this.decay = (float) Math.pow(a, e);
	}

	public void setDamping(float damping) {
		// Clamped to [0, 1]; a damping of 0 gives a decay of 0.
		damping = Math.max(0, Math.min(1.0f, damping));
		this.damping = damping;
		float e = (float) (this.phase / Math.PI);
		float a = this.damping;
		this.decay = (float) Math.pow(a, e);
	}

	@Override
	public float getInterpolation(float x) {
		float k = this.decay;
		if (x <= 0) {
			return 0;
		} else if (x >= 1.0f) {
			return 1.0f;
		} else {
			return (float) (1.0 - Math.pow(k, x) * Math.cos(x * this.phase));
		}
	}

}
