package com.solmetro.valnoro.pdf.viewer;

import android.graphics.Color;

/*
 * Support Debug, Tweak and Configurations of PDF View.
 */
public interface ViewerDevConfig {

    /**
     * Interface fields are implicitly static final, and primitive and String constants are inlined
     * at compile time. Every class that reads them must be rebuilt after a change.
     */
    String DEFAULT_USER_EMAIL = "user@mail.example";
    
    boolean STORE_IN_LOCAL = false;
    
    boolean USE_V1_PDF_VIEWER = false;
    
    boolean USE_DEFAULT_USER_EMAIL = false;

    /**
     * This is the pdf view back grond color. consider to it a parent view.
     */
    int PDF_VIEW_BACKGROUND = Color.GRAY;

    /**
     * PDFPage paints page backgrounds with Color.WHITE directly, so changing this value alone does
     * not change the fills drawn there.
     */
    int PAGE_VIEW_BACKGROUND = Color.WHITE;

    /**
     * Profiling switches; both stay off unless load timing is being measured.
     */
    boolean PROFILE_PDF_LOAD = false;

    boolean PROFILE_PDF_PAGE_LOAD1 = false;

    boolean USE_STATIC_DEVICE_ID = false;

    /**
     * by default the PDF View loads
     * the pages and tiles for the nearby pages
     * in advance.
     */
    boolean LOAD_CACHE_AHEAD = true;

    /**
     * Enables rendering of debug information.
     */
    boolean renderDebugInfo = false;
    
    /*
     * Number of pages whose height and width are loaded ahead.
     */
    int PAGE_DIMEN_PRELOAD_COUNT = 1;

    /**
     *
     * How much spacing is required between the pages.
     */
    float PAGE_SPACING = 12.0f;

    /**
     * Number of extra pixels required to be displayed
     * as margin in horizontal view.
     */
    float HORIZONTAL_PADDING = 12.0f;
    
    /**
     * Delta scale value to be used to check
     * if we have reached min scale level.
     */
    float MINIMUM_SCALE_INCREMENT = 0.015f;
   
    /**
     * Size in pixels of a rendered page tile.
     */
    int TILE_SIZE = 256;
    /**
     * Maximum Zoom level supported
     */
    float MAX_ZOOM = 10f;

    /**
     * Number of percentage of resource to be allocated to image caching.
     */
    int IMAGE_CACHE_PERCENTAGE = 12;
    
    /**
     * Thumb Size
     */
    int THUMB_SIZE = 1000;

    /**
     * this much time the page number is shown on the screen.
     */
    int PAGE_NUMBER_SHOW_DURATION = 1500;
   
}
