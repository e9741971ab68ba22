/*
 * Settings screen for the keyboard that loads the preference XML, keeps summaries and
 * keyboard-side static state in step with stored values, and reacts to each stored change.
 * onCreate copies the editable popup strings into LatinKeyboardBaseView, then registers
 * onSharedPreferenceChanged, which redoes that copy after every change and also handles side
 * effects: test vibration, click-sound playback, launcher icon toggling and the voice-input
 * confirmation dialog. Colour pickers apply a colour through static setters and then persist it.
 * Backup copies three databases and the preferences XML to a fixed folder on external storage, and
 * restore copies them back and ends the process.
 */
package com.android.inputmethod.latin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.text.AutoText;
import android.util.Log;
import android.widget.Toast;

import com.android.common.colorPicker.AmbilWarnaDialog;
import com.android.inputmethod.voice.SettingsUtil;
import com.android.inputmethod.voice.VoiceInputLogger;

import inputmethod.latin.perfectkeyboard.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements both listener interfaces itself, so the same instance is registered for preference
 * changes in onCreate and set as dismiss listener on the voice warning dialog.
 */
public class PerfectKeyboardSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener,
                DialogInterface.OnDismissListener {
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog; it shares the value 0 with
     * REQ_CODE_PICK_IMAGE, which is harmless because dialog ids and activity request codes are
     * separate spaces.
     */
    private static final int VOICE_INPUT_CONFIRM_DIALOG = 0;
    private static final String QUICK_FIXES_KEY = "quick_fixes";
    private static final String VOICE_SETTINGS_KEY = "voice_mode";
    /**
     * Package-visible so other classes can read the same preference key.
     */
    static final String PREF_SETTINGS_KEY = "settings_key";
    private static final String PREDICTION_SETTINGS_KEY = "prediction_settings";
    private static final String PREF_VIBRATE_LENGTH = "vibration_length";
    private static final String PREF_VIBRATE_ON = "vibrate_on";
    private static final String PREF_SOUND_VOLUME = "sound_volume";
    private static final String PREF_KB_SOUND_STYLE = "tap_sound_style_pref";
    /**
     * Stored as an int; read with a resource default in onCreate and again after every preference
     * change.
     */
    static final String PREF_LONG_PRESS_DELAY = "long_press_delay";
    private static final String DISPLAY_LUNCHER_ICON = "display_luncher_icon";
    private static final String PREF_PUNCTUATION_EDITOR = "punctuation_editor";

    public static final String PREF_SUGGESTION_BAR_COLOR = "suggestion_bar_color";

    private static final String TAG = "PerfectKeyboardSettings";
    /**
     * Keys of the fifteen editable smiley entries; index i pairs with popular_smileys_res[i],
     * which supplies its default text, so both arrays must keep the same length and order.
     */
    public static final String[] PREF_CUSTOME_SMILEYS = { "smiley0", "smiley1",
            "smiley2", "smiley3", "smiley4", "smiley5", "smiley6", "smiley7",
            "smiley8", "smiley9", "smiley10", "smiley11", "smiley12",
            "smiley13", "smiley14" };
    public static int[] popular_smileys_res = { R.string.smiley0,
            R.string.smiley1, R.string.smiley2, R.string.smiley3,
            R.string.smiley4, R.string.smiley5, R.string.smiley6,
            R.string.smiley7, R.string.smiley8, R.string.smiley9,
            R.string.smiley10, R.string.smiley11, R.string.smiley12,
            R.string.smiley13, R.string.smiley14 };

    /**
     * Fourteen popup punctuation keys, paired by index with PunctuationPopup_res for their
     * defaults.
     */
    public static final String[] PREF_CUSTOME_PUNCTUATION_POPUP = { "punctuation0",
            "punctuation1", "punctuation2", "punctuation3", "punctuation4", "punctuation5",
            "punctuation6", "punctuation7", "punctuation8", "punctuation9", "punctuation10",
            "punctuation11", "punctuation12", "punctuation13" };
    public static int[] PunctuationPopup_res = {R.string.punctuation0, R.string.punctuation1,
            R.string.punctuation2, R.string.punctuation3, R.string.punctuation4, R.string.punctuation5,
            R.string.punctuation6, R.string.punctuation7, R.string.punctuation8, R.string.punctuation9,
            R.string.punctuation10, R.string.punctuation11, R.string.punctuation12, R.string.punctuation13 };

    /**
     * Six domain keys paired by index with popular_domains_res; HandlePopularDomain loops over
     * exactly six entries.
     */
    public static final String[] PREF_POPULAR_DOMAIN = { "popular_domain_0",
            "popular_domain_1", "popular_domain_2", "popular_domain_3",
            "popular_domain_4", "popular_domain_5" };
    public static int[] popular_domains_res = { R.string.popular_domain_0,
            R.string.popular_domain_1, R.string.popular_domain_2,
            R.string.popular_domain_3, R.string.popular_domain_4,
            R.string.popular_domain_5
    };

    private CheckBoxPreference mQuickFixes;
    private ListPreference mVoicePreference;
    private ListPreference mSettingsKeyPreference;
    private DialogSeekBarPreference mLongPressDelayPreference;
    private String mVoiceModeOff;
    /**
     * Voice state as last seen by onSharedPreferenceChanged; it is compared before being
     * refreshed, so it tells whether voice input was off before the current change.
     */
    private boolean mVoiceOn;
    private VoiceInputLogger mLogger;
    private int mVibrateLength;
    /**
     * Kept as a float so dividing by 100 in onSharedPreferenceChanged yields a fractional player
     * volume instead of integer division.
     */
    private float mSoundVolume;
    private int mLongPressDelay;
    private boolean mShowIcon;
    private EditTextPreference popularDomains;
    private EditTextPreference CustomSmileys;
    private EditTextPreference CustomPunctuationPopup;
    private EditTextPreference customePunctuation;
    /**
     * Player for the click-sound preview; created or replaced when the sound style changes and
     * released in onDestroy.
     */
    MediaPlayer mTypePlay = null;
    /**
     * Holds the asset name or file path chosen for the sound style; it keeps its previous value
     * when no style branch matches.
     */
    String path;
    private Vibrator mVibrator = null;

    /**
     * Set only by the positive button of the voice dialog; onDismiss reads it to decide whether to
     * switch voice input back off.
     */
    private boolean mOkClicked = false;
    /**
     * Request code for the image chooser, matched in onActivityResult.
     */
    private static final int REQ_CODE_PICK_IMAGE = 0;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must run before any findPreference call, because every lookup below expects a preference
        // declared in this XML.
        addPreferencesFromResource(R.xml.prefs);

        mQuickFixes = (CheckBoxPreference) findPreference(QUICK_FIXES_KEY);
        mVoicePreference = (ListPreference) findPreference(VOICE_SETTINGS_KEY);
        mSettingsKeyPreference = (ListPreference) findPreference(PREF_SETTINGS_KEY);
        mLongPressDelayPreference = (DialogSeekBarPreference) findPreference(PREF_LONG_PRESS_DELAY);
        
        // The four Handle calls run before the listener is registered, so any value they write
        // back through setText does not reach onSharedPreferenceChanged during startup.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        HandlePopularDomain(prefs);
        HandleSmileys(prefs);
        HandlePunctuationPopup(prefs);
        HandlePunctuation(prefs);
        prefs.registerOnSharedPreferenceChangeListener(this);
        mVoiceModeOff = getString(R.string.voice_mode_off);
        // Voice is on whenever the stored mode differs from the localized off string; a missing
        // key falls back to that string, so it counts as off.
        mVoiceOn = !(prefs.getString(VOICE_SETTINGS_KEY, mVoiceModeOff)
                .equals(mVoiceModeOff));
        mLongPressDelay = prefs.getInt(PREF_LONG_PRESS_DELAY,
                getResources().getInteger(R.integer.config_long_press_key_timeout));
        mLogger = VoiceInputLogger.getLogger(this);
        
        Preference pref_go_website = findPreference("go_website");
		// Opens the project web page in a new task; if no app can view the link, the exception is
		// swallowed and the click still counts as handled.
		pref_go_website.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"http://app-homepage.example/"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// no activity can handle the link
				}
				return true;
			}
	    });
        
        Preference pref_send_feedback = findPreference("send_feedback");
        pref_send_feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				// Builds a share-style mail intent whose body carries the device name, OS release
				// and the keyboard version string to help with support requests.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				Resources res = preference.getContext().getResources();
		        String[] aEmailList = { "support@mail.example" };
				
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Perfect keyboard");
				// The MIME type is set to this literal string; the chooser shown depends on which
				// installed apps accept it.
				emailIntent.setType("plain/text");
				
				String strEmailText = "";

				/* Fill it with Data */
				strEmailText += "Device : " + android.os.Build.DEVICE + "\n";
				strEmailText += "Version:" + android.os.Build.VERSION.RELEASE + "\n";
				strEmailText += "Keyboard version:" + res.getString(R.string.version_string) + "\n\n";

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strEmailText);
				
				try {
					startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					// no mail application installed
				}
				return true;
			}
	    });
        
        Preference pref_select_background = findPreference("pref_select_background");
        pref_select_background.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        // Opens a picker for any image type; the result comes back in onActivityResult under
	        // REQ_CODE_PICK_IMAGE.
	        public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                        REQ_CODE_PICK_IMAGE);
				return true;
			}
	    });        
        
        Preference pref_rate_app = findPreference("rate_application");
        pref_rate_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				// Opens the store listing for the package id in the link, in a new task; a missing
				// handler is ignored.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"market://details?id=free.inputmethod.latin.perfectkeyboard"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// no activity can handle the link
				}
				return true;
			}
	    });
                
        Preference restore_files = findPreference("restore_files");
        restore_files.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				// Restore does not ask for confirmation, unlike backup, and ends the process after
				// a full success.
				RestoreDbFiles();
			return true;
	    	}
	    });
        Preference backup_files = findPreference("backup_files");
        backup_files.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				// Only shows a confirmation dialog; the actual copy runs from its OK button.
				doBackup();
				return true;
	    	}
	    });
        Preference Pref_suggestion_font_color = findPreference("suggestion_font_color");
        // Applies the saved candidate text colour at startup, falling back to the resource colour,
        // so the candidate view matches the stored choice before the user opens the picker.
        CandidateView.setColor(prefs.getInt("suggestion_font_color",
                getResources().getColor(R.color.candidate_recommended)));
        Pref_suggestion_font_color.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				Resources res = preference.getContext().getResources();
		        // The picker always opens on the resource colour, not on the stored one; on OK the
		        // colour is applied to CandidateView first and then persisted.
		        AmbilWarnaDialog dialog = new AmbilWarnaDialog(PerfectKeyboardSettings.this, res.getColor(R.color.candidate_recommended), new AmbilWarnaDialog.OnAmbilWarnaListener() {
		        	public void onOk(AmbilWarnaDialog dialog, int color) {
		        		CandidateView.setColor(color);

		        		SharedPreferences.Editor editor = PreferenceManager
		        				.getDefaultSharedPreferences(PerfectKeyboardSettings.this).edit();
		        		editor.putInt("suggestion_font_color", color);
						// SharedPreferencesCompat.apply persists the editor's change; this write
						// also counts as a preference change and triggers the change callbacks.
						SharedPreferencesCompat.apply(editor);

		        	}
		        			        	
		        	public void onCancel(AmbilWarnaDialog dialog) {
		        		// cancel was selected by the user
		        	}
		        });
		
		        dialog.show();


				return true;
			}
	    });
        
        Preference button_color_Pref = findPreference("button_color");
        button_color_Pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
				Resources res = preference.getContext().getResources();
				// Same pattern for key colour: start on the resource colour, on OK apply to
				// LatinKeyboardBaseView and store under "button_color".
				AmbilWarnaDialog dialogbutton = new AmbilWarnaDialog(PerfectKeyboardSettings.this, res.getColor(R.color.button_color), new AmbilWarnaDialog.OnAmbilWarnaListener() {
		        	public void onOk(AmbilWarnaDialog dialog, int color) {
		        		LatinKeyboardBaseView.setColor(color);
		        		
		            	SharedPreferences.Editor editor = PreferenceManager
		        				.getDefaultSharedPreferences(PerfectKeyboardSettings.this).edit();
		        		editor.putInt("button_color", color);
						SharedPreferencesCompat.apply(editor);

		        	}
		        	                	
		        	public void onCancel(AmbilWarnaDialog dialog) {
		        		// cancel was selected by the user
		        	}
		        });
		        
		        dialogbutton.show();
				return true;
			}
	    });
        
        Preference Pref_keyboard_background_color = findPreference("keyboard_background_color");
        Pref_keyboard_background_color.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
		        
				// The background picker always starts on opaque black (alpha ff, rgb zero); the
				// chosen value goes to LatinIME and is stored as an int.
				AmbilWarnaDialog dialogbackgroundColor = new AmbilWarnaDialog(PerfectKeyboardSettings.this, 0xff000000, new AmbilWarnaDialog.OnAmbilWarnaListener() {
		        	public void onOk(AmbilWarnaDialog dialog, int color) {
		        		LatinIME.setKeyboardBackgroundColor(color);
		        		
		            	SharedPreferences.Editor editor = PreferenceManager
		        				.getDefaultSharedPreferences(PerfectKeyboardSettings.this).edit();
		        		editor.putInt("keyboard_background_color", color);
						SharedPreferencesCompat.apply(editor);

		        	}
		        			        	
		        	public void onCancel(AmbilWarnaDialog dialog) {
		        		// cancel was selected by the user
		        	}
		        });
				
				dialogbackgroundColor.show();

				
				return true;
			}
	    });
        
        Preference Pref_suggestion_bar_color = findPreference(PREF_SUGGESTION_BAR_COLOR);
        Pref_suggestion_bar_color.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
		        
				// Suggestion bar colour uses the public key constant so other classes can read the
				// same stored value.
				AmbilWarnaDialog dialogSuggestionBarColor = new AmbilWarnaDialog(PerfectKeyboardSettings.this, 0xff000000, new AmbilWarnaDialog.OnAmbilWarnaListener() {
		        	public void onOk(AmbilWarnaDialog dialog, int color) {
		        		LatinIME.setSuggestionBarColor(color);
		        		
		            	SharedPreferences.Editor editor = PreferenceManager
		        				.getDefaultSharedPreferences(PerfectKeyboardSettings.this).edit();
		        		editor.putInt("suggestion_bar_color", color);
						SharedPreferencesCompat.apply(editor);

		        	}
		        			        	
		        	public void onCancel(AmbilWarnaDialog dialog) {
		        		// cancel was selected by the user
		        	}
		        });
				
				dialogSuggestionBarColor.show();

				
				return true;
			}
	    });
        
        Preference keyboard_font_symbol_color_new = findPreference("keyboard_font_symbol_color_new");
        keyboard_font_symbol_color_new.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        public boolean onPreferenceClick(Preference preference) {
		        
				// Starts on opaque white; the chosen colour is written straight into the static
				// field on KeyboardSwitcher rather than through a setter.
				AmbilWarnaDialog dialogFontSymbolColor = new AmbilWarnaDialog(PerfectKeyboardSettings.this, 0xffffffff, new AmbilWarnaDialog.OnAmbilWarnaListener() {
		        	public void onOk(AmbilWarnaDialog dialog, int color) {
		        		KeyboardSwitcher.mFontSymbolColors = color;
		        		
		            	SharedPreferences.Editor editor = PreferenceManager
		        				.getDefaultSharedPreferences(PerfectKeyboardSettings.this).edit();
		        		editor.putInt("keyboard_font_symbol_color_new", color);
						SharedPreferencesCompat.apply(editor);

		        	}
		        			        	
		        	public void onCancel(AmbilWarnaDialog dialog) {
		        		// cancel was selected by the user
		        	}
		        });
				
				dialogFontSymbolColor.show();

				
				return true;
			}
	    });   
        
    }

    @Override
    protected void onResume() {
        // The checks below run on every resume, so availability of auto-text and speech
        // recognition is reevaluated each time the screen returns to the foreground.
        super.onResume();
        // Hide quick fixes when there is no auto-text dictionary
        if (AutoText.getSize(getListView()) < 1) {
            // Quick fixes is removed from the prediction group because that is where it lives in
            // the XML; removing from the root screen would not find it.
            PreferenceGroup parent = (PreferenceGroup) findPreference(PREDICTION_SETTINGS_KEY);
            parent.removePreference(mQuickFixes);
        }

        // Without a recognizer the voice list is removed entirely; otherwise its summary is
        // refreshed from the stored value.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            getPreferenceScreen().removePreference(mVoicePreference);
        } else {
            updateVoiceModeSummary();
        }

        updateSettingsKeySummary();
        updateLongPressDelaySummary();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same listener registered in onCreate so this destroyed activity no
        // longer receives change callbacks.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        if (mTypePlay != null) {
            // Releases the native player; nulling it keeps later code from touching a released
            // instance.
            mTypePlay.release();
            mTypePlay = null;
        }
        super.onDestroy();
    }

    /**
     * Tells the backup service that settings changed, then branches on the key; the branches form
     * one else-if chain, while the launcher icon block and the refresh calls at the end run for
     * every key.
     */
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        (new BackupManager(this)).dataChanged();
        // Asks for confirmation only on the off-to-on transition: mVoiceOn still holds the state
        // before this change because it is refreshed near the end of the method.
        if (key.equals(VOICE_SETTINGS_KEY) && !mVoiceOn) {
            if (!prefs.getString(VOICE_SETTINGS_KEY, mVoiceModeOff).equals(mVoiceModeOff)) {
                showVoiceConfirmation();
            }
        } else if (PREF_VIBRATE_LENGTH.equals(key)) {
            // Vibrate the new length for some feedback
            if (mVibrator == null) {
                // The vibrator service is looked up lazily the first time the length changes, then
                // reused.
                mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            mVibrateLength = prefs.getInt(PREF_VIBRATE_LENGTH, getResources().getInteger(R.integer.vibrate_duration_ms));
            // Vibrates once for the newly chosen length so the user feels the setting, using the
            // resource duration when the key is missing.
            mVibrator.vibrate(mVibrateLength);
         // Sound volume and click type
        } else if(PREF_SOUND_VOLUME.equals(key)
        		|| PREF_KB_SOUND_STYLE.equals(key)){
            // The style is read for both keys, since a volume change also needs to know which
            // sound to load when no player exists yet.
            String SoundStyle = prefs.getString(PREF_KB_SOUND_STYLE, getString(R.string.sound_android));

        	// Rebuilds the player when the style changed, or when the volume changed before any
        	// player was made; a volume change with an existing player only updates volume and
        	// plays it.
        	if( (PREF_SOUND_VOLUME.equals(key) && mTypePlay == null)
        		|| PREF_KB_SOUND_STYLE.equals(key))
        	{
                // Releases the old player before a new one is assigned, so the native resources
                // are not held by an unreachable object.
                if (mTypePlay != null)
                {
                	mTypePlay.release();
                }
                                    
                // Maps each localized style string to a bundled asset name; the custom style is
                // the only one that reads from external storage instead of assets.
                if (SoundStyle.equals(getString(R.string.sound_android)))
                    path = "android.ogg";
                else if (SoundStyle.equals(getString(R.string.sound_iphone)))
                    path = "iphone.ogg";
                else if (SoundStyle.equals(getString(R.string.sound_samsung)))
                    path = "samsung.ogg";
                else if (SoundStyle.equals(getString(R.string.sound_winphone)))
                    path = "tock.ogg";
                else if (SoundStyle.equals(getString(R.string.sound_custom)))
                {
                    // The custom sound is read from a fixed file under an external_sd folder of
                    // the external storage root; a data-source error is only logged and surfaces
                    // again at prepare.
                    File sdcard = Environment.getExternalStorageDirectory();
                	mTypePlay = new MediaPlayer();
                	mTypePlay.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                	path = sdcard.getAbsolutePath() + File.separator + "external_sd" + File.separator + "custom.ogg";
                	try {
						mTypePlay.setDataSource(path);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                	try {
						// If prepare fails the player is released and set to null, so the volume
						// block below skips playback instead of starting an unprepared player.
						mTypePlay.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mTypePlay.release();
						mTypePlay = null;
					} catch (IOException e) {
						e.printStackTrace();
						mTypePlay.release();
						mTypePlay = null;
					}


                }

                // Every non-custom style loads its file from the app assets through a file
                // descriptor using the asset's offset and length, since assets may sit inside the
                // package file.
                if(!SoundStyle.equals(getString(R.string.sound_custom)))
                {
                	mTypePlay = new MediaPlayer();
                	mTypePlay.setAudioStreamType(AudioManager.STREAM_SYSTEM);

                	try {
                		AssetFileDescriptor descriptor = this.getAssets().openFd(path);  
                		mTypePlay.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());  
                		// The descriptor is closed right after setDataSource; if openFd throws,
                		// the player keeps no data source and the later prepare fails and is only
                		// logged.
                		descriptor.close();
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                	try {
						mTypePlay.prepare();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

                }
        	}
        	// Volume is applied and the sound previewed only for volume changes; a stored value of
        	// 50 gives 50/100 = 0.5 on both channels.
        	if (PREF_SOUND_VOLUME.equals(key) && mTypePlay != null)
        	{
                mSoundVolume = prefs.getInt(PREF_SOUND_VOLUME, getResources().getInteger(R.integer.config_defalut_sound_volume));
                mTypePlay.setVolume(mSoundVolume/100, mSoundVolume/100);
				mTypePlay.start();
         	}
         }
        
       // Runs for every key independently of the chain above; only this key changes the component
       // state.
       if (DISPLAY_LUNCHER_ICON.equals(key)) {
           PackageManager pm = getPackageManager();
           String packagename = getBaseContext().getPackageName();

           // The icon is shown by default when the key is missing.
           mShowIcon = prefs.getBoolean(DISPLAY_LUNCHER_ICON, true);
           if (mShowIcon) {
           	// Enabling uses the default state, so the component goes back to what the manifest
           	// declares; disabling hides it; DONT_KILL_APP keeps this process running during the
           	// change.
           	pm.setComponentEnabledSetting(new ComponentName(packagename, "com.android.inputmethod.latin.luncher"),
           			PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
           	}
               else
               pm.setComponentEnabledSetting(new ComponentName(packagename, "com.android.inputmethod.latin.luncher"),
               PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        
        // Refreshed after the voice check above so the next change sees the state produced by this
        // one.
        mVoiceOn = !(prefs.getString(VOICE_SETTINGS_KEY, mVoiceModeOff)
                .equals(mVoiceModeOff));
        mLongPressDelay = prefs.getInt(PREF_LONG_PRESS_DELAY,
                getResources().getInteger(R.integer.config_long_press_key_timeout));
        // Summaries and the keyboard-side string arrays are refreshed on every change, whatever
        // the key.
        updateVoiceModeSummary();
        updateSettingsKeySummary();
        updateLongPressDelaySummary();
        // Recopies the editable popup entries, so an edit made in the settings screen reaches
        // LatinKeyboardBaseView right away.
        HandlePopularDomain(prefs);
        HandleSmileys(prefs);
        HandlePunctuationPopup(prefs);
        HandlePunctuation(prefs);
    }

    /**
     * The summary is the entry in settings_key_modes at the same index as the current value in the
     * list's value array, so both arrays must be kept in the same order.
     */
    private void updateSettingsKeySummary() {
        mSettingsKeyPreference.setSummary(getResources().getStringArray(
                R.array.settings_key_modes)[mSettingsKeyPreference.findIndexOfValue(
                        mSettingsKeyPreference.getValue())]);
    }

    private void updateLongPressDelaySummary() {
        // Formats the resource pattern with the cached delay in milliseconds read in onCreate or
        // in the change listener.
        mLongPressDelayPreference.setSummary(String.format(
                getResources().getString(R.string.long_press_delay_summary),
                mLongPressDelay));
    }

    private void showVoiceConfirmation() {
        // Resets the OK flag before the dialog is shown, so a stale true from an earlier dialog
        // cannot keep voice on after a cancel.
        mOkClicked = false;
        showDialog(VOICE_INPUT_CONFIRM_DIALOG);
    }

    /**
     * Picks the summary by value index, as with the settings key summary, using
     * voice_input_modes_summary.
     */
    private void updateVoiceModeSummary() {
        mVoicePreference.setSummary(getResources().getStringArray(
                R.array.voice_input_modes_summary)[mVoicePreference.findIndexOfValue(
                        mVoicePreference.getValue())]);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
        case VOICE_INPUT_CONFIRM_DIALOG:
            // One listener serves both buttons; cancel switches the preference back to off and
            // logs, OK sets the flag that onDismiss reads, and both report the resulting state.
            DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                        // Setting the value here writes the preference and fires
                        // onSharedPreferenceChanged, which then records voice as off.
                        mVoicePreference.setValue(mVoiceModeOff);
                        mLogger.settingsWarningDialogCancel();
                    } else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        mOkClicked = true;
                        mLogger.settingsWarningDialogOk();
                    }
                    updateVoicePreference();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.voice_warning_title)
                    .setPositiveButton(android.R.string.ok, ok)
                    .setNegativeButton(android.R.string.cancel, ok);
            // Get the current list of supported locales and check the current locale against
            // that list, to decide whether to put a warning that voice input will not work in
            // all languages in the dialog.
            String supportedLocalesString = SettingsUtil.getSettingsString(
                    getContentResolver(),
                    "latin_ime_voice_input_supported_locales",
                    "en en_US en_GB en_AU en_CA en_IE en_IN en_NZ en_SG en_ZA ");
            // Splitting on runs of whitespace gives one token per locale; the trailing space of
            // the fallback produces no empty entry because split drops trailing empty strings.
            ArrayList<String> voiceInputSupportedLocales = LatinIME.newArrayList(
                    supportedLocalesString.split("\\s+"));
            // Compared with the default locale's toString form, for example "en_US", so a device
            // set to en_US matches while a locale absent from the list does not.
            boolean localeSupported = voiceInputSupportedLocales.contains(
                    Locale.getDefault().toString());
            if (localeSupported) {
                builder.setMessage(getString(R.string.voice_warning_may_not_understand)
                        + "\n\n" + getString(R.string.voice_hint_dialog_message));
            } else {
                builder.setMessage(getString(R.string.voice_warning_locale_not_supported)
                        + "\n\n" + getString(R.string.voice_warning_may_not_understand)
                        + "\n\n" + getString(R.string.voice_hint_dialog_message));
            }

            dialog = builder.create();
            // Dismissal goes to onDismiss in this class, which switches voice back off unless OK
            // was pressed.
            dialog.setOnDismissListener(this);
            mLogger.settingsWarningDialogShown();
            break;
        default:
            // Unknown ids are logged and return null, and the framework then shows no dialog.
            Log.e(TAG, "unknown dialog " + id);
            dialog = null;
        }
        
        return dialog;
    }

    void doBackup() {
        // Only the positive button starts the copy; cancel does nothing.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
                } else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                	backupDbFiles();
                }
            }
        };
        // The message names the backup folder under the external storage root, the same folder
        // backupSingleDBfile writes to, so the user sees where existing backups get overwritten.
        File  Sdcard = Environment.getExternalStorageDirectory() ;
        String  backupdirPath = Sdcard.getAbsolutePath() +"/pkeyboard/";
        AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.warning)
        
        .setMessage(getString(R.string.warning_will_erase_backup)+" " + backupdirPath +" " +"\n" + getString(R.string.warning_will_erase_backup_two))
        .setIcon(android.R.drawable.stat_sys_warning)
        .setPositiveButton(android.R.string.ok, cancelListener)
        .setNegativeButton(android.R.string.cancel, cancelListener);
        AlertDialog dialog = cancelDialog.create();
        dialog.show();
    }

    /**
     * Called after either button as well as on back or outside taps; those dismissals leave
     * mOkClicked false and so also turn voice off.
     */
    public void onDismiss(DialogInterface dialog) {
        mLogger.settingsWarningDialogDismissed();
        if (!mOkClicked) {
            mVoicePreference.setValue(mVoiceModeOff); // If cancelled, then set the preference
        }
    }

    /**
     * Only logs the current state; the stored value has already been set by the dialog buttons.
     */
    private void updateVoicePreference() {
        boolean settingsOn = !mVoicePreference.getValue().equals(mVoiceModeOff);

        if (settingsOn) {
            mLogger.voiceInputSettingEnabled();
        } else {
            mLogger.voiceInputSettingDisabled();
        }
    }

	/**
	 * For each of the six domains, an empty stored string is replaced by its resource default,
	 * shown as both text and title, and copied into LatinKeyboardBaseView.popularDomains at the
	 * same index.
	 */
	private void HandlePopularDomain(SharedPreferences prefs) {
		for (int i = 0; i < 6; i++) {
			String DefaultString = getString(popular_domains_res[i]);
			String temp = prefs.getString(PREF_POPULAR_DOMAIN[i], getString(popular_domains_res[i]));

			popularDomains = (EditTextPreference) findPreference(PREF_POPULAR_DOMAIN[i]);
			if (temp.equals(""))
				temp = DefaultString;
			// setText also persists the value, so an empty stored entry is overwritten with the
			// default.
			popularDomains.setText(temp);
			popularDomains.setTitle(temp);
			LatinKeyboardBaseView.popularDomains[i] = popularDomains.getText();
		}
	}

	/**
	 * Same routine over all fifteen smiley entries, filling LatinKeyboardBaseView.CustomSmileys.
	 */
	private void HandleSmileys(SharedPreferences prefs) {
		for (int i = 0; i < 15; i++) {
			String DefaultString = getString(popular_smileys_res[i]);
			String temp = prefs.getString(PREF_CUSTOME_SMILEYS[i], getString(popular_smileys_res[i]));
			
			CustomSmileys = (EditTextPreference) findPreference(PREF_CUSTOME_SMILEYS[i]);
			if (temp.equals(""))
				temp = DefaultString;
			CustomSmileys.setText(temp);
			CustomSmileys.setTitle(temp);
			LatinKeyboardBaseView.CustomSmileys[i] = CustomSmileys.getText();
		}
	}

	private void HandlePunctuationPopup(SharedPreferences prefs) {
		for (int i = 0; i < 14; i++) {
			String DefaultString = getString(PunctuationPopup_res[i]);
			String temp = prefs.getString(PREF_CUSTOME_PUNCTUATION_POPUP[i], getString(PunctuationPopup_res[i]));

			CustomPunctuationPopup = (EditTextPreference) findPreference(PREF_CUSTOME_PUNCTUATION_POPUP[i]);
			// Each popup entry must be exactly one character; an empty or longer value, such as
			// "ab", falls back to the resource default.
			if (temp.equals("") || (temp.length() != 1))
				temp = DefaultString;
			CustomPunctuationPopup.setText(temp);
			CustomPunctuationPopup.setTitle(temp);
			LatinKeyboardBaseView.CustomPunctuationPopup[i] = CustomPunctuationPopup.getText();
		}
	}

	/**
	 * Unlike the three loops above, the punctuation string is shown as stored with no empty check
	 * and is not copied into any keyboard array.
	 */
	private void HandlePunctuation(SharedPreferences prefs) {
		String temp = prefs.getString(PREF_PUNCTUATION_EDITOR,
				getString(R.string.suggested_punctuations));
		customePunctuation = (EditTextPreference) findPreference(PREF_PUNCTUATION_EDITOR);
		customePunctuation.setText(temp);
		customePunctuation.setTitle(temp);
	}
   

	/**
	 * Backs up three databases and then the preferences XML in order, stopping at the first
	 * failure; each source is copied to its own fixed name from temp1.dat to temp4.dat, which
	 * RestoreDbFiles maps back.
	 */
	void backupDbFiles()
	{
		boolean	succeedBackup = true;
		 
		File dbPath = getDatabasePath("autotext.db");
		succeedBackup = backupSingleDBfile(dbPath,"temp1.dat");

		if (succeedBackup == true) {
			dbPath = getDatabasePath("auto_dict.db");
			succeedBackup = backupSingleDBfile(dbPath,"temp2.dat");
		}

		if (succeedBackup == true) {
			dbPath = getDatabasePath("userbigram_dict.db");
			succeedBackup = backupSingleDBfile(dbPath,"temp3.dat");
		}
		
		if (succeedBackup == true) {

			if(this.getApplicationInfo().dataDir != null) {
				// The preferences file path is built as
				// dataDir/shared_prefs/<package>_preferences.xml, the file name of the default
				// shared preferences.
				File sharedPref = new File(this.getApplicationInfo().dataDir + "/" + "shared_prefs/",this.getPackageName() + "_" +"preferences.xml");
			    succeedBackup = backupSingleDBfile(sharedPref,"temp4.dat");
			}
		}

		// One toast reports the whole run; a failure on any file, including a database that does
		// not exist yet, shows the failure message and skips the later files.
		if(succeedBackup == true)
		{
			Toast toast = Toast.makeText(this, getString(R.string.backup_succeed), Toast.LENGTH_SHORT);
    		toast.show();                   		
		}
		else
		{
            Toast toast = Toast.makeText(this, getString(R.string.backup_failed), Toast.LENGTH_SHORT);
			toast.show();   
			return;
		}
		
	}
	/**
	 * Copies one file into the backup folder in 1 KB chunks and returns false on any open, read,
	 * write or close error.
	 */
	boolean  backupSingleDBfile(File  dbPath,String  BackupFile)
	{
		FileOutputStream backupDbStream = null;
		InputStream dbStream = null;
		byte[] buffer = null;
		File outputFile = null;

		try { 
			dbStream =  new FileInputStream(dbPath);
			File Sdcard = Environment.getExternalStorageDirectory() ;
			String  backupdirPath = Sdcard.getAbsolutePath()+"/pkeyboard/";
			File backupDirectory = new File(backupdirPath);
			// Creates the folder on each call; an existing folder is left as it is.
			backupDirectory.mkdirs();
			outputFile = new File(backupDirectory, BackupFile);
			// Opening the output truncates any earlier backup of the same name.
			backupDbStream = new FileOutputStream(outputFile);
			buffer = new byte[1024];
			int length;
			try {
			// read returns -1 at end of file, which ends the loop; a zero-length source writes an
			// empty backup file.
			while ((length = dbStream.read(buffer)) > 0)
			{
				backupDbStream.write(buffer, 0, length);
			}
			}
			
			 catch (IOException e1) {
					e1.printStackTrace();
					try { dbStream.close(); } catch (IOException e2) { }
					try { backupDbStream.close(); } catch (IOException e2) { }
					 return false;
				} 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (dbStream != null)
					try { dbStream.close(); } catch (IOException e1) { }
				return false;
			}			
		// Both streams are closed on the success path only after the full copy; a close failure
		// also counts as a failed backup.
		try {
			dbStream.close();
			backupDbStream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		return true;
	}
	

		 /**
		  * Makes sure the data, databases and shared_prefs directories exist so the output streams
		  * below can create their files, then restores the four backups in the same order as
		  * backupDbFiles, stopping at the first failure.
		  */
		 void RestoreDbFiles() {
				boolean result;
				{
				String  backupdirPath = this.getApplicationInfo().dataDir;
				File backupDirectory = new File(backupdirPath);
				backupDirectory.mkdirs();
				}
				{
				String  backupdirPath = this.getApplicationInfo().dataDir + "/" + "databases/";
				File backupDirectory = new File(backupdirPath);
				backupDirectory.mkdirs();
				}
				{
				String  backupdirPath = this.getApplicationInfo().dataDir + "/" + "shared_prefs/";
				File backupDirectory = new File(backupdirPath);
				backupDirectory.mkdirs();
				}

				// Each call pairs a fixed backup name with the file it came from, the same mapping
				// used when backing up.
				result = RestoreSingleDBfile("temp1.dat",this.getApplicationInfo().dataDir + "/" + "databases/","autotext.db");

				if(result){
					result = RestoreSingleDBfile("temp2.dat",this.getApplicationInfo().dataDir + "/" + "databases/","auto_dict.db");

				}
				if(result){
					
					  result = RestoreSingleDBfile("temp3.dat",this.getApplicationInfo().dataDir + "/" + "databases/","userbigram_dict.db");
				}

				if(result && this.getApplicationInfo().dataDir != null){
					 result = RestoreSingleDBfile("temp4.dat",this.getApplicationInfo().dataDir + "/" + "shared_prefs/",this.getPackageName() + "_" +"preferences.xml");
				}
				
				if(result){
					Toast toast = Toast.makeText(this, getString(R.string.restore_succeed), Toast.LENGTH_SHORT);
					toast.show();

					// After a full restore the process is ended right after the toast is queued,
					// so nothing held in memory by this process survives and the next start opens
					// the restored databases and preferences.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
				{
					// On failure the files restored before the failing one stay in place, and the
					// process keeps running.
					Toast toast = Toast.makeText(this,getString(R.string.restore_failed), Toast.LENGTH_LONG);
					toast.show();
				}
				return;
		}
		 	/**
		 	 * Copies one backup file from the external folder over the target file in 1 KB chunks,
		 	 * returning false if either file cannot be opened or any read, write or close fails.
		 	 */
		 	boolean RestoreSingleDBfile(String Backupfile,String restoredFilePath,String restoredFileName) {
			FileOutputStream dbStream;
        	File outputfile = new File (restoredFilePath, restoredFileName);
			InputStream backupStream = null; 
			
			File  Sdcard = Environment.getExternalStorageDirectory() ;
			String  backupdirPath = Sdcard.getAbsolutePath() +"/pkeyboard/";
			File backupDirectory = new File(backupdirPath);
			
			File InputFile = new File (backupDirectory,Backupfile);
			
			// open the backup first so a missing backup leaves the current file untouched
			try {
				backupStream = new FileInputStream(InputFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			}

			try {
				// write to dest
				dbStream = new FileOutputStream(outputfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				try { backupStream.close(); } catch (IOException e1) { }
				return false;
			}
			
	        int length; 
	        byte[] buffer = new byte[1024];
	        try {
				while ((length = backupStream.read(buffer)) > 0)
				{
					dbStream.write(buffer, 0, length);
				}
				backupStream.close();
				// Flushes and closes only after the whole copy; on error both streams are closed
				// quietly and false is returned.
				dbStream.flush();
				dbStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				try { backupStream.close(); } catch (IOException e1) { }
				try { dbStream.close(); } catch (IOException e1) { }
				return false;
			}

			
				  return true;
	        }

		 /**
		  * Only handles the image picker; any other request code falls through the switch with no
		  * effect.
		  */
		 @Override
		 protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		     super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		     switch(requestCode) { 
		     case REQ_CODE_PICK_IMAGE:
		         if(resultCode == RESULT_OK) {  
		             // Stores the picked image's URI as a string under "background_image_uri"; a
		             // cancelled pick returns a result other than RESULT_OK and stores nothing.
		             Uri selectedImage = imageReturnedIntent.getData();
		             SharedPreferences.Editor editor = PreferenceManager
		 				.getDefaultSharedPreferences(this).edit();
		         	editor.putString("background_image_uri", selectedImage.toString());
		         	SharedPreferencesCompat.apply(editor);
		         }

		     }
		 }
		 

}
