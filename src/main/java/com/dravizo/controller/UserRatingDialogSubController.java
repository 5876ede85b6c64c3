/*
 * Intercepts a back press to ask the user to rate the app when the model's user-rating choice says
 * the dialog is due, and otherwise runs the caller's back action at once. While the dialog is
 * open, a foreground listener on the main activity records whether the activity came back to the
 * foreground. Each of the three dialog handlers removes that listener, records the user's answer
 * in the model's rating choice, and then runs the caller's back action only if no such return was
 * seen. Choosing to rate also opens the app's Play Store page.
 */
package com.dravizo.controller;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.model.OLLModel;

class UserRatingDialogSubController extends AbstractSubController {

    /**
     * Simple constructor
     * 
     * @param _controller
     * @param _model
     */
    public UserRatingDialogSubController (final OLLController _controller, final OLLModel _model) {
        super(_controller, _model);
    }
    
    
    //////////////////////// Actions called in event of user actions ////////////////////////
    
    private void noClicked() {
        // Declining disables the prompt for good. The same call is made after the user agrees to
        // rate, so both answers stop future prompts.
        this.controller.getModel().getUserRatingChoice().disablePermanently();
    }
    
    private void laterClicked() {
        // Unlike the other two answers, this only defers the prompt, so the model may ask again
        // later.
        this.controller.getModel().getUserRatingChoice().postPoneRatingAction();
    }
    
    private void yesClicked() {
        this.controller.getModel().getUserRatingChoice().disablePermanently();
    }

    
    
    /**
     * Gives the sub controller an opportunity to intercept the back event and show the rating dialog instead.
     * 
     * The event is intercepted when the model says the rating dialog should be shown.
     * 
     * @param _runIfNotIntercepted runs if the backPressed is not intercepted.
     */
    public void showOnInterceptBackEvent(final Runnable _runIfNotIntercepted) {
        
        if (this.controller.getModel().getUserRatingChoice().shouldShowRatingDialog() == false) {
            //dialogue not active
            if (_runIfNotIntercepted != null) {
                _runIfNotIntercepted.run();
            }
            return;
        }
        
        // A one-element array lets the anonymous listener and the three handlers below share and
        // change the same flag, which a final local boolean could not do.
        final boolean[] activityResumed = {false};
        
        // remembers whether the activity came back to the foreground while the dialog was shown
        final OLLActivityListener activityListener = new OLLActivityAdapter() {
            @Override
            public void activityForegroundStatusChanged(boolean _isInForeground) {
                if (_isInForeground) {
                    activityResumed[0] = true;
                }
            }
        };
        
        // Registered before the dialog is shown and removed at the start of each of the three
        // handlers, so it watches the time the dialog is open.
        this.controller.getMainActivity().addOLLActivityListener(activityListener);
        
        final Runnable onYes = new Runnable() {
            @Override
            public void run() {
                UserRatingDialogSubController.this.controller.getMainActivity().removeOLLActivityListener(activityListener);
                UserRatingDialogSubController.this.yesClicked();
                
                UserRatingDialogSubController.this.controller.startGooglePlayStoreAppPage();
                
                // Runs the back action only when the activity did not return to the foreground
                // while the dialog was open. If it did return, the intercepted back press is
                // dropped.
                if (activityResumed[0] == false) {
                    if (_runIfNotIntercepted != null) {
                        _runIfNotIntercepted.run();
                    }
                }

            }
        };
        
        final Runnable onNo = new Runnable() {
            @Override
            public void run() {
                UserRatingDialogSubController.this.controller.getMainActivity().removeOLLActivityListener(activityListener);
                
                UserRatingDialogSubController.this.noClicked();

                if (activityResumed[0] == false) {
                    if (_runIfNotIntercepted != null) {
                        _runIfNotIntercepted.run();
                    }
                }

            }
        };
        
        final Runnable onLater = new Runnable() {
            @Override
            public void run() {
                UserRatingDialogSubController.this.controller.getMainActivity().removeOLLActivityListener(activityListener);
                
                UserRatingDialogSubController.this.laterClicked();
                
                if (activityResumed[0] == false) {
                    if (_runIfNotIntercepted != null) {
                        _runIfNotIntercepted.run();
                    }
                }
            }
        };
        
        
        final String yes = this.controller.getMainActivity().getString(R.string.rating_option_rate, OLLAppConstants.getAppName(this.controller.getMainActivity()));
        final String no = this.controller.getMainActivity().getString(R.string.rating_option_no);
        final String later = this.controller.getMainActivity().getString(R.string.rating_option_later);
        
        final String title = this.controller.getMainActivity().getString(R.string.app_rating);
        final String description = this.controller.getMainActivity().getString(R.string.rating_dialog_question, OLLAppConstants.getAppName(this.controller.getMainActivity()));
        
        // The buttons are stacked vertically, and "later" is wired as the cancel option, so
        // onLater is what runs for the cancel action.
        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                .setTitle(title)
                .setMessage(description)
                .setYesOptionText(yes)
                .setNoOptionText(no)
                .setVerticalButtonsLayout(true)
                .setCancelOptionText(later)
                .setYesActionRunnable(onYes)
                .setNoActionRunnable(onNo)
                .setCancelActionRunnable(onLater));
    
    }
    

    @Override
    void kill(boolean _force) {
        // nothing to do here
    }
}
