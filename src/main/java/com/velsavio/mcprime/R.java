package com.velsavio.mcprime;

/**
 * This class holds the ids of some drawables, layout
 * and views.
 */
public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int close_webpage_big = 2131231067;
        public static int close_webpage_small = 2131231068;
    }

    public static final class layout {

        private layout() {
        }

        public static int progress_view = 2131558870;
    }

    public static final class id {

        private id() {
        }

        public static int progressBar1 = 2131362926;
        public static int webview_with_webpage = 2131363121;
        public static int close_webpage_clickable = 2131362056;
    }
}
