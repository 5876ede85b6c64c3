/*
 * Shows the app's full version string on a settings subpage and adds two extras to it. Every tenth
 * tap on the version image plays a three-second animation that spins the image while sliding it
 * around the free space of its parent. In beta builds a switch is also revealed that writes the
 * integration dev env flag to the settings manager at once, with no confirm step.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class VersionInformationSubPage extends AbstractSubPage {

    public VersionInformationSubPage(MainView controller) {
        super(controller);
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_version_information;
    }

    @Override
    public void initComponents(View root) {
        super.initCommonComponents(root);

        View versionInfoImageView = root.findViewById(R.id.subpage_version_information_version_info_imageview);
        // The listener keeps its own tap count, so the count lasts between taps but belongs to
        // this view only. It is set back to zero when the animation fires, so every tenth tap (10,
        // 20, ...) triggers it.
        versionInfoImageView.setOnClickListener(new View.OnClickListener() {

            private int clickCount = 0;

            @Override
            public void onClick(View v) {
                this.clickCount++;
                if (this.clickCount < 10) {
                    return;
                }
                this.clickCount = 0;

                // Free room inside the parent, taken from measured sizes, which are set by the
                // time a user can tap. For a 1000 px wide parent and a 200 px image, xDistance is
                // 800 and each slide below moves 400 px. The height also leaves a 16 dp margin,
                // converted to pixels.
                int xDistance = (((View) versionInfoImageView.getParent()).getMeasuredWidth() - versionInfoImageView.getMeasuredWidth());
                int yDistance = (int) (((View) versionInfoImageView.getParent()).getMeasuredHeight() - versionInfoImageView.getMeasuredHeight() - AndroidUtils.dipToPixels(VersionInformationSubPage.this.controller.getMainActivity(), 16));

                // Passing false makes each child keep its own interpolator instead of sharing the
                // set's. The six 500 ms spins start 500 ms apart and run back to back for 3000 ms,
                // easing in on the first and out on the last.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(createRotateAnimation(0, new AccelerateInterpolator(0.5f)));
                animationSet.addAnimation(createRotateAnimation(500, new LinearInterpolator()));
                animationSet.addAnimation(createRotateAnimation(1000, new LinearInterpolator()));
                animationSet.addAnimation(createRotateAnimation(1500, new LinearInterpolator()));
                animationSet.addAnimation(createRotateAnimation(2000, new LinearInterpolator()));
                animationSet.addAnimation(createRotateAnimation(2500, new DecelerateInterpolator(0.5f)));

                // Four 500 ms slides fill the 500 to 2500 ms window. Their deltas sum to zero on
                // each axis: -x/2 + x/2 + x/2 - x/2 and y/2 + y/2 - y/2 - y/2.
                animationSet.addAnimation(createTranslateAnimation(-xDistance / 2, yDistance / 2, 500, new AccelerateInterpolator(0.5f)));
                animationSet.addAnimation(createTranslateAnimation(xDistance / 2, yDistance / 2, 1000, new LinearInterpolator()));
                animationSet.addAnimation(createTranslateAnimation(xDistance / 2, -yDistance / 2, 1500, new LinearInterpolator()));
                animationSet.addAnimation(createTranslateAnimation(-xDistance / 2, -yDistance / 2, 2000, new DecelerateInterpolator(0.5f)));
                versionInfoImageView.startAnimation(animationSet);
            }
        });

        ((TextView) root.findViewById(R.id.subpage_version_information_version_info_textview)).setText(OLLAppConstants.getAppVersionFullString(this.controller.getMainActivity()));

        View integrationDevEnvContainer = root.findViewById(R.id.subpage_version_information_integration_dev_env_container);
        // Outside beta builds the container's visibility is left as the layout sets it.
        if (OLLAppConstants.isBetaVersion(this.controller.getMainActivity())) {
            // This option is only visible for beta version
            integrationDevEnvContainer.setVisibility(View.VISIBLE);

            OnOffOptionView integrationDevEnvView = root.findViewById(R.id.subpage_version_information_integration_dev_env_onoffoptionview);
            integrationDevEnvView.setText("Integration dev env");
            integrationDevEnvView.setChecked(this.controller.getSettingsManager().isIntegrationDevEnvForRegularUser());

            integrationDevEnvView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
                @Override
                protected void onCheckedChangedImpl(
                        CompoundButton buttonView,
                        boolean isChecked,
                        OLLAUIActionListenerCallback callback) {
                    // Reads the view's checked state and saves it right away, so the change holds
                    // without any validate button.
                    VersionInformationSubPage.this.controller.getSettingsManager().setIntegrationDevEnvForRegularUser(integrationDevEnvView.isChecked());

                }
            });
        }

    }

    /**
     * One full 0 to 360 degree turn about the view's center (half its width and height), lasting
     * 500 ms after the given delay.
     */
    private Animation createRotateAnimation(int startOffset, Interpolator interpolator) {
        Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setStartOffset(startOffset);
        animation.setInterpolator(interpolator);
        return animation;
    }

    /**
     * Slides the view from its place by deltaX and deltaY, in absolute pixels, over 500 ms after
     * the given delay.
     */
    private Animation createTranslateAnimation(int deltaX, int deltaY, int startOffset, Interpolator interpolator) {
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY);
        animation.setDuration(500);
        animation.setStartOffset(startOffset);
        animation.setInterpolator(interpolator);
        return animation;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.version_information;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.VERSION_INFORMATION;
    }
}
