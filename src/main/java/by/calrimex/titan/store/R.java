package by.calrimex.titan.store;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}

        public static int ic_small_icon = 0x7f07005d;
    }
    public static final class dimen {
        private dimen() {}

        public static int dp1 = 0x7f06005a;
        public static int dp100 = 0x7f06005b;
        public static int dp12 = 0x7f06005c;
        public static int dp16 = 0x7f06005d;
        public static int dp30 = 0x7f06005e;
        public static int dp40 = 0x7f06005f;
        public static int dp48 = 0x7f060060;
        public static int sp20 = 0x7f060077;
    }
    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f110000;
        public static int data_extraction_rules = 0x7f110001;
        public static int provider_paths = 0x7f110002;
    }
    public static final class font {
        private font() {}

        public static int rubik_black = 0x7f080000;
        public static int rubik_bold = 0x7f080001;
        public static int rubik_extrabold = 0x7f080002;
        public static int rubik_light = 0x7f080003;
        public static int rubik_medium = 0x7f080004;
        public static int rubik_regular = 0x7f080005;
        public static int rubik_semibold = 0x7f080006;
    }
    public static final class string {
        private string() {}

        public static int allow_app_install = 0x7f0e001b;
        public static int app_install_permission_uri = 0x7f0e001d;
        public static int app_name = 0x7f0e001e;
        public static int app_size = 0x7f0e001f;
        public static int back = 0x7f0e0020;
        public static int description = 0x7f0e002c;
        public static int no = 0x7f0e0069;
        public static int service_launched = 0x7f0e0071;
        public static int store_app_name = 0x7f0e0073;
        public static int uninstall_app = 0x7f0e0079;
        public static int update_available = 0x7f0e007a;
        public static int update_available_for = 0x7f0e007b;
        public static int version = 0x7f0e007c;
        public static int yes = 0x7f0e007d;
    }
    public static final class style {
        private style() {}

        public static int Theme_TitanStore = 0x7f0f010d;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
    }
}
