/*
 * A view animation that rotates around the Y axis from fromDegrees to toDegrees about a fixed
 * pivot, with the camera also moving in depth so the view recedes or approaches. The Camera is
 * created in initialize, which the framework calls before any applyTransformation frame.
 */
package com.soltanor.cleanerApp.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
  private final float fromDegrees;
  private final float toDegrees;
  private final float depth;
  private final float pivotX;
  private final float pivotY;
  private final boolean reverse;
  private Camera camera;

  public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float depth, boolean reverse)
  {
    this.fromDegrees = fromDegrees;
    this.toDegrees = toDegrees;
    this.pivotX = pivotX;
    this.pivotY = pivotY;
    this.depth = depth;
    this.reverse = reverse;
  }

  @Override
  protected void applyTransformation(float time, Transformation t)
  {
    float fromDegrees = this.fromDegrees;
    // Linear interpolation over time 0..1: from 0 to 180 at time 0.5 gives 90 degrees.
    float degrees = fromDegrees + ((toDegrees - fromDegrees) * time);

    float centerX = pivotX;
    float centerY = pivotY;
    Camera camera = this.camera;
    Matrix matrix = t.getMatrix();

    camera.save();
    // With reverse the view moves from 0 to depth away from the camera; otherwise it starts at
    // depth and comes back to 0.
    if (reverse)
    {
      camera.translate(0, 0, depth * time);
    }
    else
    {
      camera.translate(0, 0, depth * (1.0f - time));
    }
    camera.rotateY(degrees);
    camera.getMatrix(matrix);
    // save and restore keep each frame's translate and rotate from adding up on the shared Camera.
    camera.restore();

    // Moving the pivot to the origin before the camera matrix and back after makes the rotation
    // turn about the pivot, not the view's top-left corner.
    matrix.preTranslate(-centerX, -centerY);
    matrix.postTranslate(centerX, centerY);
  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight)
  {
    super.initialize(width, height, parentWidth, parentHeight);
    camera = new Camera();
  }
}
