/*
 * Recognises taps, double taps, long presses, scrolls and flings from MotionEvents passed to
 * onTouchEvent, and reports them through GestureListener and an optional DoubleTapListener. Timed
 * outcomes are messages on a GestureHandler: show-press and long-press at fixed times after
 * ACTION_DOWN, plus tap confirmation once the double-tap timeout passes. Moves, ups and cancels
 * remove these messages when they no longer apply. Touch events and handler messages update the
 * same flags and retained down and up events, with no locking. With several pointers, movement is
 * measured at the focus, the average position of the pointers still down.
 */
package app.ui.viewutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class GestureDetector {
  private static final String TAG = "GestureDetector";

  /**
   * 单击确认与双击相关事件的监听
   */
  public interface DoubleTapListener {
    /** 点击确认事件的回调方法 */
    boolean onSingleTapConfirmed(MotionEvent e);

    /** 双击事件的回调方法 */
    boolean onDoubleTap(MotionEvent e);

    /** 双击产生的系列事件的回调方法 */
    boolean onDoubleTapEvent(MotionEvent e);
  }

  public interface GestureListener {

    /** 按下时的回调方法 */
    boolean onDown(MotionEvent e);

    /** 按下后在点击等待时间内没有移动或抬起时的回调方法，可用于显示按下效果 */
    void onShowPress(MotionEvent e);

    /** 手指离开屏幕，并且没有滚动、长按或双击时的回调方法 */
    boolean onSingleTapUp(MotionEvent e);

    /** 滚动事件的回调方法。第一个{@link MotionEvent} 是 ACTION_DOWN 事件，第二个是当前的移动事件 */
    boolean onScroll(MotionEvent e1, MotionEvent e2);

    /** 手指在屏幕上松开后，速度够快时产生的丢掷事件的回调方法。
     * @param e1 ACTION_DOWN事件
     * @param e2 ACTION_UP事件
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

    /** 长按事件的回调方法 */
    void onLongPress(MotionEvent e);
  }

  /**
   * Thresholds are kept squared so they can be compared with squared distances without a square
   * root.
   */
  private int touchSlopSquare;
  private int doubleTapSlopSquare;
  private int scrollSlopSquare;
  private int minimumFlingVelocity;
  private int maximumFlingVelocity;

  private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

  private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

  private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

  // 可以确定双击动作的操作在这个时间之前不能执行
  private static final int DOUBLE_TAP_MIN_TIME = 40;

  /**
   * The three message codes GestureHandler dispatches; removeMessages with these cancels pending
   * timed outcomes.
   */
  private static final int SHOW_PRESS_MSG = 1;
  private static final int LONG_PRESS_MSG = 2;
  private static final int TAP_MSG = 3;

  private final Handler handler;
  private final GestureListener listener;
  /**
   * True from ACTION_DOWN until the focus moves past the scroll slop; while it stays true, a lift
   * counts as a tap.
   */
  private boolean alwaysInTapRegion;
  /**
   * Cleared when movement exceeds the touch slop or taps are cancelled; isConsideredDoubleTap
   * requires it.
   */
  private boolean doubleTapCandidate;
  /**
   * Tells TAP_MSG whether to confirm the single tap now or defer it to the lift.
   */
  private boolean stillDown;
  private boolean longpressEnabled;
  /**
   * Both events are copies owned by this detector and recycled when replaced.
   */
  private MotionEvent currentDownEvent;
  private MotionEvent previousUpEvent;
  private boolean isDoubleTapping;
  private boolean inLongPress;
  /**
   * Set when the tap timeout passes while the finger is still down; ACTION_UP then confirms the
   * single tap itself.
   */
  private boolean deferConfirmSingleTap;
  private float downFocusX, downFocusY;
  private DoubleTapListener doubleTapListener;
  private VelocityTracker velocityTracker;

  @Deprecated
  public GestureDetector(GestureListener listener, Handler handler) {
    this(null, listener, handler);
  }

  @Deprecated
  public GestureDetector(GestureListener listener) {
    this(null, listener, null);
  }

  public GestureDetector(Context context, GestureListener listener) {
    this(context, listener, null);
  }

  /** 使用一个给定的context和handler创建一个GestureDetector对象 */
  public GestureDetector(Context context, GestureListener listener,
                         Handler handler) {
    if (handler != null) {
      // Only the given handler's looper is reused; messages still go to this GestureHandler.
      this.handler = new GestureHandler(handler);
    } else {
      // The no-argument Handler binds to the calling thread's looper, so that thread must have
      // one.
      this.handler = new GestureHandler();
    }
    this.listener = listener;
    // A listener that also implements DoubleTapListener receives double-tap callbacks without a
    // separate call.
    if (listener instanceof DoubleTapListener) {
      setOnDoubleTapListener((DoubleTapListener) listener);
    }
    init(context);
  }

  /**
   * The boolean argument is ignored.
   */
  public GestureDetector(Context context, GestureListener listener,
                         Handler handler, boolean ignored) {
    this(context, listener, handler);
  }

  private void init(Context context) {
    if (listener == null) {
      throw new NullPointerException("OnGestureListener must not be null");
    }

    longpressEnabled = true;

    // 读取触摸阈值与抛掷速度配置
    int touchSlop, doubleTapSlop;
    // With no context, the static unscaled values are used instead of density-scaled ones.
    if (context == null) {
      touchSlop = ViewConfiguration.getTouchSlop();
      doubleTapSlop = ViewConfiguration.getTouchSlop();
      minimumFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
      maximumFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
    } else {
      ViewConfiguration configuration = ViewConfiguration.get(context);
      touchSlop = configuration.getScaledTouchSlop();
      doubleTapSlop = configuration.getScaledTouchSlop();
      doubleTapSlop = configuration.getScaledDoubleTapSlop();
      minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
      maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }
    // Scroll starts at 7% of the squared touch slop. With touchSlop 8: 64 × 0.07 = 4.48, truncated
    // to 4, so a move of (2, 1) gives 5 and already scrolls.
    scrollSlopSquare = (int) (touchSlop * touchSlop * 0.07);
    touchSlopSquare = touchSlop * touchSlop;
    doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
  }

  /**
   * 设置双击监听
   */
  public void setOnDoubleTapListener(DoubleTapListener onDoubleTapListener) {
    doubleTapListener = onDoubleTapListener;
  }

  /** 设置是否开启长按，默认为true */
  public void setLongpressEnabled(boolean enabled) {
    longpressEnabled = enabled;
  }

  /** @return 是否开启长按 */
  public boolean getLongpressEnabled() {
    return longpressEnabled;
  }

  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();

    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }

    // The tracker gets a one-pointer copy in raw screen coordinates with pointer id 0. This keeps
    // velocity independent of the view moving under the finger. The copy is recycled once the
    // sample is added.
    final MotionEvent trackerEvent = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(),
        ev.getActionMasked(), ev.getRawX(), ev.getRawY(), 0);
    velocityTracker.addMovement(trackerEvent);
    trackerEvent.recycle();


    final boolean pointerUp =
        (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
    // The pointer being lifted is left out of the focus average.
    final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

    // 计算各触点的中心点
    float sumX = 0, sumY = 0;
    final int count = ev.getPointerCount();
    for (int i = 0; i < count; i++) {
      if (skipIndex == i) continue;
      sumX += ev.getX(i);
      sumY += ev.getY(i);
    }
    // Example: pointers at x 0, 30 and 60 with the third lifting give a sum of 30 over 2, so
    // focusX is 15.
    final int div = pointerUp ? count - 1 : count;
    final float focusX = sumX / div;
    final float focusY = sumY / div;

    boolean handled = false;

    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // Resetting the baseline when a pointer is added or lifted keeps the focus jump from being
        // read as movement.
        downFocusX = focusX;
        downFocusY = focusY;
        // 取消所有点击
        cancelTaps();
        break;

      case MotionEvent.ACTION_POINTER_UP:
        downFocusX = focusX;
        downFocusY = focusY;

        // 检查扔出速度
        velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
        // Clears the tracker when the lifting pointer and another pointer move in opposite
        // directions, which gives a negative dot product of their velocities.
        final int upIndex = ev.getActionIndex();
        final int id1 = ev.getPointerId(upIndex);
        final float x1 = velocityTracker.getXVelocity(id1);
        final float y1 = velocityTracker.getYVelocity(id1);
        for (int i = 0; i < count; i++) {
          if (i == upIndex) continue;
          final int id2 = ev.getPointerId(i);
          final float x = x1 * velocityTracker.getXVelocity(id2);
          final float y = y1 * velocityTracker.getYVelocity(id2);
          final float dot = x + y;
          if (dot < 0) {
            velocityTracker.clear();
            break;
          }
        }
        break;

      case MotionEvent.ACTION_DOWN:
        if (doubleTapListener != null) {

          // A pending TAP_MSG means the previous lift is still within the double-tap timeout and
          // its single tap is unconfirmed.
          boolean hadTapMessage = handler.hasMessages(TAP_MSG);
          if (hadTapMessage) handler.removeMessages(TAP_MSG);
          // currentDownEvent still holds the first tap's down here; it is replaced only further
          // below.
          if ((currentDownEvent != null) && (previousUpEvent != null)
              && hadTapMessage
              && isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev)) {
            // 第二次按下，判定为双击
            isDoubleTapping = true;
            handled |= doubleTapListener.onDoubleTap(currentDownEvent);
            handled |= doubleTapListener.onDoubleTapEvent(ev);
          } else {
            // No double tap, so single-tap confirmation is scheduled for when the double-tap
            // timeout expires.
            handler.sendEmptyMessageDelayed(TAP_MSG, DOUBLE_TAP_TIMEOUT);
          }
        }

        downFocusX = focusX;
        downFocusY = focusY;
        if (currentDownEvent != null) {
          currentDownEvent.recycle();
        }
        currentDownEvent = MotionEvent.obtain(ev);
        alwaysInTapRegion = true;
        doubleTapCandidate = true;
        stillDown = true;
        inLongPress = false;
        deferConfirmSingleTap = false;

        if (longpressEnabled) {
          handler.removeMessages(LONG_PRESS_MSG);
          // Times are measured from the down time. With 100 ms tap and 500 ms long-press timeouts,
          // long press fires 600 ms after the finger lands.
          handler.sendEmptyMessageAtTime(LONG_PRESS_MSG, currentDownEvent.getDownTime()
              + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
        }
        handler.sendEmptyMessageAtTime(SHOW_PRESS_MSG,
            currentDownEvent.getDownTime() + TAP_TIMEOUT);
        handled |= listener.onDown(ev);
        break;

      case MotionEvent.ACTION_MOVE:

        // After a long press, moves are ignored until the finger lifts.
        if (inLongPress) {
          break;
        }
        if (isDoubleTapping) {
          // 双击进行中
          handled |= doubleTapListener.onDoubleTapEvent(ev);
        } else if (alwaysInTapRegion) {
          final int deltaX = (int) (focusX - downFocusX);
          final int deltaY = (int) (focusY - downFocusY);
          int distance = (deltaX * deltaX) + (deltaY * deltaY);
          // The first move past the scroll slop fires onScroll and cancels the pending tap,
          // show-press and long-press messages.
          if (distance > scrollSlopSquare) {
            handled = listener.onScroll(currentDownEvent, ev);
            alwaysInTapRegion = false;
            handler.removeMessages(TAP_MSG);
            handler.removeMessages(SHOW_PRESS_MSG);
            handler.removeMessages(LONG_PRESS_MSG);
          }
          // The touch slop is larger than the scroll slop, so scrolling starts before double-tap
          // eligibility ends.
          if (distance > touchSlopSquare) {
            doubleTapCandidate = false;
          }
        } else {
          // Once out of the tap region, every move is reported as a scroll from the original down.
          handled = listener.onScroll(currentDownEvent, ev);
        }
        break;

      case MotionEvent.ACTION_UP:
        stillDown = false;
        // The copy is kept as previousUpEvent for the next down's double-tap check.
        MotionEvent currentUpEvent = MotionEvent.obtain(ev);
        if (isDoubleTapping) {
          // 双击结束
          handled |= doubleTapListener.onDoubleTapEvent(ev);
        } else if (inLongPress) {
          // A lift that ends a long press produces no tap.
          handler.removeMessages(TAP_MSG);
          inLongPress = false;
        } else if (alwaysInTapRegion) {
          handled = listener.onSingleTapUp(ev);
          // The tap timeout has already passed while the finger was held, so the single tap is
          // confirmed here.
          if (deferConfirmSingleTap && doubleTapListener != null) {
            doubleTapListener.onSingleTapConfirmed(ev);
          }
        } else {
          // 检查速度是否足以构成抛掷
          final VelocityTracker velocityTracker = this.velocityTracker;
          // The tracker's single-pointer copies always carry pointer id 0.
          final int pointerId = 0;
          // Velocity is in pixels per second, capped at the maximum fling velocity.
          velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
          final float velocityY = velocityTracker.getYVelocity(pointerId);
          final float velocityX = velocityTracker.getXVelocity(pointerId);

          // Speed on either axis above the minimum is enough for a fling.
          if ((Math.abs(velocityY) > minimumFlingVelocity)
              || (Math.abs(velocityX) > minimumFlingVelocity)) {
            handled = listener.onFling(currentDownEvent, ev, velocityX, velocityY);
          }
        }
        if (previousUpEvent != null) {
          previousUpEvent.recycle();
        }
        // 记住当前抬起事件
        previousUpEvent = currentUpEvent;
        // The next event obtains a fresh tracker, so velocity never spans two gestures.
        if (velocityTracker != null) {
          velocityTracker.recycle();
          velocityTracker = null;
        }
        isDoubleTapping = false;
        deferConfirmSingleTap = false;
        // TAP_MSG is left pending so it can still confirm the single tap, or be matched by the
        // next down as a double tap.
        handler.removeMessages(SHOW_PRESS_MSG);
        handler.removeMessages(LONG_PRESS_MSG);
        break;

      case MotionEvent.ACTION_CANCEL:
        cancel();
        break;
    }

    return handled;
  }

  /** 手动关闭点击 */
  private void cancel() {
    handler.removeMessages(SHOW_PRESS_MSG);
    handler.removeMessages(LONG_PRESS_MSG);
    handler.removeMessages(TAP_MSG);
    // onTouchEvent obtains the tracker before reaching ACTION_CANCEL, so it is non-null on this
    // path.
    velocityTracker.recycle();
    velocityTracker = null;
    isDoubleTapping = false;
    stillDown = false;
    alwaysInTapRegion = false;
    doubleTapCandidate = false;
    deferConfirmSingleTap = false;
    if (inLongPress) {
      inLongPress = false;
    }
  }

  /** 手动取消轻触 */
  private void cancelTaps() {
    // Unlike cancel, keeps the velocity tracker and stillDown, because pointers remain down.
    handler.removeMessages(SHOW_PRESS_MSG);
    handler.removeMessages(LONG_PRESS_MSG);
    handler.removeMessages(TAP_MSG);
    isDoubleTapping = false;
    alwaysInTapRegion = false;
    doubleTapCandidate = false;
    deferConfirmSingleTap = false;
    if (inLongPress) {
      inLongPress = false;
    }
  }

  /**
   * Example: first lift at 1000 ms and second down at 1200 ms with a 300 ms timeout gives a gap of
   * 200, inside [40, 300]; an offset of (3, 4) gives 25, so it is a double tap if the squared slop
   * exceeds 25.
   */
  private boolean isConsideredDoubleTap(MotionEvent firstDown,
                                        MotionEvent firstUp, MotionEvent secondDown) {
    if (!doubleTapCandidate) {
      return false;
    }

    long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
    if (deltaTime > DOUBLE_TAP_TIMEOUT || deltaTime < DOUBLE_TAP_MIN_TIME) {
      return false;
    }

    int deltaX = ((int) firstDown.getX()) - ((int) secondDown.getX());
    int deltaY = ((int) firstDown.getY()) - ((int) secondDown.getY());
    return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
  }

  /**
   * Runs from LONG_PRESS_MSG. Dropping the tap message and deferred confirmation stops a single
   * tap from also being reported.
   */
  private void dispatchLongPress() {
    handler.removeMessages(TAP_MSG);
    deferConfirmSingleTap = false;
    inLongPress = true;
    listener.onLongPress(currentDownEvent);
  }

  /**
   * Implements both listener interfaces with no-op methods that return false, so subclasses
   * override only what they need.
   */
  public static class SimpleGestureListener implements GestureListener,
      DoubleTapListener {

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2) {
      return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
      return false;
    }
  }

  /**
   * An inner class, so messages act directly on the enclosing detector's listener, state and
   * retained down event.
   */
  private class GestureHandler extends Handler {
    GestureHandler() {
    }

    GestureHandler(Handler handler) {
      super(handler.getLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SHOW_PRESS_MSG:
          listener.onShowPress(currentDownEvent);
          break;

        case LONG_PRESS_MSG:
          dispatchLongPress();
          break;

        case TAP_MSG:
          if (doubleTapListener != null) {
            // Confirms at once if the finger has lifted; otherwise ACTION_UP confirms through
            // deferConfirmSingleTap.
            if (!stillDown) {
              doubleTapListener.onSingleTapConfirmed(currentDownEvent);
            } else {
              deferConfirmSingleTap = true;
            }
          }
          break;

        default:
          // Only the three message codes above are ever sent to this handler.
          throw new RuntimeException("Unknown message " + msg); //never
      }
    }
  }
}
