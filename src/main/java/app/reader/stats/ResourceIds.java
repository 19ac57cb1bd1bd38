/*
 * Table of int resource ids. Numbered ID_n literals come first, then aliases of the app's
 * generated R.drawable ids, grouped under heading comments. The class declares only static fields
 * and no methods, so callers just read constants. Several aliases name the same drawable, so
 * replacing that drawable changes every name bound to it. Many Java names also differ from their
 * resource names, so search by the right-hand side when locating the file.
 */
package app.reader.stats;

public final class ResourceIds {
    /**
     * The ID_n fields are literal ints and therefore compile-time constants that javac copies into
     * each class reading them. A changed value reaches only the classes compiled again afterwards.
     */
    public static final int ID_1 = 2131230970;
    /**
     * The suffix n is only a position in this list and says nothing about the values' order. For
     * example, ID_2 (2131231095) is greater than ID_3 (2131230973).
     */
    public static final int ID_2 = 2131231095;
    public static final int ID_3 = 2131230973;
    public static final int ID_4 = 2131231096;
    public static final int ID_5 = 2131230976;
    public static final int ID_6 = 2131231097;
    public static final int ID_7 = 2131230979;
    public static final int ID_8 = 2131231098;
    public static final int ID_9 = 2131230982;
    public static final int ID_10 = 2131231099;
    public static final int ID_11 = 2131230993;
    public static final int ID_12 = 2131231100;
    public static final int ID_13 = 2131230997;
    public static final int ID_14 = 2131231101;
    public static final int ID_15 = 2131231002;
    public static final int ID_16 = 2131231106;
    public static final int ID_17 = 2131231004;
    public static final int ID_18 = 2131231107;
    public static final int ID_19 = 2131231005;
    public static final int ID_20 = 2131231109;
    public static final int ID_21 = 2131231008;
    public static final int ID_22 = 2131231110;
    public static final int ID_23 = 2131231010;
    public static final int ID_24 = 2131231111;
    public static final int ID_25 = 2131231015;
    public static final int ID_26 = 2131231112;
    public static final int ID_27 = 2131231016;
    public static final int ID_28 = 2131231113;
    public static final int ID_29 = 2131231017;
    public static final int ID_30 = 2131231114;
    public static final int ID_31 = 2131231018;
    public static final int ID_32 = 2131231115;
    public static final int ID_33 = 2131231019;
    public static final int ID_34 = 2131231116;
    public static final int ID_35 = 2131231021;
    public static final int ID_36 = 2131231117;
    public static final int ID_37 = 2131231023;
    public static final int ID_38 = 2131231118;
    public static final int ID_39 = 2131231025;
    public static final int ID_40 = 2131231119;
    public static final int ID_41 = 2131231027;
    public static final int ID_42 = 2131231248;
    public static final int ID_43 = 2131231029;
    public static final int ID_44 = 2131231249;
    public static final int ID_45 = 2131231031;
    public static final int ID_46 = 2131231250;
    public static final int ID_47 = 2131231036;
    public static final int ID_48 = 2131231252;
    public static final int ID_49 = 2131231040;
    public static final int ID_50 = 2131231264;
    public static final int ID_51 = 2131231045;
    public static final int ID_52 = 2131231268;
    /**
     * ID_53 drops well below both ID_52 and ID_54, so no value here can be inferred from its
     * neighbours.
     */
    public static final int ID_53 = 2131230783;
    public static final int ID_54 = 2131231046;
    public static final int ID_55 = 2131231269;
    public static final int ID_56 = 2131230842;
    public static final int ID_57 = 2131231050;
    public static final int ID_58 = 2131231275;
    public static final int ID_59 = 2131230843;
    public static final int ID_60 = 2131231063;
    public static final int ID_61 = 2131231283;
    public static final int ID_62 = 2131230844;
    public static final int ID_63 = 2131231064;
    public static final int ID_64 = 2131231289;
    public static final int ID_65 = 2131230845;
    public static final int ID_66 = 2131231065;
    public static final int ID_67 = 2131231297;
    public static final int ID_68 = 2131230846;
    public static final int ID_69 = 2131231067;
    public static final int ID_70 = 2131231324;
    public static final int ID_71 = 2131230853;
    public static final int ID_72 = 2131231068;
    public static final int ID_73 = 2131231326;
    public static final int ID_74 = 2131230854;
    public static final int ID_75 = 2131231069;
    public static final int ID_76 = 2131231330;
    public static final int ID_77 = 2131230855;
    public static final int ID_78 = 2131231070;
    public static final int ID_79 = 2131231334;
    public static final int ID_80 = 2131230856;
    public static final int ID_81 = 2131231071;
    public static final int ID_82 = 2131231338;
    public static final int ID_83 = 2131230857;
    public static final int ID_84 = 2131231072;
    public static final int ID_85 = 2131231339;
    public static final int ID_86 = 2131230858;
    public static final int ID_87 = 2131231073;
    public static final int ID_88 = 2131231381;
    public static final int ID_89 = 2131230859;
    public static final int ID_90 = 2131231074;
    public static final int ID_91 = 2131231382;
    public static final int ID_92 = 2131230860;
    public static final int ID_93 = 2131231075;
    public static final int ID_94 = 2131231383;
    public static final int ID_95 = 2131230866;
    public static final int ID_96 = 2131231076;
    public static final int ID_97 = 2131231534;
    public static final int ID_98 = 2131230868;
    public static final int ID_99 = 2131231080;
    public static final int ID_100 = 2131231535;
    public static final int ID_101 = 2131230925;
    public static final int ID_102 = 2131231081;
    public static final int ID_103 = 2131231536;
    public static final int ID_104 = 2131230927;
    public static final int ID_105 = 2131231082;
    public static final int ID_106 = 2131231537;
    public static final int ID_107 = 2131230929;
    public static final int ID_108 = 2131231083;
    public static final int ID_109 = 2131231538;
    public static final int ID_110 = 2131230932;
    public static final int ID_111 = 2131231084;
    public static final int ID_112 = 2131231567;
    public static final int ID_113 = 2131230939;
    public static final int ID_114 = 2131231085;
    public static final int ID_115 = 2131231578;
    public static final int ID_116 = 2131230940;
    public static final int ID_117 = 2131231086;
    public static final int ID_118 = 2131231579;
    public static final int ID_119 = 2131230941;
    public static final int ID_120 = 2131231087;
    public static final int ID_121 = 2131230944;
    public static final int ID_122 = 2131231088;
    public static final int ID_123 = 2131230956;
    public static final int ID_124 = 2131231091;
    public static final int ID_125 = 2131230962;
    public static final int ID_126 = 2131231094;

    // Drawables that the reader names
    // the reader navigation bars (reader.toolbar)
    public static final int BACK_BACKGROUND = jp.co.valvilio.magazine.R.drawable.navbar_back_background;
    /**
     * BACK_ and FORWARD_ each have four constants: a background and an icon, each in a plain and a
     * DISABLED_ form. Keep the four in step when adding a state.
     */
    public static final int BACK_DISABLED_BACKGROUND = jp.co.valvilio.magazine.R.drawable.navbar_back_disabled_background;
    public static final int BACK_DISABLED_ICON = jp.co.valvilio.magazine.R.drawable.navbar_back_disabled_icon;
    public static final int BACK_ICON = jp.co.valvilio.magazine.R.drawable.navbar_back_icon;
    /**
     * BAR_BACKGROUND names navbar_bar_background and is a different drawable from barBackground
     * further down, which names reader_bar_background, despite the similar Java names.
     */
    public static final int BAR_BACKGROUND = jp.co.valvilio.magazine.R.drawable.navbar_bar_background;
    public static final int DISABLED_BACKGROUND = jp.co.valvilio.magazine.R.drawable.navbar_disabled_background;
    /**
     * EXTENDED_MENU_ICON and MENU_ICON are separate drawables.
     */
    public static final int EXTENDED_MENU_ICON = jp.co.valvilio.magazine.R.drawable.navbar_extended_menu_icon;
    public static final int FORWARD_BACKGROUND = jp.co.valvilio.magazine.R.drawable.navbar_forward_background;
    public static final int FORWARD_DISABLED_BACKGROUND = jp.co.valvilio.magazine.R.drawable.navbar_forward_disabled_background;
    public static final int FORWARD_DISABLED_ICON = jp.co.valvilio.magazine.R.drawable.navbar_forward_disabled_icon;
    public static final int FORWARD_ICON = jp.co.valvilio.magazine.R.drawable.navbar_forward_icon;
    public static final int MENU_ICON = jp.co.valvilio.magazine.R.drawable.navbar_menu_icon;
    /**
     * NEXT_ICON and PREVIOUS_ICON are separate resources from FORWARD_ICON and BACK_ICON.
     */
    public static final int NEXT_ICON = jp.co.valvilio.magazine.R.drawable.navbar_next_icon;
    public static final int PREVIOUS_ICON = jp.co.valvilio.magazine.R.drawable.navbar_previous_icon;
    public static final int REFLOW_ICON = jp.co.valvilio.magazine.R.drawable.navbar_reflow_icon;
    public static final int ZOOM_ICON = jp.co.valvilio.magazine.R.drawable.navbar_zoom_icon;
    public static final int colorCellBackground = jp.co.valvilio.magazine.R.drawable.color_cell_background;
    /**
     * Previous and next each have an enabled drawable and a _disabled drawable.
     */
    public static final int annotation_previous = jp.co.valvilio.magazine.R.drawable.annotation_previous;
    public static final int annotation_previous_disabled = jp.co.valvilio.magazine.R.drawable.annotation_previous_disabled;
    public static final int annotation_next = jp.co.valvilio.magazine.R.drawable.annotation_next;
    public static final int annotation_next_disabled = jp.co.valvilio.magazine.R.drawable.annotation_next_disabled;
    public static final int progressBackground = jp.co.valvilio.magazine.R.drawable.progress_background;
    /**
     * These three fields drop nothing from their resource names; each maps to the drawable of the
     * same name.
     */
    public static final int switchCamera = jp.co.valvilio.magazine.R.drawable.switch_camera;
    public static final int takePicture = jp.co.valvilio.magazine.R.drawable.take_picture;
    public static final int gallery = jp.co.valvilio.magazine.R.drawable.gallery;
    public static final int ic_icon_popup_default = jp.co.valvilio.magazine.R.drawable.ic_icon_popup_default;
    // the page slider of the spread bar
    public static final int pelnonix_thumb = jp.co.valvilio.magazine.R.drawable.pelnonix_thumb;
    /**
     * Thumb and track are separate drawables. The other pelnonix_ drawables are declared under the
     * glass pane heading.
     */
    public static final int pelnonix_track = jp.co.valvilio.magazine.R.drawable.pelnonix_track;
    // the table of contents panel
    public static final int tocItemIcon = jp.co.valvilio.magazine.R.drawable.toc_item_icon;
    /**
     * An unselected and a selected icon for the same item type.
     */
    public static final int tocItemIconSelected = jp.co.valvilio.magazine.R.drawable.toc_item_icon_selected;
    // the camera capture's clipping view
    public static final int selectionShadow = jp.co.valvilio.magazine.R.drawable.clipping_selection_shadow;
    /**
     * Handle and activeHandle are two drawables, and their Java names drop the clipping_ prefix of
     * the resource names.
     */
    public static final int handle = jp.co.valvilio.magazine.R.drawable.clipping_handle;
    public static final int activeHandle = jp.co.valvilio.magazine.R.drawable.clipping_handle_active;
    /**
     * Both button backgrounds also lose the clipping_ prefix; the resource names end in _button,
     * not _background.
     */
    public static final int cancelButtonBackground = jp.co.valvilio.magazine.R.drawable.clipping_cancel_button;
    public static final int saveButtonBackground = jp.co.valvilio.magazine.R.drawable.clipping_save_button;

    // Drawables that the map names
    public static final int info_window_background = jp.co.valvilio.magazine.R.drawable.info_window_background;

    // The line between annotation entries (app/annotations/AnnotationDivider)
    public static final int divider = jp.co.valvilio.magazine.R.drawable.divider;

    // Icons of the reader menu bar items
    public static final int ic_category = jp.co.valvilio.magazine.R.drawable.menubar_ic_category;
    /**
     * Each ic_ field here names the menubar_-prefixed resource with the same suffix, for example
     * ic_download names menubar_ic_download.
     */
    public static final int ic_download = jp.co.valvilio.magazine.R.drawable.menubar_ic_download;
    public static final int ic_favorites = jp.co.valvilio.magazine.R.drawable.menubar_ic_favorites;
    public static final int ic_help = jp.co.valvilio.magazine.R.drawable.menubar_ic_help;
    public static final int ic_home = jp.co.valvilio.magazine.R.drawable.menubar_ic_home;
    public static final int ic_latest = jp.co.valvilio.magazine.R.drawable.menubar_ic_latest;
    public static final int ic_library = jp.co.valvilio.magazine.R.drawable.menubar_ic_library;
    public static final int ic_library_all = jp.co.valvilio.magazine.R.drawable.menubar_ic_library_all;
    public static final int ic_my_books = jp.co.valvilio.magazine.R.drawable.menubar_ic_my_books;
    public static final int ic_search = jp.co.valvilio.magazine.R.drawable.menubar_ic_search;
    public static final int ic_settings = jp.co.valvilio.magazine.R.drawable.menubar_ic_settings;
    public static final int ic_share = jp.co.valvilio.magazine.R.drawable.menubar_ic_share;
    public static final int ic_store = jp.co.valvilio.magazine.R.drawable.menubar_ic_store;
    /**
     * The ic_title_ drawables are separate files from the plain ic_ ones, so ic_title_download and
     * ic_download can differ.
     */
    public static final int ic_title_continue_reading = jp.co.valvilio.magazine.R.drawable.menubar_ic_title_continue_reading;
    public static final int ic_title_download = jp.co.valvilio.magazine.R.drawable.menubar_ic_title_download;
    public static final int ic_title_favorites = jp.co.valvilio.magazine.R.drawable.menubar_ic_title_favorites;
    public static final int ic_title_last = jp.co.valvilio.magazine.R.drawable.menubar_ic_title_last;
    public static final int ic_toc = jp.co.valvilio.magazine.R.drawable.menubar_ic_toc;
    /**
     * Unlike its neighbours, this one has no menubar_ prefix in its resource name.
     */
    public static final int loadingErrorIcon = jp.co.valvilio.magazine.R.drawable.loading_error_icon;
    // the reader layout elements (map, blot, definition, drawing, PDF preview, popup)
    public static final int MAP_PLACEHOLDER = jp.co.valvilio.magazine.R.drawable.map_placeholder;
    public static final int FULL_SCREEN_ICON = jp.co.valvilio.magazine.R.drawable.full_screen_icon;
    public static final int blot = jp.co.valvilio.magazine.R.drawable.blot;
    /**
     * closeButton and closeButtonImage further down both name close_button, so they are one
     * drawable under two names.
     */
    public static final int closeButton = jp.co.valvilio.magazine.R.drawable.close_button;
    public static final int replayButton = jp.co.valvilio.magazine.R.drawable.replay_button;
    public static final int jlBackground = jp.co.valvilio.magazine.R.drawable.jl_background;
    public static final int dialogBackground = jp.co.valvilio.magazine.R.drawable.dialog_background;
    public static final int mpjlCorner = jp.co.valvilio.magazine.R.drawable.mpjl_corner;
    public static final int definitionCorner = jp.co.valvilio.magazine.R.drawable.definition_corner;
    public static final int defaultBrush = jp.co.valvilio.magazine.R.drawable.default_brush;
    /**
     * previewPlaceholder and MAP_PLACEHOLDER are different drawables.
     */
    public static final int previewPlaceholder = jp.co.valvilio.magazine.R.drawable.preview_placeholder;
    /**
     * Same resource as closeButton above.
     */
    public static final int closeButtonImage = jp.co.valvilio.magazine.R.drawable.close_button;
    // Download progress of the reader's bars and question dialogs
    public static final int progressContainerBackground = jp.co.valvilio.magazine.R.drawable.progress_container_background;
    public static final int progressBarDrawable = jp.co.valvilio.magazine.R.drawable.progress_bar_drawable;
    public static final int question_dialog = jp.co.valvilio.magazine.R.drawable.question_dialog;

    // the glass pane's bars and panels
    public static final int barBackground = jp.co.valvilio.magazine.R.drawable.reader_bar_background;
    /**
     * itemBackground names menubar_item_background, not a reader_ resource.
     */
    public static final int itemBackground = jp.co.valvilio.magazine.R.drawable.menubar_item_background;
    public static final int popupIcon = jp.co.valvilio.magazine.R.drawable.popup_icon;
    /**
     * The Java name drops the thumbnail_ prefix of the resource name.
     */
    public static final int bookmark_badge = jp.co.valvilio.magazine.R.drawable.thumbnail_bookmark_badge;
    public static final int thumbnail_indicator = jp.co.valvilio.magazine.R.drawable.thumbnail_indicator;
    /**
     * listDivider and divider name the same divider drawable.
     */
    public static final int listDivider = jp.co.valvilio.magazine.R.drawable.divider;
    /**
     * Five numbered help icons. StringRes declares five helpText strings under the same heading.
     */
    public static final int helpIcon1 = jp.co.valvilio.magazine.R.drawable.help_icon_1;
    public static final int helpIcon2 = jp.co.valvilio.magazine.R.drawable.help_icon_2;
    public static final int helpIcon3 = jp.co.valvilio.magazine.R.drawable.help_icon_3;
    public static final int helpIcon4 = jp.co.valvilio.magazine.R.drawable.help_icon_4;
    public static final int helpIcon5 = jp.co.valvilio.magazine.R.drawable.help_icon_5;
    public static final int pelnonix_background = jp.co.valvilio.magazine.R.drawable.pelnonix_background;
    public static final int pelnonix_left_button = jp.co.valvilio.magazine.R.drawable.pelnonix_left_button;
    public static final int pelnonix_menu_button = jp.co.valvilio.magazine.R.drawable.pelnonix_menu_button;
    public static final int pelnonix_right_button = jp.co.valvilio.magazine.R.drawable.pelnonix_right_button;

    // The reader's second and third navigation bars (app/navbar)
    public static final int navBarBackground = jp.co.valvilio.magazine.R.drawable.navbar2_background;
    /**
     * There are four numbered images, but backgrounds exist only for the second and third;
     * navBarBackground is the bar's own.
     */
    public static final int navBarFirstImage = jp.co.valvilio.magazine.R.drawable.navbar2_first_icon;
    public static final int navBarSecondImage = jp.co.valvilio.magazine.R.drawable.navbar2_second_icon;
    public static final int navBarThirdImage = jp.co.valvilio.magazine.R.drawable.navbar2_third_icon;
    public static final int navBarFourthImage = jp.co.valvilio.magazine.R.drawable.navbar2_fourth_icon;
    public static final int navBarSecondBackground = jp.co.valvilio.magazine.R.drawable.navbar2_second_background;
    public static final int navBarThirdBackground = jp.co.valvilio.magazine.R.drawable.navbar2_third_background;
    public static final int BOOKMARK_ICON = jp.co.valvilio.magazine.R.drawable.navbar_bookmark_icon;
    /**
     * BOOKMARK_CHECK_BUTTON names quick_action_bookmark_button, not a navbar_ resource like its
     * neighbours.
     */
    public static final int BOOKMARK_CHECK_BUTTON = jp.co.valvilio.magazine.R.drawable.quick_action_bookmark_button;
    public static final int INFO_ICON = jp.co.valvilio.magazine.R.drawable.navbar_info_icon;
    // The reflow popup, text banner and toggle (app/reader/reflow), the quiz score popup (app/reader/quiz)
    public static final int closeDrawable = jp.co.valvilio.magazine.R.drawable.reflow_close_icon;
    /**
     * Four arrows, one per direction. The resource names say top and bottom where the Java names
     * say up and down.
     */
    public static final int arrowUpDrawable = jp.co.valvilio.magazine.R.drawable.popup_arrow_top;
    public static final int arrowDownDrawable = jp.co.valvilio.magazine.R.drawable.popup_arrow_bottom;
    public static final int arrowLeftDrawable = jp.co.valvilio.magazine.R.drawable.popup_arrow_left;
    public static final int arrowRightDrawable = jp.co.valvilio.magazine.R.drawable.popup_arrow_right;
    /**
     * popupBackground names popup_box.
     */
    public static final int popupBackground = jp.co.valvilio.magazine.R.drawable.popup_box;
    /**
     * Primary and secondary toggle icons are distinct drawables.
     */
    public static final int toggleIconPrimary = jp.co.valvilio.magazine.R.drawable.reflow_toggle_primary;
    public static final int toggleIconSecondary = jp.co.valvilio.magazine.R.drawable.reflow_toggle_secondary;
    public static final int quizPopupBackground = jp.co.valvilio.magazine.R.drawable.quiz_popup_background;
    public static final int loadingBackground = jp.co.valvilio.magazine.R.drawable.loading_background;
    public static final int errorBackground = jp.co.valvilio.magazine.R.drawable.error_background;
    /**
     * Four hints, next and previous, each in a vertical and a horizontal drawable.
     */
    public static final int nextHintVertical = jp.co.valvilio.magazine.R.drawable.sublayout_next_hint_vertical;
    public static final int previousHintVertical = jp.co.valvilio.magazine.R.drawable.sublayout_previous_hint_vertical;
    public static final int nextHintHorizontal = jp.co.valvilio.magazine.R.drawable.sublayout_next_hint_horizontal;
    public static final int previousHintHorizontal = jp.co.valvilio.magazine.R.drawable.sublayout_previous_hint_horizontal;
    /**
     * previewButton has no prefix and maps to preview_button directly.
     */
    public static final int previewButton = jp.co.valvilio.magazine.R.drawable.preview_button;

    // the quiz dropdown
    public static final int dropdown_background = jp.co.valvilio.magazine.R.drawable.dropdown_background;
}
