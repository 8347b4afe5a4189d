package com.vk.api.sdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int progress;
        public static final int webView;

        static {
            progress = 2131231214;
            webView = 2131231446;
        }

        private id() {
        }
    }

    public static final class style {
        public static final int VK_Transparent = 2131821110;

        private style() {
        }
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog;

        static {
            vk_webview_auth_dialog = 2131427535;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int vk_captcha_hint;
        public static final int vk_confirm;
        public static final int vk_message_login_error;
        public static final int vk_retry = 2131755373;

        static {
            vk_captcha_hint = 2131755370;
            vk_confirm = 2131755371;
            vk_message_login_error = 2131755372;
        }

        private string() {
        }
    }

    public static final class bool {
        public static final int com_vk_sdk_init_provider_enabled = 2130968578;

        private bool() {
        }
    }
}
