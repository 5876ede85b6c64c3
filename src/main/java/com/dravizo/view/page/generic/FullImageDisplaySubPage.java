/*
 * Displays one image from a URL at full screen, with an optional caption, an optional share button
 * and a header that fades in on each tap and fades out three seconds later. Header timing lives in
 * lastToggleStartTime, which each toggle overwrites so that only the newest pending hide acts.
 * Sharing runs as a background task behind a wait dialog. It has the controller load the image on
 * the UI thread, blocks until the load succeeds or fails, then writes the bitmap to a file inside
 * a permission-guarded action and starts a share intent with it.
 */
package com.dravizo.view.page.generic;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * FullImageDisplaySubPage
 * Shows a full screen image with a top bar that contains a back button, maybe an image caption and a share action button.
 *
 */
public class FullImageDisplaySubPage extends AbstractSubPage{
  /**
   * Milliseconds the header stays visible after a toggle before it fades out.
   */
  private static final long DELAY_BEFORE_HIDDING_HEADER = 3000;

  private final String imageUrl;
  private final String captionText;
  private final boolean showShareOption;

  private View headerContainer;
  /**
   * Time of the most recent toggle. It is -1 until the first toggle, which initComponents
   * triggers.
   */
  private long lastToggleStartTime = -1;

  public FullImageDisplaySubPage(MainView _mainView, String _imageUrl, String _captionText, boolean _showShareOption){
    super(_mainView);
    this.showShareOption = _showShareOption;
    this.imageUrl = _imageUrl;
    this.captionText = _captionText;
  }

  public FullImageDisplaySubPage(MainView _mainView, String _imageUrl, boolean _showShareOption){
    this(_mainView, _imageUrl, null, _showShareOption);
  }

  public FullImageDisplaySubPage(MainView _mainView, String _imageUrl){
    this(_mainView, _imageUrl, null, false);
  }

  /**
   * Runs the action for the share button
   */
  private void shareActionRun(){
    // The lock is taken before the load is posted. The callbacks must hold it to call notifyAll,
    // so they cannot signal until this thread releases it at the wait below.
    final Object waitMutex = new Object();
    synchronized (waitMutex) {
      this.controller.getMainActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The load starts on the UI thread while the calling thread stays blocked until one of
          // the two result callbacks fires.
          controller.loadImageFromURL(imageUrl, new Target() {
            @Override
            public void onPrepareLoad(Drawable arg0) {
              // DO NOTHING
            }
            @Override
            public void onBitmapLoaded(final Bitmap _bitmap, Picasso.LoadedFrom arg1) {
              // The waiting thread is released before the null check, so a null bitmap ends the
              // wait with no share and no message.
              synchronized (waitMutex) {
                waitMutex.notifyAll();
              }

              if(_bitmap == null){
                return;
              }

              controller.getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  shareActionRun(_bitmap);
                }
              });
            }
            @Override
            public void onBitmapFailed(Drawable arg0) {
              // On failure the user sees the could-not-share dialog, and the waiting thread is
              // still released afterwards.
              AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
                  .setMessage(R.string.could_not_share));

              synchronized (waitMutex) {
                waitMutex.notifyAll();
              }
            }
          });
        }
      });
      Utils.waitOnObject(waitMutex);
    }

  }

  private void shareActionRun(final Bitmap _bitmap){
    this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {
      @Override
      public void run() {
        // The file name is prefixed with the app name and -SharedImage-. A null file means it
        // could not be created, so the could-not-share dialog is shown instead of sharing.
        File f = AndroidUtils.createImageFileFromBitmap(_bitmap, OLLAppConstants.getAppName(controller.getMainActivity()) + "-SharedImage-");

        if(f == null){
          AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
              .setMessage(R.string.could_not_share));
        }
        else{
          controller.startShareIntent("image/png", f);
        }
      }

    });
  }

  /**
   * Shows the header, then hides it again after a delay.
   */
  private void toggleHeaderVisibility(){
    //Store the latest time where the user changed the header state
    this.lastToggleStartTime = System.currentTimeMillis();
    // Copied into a final local so the delayed runnable can compare it with whatever
    // lastToggleStartTime holds when it runs. Example: with toggles at 0 ms and 1000 ms, the first
    // runnable at 3000 ms sees 1000, not 0, and does nothing. The second runnable hides the header
    // at 4000 ms.
    final long currentToggleStartTime = this.lastToggleStartTime;

    //make it visible
    AndroidUtils.setViewVisibleWithFadeAnimation(this.headerContainer, View.VISIBLE);

    //we want to hide it again after a delay. We keep track of the time of the toggle. If the user make a new toggle then after the delay we do nothing.
    //Note that this line is executed on the ui thread. The posted runnable too!
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // if it's still the case that the toggle start time matches now and
        // that the header is visible
        // end the animation
        if (currentToggleStartTime == FullImageDisplaySubPage.this.lastToggleStartTime) {
            // A header that is already hidden is left alone rather than faded out again.
            if (FullImageDisplaySubPage.this.headerContainer.getVisibility() != View.VISIBLE) {
              return;
            }
            AndroidUtils.setViewVisibleWithFadeAnimation(FullImageDisplaySubPage.this.headerContainer, View.GONE);
        }
      }
    }, FullImageDisplaySubPage.DELAY_BEFORE_HIDDING_HEADER);

  }

  @Override
  protected void actionShareButton(OLLAUIActionListenerCallback _callback) {
    // The share work blocks its thread while it waits for the image load, so it is handed to the
    // background task rather than run here.
    this.controller.runTaskInBackgroundWithWaitDialog(R.string.please_wait, R.string.sharing_image, new Runnable() {
      @Override
      public void run() {
        shareActionRun();
      }
    });

    // The UI action is reported complete at once, without waiting for the share to finish.
    _callback.onUIActionCompleted();
  }

  @Override
  public boolean canBeClosedWithBackButton() {
    return true;
  }

  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.IMAGE_FULL_SCREEN;
  }

  /* (non-Javadoc)
   * @see com.dravizo.view.page.AbstractSubPage#getInAnimation()
   */
  @Override
  public int getInAnimation() {
    return ANIMATION_TOP_PAGE_FADE;
  }

  @Override
  public int getLayoutID() {
    return R.layout.subpage_full_image_display;
  }

  /* (non-Javadoc)
   * @see com.dravizo.view.page.AbstractSubPage#getOutAnimation()
   */
  @Override
  public int getOutAnimation() {
    return ANIMATION_TOP_PAGE_FADE;
  }

  @Override
  public void initComponents(View _view) {
    this.headerContainer = _view.findViewById(R.id.component_header_container);
    // The header starts hidden, so the toggle at the end of this method fades it in and schedules
    // its hide.
    this.headerContainer.setVisibility(View.GONE);

    if(this.showShareOption == false){
      _view.findViewById(R.id.header_share_button).setVisibility(View.GONE);
    }

    WebPhotoView iv = (WebPhotoView)_view.findViewById(R.id.subpage_full_image_display_imageview);
    iv.setBitmapUrlFullQuality(this.imageUrl);

    TextView tv = (TextView)_view.findViewById(R.id.subpage_full_image_display_caption_textview);
    if(this.captionText == null){
      tv.setVisibility(View.GONE);
    }
    else{
      tv.setText(this.captionText);
    }

    // Every tap on the photo shows the header again and restarts the three-second hide delay.
    iv.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
      @Override
      public void onPhotoTap(View arg0, float arg1, float arg2) {
        toggleHeaderVisibility();
      }
    });

    this.toggleHeaderVisibility();
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  protected boolean isFullScreenOverridesMultiPane() {
    return true;
  }
}
