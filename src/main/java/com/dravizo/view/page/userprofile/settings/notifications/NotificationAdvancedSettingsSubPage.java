/*
 * Lets the user tune how notifications sound, vibrate and blink, holding changes only in the views
 * and one color field until the validate button saves them. Setup loads each control from the
 * settings manager, then wires listeners that report the action and show or hide the dependent
 * groups. A dialog picks the LED color, where 0 stands for the default and is displayed as the
 * branding title bar color. Validating writes every value back in one pass and closes the subpage.
 */
package com.dravizo.view.page.userprofile.settings.notifications;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnSeekBarChangeListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdvancedSettingsSubPage extends AbstractSubPage {

    // Settings Views
    private OnOffOptionView useSystemSettingsToggle;
    /**
     * Shown only while the system default toggle is off.
     */
    private View soundAndVibrationContainer;
    private OnOffOptionView vibrationToggle;
    private OnOffOptionView soundToggle;
    private OnOffOptionView ledToggle;
    /**
     * Shown only while the LED toggle is on.
     */
    private View ledSettingsContainer;
    /**
     * Progress 0 to 4 maps to stored blink frequency 1 to 5.
     */
    private SeekBar blinkFrequencySeekBar;


    /**
     * Color saved on validate. It holds either the raw value picked in the dialog, with 0 for
     * default, or the color resolved from the stored one when the page opened.
     */
    private int currentlySelectedColorLEDColor = 0;

    public NotificationAdvancedSettingsSubPage(MainView controller) {
        super(controller);
    }

    @Override
    public void initComponents(View root) {

        this.useSystemSettingsToggle = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_use_default_system_settings_toggle);
        this.soundAndVibrationContainer = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_and_vibration_container);
        this.vibrationToggle = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_vibration_toggle);
        this.soundToggle = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_sound_toggle);
        this.ledToggle = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_use_led_toggle);

        this.ledSettingsContainer = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_container);
        View ledColorTextView = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_textview);
        View colorView = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_color_view);
        this.blinkFrequencySeekBar = root.findViewById(R.id.subpage_user_profile_notification_advanced_settings_led_blink_frequency);
        // With max 4 the bar has five steps. Progress is frequency minus one, so a stored
        // frequency of 3 shows as progress 2 and is saved back as 3.
        this.blinkFrequencySeekBar.setMax(4);

        // Set initial values
        SettingsManager settings = this.controller.getSettingsManager();
        this.useSystemSettingsToggle.setChecked(settings.isNotificationSystemDefault());
        this.vibrationToggle.setChecked(settings.isNotificationVibrate());
        this.soundToggle.setChecked(settings.isNotificationSound());

        this.ledToggle.setChecked(settings.isNotificationUseLED());
        // A stored 0 is resolved here, so the field then holds the branding color rather than 0.
        this.currentlySelectedColorLEDColor = this.getSelectedColor(settings.getNotificationLEDColor());
        colorView.setBackgroundColor(this.currentlySelectedColorLEDColor);

        this.blinkFrequencySeekBar.setProgress(settings.getNotificationLEDFrequency() - 1);


        // The toggle listeners save nothing. Values are read from the views only in
        // actionValidateButton.
        this.useSystemSettingsToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_USE_SYSTEM_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
                NotificationAdvancedSettingsSubPage.this.updateViewsVisibility();
                callback.onUIActionCompleted();
            }
        });
        this.vibrationToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_VIBRATION_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
                callback.onUIActionCompleted();
            }
        });
        this.soundToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_SOUND_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
                callback.onUIActionCompleted();
            }
        });
        this.ledToggle.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
                NotificationAdvancedSettingsSubPage.this.updateViewsVisibility();
                callback.onUIActionCompleted();
            }
        });

        ledColorTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_COLOR_SELECTION) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                AndroidUtils.OLLMultiChoiceDialogParams params = new AndroidUtils.OLLMultiChoiceDialogParams(NotificationAdvancedSettingsSubPage.this.controller.getMainActivity(), 0);
                params.setTitle(R.string.led_color);

                // Each choice pairs a label resource with a color int. Only the default entry uses
                // 0, which getSelectedColor turns into the branding color for display.
                List<Tuple2NN<Integer, Integer>> colors = new ArrayList<>();
                colors.add(new Tuple2NN<>(R.string.color_default, 0));
                colors.add(new Tuple2NN<>(R.string.color_blue, Color.BLUE));
                colors.add(new Tuple2NN<>(R.string.color_green, Color.GREEN));
                colors.add(new Tuple2NN<>(R.string.color_red, Color.RED));
                colors.add(new Tuple2NN<>(R.string.color_yellow, Color.YELLOW));
                colors.add(new Tuple2NN<>(R.string.color_magenta, Color.MAGENTA));
                colors.add(new Tuple2NN<>(R.string.color_cyan, Color.CYAN));

                for (final Tuple2NN<Integer, Integer> colorResIdAndValue : colors) {
                    params.addChoice(OLLAAppAction.NOTIFICATION_ADVANCED_COLOR_SELECTION)
                            .setName(colorResIdAndValue.get1())
                            .setRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps the raw value, so picking the default stores 0 while
                                    // the swatch shows the branding color.
                                    NotificationAdvancedSettingsSubPage.this.currentlySelectedColorLEDColor = colorResIdAndValue.get2();
                                    colorView.setBackgroundColor(NotificationAdvancedSettingsSubPage.this.getSelectedColor(NotificationAdvancedSettingsSubPage.this.currentlySelectedColorLEDColor));
                                }
                            });
                }
                AndroidUtils.showMultiChoiceDialog(params);
                // Completes right after the dialog is shown, before any color is picked.
                callback.onUIActionCompleted();
            }
        });

        // The listener gets only an action. The progress itself is read on validate.
        this.blinkFrequencySeekBar.setOnSeekBarChangeListener(new OLLAOnSeekBarChangeListener(OLLAAppAction.NOTIFICATION_ADVANCED_SETTINGS_LED_FREQUENCY_CHANGE));

        // Needed once here because the initial setChecked calls ran before any listener was
        // attached, so no listener has yet set the matching visibility.
        this.updateViewsVisibility();
    }

    /**
     * Maps 0 to the title bar branding color and passes any other color through unchanged.
     */
    private int getSelectedColor(int currentColor) {
        if (currentColor == 0) {
            return AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity());
        }
        return currentColor;
    }

    /**
     * The two groups depend on different toggles. Sound and vibration hide when system defaults
     * are used, and LED options show only while the LED is on.
     */
    private void updateViewsVisibility() {
        this.soundAndVibrationContainer.setVisibility(this.useSystemSettingsToggle.isChecked() ? View.GONE : View.VISIBLE);

        this.ledSettingsContainer.setVisibility(this.ledToggle.isChecked() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.advanced_settings;
    }

    @Override
    protected void actionValidateButton(OLLAUIActionListenerCallback callback) {
        SettingsManager settings = this.controller.getSettingsManager();
        settings.setNotificationSystemDefault(this.useSystemSettingsToggle.isChecked());
        settings.setNotificationVibrate(this.vibrationToggle.isChecked());
        settings.setNotificationSound(this.soundToggle.isChecked());

        settings.setNotificationUseLED(this.ledToggle.isChecked());
        settings.setNotificationLEDColor(this.currentlySelectedColorLEDColor);
        // Progress is shifted back up by one, so the saved frequency is 1 to 5.
        settings.setNotificationLEDFrequency(this.blinkFrequencySeekBar.getProgress() + 1);

        // Closes only after all six values are written.
        this.closeSubPage();

        callback.onUIActionCompleted();
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_user_profile_notification_advanced_settings;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.NOTIFICATIONS_ADVANCED_SETTINGS;
    }
}
