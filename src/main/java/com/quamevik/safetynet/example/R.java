package com.quamevik.safetynet.example;

public final class R
{
    private R()
    {
    }

    public static final class attr
    {
        private attr()
        {
        }

        public static final int buttonSize = 2130968697;
        public static final int circleCrop = 2130968741;
        public static final int colorScheme = 2130968782;
        public static final int imageAspectRatio = 2130969000;
        public static final int imageAspectRatioAdjust = 2130969001;
        public static final int scopeUris = 2130969307;
    }

    public static final class color
    {
        private color()
        {
        }

        public static final int common_google_signin_btn_text_dark = 2131099794;
        public static final int common_google_signin_btn_text_dark_default = 2131099795;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099796;
        public static final int common_google_signin_btn_text_dark_focused = 2131099797;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099798;
        public static final int common_google_signin_btn_text_light = 2131099799;
        public static final int common_google_signin_btn_text_light_default = 2131099800;
        public static final int common_google_signin_btn_text_light_disabled = 2131099801;
        public static final int common_google_signin_btn_text_light_focused = 2131099802;
        public static final int common_google_signin_btn_text_light_pressed = 2131099803;
        public static final int common_google_signin_btn_tint = 2131099804;
    }

    public static final class drawable
    {
        private drawable()
        {
        }

        public static final int common_full_open_on_phone = 2131230938;
        public static final int common_google_signin_btn_icon_dark = 2131230939;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230940;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230941;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230942;
        public static final int common_google_signin_btn_icon_disabled = 2131230943;
        public static final int common_google_signin_btn_icon_light = 2131230944;
        public static final int common_google_signin_btn_icon_light_focused = 2131230945;
        public static final int common_google_signin_btn_icon_light_normal = 2131230946;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230947;
        public static final int common_google_signin_btn_text_dark = 2131230948;
        public static final int common_google_signin_btn_text_dark_focused = 2131230949;
        public static final int common_google_signin_btn_text_dark_normal = 2131230950;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230951;
        public static final int common_google_signin_btn_text_disabled = 2131230952;
        public static final int common_google_signin_btn_text_light = 2131230953;
        public static final int common_google_signin_btn_text_light_focused = 2131230954;
        public static final int common_google_signin_btn_text_light_normal = 2131230955;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230956;
        public static final int googleg_disabled_color_18 = 2131231160;
        public static final int googleg_standard_color_18 = 2131231161;
    }

    public static final class id
    {
        private id()
        {
        }

        public static final int adjust_height = 2131296417;
        public static final int adjust_width = 2131296418;
        public static final int auto = 2131296479;
        public static final int dark = 2131296724;
        public static final int icon_only = 2131297200;
        public static final int light = 2131297334;
        public static final int none = 2131297522;
        public static final int standard = 2131298037;
        public static final int wide = 2131298320;
    }

    public static final class integer
    {
        private integer()
        {
        }

        public static final int google_play_services_version = 2131361801;
    }

    public static final class string
    {
        private string()
        {
        }

        public static final int common_google_play_services_enable_button = 2131820795;
        public static final int common_google_play_services_enable_text = 2131820796;
        public static final int common_google_play_services_enable_title = 2131820797;
        public static final int common_google_play_services_install_button = 2131820798;
        public static final int common_google_play_services_install_text = 2131820799;
        public static final int common_google_play_services_install_title = 2131820800;
        public static final int common_google_play_services_notification_ticker = 2131820802;
        public static final int common_google_play_services_unknown_issue = 2131820803;
        public static final int common_google_play_services_unsupported_text = 2131820804;
        public static final int common_google_play_services_update_button = 2131820805;
        public static final int common_google_play_services_update_text = 2131820806;
        public static final int common_google_play_services_update_title = 2131820807;
        public static final int common_google_play_services_updating_text = 2131820808;
        public static final int common_google_play_services_wear_update_text = 2131820809;
        public static final int common_open_on_phone = 2131820810;
        public static final int common_signin_button_text = 2131820811;
        public static final int common_signin_button_text_long = 2131820812;
    }

    public static final class styleable
    {
        private styleable()
        {
        }

        public static final int LoadingImageView[] = new int[] {
                0x7f0400a5, 0x7f0401a8, 0x7f0401a9
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton[] = new int[] {
                0x7f040079, 0x7f0400ce, 0x7f0402db
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
