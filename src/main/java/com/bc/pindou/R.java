package com.bc.pindou;

public final class R {
    private R() {
    }

    public static final class color {
        public static int app_theme_color = 2131034141;

        private color() {
        }
    }

    public static final class drawable {
        public static int launch_background = 2131165341;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755037;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820556;
        public static int LaunchTheme = 2131820851;
        public static int NormalTheme = 2131820879;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {
        }
    }
}
