package com.garvolia.common.android.animation;

import android.view.animation.Interpolator;

// Easing curve given by a fifth-degree polynomial of the input
public class PolynomialInterpolator implements Interpolator {
   @Override
   public float getInterpolation(float input) {
      float squared = input * input;
      float cubed = input * squared;
      // At input 1 the terms sum to -1.7 + 8.1 - 13.1 + 7.7 = 1, so the curve runs from 0 to 1.
      return -1.7F * cubed * squared + 8.1F * squared * squared + -13.1F * cubed + 7.7F * squared;
   }
}
