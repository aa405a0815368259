/*
 * Runs a side-scrolling dodge game in memory: it builds pairs of obstacle blocks with a gap
 * between them, shifts them by elapsed time, places a flying object from a three-value input, and
 * ends the round on contact or after 12 seconds. Every shape is an 8-float quad whose values come
 * from mapping original 0..1 positions onto 1..-1. initObstacle must run first, because it creates
 * the obstacle list and starts the clock; after that a renderer calls renderCount, getObstacle and
 * the position getters each frame. The game-over and complete flags freeze scrolling and the
 * object's position, fire UBoatFinishCallback, and let getGameResult build and cache a score from
 * the elapsed time.
 */
package com.netease.glav;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;

import app.screen.ScreenUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameEngine {
    // 原坐标系中（0-1），障碍物的宽/屏幕宽
    private float obstacleWidthScale = 0.23f;
    // 原坐标系中（0-1），障碍物的高/屏幕高
    private float obstacleHeightScale = 0.5f;
    // 原坐标系中（0-1），障碍物的宽/高
    private float obstacleWidthHeightRation = 0.25f;
    // 第一个障碍物距离类开始的空隙/屏幕宽
    private float marginLeft = 0.9f;
    // 相邻障碍物之间(左顶点)，空隙/屏幕宽
    private float obstacleSpace = 0.46f;
    // 顶部/底部的最小空隙的占比，随机障碍物时防止高度过小/屏幕高
    private float topBottomSpace = 0.2f;
    // 障碍物滚动速度，（0-1）/16毫秒。
    private float scrollSpeed = 17 / 1000f;
    // 上次运行到哪儿的时间戳
    private long lastScrollTime = 0;

    /**
     * Set by initObstacle. renderCount measures the 12 second limit from it and getGameResult
     * measures the score from it; reset does not change it.
     */
    private long initTime;
    // 障碍物数组
    List<ObstaclePoint> obstaclePoints;

    private Random random = new Random();

    /**
     * Input from the previous getFlyBitmapPotison call; its third value is compared with the new
     * one to decide whether intermediate positions must be checked.
     */
    private float[] lastNosLocation;
    /**
     * Quad computed on the last playing frame. Once the game ends it is returned unchanged, so the
     * object stays where it hit; reset clears it.
     */
    private float[] nowFlyPoints;

    // 为 true 时飞行物的纵向位置固定
    private boolean isJustControlVertical = true;

    private boolean isGameOver = false;
    private boolean isGameComplete = false;

    /**
     * Frame counter, advanced once per renderCount call; isFlashFly reads it to pick flashing
     * frames.
     */
    private long isFlashFlyIndex = 0;
    /**
     * Counter value at the last multiple of 20 seen by isFlashFly, which marks the start of the
     * current flash window.
     */
    private long nowFlashIndex = 0;
    private static final long FLASH_RANGE = 6;//每20帧,闪 6帧

    /**
     * Round length in milliseconds: renderCount marks completion after it, and getGameResult gives
     * full score from it.
     */
    private static final long COMPLETE_TIME = 1000 * 12;
    private static final int TIME_OUT_SUCCESS = 1;
    /**
     * Stops renderCount from firing the finish callback more than once per round, since completion
     * is re-checked every frame.
     */
    private boolean isAlreadyCallBackFinishForComplete = false;

    private UBoatFinishCallback finishCallback;

    private GetResultListener getResultListener;

    /**
     * Result built on the first getGameResult call after the round ends; later calls return it,
     * and reset clears it.
     */
    private GameResult nowGameResult;

    public GetResultListener getGetResultListener() {
        return getResultListener;
    }

    public void setGetResultListener(GetResultListener getResultListener) {
        this.getResultListener = getResultListener;
    }

    /**
     * 随机生成
     */
    public List<ObstaclePoint> initObstacle(int num) {
        float leftStart = marginLeft;
        List<ObstaclePoint> convertPoints = new ArrayList<>();
        for (int i = 0; i < num; i++) {

            ObstaclePoint obstaclePoint = getObstacle(leftStart, getRandomObstacleHeight(), obstacleWidthScale, topBottomSpace, true);
            convertPoints.add(obstaclePoint);
            // Each left edge is 0.69 (0.46 gap plus 0.23 width) past the previous one, so obstacle
            // i starts at 0.9 + 0.69*i; with DEFAULT_OBSTACLE_SIZE 30 the last one starts at
            // 20.91.
            leftStart = leftStart + obstacleSpace + obstacleWidthScale;
        }
        obstaclePoints = convertPoints;
        // Both clocks restart here: round time and score start counting, and the first getObstacle
        // call measures scroll distance from this moment.
        initTime = SystemClock.elapsedRealtime();
        lastScrollTime = SystemClock.elapsedRealtime();

        return convertPoints;
    }

    /**
     * Builds one obstacle as two quads, a block from above and a block from below. Example with
     * width 0.23 and a random height of 0.4: each block is 0.92 tall, the upper one spans -0.52 to
     * 0.4 and the lower one 0.6 to 1.52. Both keep the 0.25 width-to-height ratio and extend
     * beyond 0..1 rather than shrinking, and the gap from 0.4 to 0.6 equals depthScale.
     */
    private ObstaclePoint getObstacle(float leftScale, float heightScale, float widthScale, float depthScale, boolean needRandom) {
        // Block height that keeps obstacleWidthHeightRation: 0.23 / 0.25 = 0.92.
        float heightAmend = widthScale / obstacleWidthHeightRation;//保证宽高比例
        float heightZoom = 0;
        if (needRandom) {
            // If the full height exceeds the wanted bottom edge, the upper block is pushed upward
            // by the difference so its bottom stays at heightScale. Otherwise the bottom edge
            // itself is moved to the full height.
            if (heightAmend > heightScale) {
                heightZoom = -(heightAmend - heightScale);
            } else {
                heightScale = heightAmend;
            }
        }

        float[] topLeft = new float[]{addVerticalInNowCoordinatesystem(0 + heightZoom), addHorizontalInNowCoordinatesystem(leftScale)};
        float[] bottomLeft = new float[]{addVerticalInNowCoordinatesystem(heightScale), addHorizontalInNowCoordinatesystem(leftScale)};
        float[] topRight = new float[]{addVerticalInNowCoordinatesystem(0 + heightZoom), addHorizontalInNowCoordinatesystem(leftScale + widthScale)};
        float[] bottomRight = new float[]{addVerticalInNowCoordinatesystem(heightScale), addHorizontalInNowCoordinatesystem(leftScale + widthScale)};
        // Each pair is {converted vertical, converted horizontal}, stored as bottom-left,
        // top-left, bottom-right, top-right; the scroll code and ObstaclePoint's outline code read
        // this layout.
        float[] top = new float[]{bottomLeft[0], bottomLeft[1], topLeft[0], topLeft[1], bottomRight[0], bottomRight[1], topRight[0], topRight[1]};
        float[] bottom;

        // The lower block starts depthScale below the upper block's bottom edge, which leaves the
        // passable gap.
        float bottomTopHeight = heightScale + depthScale;
        float bottomDown = 1;

        if (needRandom) {
            // Room left below the gap. A block shorter than 0.92 is pushed past 1; otherwise its
            // top is lowered so that exactly 0.92 remains above 1.
            float spaceHeight = 1 - heightScale - depthScale;
            if (heightAmend > spaceHeight) {
                bottomDown = bottomDown + (heightAmend - spaceHeight);
            } else {
                bottomTopHeight = bottomTopHeight + (spaceHeight - heightAmend);
            }
        }
        float[] topLeft2 = new float[]{addVerticalInNowCoordinatesystem(bottomTopHeight), addHorizontalInNowCoordinatesystem(leftScale)};
        float[] bottomLeft2 = new float[]{addVerticalInNowCoordinatesystem(bottomDown), addHorizontalInNowCoordinatesystem(leftScale)};
        float[] topRight2 = new float[]{addVerticalInNowCoordinatesystem(bottomTopHeight), addHorizontalInNowCoordinatesystem(leftScale + widthScale)};
        float[] bottomRight2 = new float[]{addVerticalInNowCoordinatesystem(bottomDown), addHorizontalInNowCoordinatesystem(leftScale + widthScale)};

        bottom = new float[]{bottomLeft2[0], bottomLeft2[1], topLeft2[0], topLeft2[1], bottomRight2[0], bottomRight2[1], topRight2[0], topRight2[1]};

        ObstaclePoint obstaclePoint = new ObstaclePoint(top, bottom);
        return obstaclePoint;
    }

    /**
     * Reports contact when any point of the flying object's outline lies inside the bounding box
     * of either block of any obstacle. Null input, or no obstacles yet, gives false.
     */
    private boolean isFlyObjectTouchObstacle(float[] flyPoints) {

        if (flyPoints != null && obstaclePoints != null) {

            for (int i = 0; i < obstaclePoints.size(); i++) {

                // The outline is rebuilt for each test. The upper block is checked before the
                // lower one, and the loop stops at the first hit.
                if (isATouchBWithPath(obstaclePoints.get(i).getConvertTopForPathDetect(), changeFlyPointsForTouchCheck(flyPoints)) ||
                        isATouchBWithPath(obstaclePoints.get(i).getConvertBottomForPathDetect(), changeFlyPointsForTouchCheck(flyPoints))) {
                    return true;
                }

            }

        }

        return false;
    }

    /**
     * True only when both the new and the previous input have three values and the third value
     * moved by more than 0.07. For example, a move from 0.30 to 0.50 is 0.20, so the path between
     * them is swept.
     */
    private boolean isNeedCheckPath(float[] nowLocation) {
        if (nowLocation != null && nowLocation.length == 3) {

            if (lastNosLocation != null && lastNosLocation.length == 3) {
                if (Math.abs(lastNosLocation[2] - nowLocation[2]) > 0.07f) {
                    return true;
                }
            }


        }

        return false;
    }

    /**
     * Turns the object's rectangle into a nine-point outline (18 floats) with notches cut into its
     * sides, so contact is tested on points along that shape and not only at the four corners. The
     * input order is the one getNosPoints produces: left-top, right-top, left-bottom,
     * right-bottom. An array of any other length is returned as is.
     */
    private float[] changeFlyPointsForTouchCheck(float[] flyPoints) {

        if (flyPoints == null || flyPoints.length != 8) {
            return flyPoints;
        }

        float[] topLeft = new float[]{flyPoints[0], flyPoints[1]};//w，h，左上x,y
        float[] topRight = new float[]{flyPoints[2], flyPoints[3]};
        float[] bottomLeft = new float[]{flyPoints[4], flyPoints[5]};
        float[] bottomRight = new float[]{flyPoints[6], flyPoints[7]};

        // For a getNosPoints quad these are its size, w = 0.17625 and h = 0.34. That gives earW
        // about 0.139, head about 0.0053, earH about 0.0986 and space 0.068.
        float w = topRight[0] - topLeft[0];
        float h = topRight[1] - bottomRight[1];

        float earW = w * 0.79f;
        float head = w * 0.03f;
        float earH = h * 0.29f;
        float space = h * 0.2f;

        float[] insertTop1 = new float[]{topLeft[0], topLeft[1] - space};
        float[] insertTop2 = new float[]{topRight[0] - earW, topRight[1] - space};
        float[] insertTop3 = new float[]{topRight[0] - earW, topRight[1] - space - earH};
        float[] insertTop1Top = new float[]{topRight[0] - head, topRight[1] - space - earH};
        float[] insertTop1Low = new float[]{bottomRight[0] - head, bottomRight[1] + earH};

        float[] insertTop6 = new float[]{bottomRight[0] - earW, bottomRight[1] + earH};
        float[] insertTop7 = new float[]{bottomRight[0] - earW, bottomRight[1] + space};
        float[] insertTop8 = new float[]{bottomLeft[0], bottomLeft[1] + space};
        float[] insertTop9 = new float[]{bottomLeft[0], bottomLeft[1] + 0.5f * h};

        // Nine points of two floats each; the copies below must keep this order, because the
        // result is read pairwise.
        float[] leftTop = new float[insertTop1.length + insertTop2.length + insertTop3.length +
                insertTop1Top.length + insertTop1Low.length +
                insertTop6.length + insertTop7.length + insertTop8.length + insertTop9.length];

        int startIndex = 0;
        System.arraycopy(insertTop1, 0, leftTop, startIndex, insertTop1.length);
        startIndex = startIndex + insertTop1.length;

        System.arraycopy(insertTop2, 0, leftTop, startIndex, insertTop2.length);
        startIndex = startIndex + insertTop2.length;

        System.arraycopy(insertTop3, 0, leftTop, startIndex, insertTop3.length);
        startIndex = startIndex + insertTop3.length;

        System.arraycopy(insertTop1Top, 0, leftTop, startIndex, insertTop1Top.length);
        startIndex = startIndex + insertTop1Top.length;

        System.arraycopy(insertTop1Low, 0, leftTop, startIndex, insertTop1Low.length);
        startIndex = startIndex + insertTop1Low.length;

        System.arraycopy(insertTop6, 0, leftTop, startIndex, insertTop6.length);
        startIndex = startIndex + insertTop6.length;

        System.arraycopy(insertTop7, 0, leftTop, startIndex, insertTop7.length);
        startIndex = startIndex + insertTop7.length;

        System.arraycopy(insertTop8, 0, leftTop, startIndex, insertTop8.length);
        startIndex = startIndex + insertTop8.length;

        System.arraycopy(insertTop9, 0, leftTop, startIndex, insertTop9.length);

        return leftTop;
    }

    /**
     * Converts a three-value input into the object's rectangle. The second value sets centerY and
     * the third sets centerX through the same 1 - 2v mapping, and the first value is not read
     * here. The size is fixed at 0.17625 by 0.34, and an input of any length other than 3 gives
     * null.
     */
    private float[] getNosPoints(float[] nosLocation) {
        if (nosLocation != null && nosLocation.length == 3) {
            float centerX = 0;
            float centerY = 0;
            centerY = 1 - nosLocation[1] * 2;
            centerX = 1 - nosLocation[2] * 2;

            float editWidth = 0;
            float editHeight = 0;
            // With the flag set, centerY stays at 0.65 whatever the input, so only the third value
            // moves the object.
            if (isJustControlVertical) {
                float centerYTmp = 0.65f;
                centerY = centerYTmp;
            }
            float width = 0.17625f;
            float height = 0.34f;

            float[] rightTop = new float[]{centerX + width / 2 + editWidth, centerY + height / 2 + editHeight};
            float[] leftTop = new float[]{centerX - width / 2 + editWidth, centerY + height / 2 + editHeight};
            float[]
                    rightBottom = new float[]{centerX + width / 2 + editWidth, centerY - height / 2 + editHeight};
            float[] leftBottom = new float[]{centerX - width / 2 + editWidth, centerY - height / 2 + editHeight};
            // Output order is left-top, right-top, left-bottom, right-bottom, which
            // changeFlyPointsForTouchCheck expects.
            float[] points = new float[]{leftTop[0], leftTop[1], rightTop[0], rightTop[1], leftBottom[0], leftBottom[1], rightBottom[0], rightBottom[1]};
            return points;
        }

        return null;
    }


    /**
     * Centered quad for the score panel. Half height is 0.675; half width is 67.5% of the screen
     * width in pixels, divided by 1.7327 and then by the screen height. On a 1080 by 1920 screen,
     * 729 / 1.7327 is about 420.7, and dividing by 1920 gives a half width near 0.219.
     */
    private float[] getScorePoints(float[] previousPoints) {
        float[] points = null;

        float width = getScreenWidth() * 0.675f;
        float height = 0.675f;

        float halfW = ((width / 1.7327f) / getScreenHeight() * 2) / 2;
        float halfH = height;

        float[] rightTop = new float[]{0 + halfW, 0 + halfH};
        float[] leftTop = new float[]{0 - halfW, 0 + halfH};
        float[]
                rightBottom = new float[]{0 + halfW, 0 - halfH};
        float[] leftBottom = new float[]{0 - halfW, 0 - halfH};
        points = new float[]{leftTop[0], leftTop[1], rightTop[0], rightTop[1], leftBottom[0], leftBottom[1], rightBottom[0], rightBottom[1]};
        return points;
    }

    public int getScreenHeight() {
        return ScreenUtil.screenHeight;
    }

    public int getScreenWidth() {
        return ScreenUtil.screenWidth;
    }

    /**
     * 已知起始坐标系中（）的值，转换到当前绘制坐标系中
     */
    private float addHorizontalInNowCoordinatesystem(float value) {
        // Maps 0 to 1, 0.5 to 0 and 1 to -1. Values outside 0..1 land outside -1..1, so -0.52
        // becomes 2.04.
        return 1 - value * 2;
    }

    /**
     * 已知起始坐标系中（）的值，转换到当前绘制坐标系中
     */
    private float addVerticalInNowCoordinatesystem(float value) {
        // Same mapping as the horizontal one, so both axes use one scale.
        return 1 - value * 2;
    }

    /**
     * Returns a height in [0.2, 0.6). The cap is 0.8 minus topBottomSpace, a random fraction
     * scales it, and anything under 0.2 is raised to 0.2, so a draw of 0.25 gives 0.15 and then
     * 0.2. A draw of exactly 0 returns the cap.
     */
    private float getRandomObstacleHeight() {
        //0-1
        float top = 0.8f - topBottomSpace;
        float randomFloat = random.nextFloat();
        if (randomFloat == 0) {
            return top;
        }
        float height = top * randomFloat;
        height = height < 0.2f ? 0.2f : height;
        return height;
    }

    /**
     * Corner test on two 8-float quads. The x range runs from A[0] to A[2] and the y range from
     * A[5] to A[3]; the result is true if any of B's four points lies inside, edges included. Null
     * arrays, or any length other than 8, give false.
     */
    private boolean isATouchB(float[] A, float[] B) {
        float[] ALeftBottom;
        float[] ARightBottom;
        float[] ALeftTop;
        float[] ARightTop;
        if (A == null || B == null) {
            return false;
        }
        if (A.length == 8 && B.length == 8) {
            ALeftBottom = new float[]{A[0], A[1]};
            ARightBottom = new float[]{A[2], A[3]};
            ALeftTop = new float[]{A[4], A[5]};
            ARightTop = new float[]{A[6], A[7]};
        } else {
            return false;
        }
        float ALeft = ALeftBottom[0];
        float ARight = ARightBottom[0];
        float ATop = ALeftTop[1];
        float ABottom = ARightBottom[1];


        float[] BLeftBottom = new float[]{B[0], B[1]};
        float[] BRightBottom = new float[]{B[2], B[3]};
        float[] BLeftTop = new float[]{B[4], B[5]};
        float[] BRightTop = new float[]{B[6], B[7]};

        boolean b4IsInRange = isValueInRange(ALeft, ARight, BLeftBottom[0]) && isValueInRange(ATop, ABottom, BLeftBottom[1]);

        boolean b3IsInRange = isValueInRange(ALeft, ARight, BRightBottom[0]) && isValueInRange(ATop, ABottom, BRightBottom[1]);

        boolean b2IsInRange = isValueInRange(ALeft, ARight, BLeftTop[0]) && isValueInRange(ATop, ABottom, BLeftTop[1]);

        boolean b1IsInRange = isValueInRange(ALeft, ARight, BRightTop[0]) && isValueInRange(ATop, ABottom, BRightTop[1]);

        return b1IsInRange || b2IsInRange || b3IsInRange || b4IsInRange;
    }


    /**
     * Closes A into a path, takes its exact bounding box, and reports true if any point of B lies
     * in that box; the shape of A inside its box plays no part. Null, empty or odd-length arrays
     * give false.
     */
    private boolean isATouchBWithPath(float[] A, float[] B) {
        if (A == null || B == null || A.length == 0 || B.length == 0 || A.length % 2 != 0 || B.length % 2 != 0) {
            return false;
        }

        Path path = new Path();
        RectF rectF = new RectF();

        float[] startPoints = new float[2];

        for (int i = 0; i < A.length; i = i + 2) {
            boolean isStart = i == 0;
            if (i + 1 < A.length) {
                if (isStart) {
                    startPoints[0] = A[i];
                    startPoints[1] = A[i + 1];
                    path.moveTo(A[i], A[i + 1]);
                } else {
                    path.lineTo(A[i], A[i + 1]);
                }

            }
        }
        // Returns to the first point so the path is closed before its bounds are taken.
        path.lineTo(startPoints[0], startPoints[1]);

        path.computeBounds(rectF, true);


        for (int i = 0; i < B.length; i = i + 2) {
            if (i + 1 < B.length) {
                // RectF.contains counts the left and top edges but not the right and bottom ones,
                // and an empty box contains nothing.
                if (rectF.contains(B[i], B[i + 1])) {
                    return true;
                }
            }
        }
        return false;
    }

    public UBoatFinishCallback getFinishCallback() {
        return finishCallback;
    }

    /**
     * While playing, gives the object's position only on flashing frames;
     * getNormalFlyBitmapPosition covers the other frames, so one of the two sprites shows in each
     * frame. Both are hidden once the score shows.
     */
    public float[] getFlashFlyBitmapPosition(float[] noseLocation) {
        if (isShowScore()) {
            return UN_VISIBLE_POSITION;
        }

        if (isFlashFly()) {
            return getFlyBitmapPotison(noseLocation);
        } else {
            return UN_VISIBLE_POSITION;
        }

    }

    /**
     * The score panel appears only after the round ends, by collision or by completion.
     */
    public float[] getScorePosition() {
        if (isShowScore()) {
            return getScorePoints(null);
        } else {
            return UN_VISIBLE_POSITION;
        }
    }

    /**
     * Core per-frame step: computes the object's quad, checks for contact, and ends the round on a
     * hit. After the round ends it returns the last quad without checking again.
     */
    public float[] getFlyBitmapPotison(float[] noseLocation) {
        if (!isGameOver() && !isGameComplete()) {
            if (noseLocation == null || noseLocation.length != 3) {
                return UN_VISIBLE_POSITION;
            } else {
                // When the first value is neither 1 nor 7, the caller's array is overwritten so
                // the object sits at centerX 0; otherwise the input positions it.
                if (!(noseLocation[0] == 1 || noseLocation[0] == 7)) {
                    noseLocation[1] = 0;
                    noseLocation[2] = 0.5f;
                }
            }
        } else {
            if (nowFlyPoints != null) {
                return nowFlyPoints;
            } else {
                return UN_VISIBLE_POSITION;
            }
        }


        boolean isFrameHappend = false;
        float[] noseFlyPoints = null;
        // A jump larger than 0.07 is swept in 0.01 steps from the old third value toward the new
        // one, so the object cannot pass through an obstacle between frames. Example: a move from
        // 0.30 to 0.50 tests 0.30, 0.31 and so on up to just below 0.50; the end position is
        // tested afterwards.
        if (isNeedCheckPath(noseLocation)) {
            float i = lastNosLocation[2];
            float step = 0.01f;
            if (lastNosLocation[2] > noseLocation[2]) {
                step = -0.01f;
            }

            float[] copyNoseLocation = new float[]{noseLocation[0], noseLocation[1], 0};
            // 逐步检查上次位置到当前位置之间的每个位置
            while (step > 0 ? i < noseLocation[2] : i > noseLocation[2]) {
                copyNoseLocation[2] = i;
                float[] nosPoints = getNosPoints(copyNoseLocation);
                if (isFlyObjectTouchObstacle(nosPoints)) {
                    isFrameHappend = true;
                    noseFlyPoints = nosPoints;
                    break;
                }
                i = i + step;
            }
            // No hit on the way, so the real end position is used.
            if (noseFlyPoints == null) {
                noseFlyPoints = getNosPoints(noseLocation);
            }

        } else {
            noseFlyPoints = getNosPoints(noseLocation);
        }

        // Runs the contact test on the chosen quad; after a sweep hit, this is the hit quad
        // itself.
        boolean isTouch = isFlyObjectTouchObstacle(noseFlyPoints);

        if (isFrameHappend || isTouch) {
            // The early return at the top of this method keeps a second finish callback from
            // firing in the same round.
            setGameOver(true);
            if (finishCallback != null) {
                finishCallback.onFinish();
            }
        }
        // Kept for the next frame's sweep and for the frozen position after the round ends.
        lastNosLocation = noseLocation;
        nowFlyPoints = noseFlyPoints;

        return noseFlyPoints;

    }

    /**
     * Complement of getFlashFlyBitmapPosition: the object's position on frames that do not flash,
     * hidden once the score shows.
     */
    public float[] getNormalFlyBitmapPosition(float[] noseLocation) {

        if (isShowScore()) {
            return UN_VISIBLE_POSITION;
        }

        if (!isFlashFly()) {
            return getFlyBitmapPotison(noseLocation);
        } else {
            return UN_VISIBLE_POSITION;
        }

    }

    /**
     * Frozen final position for the failure sprite, hidden until a collision ends the round.
     */
    public float[] getFlyFailBitmapPosition(float[] noseLocation) {

        if (isGameOver()) {
            return getFlyBitmapPotison(noseLocation);
        } else {
            return UN_VISIBLE_POSITION;
        }
    }

    /**
     * Frozen final position for the win sprite, shown only after the 12 second completion.
     */
    public float[] getFlyWinBitmapPosition(float[] noseLocation) {

        if (isGameComplete()) {
            return getFlyBitmapPotison(noseLocation);
        } else {
            return UN_VISIBLE_POSITION;
        }
    }

    private static final float UPDATE_SCROLL_TIME_IN_MILLSECOND = 16; //16毫秒执行一次更新计算
    public static final int DEFAULT_OBSTACLE_SIZE = 30;

    /**
     * Scrolls every obstacle by an amount proportional to the time since the last call and returns
     * the same list. Before initObstacle it returns null; after the round ends it returns the list
     * without moving it.
     */
    public List<ObstaclePoint> getObstacle() {

        if (obstaclePoints == null) {
            return obstaclePoints;
        }

        if (isGameOver() || isGameComplete()) {
            return obstaclePoints;
        }

        float perStepAddPoint = 0;
        long nowTime = SystemClock.elapsedRealtime();
        long par = nowTime - lastScrollTime;

        if (par >= 0) {
            // Distance is 0.017 per 16 ms of elapsed time, so a 32 ms interval adds 0.034 and a 48
            // ms interval adds 0.051.
            perStepAddPoint = par / UPDATE_SCROLL_TIME_IN_MILLSECOND * scrollSpeed;
        }

        // A zero or backward interval still moves by one step of 0.017.
        if (perStepAddPoint <= 0) {
            perStepAddPoint = scrollSpeed;
        }

        lastScrollTime = nowTime;

        for (int i = 0; i < obstaclePoints.size(); i++) {

            float[] topPoint = obstaclePoints.get(i).top;
            // The odd indices hold the converted horizontal values, so adding to them moves each
            // quad sideways without changing its height.
            topPoint[1] = topPoint[1] + perStepAddPoint;
            topPoint[3] = topPoint[3] + perStepAddPoint;
            topPoint[5] = topPoint[5] + perStepAddPoint;
            topPoint[7] = topPoint[7] + perStepAddPoint;

            float[] bottomPoint = obstaclePoints.get(i).bottom;
            bottomPoint[1] = bottomPoint[1] + perStepAddPoint;
            bottomPoint[3] = bottomPoint[3] + perStepAddPoint;
            bottomPoint[5] = bottomPoint[5] + perStepAddPoint;
            bottomPoint[7] = bottomPoint[7] + perStepAddPoint;

        }

        return obstaclePoints;
    }

    /**
     * Builds the result once per round from the milliseconds since initObstacle and caches it;
     * before the round ends it returns null. Under 8 s the score is a hundredth of the
     * milliseconds (2500 ms gives 25, 6000 gives 60). From 8 to 12 s it rises from 80 to 100 (10 s
     * gives 90), and from 12 s on it is 100.
     */
    public GameResult getGameResult() {
        if (isGameOver() || isGameComplete()) {
            if (nowGameResult != null) {
                return nowGameResult;
            }

            float timeLong = SystemClock.elapsedRealtime() - initTime;

            float score = 0;
            String title = "";

            float timeShow = timeLong / 1000f;

            // The bounds are half-open, so exactly 4000 ms gets the second title and exactly 8000
            // ms the third. A negative interval falls through to the last branch.
            if (0 <= timeLong && timeLong < 1000 * 4) {
                score = timeLong / 100f;
                title = "江湖菜鸟";

            } else if (1000 * 4 <= timeLong && timeLong < 1000 * 8) {
                score = timeLong / 100f;
                title = "初出茅庐";

            } else if (1000 * 8 <= timeLong && timeLong < COMPLETE_TIME) {
                // Continuous with the earlier branches: at 8 s both formulas give 80.
                score = 80 + ((timeShow - 8) / 4) * 20;
                title = "略有小成";

            } else {
                score = 100;
                title = "睥睨众生";

            }
            GameResult gameResult = new GameResult(timeShow, Math.round(score), title);
            nowGameResult = gameResult;
            // The listener hears each round's result only once, because later calls return the
            // cached value above.
            if (getResultListener != null) {
                getResultListener.onGetResult(gameResult);
            }
            return gameResult;

        } else {
            return null;
        }
    }

    public GameEngine() {
    }

    /**
     * Clears the flags, counters and cached result for a new round, but leaves initTime, the
     * obstacles and lastNosLocation as they are; initObstacle restarts the clock and rebuilds the
     * obstacles.
     */
    public void reset() {
        isFlashFlyIndex = 0;
        isAlreadyCallBackFinishForComplete = false;
        setGameOver(false);
        setGameComplete(false);
        nowFlyPoints = null;
        nowFlashIndex = 0;
        nowGameResult = null;
    }

    /**
     * Called once per rendered frame. It advances the flash counter and, once 12 seconds have
     * passed without a collision, marks the round complete and fires the finish callback the first
     * time.
     */
    public void renderCount() {
        // Wraps to 0 before the increment, so after 10001 the counter continues at 1.
        if (isFlashFlyIndex > 10000) {
            isFlashFlyIndex = 0;
        }
        isFlashFlyIndex++;

        // A collision takes precedence over the time limit: once the game is over it is never
        // marked complete.
        if (SystemClock.elapsedRealtime() - initTime >= COMPLETE_TIME && !isGameOver()) {
            setGameComplete(true);
            if (!isAlreadyCallBackFinishForComplete) {
                isAlreadyCallBackFinishForComplete = true;
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        }
    }

    public void setFinishCallback(UBoatFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    /**
     * True on frames where the counter is a multiple of 20 and on the six frames after; for
     * example, frames 20 to 26 flash and 27 to 39 do not. At counter 0 the window start is
     * recorded as 0, so frames 1 to 6 do not flash. Calling it more than once in the same frame
     * gives the same answer.
     */
    public boolean isFlashFly() {
        try {
            if (isFlashFlyIndex % 20 == 0) {
                nowFlashIndex = isFlashFlyIndex;
                return true;
            } else {
                // Requiring a positive difference also ends a flash right after the counter wraps,
                // where the difference is negative.
                if (nowFlashIndex != 0 && isFlashFlyIndex - nowFlashIndex > 0 && isFlashFlyIndex - nowFlashIndex <= FLASH_RANGE) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isGameOver() {
        return isGameOver;
    }

    public void setGameOver(boolean gameOver) {
        isGameOver = gameOver;
    }

    public boolean isGameComplete() {
        return isGameComplete;
    }

    public void setGameComplete(boolean gameComplete) {
        isGameComplete = gameComplete;
    }

    /**
     * The score shows at either end of the round.
     */
    public boolean isShowScore() {
        return isGameOver() || isGameComplete();
    }

    public GameResult getNowGameResult() {
        return nowGameResult;
    }


    /**
     * Holds the two quads of one obstacle: top is the block from above and bottom the block from
     * below, in the layout built by getObstacle.
     */
    static class ObstaclePoint {

        float[] top;
        float[] bottom;

        public float[] getBottom() {
            return bottom;
        }

        public float[] getTop() {
            return top;
        }

        // 生成带缺口的障碍物轮廓，用于碰撞检测
        public float[] convertPointsForPathDetect(float[] points, boolean isTop) {
            // Expands one 4-point quad into an 8-point outline with steps of size space and width
            // along its sides, for the path-based contact test; isTop picks where the steps go. An
            // array of any length other than 8 is returned unchanged.
            if (points == null || points.length != 8) {
                return points;
            }

            float[] topLeft = new float[]{points[0], points[1]};

            float[] topRight = new float[]{points[2], points[3]};
            float[] bottomLeft = new float[]{points[4], points[5]};
            float[] bottomRight = new float[]{points[6], points[7]};

            // For the example block in getObstacle, h is 0.46 and w is 1.84, giving a width of
            // about 0.090 and a space of about 0.158.
            float h = topLeft[1] - bottomLeft[1];
            float w = topRight[0] - topLeft[0];
            float width = h * 0.19666f;
            float space = w * 0.086f;

            float[] outline = new float[16];

            if (isTop) {
                outline[0] = topLeft[0];
                outline[1] = topLeft[1];
                outline[2] = topLeft[0] + space;
                outline[3] = topLeft[1];
                outline[4] = outline[2];
                outline[5] = outline[3] - width;
                outline[6] = topRight[0];
                outline[7] = outline[5];
                outline[8] = bottomRight[0];
                outline[9] = bottomRight[1] + width;
                outline[10] = bottomLeft[0] + space;
                outline[11] = outline[9];
                outline[12] = outline[10];
                outline[13] = outline[11] - width;
                outline[14] = bottomLeft[0];
                outline[15] = bottomLeft[1];
            } else {
                outline[0] = topLeft[0];
                outline[1] = topLeft[1] - width;
                outline[2] = topRight[0] - space;
                outline[3] = outline[1];
                outline[4] = outline[2];
                outline[5] = topRight[1];
                outline[6] = topRight[0];
                outline[7] = topRight[1];
                outline[8] = bottomRight[0];
                outline[9] = bottomRight[1];
                outline[10] = bottomRight[0] - space;
                outline[11] = outline[9];
                outline[12] = outline[10];
                outline[13] = outline[11] + width;
                outline[14] = bottomLeft[0];
                outline[15] = bottomLeft[1];
            }

            return outline;
        }

        public float[] getConvertTopForPathDetect() {
            return convertPointsForPathDetect(top, true);
        }

        public float[] getConvertBottomForPathDetect() {
            return convertPointsForPathDetect(bottom, false);
        }

        public void setBottom(float[] bottom) {
            this.bottom = bottom;
        }

        public void setTop(float[] top) {
            this.top = top;
        }

        public ObstaclePoint(float[] top, float[] bottom) {
            this.top = top;
            this.bottom = bottom;
        }
    }

    /**
     * Inclusive on both ends; a range with rangeLeft above rangeRight matches nothing.
     */
    private boolean isValueInRange(float rangeLeft, float rangeRight, float value) {
        return value >= rangeLeft && value <= rangeRight;
    }

    /**
     * Eight values, like a quad, all -2, which lies beyond the -1 that the 1 - 2v mapping gives
     * for 1. Getters return it for any sprite that should not show.
     */
    public static final float[] UN_VISIBLE_POSITION = new float[]{-2.0f, -2.0f, -2.0f, -2.0f, -2.0f, -2.0f, -2.0f, -2.0f};


    /**
     * Outcome of one round: time in seconds, rounded score and title.
     */
    public static class GameResult {
        private long score;
        private float time;
        private String title;

        public GameResult(float time, int score, String title) {
            this.time = time;
            this.score = score;
            this.title = title;
            // A time above 12 s is stored as 12, the length of a round.
            if (time > 12) {
                this.time = 12;
            }
        }

        public long getScore() {
            return score;
        }

        public float getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }


        /**
         * Formats the time to one decimal, so 3.456 becomes 3.5. The pattern drops the leading
         * zero below 1, so 0.46 becomes .5 and is then prefixed to read 0.5.
         */
        public String getTimeForScore() {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                String s = decimalFormat.format(time);
                if (!TextUtils.isEmpty(s) && s.startsWith(".")) {
                    s = "0" + s;
                }
                return s;
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback drops the fraction entirely.
                return String.valueOf((int) time);
            }
        }
    }

    /**
     * Notified from getGameResult the first time a round's result is built.
     */
    public interface GetResultListener {
        public void onGetResult(GameResult gameResult);
    }
}
