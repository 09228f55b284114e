package app.ui.viewutil;

import android.view.View;

/**
 * Thin wrappers over View.MeasureSpec, which packs mode and size into one int, so the size must
 * fit in the low 30 bits.
 */
public class MeasureSpecUtil {
  public static int getSpecSize(int measureSpec) {
    return View.MeasureSpec.getSize(measureSpec);
  }

  public static int getSpecMode(int measureSpec) {
    return View.MeasureSpec.getMode(measureSpec);
  }

  /**
   * 声明了View视图的精确的像素大小
   * 父视图决定这个View的实际大小。查看 {@link
   * View#onMeasure(int, int)}.
   *
   * @param size 指定需要的尺寸
   * @return 返回 measure spec 参数
   */
  public static int makeExactMeasureSpec(int size) {
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
  }

  /**
   * 指定了一个像素大小的上限，View视图最大为该尺寸。
   * 查看{@link View#onMeasure(int, int)}.
   *
   * @param size 尺寸上限
   * @return  返回measure spec参数
   */
  public static int makeAtMostMeasureSpec(int size) {
    return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
  }

  /**
   * 父视图的大小是未指定的。这么指明
   * 父视图想要View视图是它需要的大小。查看
   * {@link View#onMeasure(int, int)}.
   *
   * @return 返回measure spec 参数
   */
  public static int makeUnspecifiedMeasureSpec() {
    // Size is 0 because UNSPECIFIED carries no limit.
    return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
  }
}
