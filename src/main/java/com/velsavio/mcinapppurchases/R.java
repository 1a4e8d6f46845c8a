package com.velsavio.mcinapppurchases;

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

        public static int input_bar_rounded_corner = 2131231300;

    }

    public static final class layout {

        private layout() {
        }

        public static int input_bar = 2131558697;
    }

    public static final class id {

        private id() {
        }

        public static int edit_text = 2131362141;
        public static int text_ok_button = 2131363057;

    }
}
