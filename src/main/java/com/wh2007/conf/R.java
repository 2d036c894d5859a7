package com.wh2007.conf;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int pre_data = 0x7f0e0004;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0f0026;

        private string() {
        }
    }
}
