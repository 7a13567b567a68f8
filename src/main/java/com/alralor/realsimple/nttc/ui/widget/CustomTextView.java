/*
 * TextView that draws its text in a typeface loaded from an asset file chosen by an integer id,
 * and imitates letter spacing by putting a non-breaking space before and after every character and
 * narrowing those spaces with ScaleXSpan. The constructors that take an AttributeSet read the id
 * from the CustomFont styleable and pass it to setFont. setText keeps the caller's text in
 * originalText, which getText returns. Only setLetterSpacing rebuilds the spaced copy from it, so
 * the spacing reflects whatever text was current at that call.
 */
package com.alralor.realsimple.nttc.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.util.CustomLog;

public class CustomTextView extends TextView {

  /**
   * Each constant holds an asset path; getFontFromId maps ids 0 to 15 onto these in its own order,
   * not declaration order, so id 0 is Verlag, the fifth constant.
   */
  public enum Font {

    ChronicleDeckBold("fonts/ChronicleDeck-Bold.otf"),
    ChronicleDeckRoman("fonts/ChronicleDeck-Roman.otf"),
    ChronicleDeckSemibold("fonts/ChronicleDeck-Semibold.otf"),
    ChronicleTextItalic("fonts/ChronicleTextO1-Italic.otf"),
    Verlag("fonts/Verlag-Book.otf"),
    VerlagBold("fonts/Verlag-Bold.otf"),
    VerlagCondensed("fonts/VerlagCondensed-Book.otf"),
    VerlagCondensedBlack("fonts/VerlagCondensed-Black.otf"),
    VerlagCondensedBold("fonts/VerlagCondensed-Bold.otf"),
    VerlagBlack("fonts/Verlag-Black.otf"),
    ParisinePlusPtfBold("fonts/ParisinePlusPtf-Bold.otf"),
    ParisinePtfBold("fonts/ParisinePtf-Bold.otf"),
    ParisinePtfRegular("fonts/ParisinePtf-Regular.otf"),
    ParisinePtfClRegular("fonts/ParisinePtfCl-Regular.otf"),
    ParisinePtfSoRegular("fonts/ParisinePtfSo-Regular.otf"),
    ParisineRsGrisRegular("fonts/ParisineRsGrisRegular.otf");

    public final String fileName;

    private Font(String name) {
      this.fileName = name;
    }

  }

  /**
   * Stays zero until setLetterSpacing runs; at zero the inserted spaces are drawn at a tenth of
   * their width.
   */
  private float mLetterSpacing = 0.0f;
  /**
   * Unspaced text last passed to setText; applyLetterSpacing builds from it, so the spaced copy
   * never feeds back into itself.
   */
  private CharSequence originalText;
  private SpannableString mFinalText;
  private Context mContext;

  public CustomTextView(Context context) {
    super(context);
    this.mContext = context;
  }

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    setFontFromAttributeSet(context, attrs);
  }

  public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.mContext = context;
    setFontFromAttributeSet(context, attrs);
  }


  @Override
  public float getLetterSpacing() {
    return mLetterSpacing;
  }

  @Override
  public void setLetterSpacing(float letterSpacing) {
    this.mLetterSpacing = letterSpacing;
    applyLetterSpacing();
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Records whatever was last set by callers; applyLetterSpacing sets its spaced text on the
    // superclass directly.
    originalText = text;
    super.setText(text, type);
  }

  @Override
  public CharSequence getText() {
    return originalText;
  }

  private void applyLetterSpacing() {
    float letterSpacingBuf;
    StringBuilder builder = new StringBuilder();
    // Leading space; each character below adds one more, giving 2n + 1 characters for n input
    // characters.
    builder.append("\u00A0");

    if (originalText != null) {
      for (int i = 0; i < originalText.length(); i++) {
        builder.append(originalText.charAt(i));

        // Always true inside the loop, so every character, including the last, gets a trailing
        // space.
        if (i < originalText.length()) {
          builder.append("\u00A0");
        }
      }
    }

    mFinalText = new SpannableString(builder.toString());
    // -1 picks a fixed buffer of 0.1, giving a scale of 0.01; any other value v gives (v + 1) /
    // 10, so 0 gives 0.1 and 2 gives 0.3.
    if (mLetterSpacing == -1) {
      letterSpacingBuf = (float) 0.1;
    } else {
      letterSpacingBuf = mLetterSpacing + 1;
    }
    CustomLog.d("CustomTextView", "Builder string length: " + builder.toString().length());
    // Null or empty text leaves only the leading space, so no spans are added.
    if (builder.toString().length() > 1) {
      // Even indices are exactly the inserted spaces: for "ab" the string is space, a, space, b,
      // space, and spans land on 0, 2 and 4.
      for (int i = 0; i < builder.toString().length(); i += 2) {
        mFinalText.setSpan(new ScaleXSpan((letterSpacingBuf) / 10), i, i + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }

    // Calls the superclass directly so the override does not overwrite originalText with the
    // spaced copy.
    super.setText(mFinalText, BufferType.SPANNABLE);
  }


  public void setFontFromAttributeSet(Context context, AttributeSet attrs) {
    int font = -1;
    // Index 0 of the CustomFont styleable holds the font id; -1 remains when the attribute is
    // absent, and then no font is set.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
    if (a.length() > 0) {
      for (int i = 0; i < a.length(); i++) {
        int attr = a.getIndex(i);
        switch (attr) {
          case 0:
            font = a.getInt(attr, -1);
            break;
        }
      }
      if (font != -1) {
        setFont(font);
      }
    }
    // Returns the pooled TypedArray; it must not be read after this.
    a.recycle();
  }

  /**
   * Ids outside 0 to 15 return null.
   */
  public Font getFontFromId(int fontId) {
    Font font = null;
    switch (fontId) {
      case 0:
        font = Font.Verlag;
        break;
      case 1:
        font = Font.VerlagBold;
        break;
      case 2:
        font = Font.VerlagCondensed;
        break;
      case 3:
        font = Font.VerlagCondensedBlack;
        break;
      case 4:
        font = Font.VerlagCondensedBold;
        break;
      case 5:
        font = Font.VerlagBlack;
        break;
      case 6:
        font = Font.ChronicleDeckBold;
        break;
      case 7:
        font = Font.ChronicleDeckRoman;
        break;
      case 8:
        font = Font.ChronicleDeckSemibold;
        break;
      case 9:
        font = Font.ChronicleTextItalic;
        break;
      case 10:
        font = Font.ParisinePlusPtfBold;
        break;
      case 11:
        font = Font.ParisinePtfBold;
        break;
      case 12:
        font = Font.ParisinePtfRegular;
        break;
      case 13:
        font = Font.ParisinePtfClRegular;
        break;
      case 14:
        font = Font.ParisinePtfSoRegular;
        break;
      case 15:
        font = Font.ParisineRsGrisRegular;
        break;
    }
    return font;
  }

  public void setFont(int fontId) {
    Font font = getFontFromId(fontId);

    // Loads a new Typeface from assets on every call; an id that getFontFromId does not map leaves
    // font null, and this line then throws a NullPointerException.
    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), font.fileName);
    setTypeface(typeface);
  }

}
