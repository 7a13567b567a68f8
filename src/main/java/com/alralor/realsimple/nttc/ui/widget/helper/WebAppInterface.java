package com.alralor.realsimple.nttc.ui.widget.helper;

import android.content.Context;

public class WebAppInterface {
  public static final String TAG = WebAppInterface.class.getCanonicalName();

  /** Instantiate the interface and set the context */
  public WebAppInterface(Context c) {
    // Fails at construction with ClassCastException if the context does not implement HostContext.
    // A null context throws NullPointerException from toString.
    if (c instanceof HostContext) {
      mContext = (HostContext) c;
    } else {
      throw new ClassCastException(c.toString()
          + " must implement " + HostContext.class.getCanonicalName());
    }

  }

  /**
   * The context passed to the constructor must implement this interface.
   */
  public interface HostContext {


  }

  HostContext mContext;

}
