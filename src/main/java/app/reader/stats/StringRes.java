/*
 * Maps the names the reader code uses to string resource ids. There is one literal constant; the
 * rest are aliases of the app's generated R.string fields, grouped under heading comments. Several
 * fields share one resource, such as each itemTypeNTitle and its title_ counterpart, so rewording
 * that string changes every field bound to it. Many Java names differ from their resource names,
 * so search by the right-hand side when locating a string.
 */
package app.reader.stats;

public final class StringRes {
    public static final int STRING_1 = 2132017656;

    // Strings that the reader names
    public static final int ra_no_button = jp.co.valvilio.magazine.R.string.ra_no_button;
    /**
     * Yes and no are separate resources, so each button label can be reworded on its own.
     */
    public static final int ra_yes_button = jp.co.valvilio.magazine.R.string.ra_yes_button;
    public static final int ra_annotations_delete = jp.co.valvilio.magazine.R.string.ra_annotations_delete;
    /**
     * Bookmark deletion confirmation has its own resource, apart from the general
     * ra_annotations_delete.
     */
    public static final int ra_annotation_bookmark_confirm_delete = jp.co.valvilio.magazine.R.string.ra_annotation_bookmark_confirm_delete;
    public static final int ra_annotations_added_string = jp.co.valvilio.magazine.R.string.ra_annotations_added_string;
    /**
     * The Java name is shorter than the resource, ra_annotations_date_difference_warning.
     */
    public static final int dateDifferenceWarning = jp.co.valvilio.magazine.R.string.ra_annotations_date_difference_warning;

    // Strings that the quiz names
    public static final int lrs_missing_endpoint = jp.co.valvilio.magazine.R.string.lrs_missing_endpoint;
    /**
     * There are five field-specific missing messages, plus one incomplete title and one incomplete
     * message below.
     */
    public static final int lrs_missing_username = jp.co.valvilio.magazine.R.string.lrs_missing_username;
    public static final int lrs_missing_password = jp.co.valvilio.magazine.R.string.lrs_missing_password;
    public static final int lrs_missing_actor_name = jp.co.valvilio.magazine.R.string.lrs_missing_actor_name;
    public static final int lrs_missing_actor_mail = jp.co.valvilio.magazine.R.string.lrs_missing_actor_mail;
    public static final int lrs_incomplete_message = jp.co.valvilio.magazine.R.string.lrs_incomplete_message;
    public static final int lrs_incomplete_title = jp.co.valvilio.magazine.R.string.lrs_incomplete_title;
    /**
     * dialog_confirm keeps its resource name unchanged.
     */
    public static final int dialog_confirm = jp.co.valvilio.magazine.R.string.dialog_confirm;

    // Titles of the reader menu bar items
    public static final int title_last = jp.co.valvilio.magazine.R.string.menubar_title_last;
    /**
     * Each title_ field names the menubar_-prefixed resource with the same suffix.
     */
    public static final int title_continue_reading = jp.co.valvilio.magazine.R.string.menubar_title_continue_reading;
    public static final int title_download = jp.co.valvilio.magazine.R.string.menubar_title_download;
    public static final int title_favorites = jp.co.valvilio.magazine.R.string.menubar_title_favorites;
    public static final int title_my_books = jp.co.valvilio.magazine.R.string.menubar_title_my_books;
    public static final int title_library = jp.co.valvilio.magazine.R.string.menubar_title_library;
    public static final int title_latest = jp.co.valvilio.magazine.R.string.menubar_title_latest;
    public static final int title_store = jp.co.valvilio.magazine.R.string.menubar_title_store;
    public static final int title_library_all = jp.co.valvilio.magazine.R.string.menubar_title_library_all;
    public static final int title_home = jp.co.valvilio.magazine.R.string.menubar_title_home;
    public static final int title_category = jp.co.valvilio.magazine.R.string.menubar_title_category;
    public static final int title_help = jp.co.valvilio.magazine.R.string.menubar_title_help;
    public static final int title_toc = jp.co.valvilio.magazine.R.string.menubar_title_toc;
    public static final int title_share = jp.co.valvilio.magazine.R.string.menubar_title_share;
    /**
     * title_wishlist, title_private_shelves, title_settings, title_more, title_latest,
     * title_library, title_download, title_favorites and title_toc have no itemTypeNTitle alias.
     */
    public static final int title_wishlist = jp.co.valvilio.magazine.R.string.menubar_title_wishlist;
    public static final int title_private_shelves = jp.co.valvilio.magazine.R.string.menubar_title_private_shelves;
    public static final int title_search = jp.co.valvilio.magazine.R.string.menubar_title_search;
    public static final int title_settings = jp.co.valvilio.magazine.R.string.menubar_title_settings;
    public static final int title_more = jp.co.valvilio.magazine.R.string.menubar_title_more;
    /**
     * itemType1Title names the same resource as title_continue_reading. Each itemTypeNTitle below
     * likewise shares its string with one title_ field, nine in all.
     */
    public static final int itemType1Title = jp.co.valvilio.magazine.R.string.menubar_title_continue_reading;
    /**
     * Same string as title_my_books.
     */
    public static final int itemType4Title = jp.co.valvilio.magazine.R.string.menubar_title_my_books;
    /**
     * Same string as title_store.
     */
    public static final int itemType7Title = jp.co.valvilio.magazine.R.string.menubar_title_store;
    /**
     * Same string as title_library_all.
     */
    public static final int itemType11Title = jp.co.valvilio.magazine.R.string.menubar_title_library_all;
    /**
     * Same string as title_home.
     */
    public static final int itemType12Title = jp.co.valvilio.magazine.R.string.menubar_title_home;
    /**
     * Same string as title_category.
     */
    public static final int itemType13Title = jp.co.valvilio.magazine.R.string.menubar_title_category;
    /**
     * Same string as title_help.
     */
    public static final int itemType16Title = jp.co.valvilio.magazine.R.string.menubar_title_help;
    /**
     * Same string as title_share.
     */
    public static final int itemType20Title = jp.co.valvilio.magazine.R.string.menubar_title_share;
    /**
     * Same string as title_search.
     */
    public static final int itemType24Title = jp.co.valvilio.magazine.R.string.menubar_title_search;
    // Strings that the old bookmark migration names
    public static final int note = jp.co.valvilio.magazine.R.string.note;
    // Strings that the reader activity and engine name
    public static final int nvr_reader_error_ioexception = jp.co.valvilio.magazine.R.string.nvr_reader_error_ioexception;
    /**
     * document_not_found and reader_error_file_not_found below are different resources, as are
     * invalid_document_path and reader_error_invalid_path. Changing one string leaves the other as
     * it was.
     */
    public static final int document_not_found = jp.co.valvilio.magazine.R.string.document_not_found;
    public static final int invalid_document_path = jp.co.valvilio.magazine.R.string.invalid_document_path;
    public static final int camera_capture_unavailable = jp.co.valvilio.magazine.R.string.camera_capture_unavailable;
    /**
     * The chooser title is separate from the three unavailable strings: title, message and button.
     */
    public static final int email_chooser_title = jp.co.valvilio.magazine.R.string.email_chooser_title;
    public static final int email_unavailable_title = jp.co.valvilio.magazine.R.string.email_unavailable_title;
    public static final int email_unavailable_message = jp.co.valvilio.magazine.R.string.email_unavailable_message;
    public static final int email_unavailable_button = jp.co.valvilio.magazine.R.string.email_unavailable_button;
    /**
     * Two open-error strings, a default and a format variant.
     */
    public static final int reader_open_error_default = jp.co.valvilio.magazine.R.string.reader_open_error_default;
    public static final int reader_open_error_format = jp.co.valvilio.magazine.R.string.reader_open_error_format;
    public static final int record_audio_permission_denied = jp.co.valvilio.magazine.R.string.record_audio_permission_denied;
    public static final int highscore_name_hint = jp.co.valvilio.magazine.R.string.highscore_name_hint;
    public static final int highscore_title = jp.co.valvilio.magazine.R.string.highscore_title;
    /**
     * cancel maps to the plain cancel resource.
     */
    public static final int cancel = jp.co.valvilio.magazine.R.string.cancel;
    // the reader layout elements (sound, karaoke, map, drawing)
    public static final int RECORDING_ERROR = jp.co.valvilio.magazine.R.string.recording_error;
    /**
     * RECORDING_ERROR and MEDIA_ERROR name lower-case resources with the same words.
     */
    public static final int MEDIA_ERROR = jp.co.valvilio.magazine.R.string.media_error;
    /**
     * The map constants drop or add the map_ prefix: MY_LOCATION names map_my_location, while
     * MAPS_NOT_SUPPORTED names maps_not_supported.
     */
    public static final int MY_LOCATION = jp.co.valvilio.magazine.R.string.map_my_location;
    /**
     * Four map type labels, each a separate resource.
     */
    public static final int STANDARD = jp.co.valvilio.magazine.R.string.map_standard;
    public static final int SATELLITE = jp.co.valvilio.magazine.R.string.map_satellite;
    public static final int HYBRID = jp.co.valvilio.magazine.R.string.map_hybrid;
    public static final int TERRAIN = jp.co.valvilio.magazine.R.string.map_terrain;
    public static final int LOCATING = jp.co.valvilio.magazine.R.string.map_locating;
    public static final int GO_TO_ORIGIN = jp.co.valvilio.magazine.R.string.map_go_to_origin;
    public static final int MAPS_NOT_SUPPORTED = jp.co.valvilio.magazine.R.string.maps_not_supported;
    /**
     * storagePermissionDenied names storage_permission_denied.
     */
    public static final int storagePermissionDenied = jp.co.valvilio.magazine.R.string.storage_permission_denied;
    /**
     * The snapshot strings come in pairs: an error title and message, then a progress title and
     * message.
     */
    public static final int snapshotErrorTitle = jp.co.valvilio.magazine.R.string.snapshot_error_title;
    public static final int snapshotErrorMessage = jp.co.valvilio.magazine.R.string.snapshot_error_message;
    public static final int snapshotProgressTitle = jp.co.valvilio.magazine.R.string.snapshot_progress_title;
    public static final int snapshotProgressMessage = jp.co.valvilio.magazine.R.string.snapshot_progress_message;
    // Strings of the reader engine's own screens
    public static final int reader_error_file_not_found = jp.co.valvilio.magazine.R.string.reader_error_file_not_found;
    /**
     * Engine-screen variants, distinct from the document_not_found and invalid_document_path
     * resources above.
     */
    public static final int reader_error_invalid_path = jp.co.valvilio.magazine.R.string.reader_error_invalid_path;
    /**
     * ra_edit_note and ra_note are separate strings.
     */
    public static final int ra_edit_note = jp.co.valvilio.magazine.R.string.ra_edit_note;
    public static final int ra_note = jp.co.valvilio.magazine.R.string.ra_note;
    /**
     * PAGE_LABEL names reader_page_label.
     */
    public static final int PAGE_LABEL = jp.co.valvilio.magazine.R.string.reader_page_label;

    // the glass pane's bars and panels
    public static final int annotation_tab_bookmarks = jp.co.valvilio.magazine.R.string.annotation_tab_bookmarks;
    /**
     * Two tab labels, bookmarks and notes.
     */
    public static final int annotation_tab_notes = jp.co.valvilio.magazine.R.string.annotation_tab_notes;
    /**
     * NOTE_ADDED and NOTE_DELETED name lower-case note_added and note_deleted.
     */
    public static final int NOTE_ADDED = jp.co.valvilio.magazine.R.string.note_added;
    public static final int NOTE_DELETED = jp.co.valvilio.magazine.R.string.note_deleted;
    /**
     * Five numbered help texts. ResourceIds declares five helpIcon drawables under the same
     * heading.
     */
    public static final int helpText1 = jp.co.valvilio.magazine.R.string.help_text_1;
    public static final int helpText2 = jp.co.valvilio.magazine.R.string.help_text_2;
    public static final int helpText3 = jp.co.valvilio.magazine.R.string.help_text_3;
    public static final int helpText4 = jp.co.valvilio.magazine.R.string.help_text_4;
    public static final int helpText5 = jp.co.valvilio.magazine.R.string.help_text_5;
    /**
     * indexingFinished and searchToastMessage name search_indexing_finished and
     * search_in_progress; the second Java name does not match its resource.
     */
    public static final int indexingFinished = jp.co.valvilio.magazine.R.string.search_indexing_finished;
    public static final int searchToastMessage = jp.co.valvilio.magazine.R.string.search_in_progress;
    /**
     * max_zoom keeps its resource name.
     */
    public static final int max_zoom = jp.co.valvilio.magazine.R.string.max_zoom;
    public static final int page_count_separator = jp.co.valvilio.magazine.R.string.page_count_separator;
    public static final int page_display = jp.co.valvilio.magazine.R.string.page_display;
    /**
     * page_display has three variants: default, fill and fit.
     */
    public static final int page_display_default = jp.co.valvilio.magazine.R.string.page_display_default;
    public static final int page_display_fill = jp.co.valvilio.magazine.R.string.page_display_fill;
    public static final int page_display_fit = jp.co.valvilio.magazine.R.string.page_display_fit;
    /**
     * thumbnail_position_format keeps its resource name.
     */
    public static final int thumbnail_position_format = jp.co.valvilio.magazine.R.string.thumbnail_position_format;

    // the reader's bookmark button (app/bookmark)
    public static final int bookmark_added = jp.co.valvilio.magazine.R.string.reader_bookmark_added;
    /**
     * Both bookmark strings carry a reader_ prefix in their resource names.
     */
    public static final int bookmark_deleted = jp.co.valvilio.magazine.R.string.reader_bookmark_deleted;
    // The quiz score popup and tries counter (app/reader/quiz)
    public static final int quizScorePercentage = jp.co.valvilio.magazine.R.string.quiz_score_percentage;
    /**
     * The quiz fields name quiz_ resources in snake case.
     */
    public static final int quizCorrectAnswers = jp.co.valvilio.magazine.R.string.quiz_correct_answers;
    public static final int quizWrongAnswers = jp.co.valvilio.magazine.R.string.quiz_wrong_answers;
    public static final int quizUnlimitedTries = jp.co.valvilio.magazine.R.string.quiz_unlimited_tries;

    // The comics reading navigator's start and stop messages (app/layout4)
    public static final int READING_STARTED = jp.co.valvilio.magazine.R.string.reading_started;
    /**
     * READING_STARTED and READING_STOPPED name lower-case reading_started and reading_stopped.
     */
    public static final int READING_STOPPED = jp.co.valvilio.magazine.R.string.reading_stopped;
}
