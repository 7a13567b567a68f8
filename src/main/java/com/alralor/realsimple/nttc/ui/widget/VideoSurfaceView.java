/*
 * SurfaceView that keeps the video aspect ratio stored by setVideoSize, shrinking whichever
 * dimension is too large for the space its parent offers.
 */
package com.alralor.realsimple.nttc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {

  private int mVideoWidth;
  private int mVideoHeight;

  public VideoSurfaceView(Context context) {
    super(context);
  }

  public VideoSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setVideoSize(int pWidth, int pHeight) {
    mVideoWidth = pWidth;
    mVideoHeight = pHeight;
  }

  public int getVideoWidth() {
    return mVideoWidth;
  }

  public int getVideoHeight() {
    return mVideoHeight;
  }

  @Override
  protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
    int width = getDefaultSize(mVideoWidth, pWidthMeasureSpec);
    int height = getDefaultSize(mVideoHeight, pHeightMeasureSpec);
    // Until both sizes are positive, the sizes taken from the measure specs are kept unchanged.
    if (mVideoWidth > 0 && mVideoHeight > 0) {
      // Cross-multiplying compares the ratios without dividing: for a 1920x1080 video in
      // 1000x1000, 1920000 > 1080000, so height becomes 1080 * 1000 / 1920 = 562 after integer
      // truncation.
      if ( mVideoWidth * height  > mVideoHeight * width ) {
        height = mVideoHeight * width / mVideoWidth;
      } else if ( mVideoWidth * height  < mVideoHeight * width ) {
        width = mVideoWidth * height / mVideoHeight;
      }
    }
    setMeasuredDimension(width, height);
  }
}
