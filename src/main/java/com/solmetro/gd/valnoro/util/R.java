package com.solmetro.gd.valnoro.util;

/**
 * The resources that this package's code names; they stand in the app's resources, whose R aapt
 * makes.
 */
final class R {
    static final class layout {
        static final int filelistrowlayout = com.solmetro.valnoro.R.layout.filelistrowlayout;
        static final int listviewlayout = com.solmetro.valnoro.R.layout.listviewlayout;
    }

    static final class id {
        static final int check = com.solmetro.valnoro.R.id.check;
        static final int image = com.solmetro.valnoro.R.id.image;
        static final int label = com.solmetro.valnoro.R.id.label;
        static final int text = com.solmetro.valnoro.R.id.text;
    }
}
