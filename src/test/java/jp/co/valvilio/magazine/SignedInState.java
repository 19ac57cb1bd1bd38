package jp.co.valvilio.magazine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmList;
import jp.co.valvilio.magazine.model.User;
import login.SignedInMember;
import jp.co.valvilio.magazine.model.db.Categories;
import jp.co.valvilio.magazine.model.db.Category;
import jp.co.valvilio.magazine.provider.db.CategoriesDbProvider;
import session.UserSessionHolder;

/**
 * The state that a passed start and a sign-in leave (the start itself stops at the empty portal
 * certificate): what OnServer.started() sets up and the signed-in preview or B2B user that
 * LoginManager.onLogin saves.
 */
public final class SignedInState {

    private SignedInState() {
    }

    /** A previewing user when b2b is false, else a B2B (corporate) member. */
    public static void begin(boolean b2b) throws Exception {
        OnServer.started();
        UserSessionHolder.getInstance().saveUser(new User("easy-1", "Yamada", "Hana", "device-1", false, "hana",
                b2b, false, false, b2b ? "token" : null, !b2b, false, null, null, null, null, false));
    }

    /** A consumer member, signed in as login.SignedInMember signs in. */
    public static void beginAsMember() throws Exception {
        OnServer.started();
        SignedInMember.signIn("easy-1", "device-1");
    }

    private static final List<ActivityController<?>> SCREENS = new ArrayList<>();

    /** Opens the screen as the platform does (created, started, resumed, shown); end() closes it. */
    public static <T extends Activity> T launch(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        SCREENS.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens that launch() opened, signs the user out again and drops what was stored,
     * so that neither reaches the next test (the store is process-wide).
     */
    @SuppressWarnings("unchecked")
    public static void end() throws Exception {
        for (ActivityController<?> screen : SCREENS) {
            screen.pause().stop().destroy();
        }
        SCREENS.clear();
        settle(); // the screens' loaders store their answers in the background
        UserSessionHolder.getInstance().clear();
        Field stores = Realm.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        for (Map<Class<?>, List<Object>> tables : ((Map<String, Map<Class<?>, List<Object>>>) stores.get(null)).values()) {
            for (List<Object> rows : tables.values()) {
                rows.clear();
            }
        }
    }

    /** Lets the loaders' background tasks answer and the main looper (and its frames) run what they post. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the magazine categories as CategoriesProvider stores the server's answer. */
    public static void storeCategories(String... idsAndNames) {
        Categories categories = new Categories();
        RealmList<Category> list = new RealmList<>();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            list.add(new Category(idsAndNames[i], idsAndNames[i + 1], i, i));
        }
        categories.setCategories(list);
        categories.setUpdatedDate(System.currentTimeMillis());
        CategoriesDbProvider provider = new CategoriesDbProvider();
        try {
            provider.saveCategories(categories);
        } finally {
            provider.close();
        }
    }
}
