/*
 * Holds the settings of one template layer as public fields: source file name, transform, layer
 * type, text styling, text box, blend and filter codes, and an alternate layer.
 */
package com.torletro.mumph2;

import android.graphics.Matrix;
import android.graphics.Rect;

public class ICLayer {
  static final int IC_LAYER_PHOTO    = 0;
  static final int IC_LAYER_TEXT     = 1;
  static final int IC_LAYER_USERPHOTO = 2;

  public String m_fname;
  public Matrix m_transform;
  public int    m_layerType;

  public int    m_fontSize;
  public int    m_textStyle;
  public int    m_capitalize;
  public String m_font;

  public int    m_blendMode;
  public int    m_filterType;
  public Rect   m_textBox;
  public ICLayer m_altLayer;
  public int    m_fontColor;
  public int    m_shadowType;
}
