package com.fendebex.trtcsdk;

public final class R {
    public static final class drawable {
        public static final int ic_launcher_background=0x7f020011;
        public static final int ic_launcher_foreground=0x7f020012;
        public static final int ic_launcher_foreground_1=0x7f020050;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher_round = 0x7f030001;
    }
}
