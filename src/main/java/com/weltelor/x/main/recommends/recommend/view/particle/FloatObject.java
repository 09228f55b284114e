package com.weltelor.x.main.recommends.recommend.view.particle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import java.util.Random;

/**
 * An object that wanders along random cubic curves. The first draw moves it from STARTING to
 * RUNNING, and ENDING moves it to FINISHED, after which it is no longer drawn.
 */
public abstract class FloatObject {

  public static final int STATE_STARTING = 0;
  public static final int STATE_RUNNING = 1;
  public static final int STATE_ENDING = 2;
  public static final int STATE_FINISHED = 3;
  private PointF startPoint;
  private Point controlPoint1;
  private Point controlPoint2;
  private Point targetPoint;
  private float travelLength = 50;
  private float progress = 0;
  // TODO: why computeBezier should use 0.4
  private static final float STEP_SIZE = 0.4F;
  private Random random = new Random();
  private float x, y;
  private int width, height;
  private int state;
  private Paint paint = new Paint();
  float startX;
  float startY;

  public FloatObject(float originX, float originY) {
    super();
    this.startX = originX;
    this.startY = originY;
  }

  /**
   * used for the setup of the paths and the initial bezier curve
   *
   * @param x            current x position (xstart)
   * @param y            current y position (ystart)
   * @param screenWidth  width of the drawing area
   * @param screenHeight height of the drawing area
   */
  public void setup(int x, int y, int screenWidth, int screenHeight) {
    this.x = x;
    this.y = y;
    this.width = screenWidth;
    this.height = screenHeight;
    paint.setAntiAlias(true);
    setState(STATE_STARTING);
  }

  /**
   * This is the method to be called to refresh the bezier alghoritm results and tell it to be drawn
   *
   * @param c canvas
   */
  public void draw(Canvas c) {
    switch (state) {
      case STATE_STARTING:
        setState(STATE_RUNNING);
        break;
      case STATE_RUNNING:
        // Each new curve is built from the current position, so it continues where the last one
        // ended. screenWidth must be at least 2, since nextInt(0) throws.
        if (progress == 0) {
          startPoint = new PointF(x, y);
          controlPoint1 = randomPoint((int) startPoint.x, (int) startPoint.y, (int) travelLength);
          controlPoint2 = randomPoint((int) startPoint.x, (int) startPoint.y, random.nextInt(width / 2));
          targetPoint = randomPoint(controlPoint1.x, controlPoint1.y, random.nextInt(width / 2));
        }
        // 放在每次的beziers曲线之后，我的新设置是从那一点开始画
        PointF p = computeBezier(progress / travelLength, startPoint, controlPoint2, targetPoint, controlPoint1);
        x = p.x;
        y = p.y;
        progress += STEP_SIZE;
        // Resetting to 0 makes the next draw pick a new curve. t never reaches 1 exactly.
        if (progress >= travelLength) {
          progress = 0;
        }
        break;
      case STATE_ENDING:
        setState(STATE_FINISHED);
        break;
    }
    if (state != STATE_FINISHED) {
      Log.e("drawFloatObject", x + ", " + y);
      drawObject(c, x, y, paint);
    }
  }

  /**
   * Cubic Bezier with t in [0,1]. t=0 gives startPoint and t=1 gives targetPoint.
   */
  private PointF computeBezier(float t, PointF startPoint, Point controlPoint1, Point controlPoint2, Point targetPoint) {
    float t2 = t * t;
    float t3 = t2 * t;
    float it = (1 - t);
    float it2 = it * it;
    float it3 = it2 * it;
    PointF result = new PointF(it3 * startPoint.x, it3 * startPoint.y);
    result.x += 3 * it2 * t * controlPoint1.x;
    result.y += 3 * it2 * t * controlPoint1.y;
    result.x += 3 * it * t2 * controlPoint2.x;
    result.y += 3 * it * t2 * controlPoint2.y;
    result.x += t3 * targetPoint.x;
    result.y += t3 * targetPoint.y;
    return result;
  }

  /**
   * Offsets by roughly radius in a random direction. For example, r=5 and x=3 give y=4, so the
   * offset is (±3, ±4). x and y are each corrected when out of range.
   */
  private Point randomPoint(int centerX, int centerY, int radius) {
    if (radius <= 0) radius = 1;//如果传进来的是0，参数应该是1
    int x = random.nextInt(radius);//0～r的random
    int y = (int) Math.sqrt(radius * radius - x * x);//有一条边认为是整数
    int dx = randomSign(x);
    x = centerX + dx;
    int dy = randomSign(y);
    y = centerY + dy;

    //这与个retrict的点，我们要把这些点都限制在canvas的range里面,略doubt
    if (x > width) x = width - radius;
    else if (x < 0) x = radius;
    if (y > height) y = height - radius;
    else if (y < 0) y = radius;

    return new Point(x, y);
  }

  /**
   * State : FloatObject.STATE_STARTING, FloatObject.STATE_RUNNING, FloatObject.STATE_ENDING
   *
   * @param state
   */
  public void setState(int state) {
    this.state = state;
  }

  //hard code : BitmapFloatObject should renderin white
  public void setColor(int color) {
    paint.setColor(color);
  }

  private int randomSign(int number) {
    return random.nextBoolean() ? number : 0 - number;
  }

  /**
   * This sets how many draws a curve takes (travelLength / 0.4) and, cast to int, the radius for
   * the end point. Changing it mid-curve shifts t.
   */
  public void setTravelLength(float travelLength) {
    this.travelLength = travelLength;
  }

  public abstract void drawObject(Canvas canvas, float x, float y, Paint paint);

  public boolean canDraw() {
    return true;
  }
}
