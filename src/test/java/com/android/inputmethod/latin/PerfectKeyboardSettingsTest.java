/*
 * Robolectric tests that drive PerfectKeyboardSettings as a user would. Each test launches the
 * screen from a launcher intent, clicks preferences or sets their values, and drains the main
 * looper. It then checks the default shared preferences, the static fields of the keyboard
 * classes, started intents, toasts, dialogs and logs. The helpers at the top wrap launching,
 * clicking, pressing dialog buttons and moving seek bars; later helpers give the backup paths and
 * open the colour picker. Assertions read the same default store that the screen writes, so
 * whatever is committed before launch is what the screen sees on opening.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.RecognitionService;
import android.view.ViewGroup;
import android.widget.SeekBar;

import inputmethod.latin.perfectkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.function.IntSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PerfectKeyboardSettingsTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The store the screen reads and writes; tests seed it with commit() so the values are on hand
     * before the screen opens.
     */
    private final SharedPreferences mPrefs =
            PreferenceManager.getDefaultSharedPreferences(mContext);

    /**
     * setup() takes the activity through create, start and resume, so preferences are bound when
     * this returns. Keep the controller when a test must destroy the activity.
     */
    private static ActivityController<PerfectKeyboardSettings> launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(PerfectKeyboardSettings.class, launch).setup();
    }

    private static PerfectKeyboardSettings open() {
        return launch().get();
    }

    /**
     * Clicking through the preference screen opens its dialog or fires its intent; idle()
     * afterwards lets posted work run before the test looks.
     */
    private static void click(PerfectKeyboardSettings screen, String key) {
        screen.findPreference(key).performClick(screen.getPreferenceScreen());
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper; without it, dialogs and button handlers would
        // not have run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Moves a seek-bar preference in its dialog and presses the given button. */
    private static void seek(PerfectKeyboardSettings screen, String key, int value, int which) {
        click(screen, key);
        // Progress is set on the dialog's SeekBar, which is the whole view a
        // DialogSeekBarPreference returns. Only the pressed button decides whether the value is
        // saved.
        AlertDialog dialog = (AlertDialog) ((DialogPreference) screen.findPreference(key)).getDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(value);
        press(dialog, which);
    }

    private void addSpeechRecognizer() {
        // Registers a service with a RecognitionService intent filter in the shadow package
        // manager, so any screen opened afterwards sees a speech recognizer.
        ComponentName recognizer = new ComponentName("speech.example", "speech.example.Recognizer");
        shadowOf(mContext.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(mContext.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static void write(File file, String content) throws IOException {
        // Creates missing directories first, so backup and data paths can be written before the
        // app has made them.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void opensWithSavedTextsOrTheirDefaults() {
        // Seeds kept and rejected texts: the empty domain and the two-character numbered
        // punctuation are expected to fall back to defaults, while the smiley, the one-character
        // punctuation and the editor's ".," are kept.
        mPrefs.edit().putString("popular_domain_0", ".io").putString("popular_domain_1", "")
                .putString("smiley14", "^_^").putString("punctuation13", "%")
                .putString("punctuation0", "!!").putString("punctuation_editor", ".,")
                .putInt("suggestion_font_color", Color.RED).commit();
        PerfectKeyboardSettings screen = open();

        assertEquals(".io", screen.findPreference("popular_domain_0").getTitle());
        assertEquals(".net", screen.findPreference("popular_domain_1").getTitle());
        assertEquals("^_^", screen.findPreference("smiley14").getTitle());
        assertEquals("%", screen.findPreference("punctuation13").getTitle());
        assertEquals("!", screen.findPreference("punctuation0").getTitle());
        assertEquals(".,", screen.findPreference("punctuation_editor").getTitle());
        // Opening also copies all six domains into the keyboard view's static array, with defaults
        // filling the slots that were not saved.
        assertArrayEquals(new String[] { ".io", ".net", ".org", ".edu", ".gov", ".info" },
                LatinKeyboardBaseView.popularDomains);
        assertEquals("^_^", LatinKeyboardBaseView.CustomSmileys[14]);
        assertEquals(":-)", LatinKeyboardBaseView.CustomSmileys[0]);
        assertEquals("%", LatinKeyboardBaseView.CustomPunctuationPopup[13]);
        assertEquals("!", LatinKeyboardBaseView.CustomPunctuationPopup[0]);
        // The saved suggestion colour reaches CandidateView on opening, without the picker being
        // touched.
        assertEquals(Color.RED, CandidateView.sColor);

        assertEquals("Shown when there is room",
                screen.findPreference("settings_key").getSummary());
        assertEquals("400 ms", screen.findPreference("long_press_delay").getSummary());
        // With no recognizer registered, voice_mode is removed; the later screen, opened after one
        // is registered, shows it with the off summary.
        assertNull("voice input hides with no speech recognizer",
                screen.findPreference("voice_mode"));
        addSpeechRecognizer();
        assertEquals("Voice input is off", open().findPreference("voice_mode").getSummary());
    }

    @Test
    public void editedTextsFollowWithTheirFallbacks() {
        PerfectKeyboardSettings screen = open();
        ((EditTextPreference) screen.findPreference("smiley0")).setText("xD");
        ((EditTextPreference) screen.findPreference("popular_domain_5")).setText("");
        ((EditTextPreference) screen.findPreference("punctuation2")).setText("ab");
        ((EditTextPreference) screen.findPreference("punctuation_editor")).setText("!?");

        // setText stores the value without a dialog, and the test expects the title and the static
        // array to follow the stored value.
        assertEquals("xD", screen.findPreference("smiley0").getTitle());
        assertEquals("xD", LatinKeyboardBaseView.CustomSmileys[0]);
        // Setting the domain to empty gives both the title and the keyboard slot the default
        // .info, and "ab" in a punctuation slot falls back to a comma.
        assertEquals(".info", screen.findPreference("popular_domain_5").getTitle());
        assertEquals(".info", LatinKeyboardBaseView.popularDomains[5]);
        assertEquals(",", screen.findPreference("punctuation2").getTitle());
        assertEquals(",", LatinKeyboardBaseView.CustomPunctuationPopup[2]);
        assertEquals("!?", screen.findPreference("punctuation_editor").getTitle());
    }

    @Test
    public void websiteFeedbackAndRatingFireTheirIntents() {
        PerfectKeyboardSettings screen = open();
        click(screen, "go_website");
        // getNextStartedActivity pops intents in start order, so each click is checked before the
        // next one.
        Intent website = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://app-homepage.example/", website.getDataString());

        click(screen, "send_feedback");
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The feedback mail body must carry the device name, the OS release and the app version
        // string.
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains(Build.DEVICE));
        assertTrue(body.contains(Build.VERSION.RELEASE));
        assertTrue(body.contains(screen.getString(R.string.version_string)));

        click(screen, "rate_application");
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market", rate.getData().getScheme());
    }

    @Test
    public void pickedBackgroundPictureIsSaved() {
        PerfectKeyboardSettings screen = open();
        click(screen, "pref_select_background");
        // The picture is requested through a chooser that wraps a GET_CONTENT intent for any image
        // type.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // receiveResult delivers the pick to the screen as an activity result; the picked URI is
        // expected to be stored in its string form.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/7")));
        assertEquals("content://media/external/images/7",
                mPrefs.getString("background_image_uri", null));
    }

    /** Opens a colour preference's picker, checks its start and moves it to pure green. */
    private AlertDialog pickGreen(PerfectKeyboardSettings screen, String key, int start) {
        click(screen, key);
        // Takes the newest dialog, which is the picker the click just opened.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup layout = (ViewGroup) shadowOf(picker).getView();
        // Child 0 is the swatch and children 1 to 3 are the hue, saturation and value bars, in the
        // order the picker adds them; the swatch must start at the given colour.
        assertEquals(key, start, ((ColorDrawable) layout.getChildAt(0).getBackground()).getColor());
        ((SeekBar) layout.getChildAt(1)).setProgress(120);
        ((SeekBar) layout.getChildAt(2)).setProgress(100);
        ((SeekBar) layout.getChildAt(3)).setProgress(100);
        // Hue 120 with full saturation and value equals Color.GREEN only when the start alpha is
        // 255, because the picker keeps that alpha. The caller chooses which button to press.
        return picker;
    }

    @Test
    public void pickedColoursAreSavedAndHandedToTheKeyboard() {
        PerfectKeyboardSettings screen = open();
        String[] keys = { "suggestion_font_color", "button_color", "keyboard_background_color",
                "suggestion_bar_color", "keyboard_font_symbol_color_new" };
        // Start colours aligned by index with keys: the first two come from resources, and the
        // rest are fixed defaults the screen is expected to use.
        int[] starts = { screen.getColor(R.color.candidate_recommended),
                screen.getColor(R.color.button_color), Color.BLACK, Color.BLACK, Color.WHITE };
        // Readers of the static field that each key's colour is handed to, in the same order as
        // keys.
        IntSupplier[] keyboard = { () -> CandidateView.sColor,
                () -> LatinKeyboardBaseView.sKeyColor, () -> LatinIME.sKeyboardBackgroundColor,
                () -> LatinIME.sSuggestionBarColor, () -> KeyboardSwitcher.mFontSymbolColors };
        // Opening the screen already hands the default suggestion colour to CandidateView, before
        // any pick.
        assertEquals(starts[0], CandidateView.sColor);
        for (int i = 0; i < keys.length; i++) {
            press(pickGreen(screen, keys[i], starts[i]), DialogInterface.BUTTON_POSITIVE);
            // OK both stores the colour under its key and hands it to the keyboard class.
            assertEquals(keys[i], Color.GREEN, mPrefs.getInt(keys[i], 0));
            assertEquals(keys[i], Color.GREEN, keyboard[i].getAsInt());
        }

        // With the key removed, the picker still opens at the resource default, and Cancel must
        // not write anything back.
        mPrefs.edit().remove("button_color").commit();
        press(pickGreen(screen, "button_color", starts[1]), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(mPrefs.contains("button_color"));
    }

    private File[] dataFiles() {
        // The app data files in backup order: three databases, then the default preferences XML,
        // which is named after the package.
        return new File[] { mContext.getDatabasePath("autotext.db"),
                mContext.getDatabasePath("auto_dict.db"),
                mContext.getDatabasePath("userbigram_dict.db"),
                new File(mContext.getApplicationInfo().dataDir + "/shared_prefs",
                        mContext.getPackageName() + "_preferences.xml") };
    }

    /**
     * Backup slots are numbered from 1, so data file i goes to temp(i + 1).dat under pkeyboard on
     * external storage.
     */
    private static File backup(int number) {
        return new File(Environment.getExternalStorageDirectory(),
                "pkeyboard/temp" + number + ".dat");
    }

    @Test
    public void backupCopiesTheFilesAfterTheWarning() throws IOException {
        PerfectKeyboardSettings screen = open();
        File[] files = dataFiles();
        for (int i = 0; i < files.length; i++) {
            write(files[i], "data " + i);
        }
        // Backup first shows a warning that names the target folder; nothing is copied until OK is
        // pressed.
        click(screen, "backup_files");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/pkeyboard/"));
        press(warning, DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < files.length; i++) {
            assertEquals("data " + i, read(backup(i + 1)));
        }
        assertEquals(screen.getString(R.string.backup_succeed), ShadowToast.getTextOfLatestToast());

        // With one data file gone, a second backup is expected to report failure in a toast.
        files[1].delete();
        click(screen, "backup_files");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreCopiesTheBackupBackAndRestarts() throws IOException {
        PerfectKeyboardSettings screen = open();
        File[] files = dataFiles();
        write(files[0], "current");
        click(screen, "restore_files");
        // Without backup files, restore reports failure, leaves the current data as it was and
        // does not kill the process.
        assertEquals(screen.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("current", read(files[0]));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        for (int i = 0; i < files.length; i++) {
            write(backup(i + 1), "saved " + i);
        }
        // With all four backups present, restore copies them over the data files, reports success
        // and kills its own process, which ShadowProcess records.
        click(screen, "restore_files");
        for (int i = 0; i < files.length; i++) {
            assertEquals("saved " + i, read(files[i]));
        }
        assertEquals(screen.getString(R.string.restore_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private AlertDialog switchVoiceOn(PerfectKeyboardSettings screen) {
        ((ListPreference) screen.findPreference("voice_mode"))
                .setValue(screen.getString(R.string.voice_mode_main));
        // Setting the value from code fires the change listener; idle() lets the warning dialog
        // appear, and the newest dialog is returned.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void switchingVoiceOnWarnsAndCancelTurnsItOff() {
        addSpeechRecognizer();
        // The supported locales are read from Settings.Secure. xx_XX does not match the default
        // locale, so the warning must open with the not-supported text.
        Settings.Secure.putString(mContext.getContentResolver(),
                "latin_ime_voice_input_supported_locales", "xx_XX");
        ActivityController<PerfectKeyboardSettings> first = launch();
        PerfectKeyboardSettings screen = first.get();
        AlertDialog warning = switchVoiceOn(screen);
        String notSupported = screen.getString(R.string.voice_warning_locale_not_supported);
        assertTrue(shadowOf(warning).getMessage().toString().startsWith(notSupported));
        // Cancel reverts the list to off, and the summary follows.
        press(warning, DialogInterface.BUTTON_NEGATIVE);
        ListPreference voice = (ListPreference) screen.findPreference("voice_mode");
        assertEquals(screen.getString(R.string.voice_mode_off), voice.getValue());
        assertEquals("Voice input is off", voice.getSummary());
        // The first activity is destroyed before a second screen is opened on the new setting.
        first.destroy();

        // A space-separated list that contains the default locale should remove the not-supported
        // text from the warning.
        Settings.Secure.putString(mContext.getContentResolver(),
                "latin_ime_voice_input_supported_locales",
                "en " + Locale.getDefault());
        screen = open();
        warning = switchVoiceOn(screen);
        assertFalse(shadowOf(warning).getMessage().toString().contains(notSupported));
        press(warning, DialogInterface.BUTTON_POSITIVE);
        voice = (ListPreference) screen.findPreference("voice_mode");
        assertEquals(screen.getString(R.string.voice_mode_main), voice.getValue());
        assertEquals("The microphone is on the main keyboard", voice.getSummary());

        // The logger's events arrive as Log messages under its tag, so the test collects the
        // message texts and looks for each dialog outcome.
        List<String> events = ShadowLog.getLogsForTag("VoiceInputLogger").stream()
                .map(item -> item.msg).collect(Collectors.toList());
        assertTrue(events.contains("settings warning dialog shown"));
        assertTrue(events.contains("settings warning dialog cancel"));
        assertTrue(events.contains("settings warning dialog ok"));
        assertTrue(events.contains("voice input setting enabled"));
    }

    @Test
    public void newVibrationLengthVibratesThatLong() {
        PerfectKeyboardSettings screen = open();
        // OK at 120 stores the length and makes the vibrator run for exactly 120 ms.
        seek(screen, "vibration_length", 120, DialogInterface.BUTTON_POSITIVE);
        assertEquals(120, mPrefs.getInt("vibration_length", 0));
        assertEquals(120, shadowOf(screen.getSystemService(android.os.Vibrator.class))
                .getMilliseconds());
    }

    @Test
    public void newSoundStyleAndVolumePlayThatSample() throws IOException {
        // Every data source is reported as a 100 ms clip that is ready at once, so the shadow
        // player can reach PREPARED.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        PerfectKeyboardSettings screen = open();
        ListPreference style = (ListPreference) screen.findPreference("tap_sound_style_pref");
        // Choosing a style sets screen.path to its sample file name and prepares mTypePlay without
        // starting it.
        style.setValue(screen.getString(R.string.sound_iphone));
        assertEquals("iphone.ogg", screen.path);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(screen.mTypePlay).getState());

        // Volume 80 plays the sample at 80 / 100 = 0.8 on the left channel.
        seek(screen, "sound_volume", 80, DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.mTypePlay).getState());
        assertEquals(0.8f, shadowOf(screen.mTypePlay).getLeftVolume(), 0.001f);

        // The custom style plays custom.ogg from external_sd on external storage, so the file is
        // written there first.
        File custom = new File(Environment.getExternalStorageDirectory(), "external_sd/custom.ogg");
        write(custom, "ogg");
        style.setValue(screen.getString(R.string.sound_custom));
        assertEquals(DataSource.toDataSource(custom.getAbsolutePath()),
                shadowOf(screen.mTypePlay).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(screen.mTypePlay).getState());
    }

    @Test
    public void launcherIconFollowsItsSetting() {
        PerfectKeyboardSettings screen = open();
        PackageManager pm = screen.getPackageManager();
        ComponentName luncher = new ComponentName(screen.getPackageName(),
                "com.android.inputmethod.latin.luncher");
        CheckBoxPreference icon = (CheckBoxPreference) screen.findPreference("display_luncher_icon");
        // Unchecking disables this component, and checking returns it to its manifest default
        // rather than to explicitly enabled.
        icon.setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(luncher));
        icon.setChecked(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                pm.getComponentEnabledSetting(luncher));
    }

    @Test
    public void longPressDelayAndSettingsKeyShowInTheirSummaries() {
        PerfectKeyboardSettings screen = open();
        // Cancel on the second seek keeps the first value both in storage and in the ms summary.
        seek(screen, "long_press_delay", 650, DialogInterface.BUTTON_POSITIVE);
        seek(screen, "long_press_delay", 900, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(650, mPrefs.getInt("long_press_delay", 0));
        assertEquals("650 ms", screen.findPreference("long_press_delay").getSummary());

        ((ListPreference) screen.findPreference("settings_key"))
                .setValue(screen.getString(R.string.settings_key_mode_always_hide));
        // The settings_key summary follows the chosen list value.
        assertEquals("Always hidden", screen.findPreference("settings_key").getSummary());
    }
}
