package com.lorrobex.oss.android.flipviewtransition;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int grid = 2131231166;
        public static final int icon = 2131231237;
        public static final int larrypage = 2131231261;
        public static final int larrypage_bio = 2131231262;

        private drawable() {}
    }

    public static final class id {
        public static final int imageView1 = 2131297216;
        public static final int imageView2 = 2131297217;
        public static final int viewFlipper = 2131298281;

        private id() {}
    }

    public static final class layout {
        public static final int main = 2131493104;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131820655;
        public static final int hello = 2131821447;

        private string() {}
    }
}
