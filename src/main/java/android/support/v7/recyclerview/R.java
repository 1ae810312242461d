package android.support.v7.recyclerview;

public final class R {

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f06004d;
        public static final int compat_button_inset_vertical_material = 0x7f06004e;
        public static final int compat_button_padding_horizontal_material = 0x7f06004f;
        public static final int compat_button_padding_vertical_material = 0x7f060050;
        public static final int compat_control_corner_material = 0x7f060051;
        public static final int fastscroll_default_thickness = 0x7f06007a;
        public static final int fastscroll_margin = 0x7f06007b;
        public static final int fastscroll_minimum_range = 0x7f06007c;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f060084;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f060085;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f060086;
        public static final int notification_action_icon_size = 0x7f060087;
        public static final int notification_action_text_size = 0x7f060088;
        public static final int notification_big_circle_margin = 0x7f060089;
        public static final int notification_content_margin_start = 0x7f06008a;
        public static final int notification_large_icon_height = 0x7f06008b;
        public static final int notification_large_icon_width = 0x7f06008c;
        public static final int notification_main_column_padding_top = 0x7f06008d;
        public static final int notification_media_narrow_margin = 0x7f06008e;
        public static final int notification_right_icon_size = 0x7f06008f;
        public static final int notification_right_side_padding_top = 0x7f060090;
        public static final int notification_small_icon_background_padding = 0x7f060091;
        public static final int notification_small_icon_size_as_large = 0x7f060092;
        public static final int notification_subtext_size = 0x7f060093;
        public static final int notification_top_pad = 0x7f060094;
        public static final int notification_top_pad_large_text = 0x7f060095;

    }

    public static final class styleable {

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int[] CoordinatorLayout = {
            0x7f0300c3, 0x7f03014c
        };
        public static final int[] CoordinatorLayout_Layout = {
            0x010100b3, 0x7f0300c6, 0x7f0300c7, 0x7f0300c8,
            0x7f0300f4, 0x7f0300fd, 0x7f0300fe
        };
        public static final int[] FontFamily = {
            0x7f0300a0, 0x7f0300a1, 0x7f0300a2, 0x7f0300a3,
            0x7f0300a4, 0x7f0300a5
        };
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f03009e,
            0x7f0300a6, 0x7f0300a7
        };
        public static final int[] RecyclerView = {
            0x010100c4, 0x010100f1, 0x7f030099, 0x7f03009a,
            0x7f03009b, 0x7f03009c, 0x7f03009d, 0x7f0300c5,
            0x7f030132, 0x7f030142, 0x7f030148
        };
    }
}
