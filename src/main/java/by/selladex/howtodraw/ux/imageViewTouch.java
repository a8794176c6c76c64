/*
 * Turns touches on an ImageView into its image matrix. Each gesture works from a matrix saved when
 * a finger lands, and every move is applied to that saved copy, so moves do not pile up. One
 * finger translates by its offset from where it went down. A second finger scales by its current
 * distance from the first over their distance when it landed, around their midpoint at that time.
 */
package by.selladex.howtodraw.ux;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener of an ImageView with scaleType matrix: one finger drags the image, two fingers
 * pinch-zoom it around their midpoint.
 */
public class imageViewTouch implements View.OnTouchListener{
  /**
   * mode picks what ACTION_MOVE does; any finger lifting sets NONE, so after one of two fingers
   * lifts, the other does nothing until a new ACTION_DOWN.
   */
  private static final int NONE = 0, DRAG = 1, ZOOM = 2;
  private int mode = NONE;
  private final Matrix matrix = new Matrix();
  private final Matrix start = new Matrix();
  private final PointF down = new PointF();
  private final PointF mid = new PointF();
  private float startDistance;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    ImageView view = (ImageView)v;
    switch(event.getActionMasked()){
      case MotionEvent.ACTION_DOWN:
        // A new gesture starts from the view's current matrix, so a drag continues from where the
        // last gesture left the image.
        matrix.set(view.getImageMatrix());
        start.set(matrix);
        down.set(event.getX(), event.getY());
        mode = DRAG;
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        startDistance = distance(event);
        // The saved matrix is reset when the second finger lands, so the zoom scales the image as
        // dragged so far.
        start.set(matrix);
        mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
        mode = ZOOM;
        break;
      case MotionEvent.ACTION_MOVE:
        if(mode == DRAG){
          matrix.set(start);
          matrix.postTranslate(event.getX() - down.x, event.getY() - down.y);
        }else if(mode == ZOOM && startDistance > 0f){
          // A start distance of 0, both fingers on one point, would divide by zero, so such a
          // pinch is skipped; e.g. fingers 100 px apart moving to 200 px give scale 2.
          float scale = distance(event) / startDistance;
          matrix.set(start);
          matrix.postScale(scale, scale, mid.x, mid.y);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        mode = NONE;
        break;
    }
    view.setImageMatrix(matrix);
    return true;
  }

  private float distance(MotionEvent event){
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float)Math.sqrt(x * x + y * y);
  }
}
