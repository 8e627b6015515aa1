package io.nlopez.clusterer;

public final class R {
    public static final class string {
        public static final int common_google_play_services_enable_button = 2131230778;
        public static final int common_google_play_services_enable_text = 2131230779;
        public static final int common_google_play_services_enable_title = 2131230780;
        public static final int common_google_play_services_install_button = 2131230781;
        public static final int common_google_play_services_install_title = 2131230783;
        public static final int common_google_play_services_notification_ticker = 2131230785;
        public static final int common_google_play_services_unknown_issue = 2131230786;
        public static final int common_google_play_services_unsupported_text = 2131230787;
        public static final int common_google_play_services_update_button = 2131230788;
        public static final int common_google_play_services_update_text = 2131230789;
        public static final int common_google_play_services_update_title = 2131230790;
        public static final int common_google_play_services_updating_text = 2131230791;
        public static final int common_open_on_phone = 2131230793;
        public static final int common_signin_button_text = 2131230794;
        public static final int common_signin_button_text_long = 2131230795;
    }

    public static final class styleable {
        public static final int[] MapAttrs = {
                R.attr.mapType,
                R.attr.cameraBearing,
                R.attr.cameraTargetLat,
                R.attr.cameraTargetLng,
                R.attr.cameraTilt,
                R.attr.cameraZoom,
                R.attr.liteMode,
                R.attr.uiCompass,
                R.attr.uiRotateGestures,
                R.attr.uiScrollGestures,
                R.attr.uiTiltGestures,
                R.attr.uiZoomControls,
                R.attr.uiZoomGestures,
                R.attr.useViewLifecycle,
                R.attr.zOrderOnTop,
                R.attr.uiMapToolbar,
                2130772293,
                2130772294,
                2130772295,
                2130772296,
                2130772297,
                2130772298,
                2130772299
        };

        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;

        public static final int[] LoadingImageView = {
                R.attr.imageAspectRatioAdjust,
                R.attr.imageAspectRatio,
                R.attr.circleCrop
        };

        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837676;
        public static final int ic_plusone_medium_off_client = 2130837881;
        public static final int ic_plusone_small_off_client = 2130837882;
        public static final int ic_plusone_standard_off_client = 2130837883;
        public static final int ic_plusone_tall_off_client = 2130837884;
        public static final int powered_by_google_dark = 2130837932;
        public static final int powered_by_google_light = 2130837933;
    }

    public static final class id {
        public static final int none = 2131623970;
        public static final int normal = 2131623966;
        public static final int satellite = 2131624010;
        public static final int terrain = 2131624011;
        public static final int hybrid = 2131624009;
        public static final int adjust_width = 2131624008;
        public static final int adjust_height = 2131624007;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131689478;
    }

    public static final class attr {
        public static final int cameraBearing = 2130772278;
        public static final int cameraTargetLat = 2130772279;
        public static final int cameraTargetLng = 2130772280;
        public static final int cameraTilt = 2130772281;
        public static final int cameraZoom = 2130772282;
        public static final int circleCrop = 2130772276;
        public static final int imageAspectRatio = 2130772275;
        public static final int imageAspectRatioAdjust = 2130772274;
        public static final int liteMode = 2130772283;
        public static final int mapType = 2130772277;
        public static final int uiCompass = 2130772284;
        public static final int uiMapToolbar = 2130772292;
        public static final int uiRotateGestures = 2130772285;
        public static final int uiScrollGestures = 2130772286;
        public static final int uiTiltGestures = 2130772287;
        public static final int uiZoomControls = 2130772288;
        public static final int uiZoomGestures = 2130772289;
        public static final int useViewLifecycle = 2130772290;
        public static final int zOrderOnTop = 2130772291;
    }
}
