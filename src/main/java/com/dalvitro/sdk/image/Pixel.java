/*
 * Unpacks a 32-bit ARGB int into channels (alpha in bits 24–31, then red, green, blue) and packs
 * channels back. It also turns a pixel into BT.601 grey, treating mostly transparent pixels as
 * white, and classifies it as black or white against a lightness threshold. Instances keep raw
 * channel values unchecked; clamping happens only in the instance toRGB.
 */
package com.dalvitro.sdk.image;

public class Pixel {

	int r;
	int g;
	int b;
	int a;

	public Pixel(int argb) {
		this.a = Pixel.alpha(argb);
		this.r = Pixel.red(argb);
		this.g = Pixel.green(argb);
		this.b = Pixel.blue(argb);
	}


    /**
     * Default alpha = 255 (no transparency) is assumed
     */
	public Pixel(int r, int g, int b) {
	    this(r,g,b,255);
	}

	public Pixel(int r, int g, int b, int alpha) {
	    this.r = r;
		this.g = g;
		this.b = b;
		this.a = alpha;
    }

	public static int red(int argb){ return (argb >> 16) & 0xFF; }
	public static int green(int argb) { return (argb >> 8) & 0xFF; }
	public static int blue(int argb) { return argb & 0xFF; }
    public static int alpha(int argb) { return (argb >> 24) & 0xFF; }


	/**
	 * For example, opaque pure red 0xFFFF0000 gives 0.2989·255 ≈ 76.2 → 76. Any alpha below 128
	 * returns 255, whatever the colour.
	 */
	public static int gray(int argb) {
		int red = Pixel.red(argb);
		int green = Pixel.green(argb);
		int blue = Pixel.blue(argb);
		int alpha = Pixel.alpha(argb); // 0..255

		// transparent pixel -> use white color
        if (alpha < 128) { return 255; }

		// rec. ITU-R BT.601
		return clamp( (int) (0.2989*red+ 0.5870*green + 0.1140*blue));
	}

	/**
	 * Unlike the static packer, this clamps first, so r = 300 packs as 255 rather than wrapping.
	 */
	public int toRGB() {
        int alpha = clamp(this.a);
        return toRGB(clamp(this.r), clamp(this.g), clamp(this.b), alpha);
    }

	public static Binarization blackOrWhite(int argb,int lightness) {
	    // pixels lighter than a given value (e.g. 125) are white
		// pixels darker are black
		int brightness = Pixel.gray(argb);
		// A grey exactly equal to lightness counts as white.
		return brightness < lightness ? Binarization.black : Binarization.white;
	}

    public static int clamp(int value) { return Math.max(0, Math.min(255, value)); }

	public static int toRGB(int r, int g, int b, int a) {
		// Each channel is masked to 8 bits, so out-of-range input wraps, e.g. 256 becomes 0.
		return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | ((b & 0xFF) << 0);
	}

}
