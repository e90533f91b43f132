package com.evberen.usfires;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int unity_static_splash = 2130837505;
    }

    public static final class mipmap {
        public static final int icon = 2130903040;
        public static final int icon_round = 2130903041;
    }

    public static final class string {
        public static final int app_name = 2130968576;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131034112;
    }
}
