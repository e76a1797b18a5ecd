/*
 * Transforms a UIImageOrientation through lookup switches over its four rotations and four flipped
 * forms, and maps any other value to ImageUnknownOrientation. A null input throws
 * NullPointerException at the enum switch.
 */
package com.renvivel.ycf.utility;

import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

public class ImageOrientationUtils {
	public static UIImageOrientation mirror(UIImageOrientation input) {
		UIImageOrientation output;
		// Each case pairs with its flipped twin in both directions, so mirror applied twice
		// returns the input; for example, ImageRotate180 and ImageFlipVertical swap.
		switch (input) {
		case ImageRotate0:
			output = UIImageOrientation.ImageFlipHorizontal;
			break;
		case ImageRotate90:
			output = UIImageOrientation.ImageRotate90AndFlipHorizontal;
			break;
		case ImageRotate180:
			output = UIImageOrientation.ImageFlipVertical;
			break;
		case ImageRotate270:
			output = UIImageOrientation.ImageRotate270AndFlipHorizontal;
			break;
		case ImageFlipHorizontal:
			output = UIImageOrientation.ImageRotate0;
			break;
		case ImageRotate90AndFlipHorizontal:
			output = UIImageOrientation.ImageRotate90;
			break;
		case ImageFlipVertical:
			output = UIImageOrientation.ImageRotate180;
			break;
		case ImageRotate270AndFlipHorizontal:
			output = UIImageOrientation.ImageRotate270;
			break;
		default:
			output = UIImageOrientation.ImageUnknownOrientation;
			break;
		}
		return output;
	}

	public static UIImageOrientation rotateClockwise(UIImageOrientation input) {
		UIImageOrientation output;
		// Plain rotations cycle 0, 90, 180, 270, and flipped forms cycle FlipHorizontal,
		// 270AndFlipHorizontal, FlipVertical, 90AndFlipHorizontal, so four calls return the input.
		switch (input) {
		case ImageRotate0:
			output = UIImageOrientation.ImageRotate90;
			break;
		case ImageRotate90:
			output = UIImageOrientation.ImageRotate180;
			break;
		case ImageRotate180:
			output = UIImageOrientation.ImageRotate270;
			break;
		case ImageRotate270:
			output = UIImageOrientation.ImageRotate0;
			break;
		case ImageFlipHorizontal:
			output = UIImageOrientation.ImageRotate270AndFlipHorizontal;
			break;
		case ImageRotate90AndFlipHorizontal:
			output = UIImageOrientation.ImageFlipHorizontal;
			break;
		case ImageFlipVertical:
			output = UIImageOrientation.ImageRotate90AndFlipHorizontal;
			break;
		case ImageRotate270AndFlipHorizontal:
			output = UIImageOrientation.ImageFlipVertical;
			break;
		default:
			output = UIImageOrientation.ImageUnknownOrientation;
			break;
		}
		return output;
	}
}
