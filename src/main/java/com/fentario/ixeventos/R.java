package com.fentario.ixeventos;

public final class R {
    private R() {}

    public static final class color {
        public static final int QRCodeBlackColor = 0x7f050000;
        public static final int QRCodeWhiteColor = 0x7f050001;
        public static final int black = 0x7f050023;
        public static final int colorAccent = 0x7f050030;
        public static final int colorPrimary = 0x7f050031;
        public static final int colorPrimaryDark = 0x7f050032;
        public static final int purple_200 = 0x7f0502f9;
        public static final int purple_500 = 0x7f0502fa;
        public static final int purple_700 = 0x7f0502fb;
        public static final int red = 0x7f0502fc;
        public static final int sukyomahikari = 0x7f050303;
        public static final int teal_200 = 0x7f05030a;
        public static final int teal_700 = 0x7f05030b;
        public static final int white = 0x7f05030e;

        private color() {}
    }

    public static final class drawable {
        public static final int logout = 0x7f070092;
        public static final int rounded_corner = 0x7f0700da;

        private drawable() {}
    }

    public static final class id {
        public static final int action_settings = 0x7f080044;
        public static final int btnCodigo = 0x7f080064;
        public static final int btnScan = 0x7f080065;
        public static final int dojo = 0x7f0800a2;
        public static final int editText = 0x7f0800b1;
        public static final int nome = 0x7f08013f;
        public static final int regional = 0x7f08016e;
        public static final int sobrenome = 0x7f08019c;
        public static final int tipo = 0x7f0801d5;
        public static final int txtAviso = 0x7f0801e5;

        private id() {}
    }

    public static final class layout {
        public static final int activity_codigo = 0x7f0b001c;
        public static final int activity_main = 0x7f0b001d;

        private layout() {}
    }

    public static final class menu {
        public static final int menu_main = 0x7f0d0000;

        private menu() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;

        private mipmap() {}
    }

    public static final class string {
        public static final int alert_scan = 0x7f11001b;
        public static final int app_name = 0x7f11001d;
        public static final int btn_codigo = 0x7f110026;
        public static final int btn_scan = 0x7f110027;
        public static final int confirmation_scan = 0x7f11002c;
        public static final int dns = 0x7f11002e;
        public static final int txt_avisosincronizacao = 0x7f1100b0;
        public static final int txt_codigo = 0x7f1100b1;
        public static final int txt_codigoerro = 0x7f1100b2;
        public static final int txt_versao = 0x7f1100b3;

        private string() {}
    }

    public static final class style {
        public static final int Theme_IXEventos = 0x7f12022c;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;

        private xml() {}
    }
}
