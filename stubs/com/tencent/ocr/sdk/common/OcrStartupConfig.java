// Stand-in for the Tencent OCR SDK (no registry serves it): the YouTu engine's detection thresholds;
// 0, a padding of 15 and a shake score of 0.05 mean "not set".
package com.tencent.ocr.sdk.common;

public class OcrStartupConfig {
    private float blurThreshold, targetAreaLowerRatio, targetAreaUpperRatio, shakeScore = 0.05f;
    private int validCountThreshold, edgeDetectInnerPadding = 15;

    public static Builder builder() {
        return new Builder();
    }

    public float getBlurThreshold() {
        return blurThreshold;
    }

    public int getValidCountThreshold() {
        return validCountThreshold;
    }

    public float getTargetAreaLowerRatio() {
        return targetAreaLowerRatio;
    }

    public float getTargetAreaUpperRatio() {
        return targetAreaUpperRatio;
    }

    public int getEdgeDetectInnerPadding() {
        return edgeDetectInnerPadding;
    }

    public float getShakeScore() {
        return shakeScore;
    }

    @Override
    public String toString() {
        return "OcrStartupConfig{blur=" + blurThreshold + ", valid=" + validCountThreshold + ", area=" + targetAreaLowerRatio
                + "-" + targetAreaUpperRatio + ", padding=" + edgeDetectInnerPadding + ", shake=" + shakeScore + "}";
    }

    public static class Builder {
        private final OcrStartupConfig config = new OcrStartupConfig();

        public Builder setBlurThreshold(float value) {
            config.blurThreshold = value;
            return this;
        }

        public Builder setValidCountThreshold(int value) {
            config.validCountThreshold = value;
            return this;
        }

        public Builder setTargetAreaLowerRatio(float value) {
            config.targetAreaLowerRatio = value;
            return this;
        }

        public Builder setTargetAreaUpperRatio(float value) {
            config.targetAreaUpperRatio = value;
            return this;
        }

        public Builder setShakeScore(float value) {
            config.shakeScore = value;
            return this;
        }

        public Builder setEdgeDetectInnerPadding(int value) {
            config.edgeDetectInnerPadding = value;
            return this;
        }

        public OcrStartupConfig build() {
            return config;
        }
    }
}
