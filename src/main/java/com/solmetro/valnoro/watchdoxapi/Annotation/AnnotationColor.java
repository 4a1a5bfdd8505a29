/*
 * Translates annotation colors between ColorDto, whose channels the code treats as fractions and
 * multiplies by 255, and Android packed color ints. It also sorts a ColorDto into one of six text
 * comment icon codes by exact match against fixed 0–255 palettes. Factory methods build a fresh
 * ColorDto for each text comment, free drawing and highlight preset, in a current set and an "Old"
 * set of pure primaries. Icon bitmaps for the codes live in one static map inside the nested enum,
 * shared by every constant. A bitmap must be stored through setCorrColorBitmaps before getIcon or
 * getTextCommentIcon can return it.
 */
package com.solmetro.valnoro.watchdoxapi.Annotation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.solmetro.valnoro.model.ColorDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so the class holds no instance state.
 */
public class AnnotationColor {

    /**
     * Palette triples on the 0–255 scale, matched exactly by the isX checks. The floats hold whole
     * numbers, so comparing them with the int channels from getColorCode is exact.
     */
    private static final float GRADIENTRED1RED = 233, GRADIENTRED1GREEN = 72, GRADIENTRED1BLUE = 84,
            GRADIENTRED2RED = 254, GRADIENTRED2GREEN = 202,GRADIENTRED2BLUE = 206;

    /**
     * The third blue triple, and the third green one below, lie near the current free drawing and
     * highlight presets once those are scaled by 255: roughly (1, 150, 255) and (37, 222, 37).
     */
    private static final float GRADIENTBLUE1RED = 111, GRADIENTBLUE1GREEN = 165, GRADIENTBLUE1BLUE = 239,
            GRADIENTBLUE2RED = 199, GRADIENTBLUE2GREEN = 221,GRADIENTBLUE2BLUE = 250,
            GRADIENTBLUE3RED = 1, GRADIENTBLUE3GREEN = 150,GRADIENTBLUE3BLUE = 255;

    private static final float GRADIENTGREEN1RED = 102, GRADIENTGREEN1GREEN = 194, GRADIENTGREEN1BLUE = 105,
            GRADIENTGREEN2RED = 183, GRADIENTGREEN2GREEN = 244,GRADIENTGREEN2BLUE = 185,
            GRADIENTGREEN3RED = 37, GRADIENTGREEN3GREEN = 222,GRADIENTGREEN3BLUE = 37;


    /**
     * There are two yellow triples, and isYellow also accepts pure (255, 255, 0).
     */
    private static final float GRADIENTYELLOW1RED = 1, GRADIENTYELLOW1GREEN = 238, GRADIENTYELLOW1BLUE = 157,
            GRADIENTYELLOW2RED = 1, GRADIENTYELLOW2GREEN = 251,GRADIENTYELLOW2BLUE = 157;

    /**
     * The codes 1–6 returned by getColorCode also serve as keys into the shared bitmap map.
     */
    public enum TextCommentIconStore {
        RED(1),
        YELLOW(2),
        BLUE(3),
        GREEN(4),
        WHITE(5),
        BLACK(6);

        private int code;
        /**
         * The map is static, so one map serves all six constants. Entries are keyed by code, not
         * by constant, and stay until clear is called.
         */
        private static Map<Integer, Bitmap> mStore = new HashMap<Integer, Bitmap>();

        private TextCommentIconStore(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
        /**
         * Returns null if no bitmap was stored for this code since the last clear.
         */
        public Object getTextCommentIcon() {
            return mStore.get(code);
        }

        /**
         * Replaces any bitmap already stored under this constant's code.
         */
        public void setCorrColorBitmaps(Bitmap color) {
            mStore.put(code, color);
        }

        /**
         * Static lookup by raw code, for callers holding a value from getColorCode. An unknown
         * code, or a code with no stored bitmap, gives null.
         */
        public static Bitmap getIcon(final int code) {
            return mStore.get(code);
        }
        /**
         * Empties the map for every constant at once.
         */
        public static void clear (){
            mStore.clear();
        }
    }

    /**
     * Color.rgb packs the channels with alpha fixed at 255, so the result is always opaque.
     */
    private static int getColor(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }

    /**
     * Each fraction is scaled by 255 and truncated, not rounded: 1.0 gives 255, and 0.5 gives 127
     * because 127.5 is cut down.
     */
    public static int getColor(ColorDto colorDto) {
        return getColor(
                (int)((float)colorDto.getRed() * 255),
                (int)((float)colorDto.getGreen()*255),
                (int)((float)colorDto.getBlue()*255));
    }

    // Maps a color to its text comment icon code; unknown colors fall back to yellow.
    public static int getColorCode(ColorDto colorDto) {
        // Uses the same truncation as getColor, so a product landing just below a whole number
        // drops by one and can miss an exact palette match.
        int red = (int)((float)colorDto.getRed() * 255);
        int green = (int)((float)colorDto.getGreen()*255);
        int blue = (int)((float)colorDto.getBlue()*255);
        // The checks run in a fixed order and the first match wins. For example, the old red free
        // drawing preset (1, 0, 0) scales to (255, 0, 0), isRed accepts it, and code 1 is
        // returned.
        if (isRed(red, green, blue)) {
            return TextCommentIconStore.RED.getCode();
        }
        if (isGreen(red, green, blue)) {
            return TextCommentIconStore.GREEN.getCode();
        }
        if (isBlue(red, green, blue)) {
            return TextCommentIconStore.BLUE.getCode();
        }
        if (isYellow(red, green, blue)) {
            return TextCommentIconStore.YELLOW.getCode();
        }
        if (isWhite(red, green, blue)) {
            return TextCommentIconStore.WHITE.getCode();
        }
        if (isBlack(red, green, blue)) {
            return TextCommentIconStore.BLACK.getCode();
        }

        // Reached by any triple outside all six sets, e.g. grey (128, 128, 128).
        return TextCommentIconStore.YELLOW.getCode();
    }

    /**
     * The int channels are widened to float here. The black check and the white check each accept
     * exactly one triple.
     */
    private static boolean isBlack(float red, float green, float blue) {
        return (red == 0 && blue == 0 && green == 0);
    }

    private static boolean isWhite(float red, float green, float blue) {
        return (red == 255 && blue == 255 && green == 255);
    }

    private static boolean isYellow(float red, float green, float blue) {
        return (red == GRADIENTYELLOW1RED && green == GRADIENTYELLOW1GREEN && blue == GRADIENTYELLOW1BLUE)
                ||  (red == GRADIENTYELLOW2RED && green == GRADIENTYELLOW2GREEN && blue == GRADIENTYELLOW2BLUE)
                || (red == 255 && green == 255 && blue == 0);
    }

    /**
     * Accepts the two palette reds and pure red (255, 0, 0).
     */
    private static boolean isRed(float red, float green, float blue) {
        return (red == GRADIENTRED1RED && green == GRADIENTRED1GREEN && blue == GRADIENTRED1BLUE)
                ||  (red == GRADIENTRED2RED && green == GRADIENTRED2GREEN && blue == GRADIENTRED2BLUE)
                || (red == 255 && green == 0 && blue == 0);
    }

    /**
     * Accepts the three palette greens and pure green (0, 255, 0).
     */
    private static boolean isGreen(float red, float green, float blue) {
        return (red == GRADIENTGREEN1RED && green == GRADIENTGREEN1GREEN && blue == GRADIENTGREEN1BLUE)
                ||  (red == GRADIENTGREEN2RED && green == GRADIENTGREEN2GREEN && blue == GRADIENTGREEN2BLUE)
                ||  (red == GRADIENTGREEN3RED && green == GRADIENTGREEN3GREEN && blue == GRADIENTGREEN3BLUE)
                || (red == 0 && green == 255 && blue == 0);
    }

    private static boolean isBlue(float red, float green, float blue) {
        return (red == GRADIENTBLUE1RED && green == GRADIENTBLUE1GREEN && blue == GRADIENTBLUE1BLUE)
                ||  (red == GRADIENTBLUE2RED && green == GRADIENTBLUE2GREEN && blue == GRADIENTBLUE2BLUE)
                ||  (red == GRADIENTBLUE3RED && green == GRADIENTBLUE3GREEN && blue == GRADIENTBLUE3BLUE)
                || ((red == 0 && blue == 255 && green == 0));
    }

    /**
     * Text comment presets each return a new ColorDto, so a caller can change it without affecting
     * later calls. Scaled by 255, red comes close to the first red palette triple (233, 72, 84).
     */
    public static ColorDto getColorIOSRedForTextComment() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.9137255f);
        mColorDto.setGreen(0.28235295f);
        mColorDto.setBlue(0.32941177f);
        return mColorDto;
    }

    public static ColorDto getColorIOSGreenForTextComment() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.4f);
        mColorDto.setGreen(0.7607843f);
        mColorDto.setBlue(0.4117647f);
        return mColorDto;
    }

    public static ColorDto getColorIOSBlueForTextComment() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.43529412f);
        mColorDto.setGreen(0.64705884f);
        mColorDto.setBlue(0.9372549f);
        return mColorDto;
    }

    public static ColorDto getColorIOSYellowForTextComment() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setGreen(0.93333334f);
        mColorDto.setBlue(0.6156863f);
        return mColorDto;
    }

    /**
     * Free drawing presets. The current red equals its Old counterpart (1, 0, 0), while the
     * current green, blue and yellow use palette-like values.
     */
    public static ColorDto getColorIOSRedForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setBlue(0.0f);
        mColorDto.setGreen(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSGreenForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.14509805f);
        mColorDto.setBlue(0.14509805f);
        mColorDto.setGreen(0.87058824f);
        return mColorDto;
    }

    public static ColorDto getColorIOSBlueForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.003921569f);
        mColorDto.setBlue(1.0f);
        mColorDto.setGreen(0.5882353f);
        return mColorDto;
    }

    public static ColorDto getColorIOSYellowForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.99607843f);
        mColorDto.setBlue(0.003921569f);
        mColorDto.setGreen(0.99607843f);
        return mColorDto;
    }

    public static ColorDto getColorIOSBlackForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.0f);
        mColorDto.setBlue(0.0f);
        mColorDto.setGreen(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSWhiteForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setBlue(1.0f);
        mColorDto.setGreen(1.0f);
        return mColorDto;
    }

    /**
     * Old presets use only 0 and 1 per channel, so after scaling they land on the pure triples in
     * the isX checks. For example, old yellow (1, 1, 0) becomes (255, 255, 0) and yields code 2.
     */
    public static ColorDto getColorIOSOldRedForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setBlue(0.0f);
        mColorDto.setGreen(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldGreenForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.0f);
        mColorDto.setBlue(0.0f);
        mColorDto.setGreen(1.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldBlueForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.0f);
        mColorDto.setBlue(1.0f);
        mColorDto.setGreen(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldYellowForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setBlue(0.0f);
        mColorDto.setGreen(1.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldBlackForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.0f);
        mColorDto.setBlue(0.0f);
        mColorDto.setGreen(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldWhiteForFreeDrawing() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setBlue(1.0f);
        mColorDto.setGreen(1.0f);
        return mColorDto;
    }

    /**
     * Unpacks an int color into its red, green and blue bytes and stores those 0–255 values,
     * without keeping alpha. Example: 0xFF3366CC gives red 51, green 102 and blue 204.
     */
    public static ColorDto getRGBColorForHighlight(int color) {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(getRedComponent(color));
        mColorDto.setGreen(getGreenComponent(color));
        mColorDto.setBlue(getBlueComponent(color));
        return mColorDto;
    }

    private static int getAlphaComponent(int color) {
        // The shift binds tighter than the mask, so the value is shifted first. The mask is needed
        // because >> copies the sign bit: 0xFF000000 >> 24 is -1, and masking turns it into 255.
        return color >> 24 & 0x000000FF;
    }

    private static int getRedComponent(int color) {
        return color >> 16 & 0x000000FF;

    }

    private static int getGreenComponent(int color) {
        return color >> 8 & 0x000000FF;
    }

    private static int getBlueComponent(int color) {
        // A shift of 0 leaves the value unchanged, and the mask keeps the lowest byte.
        return color >> 0 & 0x000000FF;
    }

    /**
     * Each highlight preset carries the same channel values as the free drawing preset of the same
     * color, here set in red, green, blue order.
     */
    public static ColorDto getColorIOSRedForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setGreen(0.0f);
        mColorDto.setBlue(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSGreenForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.14509805f);
        mColorDto.setGreen(0.87058824f);
        mColorDto.setBlue(0.14509805f);
        return mColorDto;
    }

    public static ColorDto getColorIOSBlueForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.003921569f);
        mColorDto.setGreen(0.5882353f);
        mColorDto.setBlue(1.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSYellowForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.99607843f);
        mColorDto.setGreen(0.99607843f);
        mColorDto.setBlue(0.003921569f);
        return mColorDto;
    }

    /**
     * The Old highlight presets match the Old free drawing ones, and there is no black or white
     * highlight preset.
     */
    public static ColorDto getColorIOSOldRedForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setGreen(0.0f);
        mColorDto.setBlue(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldGreenForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.0f);
        mColorDto.setGreen(1.0f);
        mColorDto.setBlue(0.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldBlueForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(0.0f);
        mColorDto.setGreen(0.0f);
        mColorDto.setBlue(1.0f);
        return mColorDto;
    }

    public static ColorDto getColorIOSOldYellowForHighlight() {
        ColorDto mColorDto = new ColorDto();
        mColorDto.setRed(1.0f);
        mColorDto.setGreen(1.0f);
        mColorDto.setBlue(0.0f);
        return mColorDto;
    }

}
