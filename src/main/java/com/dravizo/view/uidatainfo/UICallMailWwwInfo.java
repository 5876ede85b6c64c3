/*
 * Binds three optional contact actions, phone, email and web address, to buttons inside an
 * existing layout. The constructor looks up each button container in rootView. It either hides the
 * container with View.GONE when its value is null or empty, or gives it a click listener and shows
 * the value as the button text. A click runs through an OLLAOnClickListener tagged with an
 * OLLAAppAction, calls the matching controller method with the stored value, then reports
 * completion through the callback.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class UICallMailWwwInfo {

    private final OLLController controller;
    
    /**
     * These values are kept in fields so the click handlers, which run after construction, can
     * read them.
     */
    @Nullable
    private final String phone;
    @Nullable
    private final String email;
    @Nullable
    private final String www;
    
    /**
     * rootView must contain all six ids used below, including those of hidden buttons.
     * findViewById returns null for a missing id, and the next call on that view then throws
     * NullPointerException.
     */
    public UICallMailWwwInfo(OLLController controller, View rootView, @Nullable String phone, @Nullable String email, @Nullable String www) {
        this.controller = controller;
        this.phone = phone;
        this.email = email;
        this.www = www;
        
        // call
        View callButtonContainer = rootView.findViewById(R.id.component_call_button_container);
        if (Utils.isStringNullOrEmpty(phone)) {
            // A hidden button gets neither a listener nor text, so its label keeps whatever the
            // layout set.
            callButtonContainer.setVisibility(View.GONE);
        }
        else {
            callButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_CALL) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                    UICallMailWwwInfo.this.actionCallButton();
                    // Completion is reported only after actionCallButton returns; if the
                    // controller call throws, onUIActionCompleted is not reached. The mail and web
                    // handlers below follow the same order.
                    callback.onUIActionCompleted();
                }
            });
            TextView callButton = (TextView) rootView.findViewById(R.id.component_call_button);
            callButton.setText(phone);
        }
        
        // mail
        View mailButtonContainer = rootView.findViewById(R.id.component_mail_button_container);
        if (Utils.isStringNullOrEmpty(email)) {
            mailButtonContainer.setVisibility(View.GONE);
        }
        else {
            mailButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_MAIL) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                    UICallMailWwwInfo.this.actionMailButton();
                    callback.onUIActionCompleted();
                }
            });
            TextView mailButton = (TextView) rootView.findViewById(R.id.component_mail_button);
            mailButton.setText(email);
        }
        
        // WWW
        View wwwButtonContainer = rootView.findViewById(R.id.component_www_button_container);
        if (Utils.isStringNullOrEmpty(www)) {
            wwwButtonContainer.setVisibility(View.GONE);
        }
        else {
            wwwButtonContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_BROWSE) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                    UICallMailWwwInfo.this.actionWWWButton();
                    callback.onUIActionCompleted();
                }
            });
            TextView wwwButton = (TextView) rootView.findViewById(R.id.component_www_button);
            wwwButton.setText(www);
        }
        
    }
    
    private void actionCallButton() {
        this.controller.startCall(this.phone);
    }
    
    private void actionMailButton() {
        this.controller.startMail(this.email);
    }
    
    private void actionWWWButton() {
        this.controller.startWebBrowser(this.www);
    }
    
}
