package com.vk.sdk.api;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int progress = 0x7f0801ee;
        public static final int webView = 0x7f0802d6;

        private id() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 0x7f110236;

        private style() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 0x7f0b00cf;

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint = 0x7f10016a;
        public static final int vk_confirm = 0x7f10016b;
        public static final int vk_message_login_error = 0x7f10016c;
        public static final int vk_retry = 0x7f10016d;

        private string() {
        }
    }

    public static final class bool {
        public static final int com_vk_sdk_init_provider_enabled = 0x7f040002;

        private bool() {
        }
    }
}
