package hr.zalnodor.installer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int zalnodor_logo=0x7f020000;
        public static final int lo_app=0x7f020001;
        public static final int small_zalnodor_logo=0x7f020002;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f050000;
        public static final int ScrollView01=0x7f050006;
        public static final int app_intro_desc=0x7f050007;
        public static final int app_intro_username_desc=0x7f050008;
        public static final int certPinInfo=0x7f05000d;
        public static final int fetchCertWebView=0x7f05000f;
        public static final int finish_desc=0x7f050003;
        public static final int finish_imageView1=0x7f050001;
        public static final int finish_title=0x7f050002;
        public static final int install_button=0x7f05000e;
        public static final int intro_button=0x7f050009;
        public static final int intro_imageView1=0x7f050004;
        public static final int intro_title=0x7f050005;
        public static final int username=0x7f05000a;
        public static final int userpassword1=0x7f05000b;
        public static final int userpassword2=0x7f05000c;
    }
    public static final class layout {
        public static final int finish=0x7f030000;
        public static final int intro=0x7f030001;
        public static final int usercredential=0x7f030002;
    }
    public static final class string {
        public static final int app_bu_install=0x7f040000;
        public static final int app_bu_intro=0x7f040001;
        public static final int app_bu_repeat=0x7f040002;
        public static final int app_zalnodor=0x7f040003;
        public static final int app_finish_error_desc=0x7f040004;
        public static final int app_finish_ok_desc=0x7f040005;
        public static final int app_name=0x7f040006;
        public static final int app_password_title=0x7f040007;
        public static final int app_password_title_re=0x7f040008;
        public static final int app_title=0x7f040009;
        public static final int app_username_title=0x7f04000a;
        public static final int confFile=0x7f04000b;
    }
}
