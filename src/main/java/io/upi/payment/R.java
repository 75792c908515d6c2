package io.upi.payment;

public final class R {
    private R() {}
    public static final class color {
        private color() {}
        public static final int DARK = 0x7F060000;
        public static final int DARK_TRANSPARENT = 0x7F060001;
        public static final int DARK_YELLOW = 0x7F060002;
        public static final int EXTRA_DARK_TRANSPARENT = 0x7F060003;
        public static final int GLARE_WHITE = 0x7F060006;
        public static final int GRAY = 0x7F060007;
        public static final int GREEN = 0x7F060008;
        public static final int LIGHT_DARK = 0x7F060009;
        public static final int LIGHT_GRAY = 0x7F06000A;
        public static final int LIGHT_PURPLE = 0x7F06000B;
        public static final int MID_GRAY = 0x7F06000C;
        public static final int MID_PURPLE = 0x7F06000D;
        public static final int PURPLE = 0x7F060010;
        public static final int RED = 0x7F060011;
        public static final int TRANSPARENT = 0x7F060015;
        public static final int TRANSPARENT_DARK_PURPLE = 0x7F060017;
        public static final int TRANSPARENT_GREEN = 0x7F060018;
        public static final int TRANSPARENT_PURPLE = 0x7F060019;
        public static final int TRANSPARENT_RED = 0x7F06001A;
        public static final int TRANSPARENT_YELLOW = 0x7F06001B;
        public static final int black = 0x7F06003F;
        public static final int purple_200 = 0x7F060327;
        public static final int purple_500 = 0x7F060328;
        public static final int purple_700 = 0x7F060329;
        public static final int teal_200 = 0x7F060337;
        public static final int teal_700 = 0x7F060338;
        public static final int white = 0x7F06033F;
    }
    public static final class drawable {
        private drawable() {}
        public static final int bg_bottomsheet = 0x7F0800A5;
        public static final int ic_close = 0x7F0800F3;
    }
    public static final class id {
        private id() {}
        public static final int appIcon;
        public static final int appName;
        public static final int cancelPayment;
        public static final int main_layout;
        public static final int recycler_view;
        static {
            appIcon = 2131362275;
            appName = 2131362276;
            cancelPayment = 2131362315;
            main_layout = 2131362646;
            recycler_view = 2131362786;
        }
    }
    public static final class layout {
        private layout() {}
        public static final int activity_pay;
        public static final int item_app;
        public static final int layout_app_list;
        static {
            activity_pay = 2131558448;
            item_app = 2131558502;
            layout_app_list = 2131558503;
        }
    }
    public static final class string {
        private string() {}
        public static final int default_text_pay_using;
        public static final int text_payment_cancel;
        static {
            default_text_pay_using = 2131951690;
            text_payment_cancel = 2131951827;
        }
    }
    public static final class style {
        private style() {}
        public static final int BaseBottomSheetDialog = 0x7F14011F;
        public static final int BottomSheet = 0x7F140120;
        public static final int BottomSheetDialogTheme;
        static {
            BottomSheetDialogTheme = 2132017441;
        }
    }
}
