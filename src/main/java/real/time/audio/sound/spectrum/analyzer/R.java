package real.time.audio.sound.spectrum.analyzer;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int cal_array = 2130903040;
        public static final int fil_array = 2130903041;
        public static final int fil_freqb1_array = 2130903042;
        public static final int fil_freqb3_array = 2130903043;
        public static final int fil_n_array = 2130903044;
        public static final int fil_time_array = 2130903045;

        private array() {
        }
    }

    public static final class color {
        public static final int black = 2131099681;
        public static final int blackk = 2131099682;
        public static final int bluee = 2131099683;
        public static final int colorAccent = 2131099701;
        public static final int colorBar = 2131099702;
        public static final int colorBarH = 2131099703;
        public static final int colorButton = 2131099704;
        public static final int colorCurve1 = 2131099705;
        public static final int colorCurve2 = 2131099706;
        public static final int colorCurve3 = 2131099707;
        public static final int colorCurve4 = 2131099708;
        public static final int colorCurveFill1 = 2131099709;
        public static final int colorCurveFill2 = 2131099710;
        public static final int colorCurveFill3 = 2131099711;
        public static final int colorCurveFill4 = 2131099712;
        public static final int colorCurveStat1 = 2131099713;
        public static final int colorCurveStat2 = 2131099714;
        public static final int colorCurveStat3 = 2131099715;
        public static final int colorCurveStat4 = 2131099716;
        public static final int exit_color = 2131099772;
        public static final int orangee = 2131100245;
        public static final int pp_color = 2131100246;
        public static final int purple_200 = 2131100255;
        public static final int purple_500 = 2131100256;
        public static final int purple_700 = 2131100257;
        public static final int start_color = 2131100265;
        public static final int status_color = 2131100266;
        public static final int status_color2 = 2131100267;
        public static final int teal_200 = 2131100274;
        public static final int teal_700 = 2131100275;
        public static final int white = 2131100281;
        public static final int windowBackground = 2131100282;

        private color() {
        }
    }

    public static final class dimen {
        public static final int appbar_padding_top = 2131165266;
        public static final int text1 = 2131165762;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ad_title = 2131230807;
        public static final int arrow_icn = 2131230810;
        public static final int btn_exit_no = 2131230817;
        public static final int btn_rate_no = 2131230822;
        public static final int btn_rate_yes = 2131230823;
        public static final int btn_start_bg = 2131230824;
        public static final int consent_form_bottombg = 2131230844;
        public static final int consent_form_btnbg = 2131230845;
        public static final int consent_form_main_bg = 2131230846;
        public static final int consent_form_topbg = 2131230847;
        public static final int down_arrow_icn = 2131230853;
        public static final int exit_icn = 2131230854;
        public static final int home_bg = 2131230857;
        public static final int home_icon_bg = 2131230858;
        public static final int ic_back_arrow = 2131230859;
        public static final int ic_back_arrow_white = 2131230860;
        public static final int ic_launcher_background = 2131230863;
        public static final int ic_launcher_foreground = 2131230864;
        public static final int ic_more = 2131230868;
        public static final int ic_more_white = 2131230869;
        public static final int ic_pointicon = 2131230874;
        public static final int icon128 = 2131230875;
        public static final int pause_icn = 2131230917;
        public static final int play_icn = 2131230918;
        public static final int rate_icon = 2131230919;
        public static final int reseat_icn = 2131230920;
        public static final int round_arrow_icn = 2131230921;
        public static final int round_bg1 = 2131230922;
        public static final int round_bg2 = 2131230923;
        public static final int round_bg3 = 2131230924;
        public static final int round_bg4 = 2131230925;
        public static final int round_bg5 = 2131230926;
        public static final int sls_a_weighting_icn = 2131230927;
        public static final int sls_calibration_icn = 2131230928;
        public static final int sls_fast_weighting__125_ms_icn = 2131230929;
        public static final int sls_octave_bands_icn = 2131230930;
        public static final int sls_parameters_icn = 2131230931;
        public static final int sound_level_meter_icn = 2131230932;
        public static final int spectrum_analyzer_icn = 2131230933;
        public static final int splash_bg = 2131230934;
        public static final int splash_icon = 2131230935;
        public static final int start_arrow = 2131230936;
        public static final int start_bg = 2131230937;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto_bold = 2131296256;
        public static final int roboto_medium = 2131296257;
        public static final int roboto_regular = 2131296258;

        private font() {
        }
    }

    public static final class id {
        public static final int Barchart = 2131361795;
        public static final int View2 = 2131361807;
        public static final int adView = 2131361864;
        public static final int adView1 = 2131361865;
        public static final int ad_recycle_view = 2131361866;
        public static final int appicon = 2131361879;
        public static final int appname = 2131361880;
        public static final int btnPause = 2131361904;
        public static final int btnPauseFil = 2131361905;
        public static final int btnPlay = 2131361906;
        public static final int btnPlayCal = 2131361907;
        public static final int btnPlayFil = 2131361908;
        public static final int btnRAZ = 2131361909;
        public static final int btnRAZFil = 2131361910;
        public static final int btn_start = 2131361911;
        public static final int btnno = 2131361912;
        public static final int btnyes = 2131361913;
        public static final int cal_spinner = 2131361916;
        public static final int change_consent = 2131361926;
        public static final int chart = 2131361927;
        public static final int checkbox_slm1 = 2131361929;
        public static final int checkbox_slm10 = 2131361930;
        public static final int checkbox_slm11 = 2131361931;
        public static final int checkbox_slm12 = 2131361932;
        public static final int checkbox_slm13 = 2131361933;
        public static final int checkbox_slm14 = 2131361934;
        public static final int checkbox_slm15 = 2131361935;
        public static final int checkbox_slm16 = 2131361936;
        public static final int checkbox_slm2 = 2131361937;
        public static final int checkbox_slm3 = 2131361938;
        public static final int checkbox_slm4 = 2131361939;
        public static final int checkbox_slm5 = 2131361940;
        public static final int checkbox_slm6 = 2131361941;
        public static final int checkbox_slm7 = 2131361942;
        public static final int checkbox_slm8 = 2131361943;
        public static final int checkbox_slm9 = 2131361944;
        public static final int contact = 2131361962;
        public static final int fab = 2131362018;
        public static final int fil_spinner = 2131362020;
        public static final int fil_spinner1 = 2131362021;
        public static final int fil_spinner2 = 2131362022;
        public static final int imageView = 2131362056;
        public static final int imageView1 = 2131362057;
        public static final int imageView2 = 2131362058;
        public static final int imageViewTimer = 2131362059;
        public static final int item_click_support = 2131362070;
        public static final int iv1 = 2131362072;
        public static final int iv2 = 2131362073;
        public static final int iv3 = 2131362074;
        public static final int lin = 2131362083;
        public static final int linSLM = 2131362084;
        public static final int linSpect = 2131362085;
        public static final int lin_no = 2131362086;
        public static final int lin_rate = 2131362087;
        public static final int lin_rate_no = 2131362088;
        public static final int lin_rate_yes = 2131362089;
        public static final int lin_see_all = 2131362090;
        public static final int lin_yes = 2131362091;
        public static final int linearLayout1 = 2131362095;
        public static final int linearLayout2 = 2131362096;
        public static final int linearLayout3 = 2131362097;
        public static final int linearLayout4 = 2131362098;
        public static final int linearLayout5 = 2131362099;
        public static final int privacy = 2131362196;
        public static final int privacy_webview = 2131362197;
        public static final int progressBar = 2131362198;
        public static final int rate = 2131362202;
        public static final int relCali = 2131362205;
        public static final int relOption = 2131362206;
        public static final int rel_cardList = 2131362207;
        public static final int seekBar = 2131362235;
        public static final int share = 2131362239;
        public static final int tViewTimer = 2131362278;
        public static final int tVseekBar = 2131362279;
        public static final int tabs = 2131362281;
        public static final int toolBar = 2131362320;
        public static final int toolbar = 2131362321;
        public static final int tv = 2131362333;
        public static final int tv1 = 2131362334;
        public static final int tv2 = 2131362335;
        public static final int txtConcent = 2131362336;
        public static final int txt_privacy = 2131362337;
        public static final int viewpager = 2131362349;

        private id() {
        }
    }

    public static final class layout {
        public static final int adview_exit_listitem = 2131558428;
        public static final int adview_layout = 2131558429;
        public static final int adview_layout_exit = 2131558430;
        public static final int adview_listitem = 2131558431;
        public static final int adview_listitem_exit = 2131558432;
        public static final int change_consent = 2131558435;
        public static final int consent_form_softlightningstudio = 2131558436;
        public static final int permission_fragment = 2131558505;
        public static final int privacy_fragment = 2131558506;
        public static final int privacy_policy_activity = 2131558507;
        public static final int rate_dialog = 2131558508;
        public static final int sls_activity_cal = 2131558512;
        public static final int sls_activity_home = 2131558513;
        public static final int sls_activity_slm = 2131558514;
        public static final int sls_checkbox_select_slm = 2131558515;
        public static final int sls_fragment_cal = 2131558516;
        public static final int sls_fragment_fil = 2131558517;
        public static final int sls_fragment_fil1 = 2131558518;
        public static final int sls_fragment_slm = 2131558519;
        public static final int sls_spinner_item_layout = 2131558520;
        public static final int splashactivity = 2131558521;
        public static final int taptostart_activity = 2131558523;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_main = 2131623938;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher_round = 2131689472;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int CalSuccess = 2131820544;
        public static final int ContentPD = 2131820545;
        public static final int IndSelect = 2131820546;
        public static final int LAE = 2131820547;
        public static final int LAF = 2131820548;
        public static final int LAI = 2131820549;
        public static final int LAS = 2131820550;
        public static final int LAeq = 2131820551;
        public static final int LAex8 = 2131820552;
        public static final int LCE = 2131820553;
        public static final int LCF = 2131820554;
        public static final int LCI = 2131820555;
        public static final int LCS = 2131820556;
        public static final int LCeq = 2131820557;
        public static final int LZE = 2131820558;
        public static final int LZF = 2131820559;
        public static final int LZI = 2131820560;
        public static final int LZS = 2131820561;
        public static final int LZeq = 2131820562;
        public static final int Mic_permissionExplain = 2131820563;
        public static final int Storage_permissionExplain = 2131820564;
        public static final int app_name = 2131820593;
        public static final int app_version = 2131820594;
        public static final int calFailure1 = 2131820598;
        public static final int calFailure2 = 2131820599;
        public static final int exportDate = 2131820624;
        public static final int exportDuration = 2131820625;
        public static final int exportFileType = 2131820626;
        public static final int exportFreq = 2131820627;
        public static final int exportMesError = 2131820628;
        public static final int exportMessage = 2131820629;
        public static final int exportMode = 2131820630;
        public static final int exportModeType0 = 2131820631;
        public static final int exportModeType1 = 2131820632;
        public static final int exportModeType2 = 2131820633;
        public static final int exportOverFlow = 2131820634;
        public static final int exportRelTime = 2131820635;
        public static final int exportTime = 2131820636;
        public static final int exportUnit = 2131820637;
        public static final int fil_Global = 2131820641;
        public static final int infoCalBackNoise0 = 2131820644;
        public static final int infoCalBackNoise1 = 2131820645;
        public static final int infoCalComp0 = 2131820646;
        public static final int infoCalComp1 = 2131820647;
        public static final int lastCal = 2131820649;
        public static final int noCal = 2131820731;
        public static final int param = 2131820739;
        public static final int stat = 2131820753;
        public static final int tab_calibration = 2131820755;
        public static final int tab_measure = 2131820756;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_RTASoundSpectrumAnalyzer = 2131886654;
        public static final int ToolbarColoredBackArrow = 2131886753;

        private style() {
        }
    }
}
