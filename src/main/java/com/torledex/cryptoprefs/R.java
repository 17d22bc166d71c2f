package com.torledex.cryptoprefs;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131689501;

        private string() {
        }
    }
}
