/*
 * Looks up user-facing text by key in one of five in-memory tables (French, English, Turkish,
 * Italian and Russian). A single lazily created instance picks the language once, in its
 * constructor, from the JVM default locale, and then fills every table. After that, getString
 * reads only the table that matches that choice. Because the choice is fixed at construction,
 * changing the default locale later does not change the strings the existing instance returns.
 * Callers must go through getInstance, since the constructor is private.
 */
package reader.i18n;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Strings Helper, picking the language from the default locale.
 */
public class LocalStrings {

    /**
     * Lazily created shared instance; it stays null until the first getInstance call and is never
     * replaced afterwards.
     */
    private static LocalStrings instance;

    /**
     * Synchronized so that two threads calling this at the same moment cannot each build an
     * instance, because the null check and the assignment both run under the class lock.
     */
    public static synchronized LocalStrings getInstance() {
        if (instance == null) {
            instance = new LocalStrings();
        }
        return instance;
    }

    /**
     * One map per supported language, each keyed by the same identifiers; initStrings fills all
     * five whichever language is active.
     */
    private Map< String, String> frenchStrings;
    private Map< String, String> englishStrings;
    private Map<String, String> turkishStrings;
    private Map<String,String> italianStrings;
    private Map<String,String> russianStrings;

    /**
     * Tag chosen by the constructor (FR, TR, IT, RU or EN). getString compares against these exact
     * values, so a new language needs a branch in both places.
     */
    private String languageCode;

    private LocalStrings() {
        // Locale.equals compares language, country and variant, so only fr_FR or a bare fr locale
        // match; fr_CA, for example, fails both tests and falls through to English.
        if(Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)) {
            languageCode = "FR";
        }
        else if(Locale.getDefault().equals(new Locale("tr", "TR")))
        {
            // Only the exact tr_TR locale selects Turkish; a bare tr locale with no country does
            // not match and gets English.
            languageCode="TR";
        }
        else if(Locale.getDefault().equals(Locale.ITALY) || Locale.getDefault().equals(Locale.ITALIAN))
        {
            // Same rule as French: it_IT or a bare it locale match, while it_CH, for example, gets
            // English.
            languageCode="IT";
        }
        else if(Locale.getDefault().equals(new Locale("ru", "RU")))
        {
            // Only ru_RU selects Russian; a bare ru locale gets English.
            languageCode="RU";
        }
        else {
            // Any locale not matched above falls back to English.
            languageCode = "EN";
        }
        // Fills the maps before getInstance hands out the instance; getString dereferences the
        // selected map without a null check, so skipping this would throw NullPointerException.
        initStrings();
    }

    /**
     * Builds every language table in full. Keys must be spelled the same in every table, because a
     * key missing from one map returns null for that language only.
     */
    private void initStrings()  {

        frenchStrings = new HashMap< String, String>();
        frenchStrings.put("OK", "Ok");
        frenchStrings.put("pages", "Pages");
        frenchStrings.put("loading_comic_data", "Chargement des données de la BD…");
        frenchStrings.put("loading_pictures", "Chargement des images…");
        frenchStrings.put("loading", "Chargement…");
        frenchStrings.put("menu_Instructions", "Instructions");
        frenchStrings.put("menu_go_to", "Aller à");
        frenchStrings.put("menu_settings", "Préférences");
        frenchStrings.put("menu_pages", "Pages");
        frenchStrings.put("menu_scenes", "Scenes");
        frenchStrings.put("dialog_button_cancel", "Annuler");
        frenchStrings.put("dialog_scene", "Scene");
        frenchStrings.put("dialog_page", "Page");
        frenchStrings.put("inSelection_buy_button", "Acheter");
        frenchStrings.put("inSelection_display_next", "Afficher la suite");
        frenchStrings.put("inSelection_close_window", "Fermer cette fenêtre");
        frenchStrings.put("inSelection_back_librairy", "Retour bibliothèque");
        frenchStrings.put("info_touchez_les_zones_pour", "Pendant la lecture, touchez les zones ci-dessous pour :");
        // The embedded \n characters split the text into three numbered lines, so whatever
        // displays it must render line breaks.
        frenchStrings.put("info_1_2_3_zone", "1) Aller à la  zone précédente\n2) Aller à prochaine zone \n3) Afficher / Cacher la barre de navigation");
        frenchStrings.put("info_poweredBy", "produit par : ");
        frenchStrings.put("prefs_readingSpeed", "Vitesse de Lecture");
        frenchStrings.put("prefs_swap_to_anim", "Balayage Av./Arr.");
        frenchStrings.put("prefs_use_trackball", "Utiliser le keypad");

        // English is the table used for every unmatched locale, so a key missing here is missing
        // for all of those users.
        englishStrings = new HashMap< String, String>();
        englishStrings.put("OK", "Ok");
        englishStrings.put("pages", "Pages");
        englishStrings.put("loading_comic_data", "Loading comic data…");
        englishStrings.put("loading_pictures", "Loading pictures…");
        englishStrings.put("loading", "Loading…");
        englishStrings.put("menu_Instructions", "Instructions");
        englishStrings.put("menu_go_to", "Go to");
        englishStrings.put("menu_settings", "Settings");
        englishStrings.put("menu_pages", "Pages");
        englishStrings.put("menu_scenes", "Scenes");
        englishStrings.put("dialog_button_cancel", "Cancel");
        englishStrings.put("dialog_scene", "Scene");
        englishStrings.put("dialog_page", "Page");
        englishStrings.put("inSelection_buy_button", "Buy");
        englishStrings.put("inSelection_display_next", "Display next");
        englishStrings.put("inSelection_close_window", "Close this window");
        englishStrings.put("inSelection_back_librairy", "Back to the library");
        englishStrings.put("info_touchez_les_zones_pour", "While reading, touch the areas below  to :");
        englishStrings.put("info_1_2_3_zone", "1) Go to previous zone \n2) Go to next zone \n3) Display / Hide the control bar");
        englishStrings.put("info_poweredBy", "powered by : ");
        englishStrings.put("prefs_readingSpeed", "Reading speed");
        englishStrings.put("prefs_swap_to_anim", "Swap to animate");
        englishStrings.put("prefs_use_trackball", "Use keypad");


        turkishStrings = new HashMap<String, String>();
        turkishStrings.put("OK", "Tamam");
        turkishStrings.put("pages", "Sayfalar");
        turkishStrings.put("loading_comic_data", "Veriler yükleniyor…");
        turkishStrings.put("loading_pictures", "Resimler yükleniyor…");
        turkishStrings.put("loading", "Yükleniyor…");
        turkishStrings.put("menu_Instructions", "Talimatlar");
        turkishStrings.put("menu_go_to", "Git");
        turkishStrings.put("menu_settings", "Ayarlar");
        turkishStrings.put("menu_pages", "Sayfalar");
        turkishStrings.put("menu_scenes", "Sahneler");
        turkishStrings.put("dialog_button_cancel", "Vazgeç");
        turkishStrings.put("dialog_scene", "Sahne");
        turkishStrings.put("dialog_page", "Sayfa");
        turkishStrings.put("inSelection_buy_button", "Satın Al");
        turkishStrings.put("inSelection_display_next", "Sonraki");
        turkishStrings.put("inSelection_close_window", "Bu ekranı kapat");
        turkishStrings.put("inSelection_back_librairy", "Kütüphaneye geri dön");
        turkishStrings.put("info_touchez_les_zones_pour", "Oynatma sırasında aşağıdaki ekranda yer alan bölümlere dokunun");
        turkishStrings.put("info_1_2_3_zone", "1) Öncekine git \n2) Sonrakine git \n3) Göster/ Gizle");
        turkishStrings.put("info_poweredBy", "Tarafından\u00a0: ");
        turkishStrings.put("prefs_readingSpeed", "Okuma hızı");
        turkishStrings.put("prefs_swap_to_anim", "Eylem için sürükleyin");
        turkishStrings.put("prefs_use_trackball", "Klavyeyi kullanın");

        italianStrings = new HashMap<String, String>();
        italianStrings.put("OK", "OK");
        italianStrings.put("pages", "Pagine");
        italianStrings.put("loading_comic_data", "Caricamento dati fumetto in corso…");
        italianStrings.put("loading_pictures", "Caricamento immagini in corso…");
        italianStrings.put("loading", "Caricamento in corso…");
        italianStrings.put("menu_Instructions", "Istruzioni…");
        italianStrings.put("menu_go_to", "Vai a");
        italianStrings.put("menu_settings", "Impostazioni");
        italianStrings.put("menu_pages", "Pagine");
        italianStrings.put("menu_scenes", "Scene");
        italianStrings.put("dialog_button_cancel", "Annulla");
        italianStrings.put("dialog_scene", "Scena");
        italianStrings.put("dialog_page", "Pagina");
        italianStrings.put("inSelection_buy_button", "Acquista");
        italianStrings.put("inSelection_display_next", "Visualizza successiva");
        italianStrings.put("inSelection_close_window", "Chiudi finestra");
        italianStrings.put("inSelection_back_librairy", "Torna alla libreria");
        italianStrings.put("info_touchez_les_zones_pour", "Durante la lettura, tocca le seguenti zone per:");
        italianStrings.put("info_1_2_3_zone", "1) Andare alla zona precedente\n2) Andare alla zona successiva\n3) Mostrara / nascondere la barra di controllo");
        italianStrings.put("info_poweredBy", "powered by: ");
        italianStrings.put("prefs_readingSpeed", "Velocità di lettura");
        italianStrings.put("prefs_swap_to_anim", "Passa all'animazione");
        italianStrings.put("prefs_use_trackball", "Utilizza la tastiera");


        russianStrings = new HashMap<String, String>();
        russianStrings.put("OK", "Да");
        russianStrings.put("pages", "Страницы");
        russianStrings.put("loading_comic_data", "Загрузка комиксов…");
        russianStrings.put("loading_pictures", "Загрузка изображений…");
        russianStrings.put("loading", "Загрузка…");
        russianStrings.put("menu_Instructions", "Инструкции…");
        russianStrings.put("menu_go_to", "Перейти");
        russianStrings.put("menu_settings", "Настройки");
        russianStrings.put("menu_pages", "Страницы");
        russianStrings.put("menu_scenes", "Сцены");
        russianStrings.put("dialog_button_cancel", "Отмена");
        russianStrings.put("dialog_scene", "Сцены");
        russianStrings.put("dialog_page", "Страница");
        russianStrings.put("inSelection_buy_button", "Купить");
        russianStrings.put("inSelection_display_next", "Показать следующее");
        russianStrings.put("inSelection_close_window", "Закройте окно");
        russianStrings.put("inSelection_back_librairy", "Вернуться в Библиотеку");
        russianStrings.put("info_touchez_les_zones_pour", "Во время чтения прикоснитесь к области ниже:");
        russianStrings.put("info_1_2_3_zone", "1) Переход к предыдущей области \n2) Переход к следующей области \n3) Показать / скрыть панель управления");
        russianStrings.put("info_poweredBy", "Питание от: ");
        russianStrings.put("prefs_readingSpeed", "Скорость чтения");
        russianStrings.put("prefs_swap_to_anim", "Перейти к анимации");
        russianStrings.put("prefs_use_trackball", "Используйте клавиатуру");

    }


    /**
     * Returns the text for key in the language chosen at construction, or null when the selected
     * table has no such key. A key missing from another language's table does not fall back to the
     * English entry.
     */
    public String getString(String key) {

        // The nested conditionals test languageCode in the order FR, TR, IT, RU and use the
        // English map for anything else. For example, with languageCode RU,
        // getString("menu_settings") returns the entry from the Russian table.
        return languageCode.equals("FR") ? frenchStrings.get( key ) : (languageCode.equals("TR") ? turkishStrings.get(key) :(languageCode.equals("IT") ? italianStrings.get(key):(languageCode.equals("RU") ? russianStrings.get(key): englishStrings.get( key ))));
    }
}
