package com.peldadex.sdk.report;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int background_light_dark = 2130968649;
        public static final int black = 2130968653;
        public static final int colorAccent = 2130968663;
        public static final int colorControlActivated = 2130968664;
        public static final int colorPrimaryDark = 2130968678;
        public static final int colorSplashBackground = 2130968680;
        public static final int colorToolbarText = 2130968681;
        public static final int colorTransparent = 2130968683;
        public static final int defaultDivisionLine = 2130968692;
        public static final int defaultHintText = 2130968693;
        public static final int defaultLinkText = 2130968694;
        public static final int defaultMainText = 2130968695;
        public static final int switch_blue = 2130968874;
        public static final int w1 = 2130968896;
        public static final int w2 = 2130968897;
        public static final int w3 = 2130968898;
        public static final int w4 = 2130968899;
        public static final int w5 = 2130968900;
        public static final int white = 2130968901;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int mohist_utility_large_pad_min_height = 2131035524;
        public static final int mohist_utility_large_pad_min_width = 2131035525;
    }

    public static final class id {
        private id() {
        }

        public static final int text_tip = 2131166211;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_simulate = 2131296290;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492943;
        public static final int hours_ago = 2131492957;
        public static final int just_now = 2131492958;
        public static final int minutes_ago = 2131493138;
    }
}
