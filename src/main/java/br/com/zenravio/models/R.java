package br.com.zenravio.models;

public final class R {
    public static final class array {
        public static final int ordens=0x7f0e0001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200c7;
        public static final int ic_launcher_models=0x7f0200c9;
    }
    public static final class string {
        public static final int app_name=0x7f0c0028;
        public static final int erro_conexao=0x7f0c00a0;
        public static final int no_connection=0x7f0c00a1;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0083;
        public static final int AppTheme=0x7f0d0084;
    }
}
