package com.solvonix.fortressofchampions.resources;

public final class R {
    public static final class xml {
        public final static int network_security_config = 0x7f060000;
    }

    public static final class drawable {
        public final static int __default_profile = 0x7f020000;
    }
}
