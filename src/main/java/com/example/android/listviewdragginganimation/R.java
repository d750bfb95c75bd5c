package com.example.android.listviewdragginganimation;

public final class R {
    public static final class dimen {
        public static final int list_item_height=0x7f0a0059;
        public static final int list_text_size=0x7f0a005a;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020073;
    }
    public static final class id {
        public static final int listview=0x7f100086;
        public static final int mainLayout=0x7f100085;
    }
    public static final class layout {
        public static final int activity_list_view=0x7f03001c;
        public static final int text_view=0x7f030038;
    }
    public static final class string {
        public static final int app_name=0x7f090040;
    }
}
