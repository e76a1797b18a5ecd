/*
 * Renders a relief-lighting effect on the GPU. The fragment shader reads the red channel of the
 * first input as a height map, builds a surface normal from its 3x3 neighbourhood, lights it with
 * a directional light plus a specular highlight, and adds the second input's colour. The Java side
 * keeps the lighting parameters, turns azimuth and elevation given in degrees into a unit light
 * vector, and passes each value to the shader as a uniform. onInit looks up the uniform locations
 * and onInitialized pushes the current values, so the handles are only filled once onInit has run;
 * the texel step follows the output size.
 */
package com.torletro.clgpuimage.effects;

import android.opengl.GLES20;

import com.torletro.clgpuimage.ImageFilter;

public class SpecularLightingFilter extends ImageFilter {
  /**
   * Light direction angles, stored in radians; the constructor and setters convert them from
   * degrees.
   */
  private float azimuth;
  private float specularExponent;
  private float specularConstant;
  private float elevation;
  private float surfaceScale;
  /**
   * RGB multiplier for the lit result, read as three floats by setFloatVec3.
   */
  private float[] lightColor;
  /**
   * Unit light direction derived from azimuth and elevation by computeLightVector, which
   * overwrites this same three-element array in place.
   */
  private float[] lightVector;

  /**
   * Neighbour sampling step in texture coordinates; stays 1.0 until setTexelScale divides by a
   * real output size.
   */
  private float texelWidth = 1.0f;
  private float texelHeight = 1.0f;
  /**
   * Neighbour step measured in output pixels; 1 samples the immediately adjacent pixels.
   */
  private float texelScale = 1.0f;
  /**
   * While true, onOutputSizeChanged leaves texelWidth and texelHeight as they are.
   */
  private boolean manualTexelSize = false;
  /**
   * Uniform locations filled in onInit; until then they hold the int default 0.
   */
  private int texelWidthHandle;
  private int texelHeightHandle;
  private int surfaceScaleHandle;
  private int specularExponentHandle;
  private int specularConstantHandle;
  private int lightColorHandle;
  private int lightVectorHandle;

  public SpecularLightingFilter() {
      // Defaults: light from azimuth 0 at 30 degrees elevation, surface scale 1, exponent 10,
      // specular constant 0.5, white light.
      this(0f, 30f, 1f, 10f, 0.5f, new float[] {1f, 1f, 1f});
  }

  public SpecularLightingFilter(float azimuth, float elevation, float surfaceScale, float specularExponent,
          float specularConstant, float[] lightColor) {
      // The vertex shader passes position and both coordinate sets through unchanged. The fragment
      // shader sums the red values of the left column minus the right column (Nx) and the bottom
      // row minus the top row (Ny), scales both by surfaceScale, uses Nz = 1 and normalises. shade
      // is N·L and R = 2(N·L)N − L; the viewer is taken as +z, so R·V is just Rz. Lighting is
      // clamped, multiplied by the centre alpha, added to the second texture's RGB, clamped again
      // and multiplied by that texture's alpha, which also becomes the output alpha.
      super(
          "precision mediump float;\n" +
          " \n" +
          "attribute highp vec4 position;\n" +
          "attribute highp vec4 inputTextureCoordinate;\n" +
          "attribute highp vec4 inputTextureCoordinate2;\n" +
          "\n" +
          "\n" +
          "varying highp vec2 textureCoordinate;\n" +
          "\n" +
          "\n" +
          "\n" +
          "varying highp vec2 textureCoordinate2;\n" +
          "\n" +
          "void main()\n" +
          "{\n" +
          "    gl_Position = position;\n" +
          "\n" +
          "\n" +
          "    textureCoordinate = inputTextureCoordinate.xy;\n" +
          "\n" +
          "\n" +
          "\n" +
          "    textureCoordinate2.x = inputTextureCoordinate2.x;\n" +
          "    textureCoordinate2.y = inputTextureCoordinate2.y;\n" +
          "}",
          "precision mediump float;\n" +
          " \n" +
          "uniform highp float texelWidth; \n" +
          "uniform highp float texelHeight; \n" +
          "uniform mediump float surfaceScale;\n" +
          "uniform mediump float specularExponent;\n" +
          "uniform mediump float specularConstant;\n" +
          "uniform mediump vec3 lightColor;\n" +
          "uniform mediump vec3 lightVector;\n" +
          " \n" +
          "varying highp vec2 textureCoordinate;\n" +
          "highp vec2 leftTextureCoordinate;\n" +
          "highp vec2 rightTextureCoordinate;\n" +
          "\n" +
          "highp vec2 topTextureCoordinate;\n" +
          "highp vec2 topLeftTextureCoordinate;\n" +
          "highp vec2 topRightTextureCoordinate;\n" +
          "\n" +
          "highp vec2 bottomTextureCoordinate;\n" +
          "highp vec2 bottomLeftTextureCoordinate;\n" +
          "highp vec2 bottomRightTextureCoordinate;\n" +
          "\n" +
          "varying highp vec2 textureCoordinate2;\n" +
          "\n" +
          "uniform sampler2D inputImageTexture;\n" +
          "uniform sampler2D inputImageTexture2;\n" +
          "const mediump float PIXELSCALE = 255.9;\n" +
          " \n" +
          "void main()\n" +
          "{\n" +
          "     highp vec2 widthStep = vec2(texelWidth, 0.0);\n" +
          "     highp vec2 heightStep = vec2(0.0, texelHeight);\n" +
          "     highp vec2 widthHeightStep = vec2(texelWidth, texelHeight);\n" +
          "     highp vec2 widthNegativeHeightStep = vec2(texelWidth, -texelHeight);\n" +
          "\n" +
          "     leftTextureCoordinate = textureCoordinate.xy - widthStep;\n" +
          "     rightTextureCoordinate = textureCoordinate.xy + widthStep;\n" +
          "\n" +
          "     topTextureCoordinate = textureCoordinate.xy - heightStep;\n" +
          "     topLeftTextureCoordinate = textureCoordinate.xy - widthHeightStep;\n" +
          "     topRightTextureCoordinate = textureCoordinate.xy + widthNegativeHeightStep;\n" +
          "\n" +
          "     bottomTextureCoordinate = textureCoordinate.xy + heightStep;\n" +
          "     bottomLeftTextureCoordinate = textureCoordinate.xy - widthNegativeHeightStep;\n" +
          "     bottomRightTextureCoordinate = textureCoordinate.xy + widthHeightStep;\n" +
          "\n" +
          "     mediump float Nz = 1.0;//255.0;\n" +
          " \n" +
          "     mediump vec4 centerColor = texture2D(inputImageTexture, textureCoordinate);\n" +
          "     mediump vec4 leftColor = texture2D(inputImageTexture, leftTextureCoordinate);\n" +
          "     mediump vec4 rightColor = texture2D(inputImageTexture, rightTextureCoordinate);\n" +
          "     mediump vec4 topColor = texture2D(inputImageTexture, topTextureCoordinate);\n" +
          "     mediump vec4 topLeftColor = texture2D(inputImageTexture, topLeftTextureCoordinate);\n" +
          "     mediump vec4 topRightColor = texture2D(inputImageTexture, topRightTextureCoordinate);\n" +
          "     mediump vec4 bottomColor = texture2D(inputImageTexture, bottomTextureCoordinate);\n" +
          "     mediump vec4 bottomLeftColor = texture2D(inputImageTexture, bottomLeftTextureCoordinate);\n" +
          "     mediump vec4 bottomRightColor = texture2D(inputImageTexture, bottomRightTextureCoordinate);\n" +
          " \n" +
          "     mediump float Nx = (topLeftColor.x + leftColor.x + bottomLeftColor.x                 - topRightColor.x - rightColor.x - bottomRightColor.x) * surfaceScale;// * 255.0;\n" +
          "     mediump float Ny = (bottomLeftColor.x + bottomColor.x + bottomRightColor.x                 - topLeftColor.x - topColor.x - topRightColor.x) * surfaceScale;// * 255.0\n" +
          "     mediump float NLength = sqrt(Nx*Nx + Ny*Ny + Nz*Nz);\n" +
          " \n" +
          "     Nx /= NLength;\n" +
          "     Ny /= NLength;\n" +
          "     Nz /= NLength;\n" +
          " \n" +
          "     mediump float shade = Nx*lightVector.x + Ny*lightVector.y + Nz*lightVector.z;\n" +
          " \n" +
          "     mediump float Rx = (2.0 * shade)*Nx - lightVector.x;\n" +
          "     mediump float Ry = (2.0 * shade)*Ny - lightVector.y;\n" +
          "     mediump float Rz = (2.0 * shade)*Nz - lightVector.z;\n" +
          " \n" +
          "     mediump float RdotV = Rz;\n" +
          "     mediump float specularStrength = 0.0;\n" +
          " \n" +
          "     if (specularConstant > 0.0)\n" +
          "     {\n" +
          "         if (RdotV < 0.0)\n" +
          "             specularStrength = 0.0;\n" +
          "         else\n" +
          "             specularStrength = pow(RdotV / sqrt(Rx*Rx + Ry*Ry + Rz*Rz), specularExponent);\n" +
          " \n" +
          "         specularStrength *= specularConstant;\n" +
          "     }\n" +
          " \n" +
          "     mediump float finalColorx = clamp(( lightColor.x * ( specularStrength + shade )), 0.0, 1.0);\n" +
          "     mediump float finalColory = clamp(( lightColor.y * ( specularStrength + shade )), 0.0, 1.0);\n" +
          "     mediump float finalColorz = clamp(( lightColor.z * ( specularStrength + shade )), 0.0, 1.0);\n" +
          " \n" +
          "     mediump  vec4 texture2Color = texture2D(inputImageTexture2, textureCoordinate2);\n" +
          " \n" +
          "     finalColorx = clamp(( finalColorx * centerColor.w + texture2Color.x ), 0.0, 1.0);\n" +
          "     finalColory = clamp(( finalColory * centerColor.w + texture2Color.y ), 0.0, 1.0);\n" +
          "     finalColorz = clamp(( finalColorz * centerColor.w + texture2Color.z ), 0.0, 1.0);\n" +
          "     gl_FragColor.x = finalColorx * texture2Color.w;\n" +
          "     gl_FragColor.y = finalColory * texture2Color.w;\n" +
          "     gl_FragColor.z = finalColorz * texture2Color.w;\n" +
          "     gl_FragColor.w = texture2Color.w;\n" +
          "}");
      // Example with the defaults on a flat area: N = (0,0,1), L = (0.866,0,0.5), shade = 0.5, R =
      // (−0.866,0,0.5), specular = 0.5^10 × 0.5 ≈ 0.0005, so white light gives about 0.5 grey
      // before the second texture is added.
      this.azimuth = (float)Math.toRadians(azimuth);
      this.elevation = (float)Math.toRadians(elevation);
      this.surfaceScale = surfaceScale;
      this.specularExponent = specularExponent;
      this.specularConstant = specularConstant;
      this.lightColor = lightColor;
      // The array must exist before computeLightVector writes into it.
      this.lightVector = new float[3];
      computeLightVector();
  }

  /**
   * Converts spherical angles to a Cartesian vector whose length is always 1, since cos²e(cos²a +
   * sin²a) + sin²e = 1. Azimuth 0 and elevation 30° give (0.866, 0, 0.5); elevation 90° gives (0,
   * 0, 1), straight overhead.
   */
  private void computeLightVector() {
      lightVector[0] = (float)(Math.cos(azimuth) * Math.cos(elevation));
      lightVector[1] = (float)(Math.cos(elevation) * Math.sin(azimuth));
      lightVector[2] = (float)Math.sin(elevation);
  }

  private void uploadTexelSize() {
      setFloat(texelWidthHandle, texelWidth);
      setFloat(texelHeightHandle, texelHeight);
  }

  @Override
  public void onInit() {
      // The parent call comes first so that getProgram returns the program the uniform names are
      // looked up in.
      super.onInit();

      texelWidthHandle = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
      texelHeightHandle = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
      surfaceScaleHandle = GLES20.glGetUniformLocation(getProgram(), "surfaceScale");
      specularExponentHandle = GLES20.glGetUniformLocation(getProgram(), "specularExponent");
      specularConstantHandle = GLES20.glGetUniformLocation(getProgram(), "specularConstant");
      lightColorHandle = GLES20.glGetUniformLocation(getProgram(), "lightColor");
      lightVectorHandle = GLES20.glGetUniformLocation(getProgram(), "lightVector");
  }

  @Override
  public void onInitialized() {
      super.onInitialized();
      // Pushes every current field value, so anything set in the constructor or before init
      // reaches the shader.
      setFloat(texelWidthHandle, texelWidth);
      setFloat(texelHeightHandle, texelHeight);
      setFloat(surfaceScaleHandle, surfaceScale);
      setFloat(specularExponentHandle, specularExponent);
      setFloat(specularConstantHandle, specularConstant);
      setFloatVec3(lightColorHandle, lightColor);
      setFloatVec3(lightVectorHandle, lightVector);
  }

  /**
   * Sets the sampling step of the neighbour lookups as a multiple of one output pixel.
   */
  public void setTexelScale(float texelScale) {
      this.texelScale = texelScale;
      // For example, texelScale 1 with a 640-pixel-wide output gives texelWidth 1/640 = 0.0015625,
      // one pixel to each side.
      this.texelWidth = texelScale / getOutputWidth();
      this.texelHeight = texelScale / getOutputHeight();

      uploadTexelSize();
  }

  @Override
  public void onOutputSizeChanged(final int width, final int height) {
      super.onOutputSizeChanged(width, height);
      // Reapplies the stored pixel multiple so the neighbour step keeps the same pixel distance
      // after a resize.
      if (!manualTexelSize) {
          setTexelScale(texelScale);
      }
  }

  public void setAzimuth(final float azimuth) {
      this.azimuth = (float)Math.toRadians(azimuth);
      // Both angle setters rebuild the whole vector from both stored angles, so changing one keeps
      // the other.
      computeLightVector();
      setFloatVec3(lightVectorHandle, lightVector);
  }

  public void setElevation(final float elevation) {
      this.elevation = (float)Math.toRadians(elevation);
      computeLightVector();
      setFloatVec3(lightVectorHandle, lightVector);
  }

  public void setLightColor(final float[] lightColor) {
      // The caller's array is stored as given, so this field and the caller share the same array.
      this.lightColor = lightColor;
      setFloatVec3(lightColorHandle, lightColor);
  }

  public void setSpecularConstant(final float specularConstant) {
      // A value of 0 or below makes the shader skip the specular term entirely, leaving only the
      // diffuse shade.
      this.specularConstant = specularConstant;
      setFloat(specularConstantHandle, specularConstant);
  }

  public void setSpecularExponent(final float specularExponent) {
      // Raises the normalised R·V, at most 1, to this power, so larger values narrow the
      // highlight.
      this.specularExponent = specularExponent;
      setFloat(specularExponentHandle, specularExponent);
  }

  public void setSurfaceScale(final float surfaceScale) {
      // Multiplies the red-channel differences before normalisation: a column difference of 0.3
      // gives Nx 0.3 at scale 1 but 3 at scale 10, which tilts the normal much more steeply.
      this.surfaceScale = surfaceScale;
      setFloat(surfaceScaleHandle, surfaceScale);
  }
}
