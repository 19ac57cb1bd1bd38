package app.reader.stats;

/**
 * Fixed resource id for a string.
 */
public final class StringRes {
    public static final int STRING_1 = 2132017656;

    // Strings that the reader names (part 5 and 6)
    public static final int ra_no_button = jp.co.valvilio.magazine.R.string.ra_no_button;
    public static final int ra_yes_button = jp.co.valvilio.magazine.R.string.ra_yes_button;
    public static final int ra_annotations_delete = jp.co.valvilio.magazine.R.string.ra_annotations_delete;
    public static final int ra_annotation_bookmark_confirm_delete = jp.co.valvilio.magazine.R.string.ra_annotation_bookmark_confirm_delete;
    public static final int ra_annotations_added_string = jp.co.valvilio.magazine.R.string.ra_annotations_added_string;

    // Strings that the quiz names (part 11)
    public static final int lrs_missing_endpoint = jp.co.valvilio.magazine.R.string.lrs_missing_endpoint;
    public static final int lrs_missing_username = jp.co.valvilio.magazine.R.string.lrs_missing_username;
    public static final int lrs_missing_password = jp.co.valvilio.magazine.R.string.lrs_missing_password;
    public static final int lrs_missing_actor_name = jp.co.valvilio.magazine.R.string.lrs_missing_actor_name;
    public static final int lrs_missing_actor_mail = jp.co.valvilio.magazine.R.string.lrs_missing_actor_mail;
    public static final int lrs_incomplete_message = jp.co.valvilio.magazine.R.string.lrs_incomplete_message;
    public static final int lrs_incomplete_title = jp.co.valvilio.magazine.R.string.lrs_incomplete_title;
    public static final int dialog_confirm = jp.co.valvilio.magazine.R.string.dialog_confirm;

    // Strings that the old bookmark migration names (part 9)
    public static final int note = jp.co.valvilio.magazine.R.string.note;
}
