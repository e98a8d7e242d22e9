package com.bravetix.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorPrimary = 0x7f060036;
        public static int iconBackground = 0x7f06007e;
        public static int notification_icon_color = 0x7f0603ba;
        public static int splashscreen_background = 0x7f0603ca;

        private color() {
        }
    }

    public static final class drawable {
        public static int assets_backgrounds_grain = 0x7f080077;
        public static int assets_backgrounds_mascotmono = 0x7f080078;
        public static int assets_backgrounds_vicedark = 0x7f080079;
        public static int assets_backgrounds_vicelight = 0x7f08007a;
        public static int assets_icons3d_about = 0x7f08007b;
        public static int assets_icons3d_agents = 0x7f08007c;
        public static int assets_icons3d_appearance = 0x7f08007d;
        public static int assets_icons3d_camera = 0x7f08007e;
        public static int assets_icons3d_channels = 0x7f08007f;
        public static int assets_icons3d_chats = 0x7f080080;
        public static int assets_icons3d_clipboard = 0x7f080081;
        public static int assets_icons3d_commands = 0x7f080082;
        public static int assets_icons3d_compress = 0x7f080083;
        public static int assets_icons3d_files = 0x7f080084;
        public static int assets_icons3d_hangup = 0x7f080085;
        public static int assets_icons3d_language = 0x7f080086;
        public static int assets_icons3d_live = 0x7f080087;
        public static int assets_icons3d_mail = 0x7f080088;
        public static int assets_icons3d_model = 0x7f080089;
        public static int assets_icons3d_new_chat = 0x7f08008a;
        public static int assets_icons3d_notify = 0x7f08008b;
        public static int assets_icons3d_paperclip = 0x7f08008c;
        public static int assets_icons3d_reasoning = 0x7f08008d;
        public static int assets_icons3d_security = 0x7f08008e;
        public static int assets_icons3d_send = 0x7f08008f;
        public static int assets_icons3d_settings = 0x7f080090;
        public static int assets_icons3d_speaker = 0x7f080091;
        public static int assets_icons3d_stop = 0x7f080092;
        public static int assets_icons3d_telegram = 0x7f080093;
        public static int assets_icons3d_trash = 0x7f080094;
        public static int assets_icons3d_undo = 0x7f080095;
        public static int assets_icons3d_usage = 0x7f080096;
        public static int assets_icons3d_voice = 0x7f080097;
        public static int assets_icons3d_whatsapp = 0x7f080098;
        public static int assets_iconsglass3ddark_about = 0x7f080099;
        public static int assets_iconsglass3ddark_agents = 0x7f08009a;
        public static int assets_iconsglass3ddark_appearance = 0x7f08009b;
        public static int assets_iconsglass3ddark_camera = 0x7f08009c;
        public static int assets_iconsglass3ddark_channels = 0x7f08009d;
        public static int assets_iconsglass3ddark_chats = 0x7f08009e;
        public static int assets_iconsglass3ddark_clipboard = 0x7f08009f;
        public static int assets_iconsglass3ddark_commands = 0x7f0800a0;
        public static int assets_iconsglass3ddark_compress = 0x7f0800a1;
        public static int assets_iconsglass3ddark_files = 0x7f0800a2;
        public static int assets_iconsglass3ddark_hangup = 0x7f0800a3;
        public static int assets_iconsglass3ddark_language = 0x7f0800a4;
        public static int assets_iconsglass3ddark_live = 0x7f0800a5;
        public static int assets_iconsglass3ddark_mail = 0x7f0800a6;
        public static int assets_iconsglass3ddark_model = 0x7f0800a7;
        public static int assets_iconsglass3ddark_new_chat = 0x7f0800a8;
        public static int assets_iconsglass3ddark_notify = 0x7f0800a9;
        public static int assets_iconsglass3ddark_paperclip = 0x7f0800aa;
        public static int assets_iconsglass3ddark_reasoning = 0x7f0800ab;
        public static int assets_iconsglass3ddark_security = 0x7f0800ac;
        public static int assets_iconsglass3ddark_send = 0x7f0800ad;
        public static int assets_iconsglass3ddark_settings = 0x7f0800ae;
        public static int assets_iconsglass3ddark_speaker = 0x7f0800af;
        public static int assets_iconsglass3ddark_stop = 0x7f0800b0;
        public static int assets_iconsglass3ddark_telegram = 0x7f0800b1;
        public static int assets_iconsglass3ddark_trash = 0x7f0800b2;
        public static int assets_iconsglass3ddark_undo = 0x7f0800b3;
        public static int assets_iconsglass3ddark_usage = 0x7f0800b4;
        public static int assets_iconsglass3ddark_voice = 0x7f0800b5;
        public static int assets_iconsglass3ddark_whatsapp = 0x7f0800b6;
        public static int assets_iconsglass3dlight_about = 0x7f0800b7;
        public static int assets_iconsglass3dlight_agents = 0x7f0800b8;
        public static int assets_iconsglass3dlight_appearance = 0x7f0800b9;
        public static int assets_iconsglass3dlight_camera = 0x7f0800ba;
        public static int assets_iconsglass3dlight_channels = 0x7f0800bb;
        public static int assets_iconsglass3dlight_chats = 0x7f0800bc;
        public static int assets_iconsglass3dlight_clipboard = 0x7f0800bd;
        public static int assets_iconsglass3dlight_commands = 0x7f0800be;
        public static int assets_iconsglass3dlight_compress = 0x7f0800bf;
        public static int assets_iconsglass3dlight_files = 0x7f0800c0;
        public static int assets_iconsglass3dlight_hangup = 0x7f0800c1;
        public static int assets_iconsglass3dlight_language = 0x7f0800c2;
        public static int assets_iconsglass3dlight_live = 0x7f0800c3;
        public static int assets_iconsglass3dlight_mail = 0x7f0800c4;
        public static int assets_iconsglass3dlight_model = 0x7f0800c5;
        public static int assets_iconsglass3dlight_new_chat = 0x7f0800c6;
        public static int assets_iconsglass3dlight_notify = 0x7f0800c7;
        public static int assets_iconsglass3dlight_paperclip = 0x7f0800c8;
        public static int assets_iconsglass3dlight_reasoning = 0x7f0800c9;
        public static int assets_iconsglass3dlight_security = 0x7f0800ca;
        public static int assets_iconsglass3dlight_send = 0x7f0800cb;
        public static int assets_iconsglass3dlight_settings = 0x7f0800cc;
        public static int assets_iconsglass3dlight_speaker = 0x7f0800cd;
        public static int assets_iconsglass3dlight_stop = 0x7f0800ce;
        public static int assets_iconsglass3dlight_telegram = 0x7f0800cf;
        public static int assets_iconsglass3dlight_trash = 0x7f0800d0;
        public static int assets_iconsglass3dlight_undo = 0x7f0800d1;
        public static int assets_iconsglass3dlight_usage = 0x7f0800d2;
        public static int assets_iconsglass3dlight_voice = 0x7f0800d3;
        public static int assets_iconsglass3dlight_whatsapp = 0x7f0800d4;
        public static int assets_iconsneondark_about = 0x7f0800d5;
        public static int assets_iconsneondark_agents = 0x7f0800d6;
        public static int assets_iconsneondark_appearance = 0x7f0800d7;
        public static int assets_iconsneondark_camera = 0x7f0800d8;
        public static int assets_iconsneondark_channels = 0x7f0800d9;
        public static int assets_iconsneondark_chats = 0x7f0800da;
        public static int assets_iconsneondark_clipboard = 0x7f0800db;
        public static int assets_iconsneondark_commands = 0x7f0800dc;
        public static int assets_iconsneondark_compress = 0x7f0800dd;
        public static int assets_iconsneondark_files = 0x7f0800de;
        public static int assets_iconsneondark_hangup = 0x7f0800df;
        public static int assets_iconsneondark_language = 0x7f0800e0;
        public static int assets_iconsneondark_live = 0x7f0800e1;
        public static int assets_iconsneondark_mail = 0x7f0800e2;
        public static int assets_iconsneondark_model = 0x7f0800e3;
        public static int assets_iconsneondark_new_chat = 0x7f0800e4;
        public static int assets_iconsneondark_notify = 0x7f0800e5;
        public static int assets_iconsneondark_paperclip = 0x7f0800e6;
        public static int assets_iconsneondark_reasoning = 0x7f0800e7;
        public static int assets_iconsneondark_security = 0x7f0800e8;
        public static int assets_iconsneondark_send = 0x7f0800e9;
        public static int assets_iconsneondark_settings = 0x7f0800ea;
        public static int assets_iconsneondark_speaker = 0x7f0800eb;
        public static int assets_iconsneondark_stop = 0x7f0800ec;
        public static int assets_iconsneondark_telegram = 0x7f0800ed;
        public static int assets_iconsneondark_trash = 0x7f0800ee;
        public static int assets_iconsneondark_undo = 0x7f0800ef;
        public static int assets_iconsneondark_usage = 0x7f0800f0;
        public static int assets_iconsneondark_voice = 0x7f0800f1;
        public static int assets_iconsneondark_whatsapp = 0x7f0800f2;
        public static int assets_iconsneonlight_about = 0x7f0800f3;
        public static int assets_iconsneonlight_agents = 0x7f0800f4;
        public static int assets_iconsneonlight_appearance = 0x7f0800f5;
        public static int assets_iconsneonlight_camera = 0x7f0800f6;
        public static int assets_iconsneonlight_channels = 0x7f0800f7;
        public static int assets_iconsneonlight_chats = 0x7f0800f8;
        public static int assets_iconsneonlight_clipboard = 0x7f0800f9;
        public static int assets_iconsneonlight_commands = 0x7f0800fa;
        public static int assets_iconsneonlight_compress = 0x7f0800fb;
        public static int assets_iconsneonlight_files = 0x7f0800fc;
        public static int assets_iconsneonlight_hangup = 0x7f0800fd;
        public static int assets_iconsneonlight_language = 0x7f0800fe;
        public static int assets_iconsneonlight_live = 0x7f0800ff;
        public static int assets_iconsneonlight_mail = 0x7f080100;
        public static int assets_iconsneonlight_model = 0x7f080101;
        public static int assets_iconsneonlight_new_chat = 0x7f080102;
        public static int assets_iconsneonlight_notify = 0x7f080103;
        public static int assets_iconsneonlight_paperclip = 0x7f080104;
        public static int assets_iconsneonlight_reasoning = 0x7f080105;
        public static int assets_iconsneonlight_security = 0x7f080106;
        public static int assets_iconsneonlight_send = 0x7f080107;
        public static int assets_iconsneonlight_settings = 0x7f080108;
        public static int assets_iconsneonlight_speaker = 0x7f080109;
        public static int assets_iconsneonlight_stop = 0x7f08010a;
        public static int assets_iconsneonlight_telegram = 0x7f08010b;
        public static int assets_iconsneonlight_trash = 0x7f08010c;
        public static int assets_iconsneonlight_undo = 0x7f08010d;
        public static int assets_iconsneonlight_usage = 0x7f08010e;
        public static int assets_iconsneonlight_voice = 0x7f08010f;
        public static int assets_iconsneonlight_whatsapp = 0x7f080110;
        public static int assets_iconsvice_about = 0x7f080111;
        public static int assets_iconsvice_agents = 0x7f080112;
        public static int assets_iconsvice_appearance = 0x7f080113;
        public static int assets_iconsvice_camera = 0x7f080114;
        public static int assets_iconsvice_channels = 0x7f080115;
        public static int assets_iconsvice_chats = 0x7f080116;
        public static int assets_iconsvice_clipboard = 0x7f080117;
        public static int assets_iconsvice_commands = 0x7f080118;
        public static int assets_iconsvice_compress = 0x7f080119;
        public static int assets_iconsvice_files = 0x7f08011a;
        public static int assets_iconsvice_hangup = 0x7f08011b;
        public static int assets_iconsvice_language = 0x7f08011c;
        public static int assets_iconsvice_live = 0x7f08011d;
        public static int assets_iconsvice_mail = 0x7f08011e;
        public static int assets_iconsvice_model = 0x7f08011f;
        public static int assets_iconsvice_new_chat = 0x7f080120;
        public static int assets_iconsvice_notify = 0x7f080121;
        public static int assets_iconsvice_paperclip = 0x7f080122;
        public static int assets_iconsvice_reasoning = 0x7f080123;
        public static int assets_iconsvice_security = 0x7f080124;
        public static int assets_iconsvice_send = 0x7f080125;
        public static int assets_iconsvice_settings = 0x7f080126;
        public static int assets_iconsvice_speaker = 0x7f080127;
        public static int assets_iconsvice_stop = 0x7f080128;
        public static int assets_iconsvice_telegram = 0x7f080129;
        public static int assets_iconsvice_trash = 0x7f08012a;
        public static int assets_iconsvice_undo = 0x7f08012b;
        public static int assets_iconsvice_usage = 0x7f08012c;
        public static int assets_iconsvice_voice = 0x7f08012d;
        public static int assets_iconsvice_whatsapp = 0x7f08012e;
        public static int assets_mascotcut = 0x7f08012f;
        public static int assets_providers_anthropic = 0x7f080130;
        public static int assets_providers_claude = 0x7f080131;
        public static int assets_providers_deepseek = 0x7f080132;
        public static int assets_providers_gemini = 0x7f080133;
        public static int assets_providers_minimax = 0x7f080134;
        public static int assets_providers_ollama = 0x7f080135;
        public static int assets_providers_openai = 0x7f080136;
        public static int assets_providers_qwen = 0x7f080137;
        public static int assets_providers_vllm = 0x7f080138;
        public static int ic_launcher_background = 0x7f0801c2;
        public static int notification_icon = 0x7f080260;
        public static int rn_edit_text_material = 0x7f08026b;
        public static int splashscreen_logo = 0x7f08026c;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 0x7f0b0049;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_background = 0x7f100001;
        public static int ic_launcher_foreground = 0x7f100002;
        public static int ic_launcher_monochrome = 0x7f100003;
        public static int ic_launcher_round = 0x7f100004;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 0x7f120000;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 0x7f120001;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 0x7f120002;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 0x7f120003;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 0x7f120004;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 0x7f120005;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 0x7f120006;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 0x7f120007;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 0x7f120008;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 0x7f120009;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 0x7f12000a;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 0x7f12000b;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 0x7f12000c;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 0x7f12000d;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 0x7f12000e;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 0x7f12000f;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 0x7f120010;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 0x7f120011;
        public static int ____projects_hermesmobile_node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 0x7f120012;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_100thin_italic_jetbrainsmono_100thin_italic = 0x7f120013;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_100thin_jetbrainsmono_100thin = 0x7f120014;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_200extralight_italic_jetbrainsmono_200extralight_italic = 0x7f120015;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_200extralight_jetbrainsmono_200extralight = 0x7f120016;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_300light_italic_jetbrainsmono_300light_italic = 0x7f120017;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_300light_jetbrainsmono_300light = 0x7f120018;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_400regular_italic_jetbrainsmono_400regular_italic = 0x7f120019;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_400regular_jetbrainsmono_400regular = 0x7f12001a;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_500medium_italic_jetbrainsmono_500medium_italic = 0x7f12001b;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_500medium_jetbrainsmono_500medium = 0x7f12001c;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_600semibold_italic_jetbrainsmono_600semibold_italic = 0x7f12001d;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_600semibold_jetbrainsmono_600semibold = 0x7f12001e;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_700bold_italic_jetbrainsmono_700bold_italic = 0x7f12001f;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_700bold_jetbrainsmono_700bold = 0x7f120020;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_800extrabold_italic_jetbrainsmono_800extrabold_italic = 0x7f120021;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_jetbrainsmono_800extrabold_jetbrainsmono_800extrabold = 0x7f120022;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_100thin_onest_100thin = 0x7f120023;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_200extralight_onest_200extralight = 0x7f120024;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_300light_onest_300light = 0x7f120025;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_400regular_onest_400regular = 0x7f120026;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_500medium_onest_500medium = 0x7f120027;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_600semibold_onest_600semibold = 0x7f120028;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_700bold_onest_700bold = 0x7f120029;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_800extrabold_onest_800extrabold = 0x7f12002a;
        public static int ____projects_hermesmobile_node_modules_expogooglefonts_onest_900black_onest_900black = 0x7f12002b;
        public static int assets_fonts_inter_400regular = 0x7f12002c;
        public static int assets_fonts_inter_600semibold = 0x7f12002d;
        public static int assets_fonts_inter_700bold = 0x7f12002e;
        public static int assets_fonts_literata_400regular = 0x7f12002f;
        public static int assets_fonts_literata_600semibold = 0x7f120030;
        public static int assets_fonts_literata_700bold = 0x7f120031;
        public static int keep = 0x7f120033;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f13001f;
        public static int expo_runtime_version = 0x7f1300b8;
        public static int react_native_dev_server_ip = 0x7f13015a;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f14000d;
        public static int Theme_App_SplashScreen = 0x7f140286;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f16000a;

        private xml() {
        }
    }
}
