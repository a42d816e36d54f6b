package com.mivarex.utils;

public final class R {

    public static final class mipmap {
        public static final int btn_clear_normal = 0x7f030008;
        public static final int btn_clear_pressed = 0x7f030009;
    }
    
    public static final class drawable {
        public static final int selector_clear_btn = 0x7f020085;
    }
    
    public static final class attr {
        public static final int civ_border_color = 0x7f010034;
        public static final int civ_border_overlay = 0x7f010035;
        public static final int civ_border_width = 0x7f010033;
        public static final int civ_fill_color = 0x7f010036;
    }
    
    public static final class styleable {
        public static final int[] CircleImageView = { 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036 };
        public static final int CircleImageView_civ_border_color = 1;
        public static final int CircleImageView_civ_border_overlay = 2;
        public static final int CircleImageView_civ_border_width = 0;
        public static final int CircleImageView_civ_fill_color = 3;
    }
    
    public static final class string {
        public static final int app_name = 0x7f07001f;
    }

}
