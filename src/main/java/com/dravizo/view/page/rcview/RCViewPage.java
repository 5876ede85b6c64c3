/*
 * Builds the home tab as a two-page pager. Page 0 is a pull-to-refresh list of recommendation
 * cards, and page 1 is a schedule whose work is handed to SchedulePageContent. On refresh, the
 * list adapter first fetches store announcements and then the recommendation feed. It turns both
 * into titled sets of cards and flattens them into one item list: each set's title string followed
 * by its cards. Each vote arrow on a card holds a runnable. On click it updates the arrows at
 * once, sends the vote, and then rebinds the card from the server's answer or back to the old
 * vote. initComponents must run before refreshUI or any vote runnable, because it creates the
 * adapter that both use.
 */
package com.dravizo.view.page.rcview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusWallThreadBasicRecommendation;
import com.dravizo.studentlifemobileapi.resource.EventBasicRecommendation;
import com.dravizo.studentlifemobileapi.resource.RecommendationFeed;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserContentVote;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.onboarding.setup.OnBoardingSetupSubPage;
import com.dravizo.view.page.schedule.SchedulePageContent;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Recommendation Card View Page.
 */

public class RCViewPage extends AbstractRootPage {
    /**
     * Builds the page from the MainView alone. buildPageParams returns null and buildPage ignores
     * its params argument, so nothing from the JSON object reaches the page.
     */
    public static final PageFactory.AbstractPageBuilder<RCViewPage> BUILDER = new PageFactory.AbstractPageBuilder<RCViewPage>() {
        @Override
        public RCViewPage buildPage(MainView _mainView, PageFactory.AbstractPageParams<RCViewPage> _params) {
            return new RCViewPage(_mainView);
        }

        @Override
        public PageFactory.AbstractPageParams<RCViewPage> buildPageParams(JSONObject _jsonObject) {
            return null;
        }
    };

    /**
     * Created in the constructor and shown on pager index 1. Analytics context and back-button
     * handling are passed to it whenever the pager is not on index 0.
     */
    private final SchedulePageContent schedulePageContent;

    /**
     * Null until initComponents runs, which is why getAnalyticsCurrentContext and
     * interceptBackButtonAction check it for null before reading the current index.
     */
    private OLLViewPagerWrapper viewPager;

    /**
     * Holds the welcome image and get-started button. refreshUIRun hides it once the current
     * user's persona attributes are initialized.
     */
    private View welcomeContainer;

    /**
     * Assigned in initComponents. refreshUI, openPersonaSetup and the vote runnables dereference
     * it without a null check, so none of them may run before initComponents.
     */
    private AbstractFeedArrayAdapter mainListAdapter;

    public RCViewPage(@NonNull MainView _mainView) {
        super(_mainView);

        // Passes this page as the owner so the schedule content can reach the page it is embedded
        // in.
        this.schedulePageContent = new SchedulePageContent(this.controller, this.mainView, this);
    }

    /**
     * Turns an announcement into a big-text card, not a regular card. It returns null for null
     * input, which the caller uses to skip that entry.
     */
    @Nullable
    private RecommendedCard.RecommendedCardBigText campusAnnouncementToRegularCard(@Nullable StoreAnnouncement _campusAnnouncement) {
        if (_campusAnnouncement == null) {
            return null;
        }

        // The body is the announcement message with blank lines after the first removed, so the
        // card text has no empty gaps.
        String filteredMessage = this.filterAnnouncementMessageString(_campusAnnouncement);

        RecommendedCard.RecommendedCardBigText card = new RecommendedCard.RecommendedCardBigText();
        card.bgImage = new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_announcementcard);
        card.bgImageUnderlayDrawableId = R.drawable.campus_announcement_card_background_gradient;
        card.titleText = _campusAnnouncement.subject;
        card.bodyText = filteredMessage;
        // A tap opens the full announcements sub page rather than a view of this single
        // announcement.
        card.cardClickRunnable = new Runnable() {
            @Override
            public void run() {
                RCViewPage.this.mainView.openPage(new CampusAnnouncementsSubPage(RCViewPage.this.mainView));
            }
        };

        return card;
    }

    /**
     * The adapter maps each list item to one of five view types and builds the row through the
     * matching view holder. It fills the list in refreshQuery, chaining two webservice calls.
     */
    @NonNull
    private AbstractFeedArrayAdapter createAdapter(PullToRefreshListViewContainer _pullToRefreshListViewContainer) {

        return new AbstractFeedArrayAdapter(this.controller.getMainActivity(), _pullToRefreshListViewContainer) {

            // Every item is reported as not a duplicate and every id as 0, so items are kept
            // exactly as refreshQuery supplies them.
            @Override
            protected boolean isDuplicateObject(Object _t) {
                return false;
            }

            @Override
            protected int getObjectId(Object _t) {
                return 0;
            }

            // Types 1 to 4 are the four card classes and type 0 covers everything else, in
            // practice the set title strings. If a card class is added, this count and both
            // dispatch methods below must change together, since every view type has to stay below
            // the count.
            @Override
            public int getViewTypeCount() {
                return 5; // 4 card types + 1
            }

            @Override
            public int getItemViewType(int _position) {
                // The item is looked up by position; any object that is not one of the four card
                // classes falls through to type 0.
                Object item = this.getItem(_position);

                if (item instanceof RecommendedCard.RecommendedCardRegular) {
                    return 1;
                } else if (item instanceof RecommendedCard.RecommendedCardPost) {
                    return 2;
                } else if (item instanceof RecommendedCard.RecommendedCardBigText) {
                    return 3;
                } else if (item instanceof RecommendedCard.RecommendedCardYesNoTY) {
                    return 4;
                }

                // Default
                return 0;
            }

            // Uses the same class tests as getItemViewType, so a reused convertView always comes
            // from a row of the same card class. The _t argument is unused and the item is fetched
            // again by position.
            @Override
            protected View createView(int _position, Object _t, final ViewGroup _parent, final View _convertView) {

                Object item = this.getItem(_position);

                if (item instanceof RecommendedCard.RecommendedCardRegular) {
                    return RecommmendedCardRegularViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, (RecommendedCard.RecommendedCardRegular) item).rootView;
                } else if (item instanceof RecommendedCard.RecommendedCardPost) {
                    return RecommmendedCardPostViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, (RecommendedCard.RecommendedCardPost) item).rootView;
                } else if (item instanceof RecommendedCard.RecommendedCardBigText) {
                    return RecommmendedCardBigTextViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, (RecommendedCard.RecommendedCardBigText) item).rootView;
                } else if (item instanceof RecommendedCard.RecommendedCardYesNoTY) {
                    return RecommmendedCardYesNoTYViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, (RecommendedCard.RecommendedCardYesNoTY) item).rootView;
                } else {
                    // Title rows are built from the item's toString, which for the set titles is
                    // the string itself.
                    return RecommmendedCardTitleViewHolder.getViewHolder(RCViewPage.this.mainView, _parent, _convertView, item.toString()).rootView;
                }
            }

            @Override
            protected int getListRefreshMostRecentItemCount() {
                return Integer.MAX_VALUE;
            }

            // The two requests run one after another, and the feed is only requested once
            // announcements have arrived. _start and _end are passed unchanged to queryResult and
            // are not used to page either request.
            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {

                RCViewPage.this.controller.getWebserviceAPISubController().getStoreAnnouncements(
                        1, 1, new GetRequestCallBack<ResourcesListResource<StoreAnnouncement>>() {
                            @Override
                            protected void requestResult(@Nullable ResourcesListResource<StoreAnnouncement> _campusAnnouncementList) {

                                // A null result means the announcements request failed.
                                // queryResult is then called without a data list and the feed is
                                // never requested.
                                if (_campusAnnouncementList == null) {
                                    queryResult(_start, _end, _preRunnable, _postRunnable);
                                    return;
                                }

                                // Nested inside the announcements callback so both results are
                                // available together when the card sets are built.
                                RCViewPage.this.controller.getWebserviceAPISubController().getRecommendationFeedContent(new GetRequestCallBack<ResourcesListResource<RecommendationFeed>>() {
                                    @Override
                                    protected void requestResult(@Nullable ResourcesListResource<RecommendationFeed> _resourcesList) {

                                        // If the feed fails, the announcements already fetched are
                                        // dropped as well and queryResult gets no data list.
                                        if (_resourcesList == null) {
                                            queryResult(_start, _end, _preRunnable, _postRunnable);
                                            return;
                                        }

                                        List<RecommendedCardsSet> recommendedCardsSetList = RCViewPage.this.createRecommendedCardsSetListFromRCFeedContent(_campusAnnouncementList, _resourcesList);

                                        // Flattens the sets in order. For example, two
                                        // announcements and three feed cards with the feedback
                                        // card still enabled give eight items: the announcements
                                        // title, 2 cards, the recommended title, 3 cards and the
                                        // yes/no card.
                                        List<Object> dataList = new ArrayList<>();
                                        if (recommendedCardsSetList != null) {
                                            for (RecommendedCardsSet set : recommendedCardsSetList) {
                                                dataList.add(set.title);
                                                dataList.addAll(set.recommendedCardList);
                                            }
                                        }

                                        queryResult(_start, _end, _preRunnable, _postRunnable, dataList);
                                    }
                                });

                            }
                        }
                );
            }
        };
    }

    /**
     * Returns null if either list is null; otherwise it returns a possibly empty list. The
     * announcements set always comes before the recommendations set, and a set is added only when
     * it has at least one card, so an empty feed produces no recommended title.
     */
    @Nullable
    private List<RecommendedCardsSet> createRecommendedCardsSetListFromRCFeedContent(@Nullable ResourcesListResource<StoreAnnouncement> _campusAnnouncementList, @Nullable ResourcesListResource<RecommendationFeed> _recommendationFeedResources) {
        if (_recommendationFeedResources == null || _campusAnnouncementList == null) {
            return null;
        }

        List<RecommendedCardsSet> recommendedCardsSetList = new ArrayList<>();

        //Create RC for Campus Announcement Card
        List<RecommendedCard> announcementCardList = new ArrayList<>();
        // campusAnnouncementToRegularCard returns null only for a null entry, so only null entries
        // are skipped here.
        for (StoreAnnouncement campusAnnouncement : _campusAnnouncementList.resourcesList) {
            RecommendedCard.RecommendedCardBigText card = this.campusAnnouncementToRegularCard(campusAnnouncement);
            if (card != null) {
                announcementCardList.add(card);
            }
        }

        //Create RC for Basic RC
        List<RecommendedCard> recommendationCardList = new ArrayList<>();
        for (RecommendationFeed recommendationFeed : _recommendationFeedResources.resourcesList) {
            // Parsing a feed entry can throw, for example a JSONException from its raw JSON.
            // Catching per entry logs that one entry and still shows the rest.
            try {
                RecommendedCard card = this.recommendationFeedToRecommendedCard(recommendationFeed);
                if (card != null) {
                    recommendationCardList.add(card);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (!announcementCardList.isEmpty()) {
            recommendedCardsSetList.add(new RecommendedCardsSet(this.controller.getMainActivity().getString(R.string.campus_announcements), announcementCardList));
        }
        if (!recommendationCardList.isEmpty()) {
            // The feedback card is appended after the feed cards only while it has not been
            // dismissed. All three answers (up arrow, survey yes, survey no) set the dismissed
            // flag, so later rebuilds leave it out.
            if (!this.controller.getSettingsManager().isRecommendationFeedbackDismissed()) {
                RecommendedCard.RecommendedCardYesNoTY yesNoTYCard = new RecommendedCard.RecommendedCardYesNoTY();
                yesNoTYCard.questionText = this.controller.getMainActivity().getString(R.string.are_these_recommendations_relevant_to_you);

                // An up-arrow tap on the feedback card counts as "useful". It dismisses the card
                // for future refreshes and records the event without opening anything.
                yesNoTYCard.cardUpArrowClickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        IAnalyticsAppScreen analyticsAppScreen = RCViewPage.this.controller.getCurrentAnalyticsContext();
                        RCViewPage.this.controller.getSettingsManager().setRecommendationFeedbackDismissed(true);
                        RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(analyticsAppScreen, OLLAAppAction.PERSONALIZATION_FEEDBACK_USEFUL, null, null));
                    }
                };

                // A down-arrow tap records "not useful" straight away and asks whether the user
                // wants to give feedback. The dismissed flag is only set by the yes or no choice
                // inside the dialog.
                yesNoTYCard.cardDownArrowClickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(RCViewPage.this.controller.getMainActivity());
                        params.setMessage(R.string.would_you_like_to_provide_feedback_question);
                        params.setYesOptionText(R.string.yes);
                        params.setNoOptionText(R.string.no);
                        params.setYesActionRunnable(new Runnable() {
                            @Override
                            public void run() {
                                IAnalyticsAppScreen analyticsAppScreen = RCViewPage.this.controller.getCurrentAnalyticsContext();
                                // Opens the survey through the system's default handler, then
                                // dismisses the card and records the accepted-survey event.
                                RCViewPage.this.controller.openUrlWithSystemDefault("https://www.research.net/r/3DSRYGZ");
                                RCViewPage.this.controller.getSettingsManager().setRecommendationFeedbackDismissed(true);
                                RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(analyticsAppScreen, OLLAAppAction.PERSONALIZATION_FEEDBACK_ACCEPT_SURVEY, null, null));

                            }
                        });
                        params.setNoActionRunnable(new Runnable() {
                            @Override
                            public void run() {
                                IAnalyticsAppScreen analyticsAppScreen = RCViewPage.this.controller.getCurrentAnalyticsContext();
                                // Declining still dismisses the feedback card, so the question is
                                // not asked again.
                                RCViewPage.this.controller.getSettingsManager().setRecommendationFeedbackDismissed(true);
                                RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(analyticsAppScreen, OLLAAppAction.PERSONALIZATION_FEEDBACK_DECLINE_SURVEY, null, null));

                            }

                        });

                        // The analytics context is read before the dialog is shown, so the
                        // not-useful event is tied to the screen the tap came from.
                        IAnalyticsAppScreen analyticsAppScreen = RCViewPage.this.controller.getCurrentAnalyticsContext();
                        AndroidUtils.showOLLDialog(params);
                        RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(analyticsAppScreen, OLLAAppAction.PERSONALIZATION_FEEDBACK_NOT_USEFUL, null, null));
                    }
                };

                recommendationCardList.add(yesNoTYCard);
            }

            recommendedCardsSetList.add(new RecommendedCardsSet(this.controller.getMainActivity().getString(R.string.recommended_for_you), recommendationCardList));
        }

        return recommendedCardsSetList;
    }

    /**
     * Builds the click action for one vote arrow. _sourceVoteType is the vote the card has now,
     * and _targetVoteType is the vote this click asks for. For example, on an unvoted card the up
     * arrow has source 0 and target 1. The click fills the up arrow at once, sends 1, and then
     * rebinds to the server's vote_type, or to 0 if the request fails.
     */
    @NonNull
    private Runnable createVoteRecommendedContentRunnable(@NonNull final RecommendedCard _recommendedCard, final int _recommendationFeedId, final int _recommendationFeedObjType, final int _sourceVoteType, final int _targetVoteType) {
        return new Runnable() {
            @Override
            public void run() {
                // The card is updated optimistically before the request. Adapter notifications
                // touch the views, so they are posted to the UI thread, and the request does not
                // wait for them.
                RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RCViewPage.this.createVoteRecommendedContentRunnables(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _targetVoteType);
                        RCViewPage.this.mainListAdapter.notifyDataSetInvalidated();
                    }
                });
                RCViewPage.this.controller.getWebserviceAPISubController().putCurrentUserContentVote(_recommendationFeedId, _recommendationFeedObjType, _targetVoteType, new PutRequestCallBack<UserContentVote>() {
                    @Override
                    protected void requestResult(@Nullable UserContentVote _resource) {
                        // A null response means the vote was not stored, so the card is rebound
                        // with the source vote to undo the optimistic change.
                        if (_resource == null) {
                            RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RCViewPage.this.createVoteRecommendedContentRunnables(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _sourceVoteType);
                                    RCViewPage.this.mainListAdapter.notifyDataSetInvalidated();
                                }
                            });
                            return;
                        }

                        RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the server's vote_type is used rather than the
                                // target, so the arrows show what was actually stored.
                                RCViewPage.this.createVoteRecommendedContentRunnables(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _resource.vote_type);
                                RCViewPage.this.mainListAdapter.notifyDataSetInvalidated();
                            }
                        });
                    }
                });

                OLLAAppAction action;
                // The analytics action follows the requested vote, not the server's reply: 1 is
                // up, -1 is down, and anything else, such as 0, is unvoted.
                if (_targetVoteType == 1) {
                    action = OLLAAppAction.RECOMMENDATION_CARD_UP;
                } else if (_targetVoteType == -1) {
                    action = OLLAAppAction.RECOMMENDATION_CARD_DOWN;
                } else {
                    action = OLLAAppAction.RECOMMENDATION_CARD_UNVOTED;
                }
                RCViewPage.this.controller.getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(RCViewPage.this.controller.getCurrentAnalyticsContext(), action, null, null));
            }
        };
    }

    /**
     * Sets the arrow fill state from _voteType and rebuilds both arrow runnables so that tapping a
     * filled arrow removes the vote. For vote 1, up is filled, up targets 0 and down targets -1.
     * For -1, down is filled, up targets 1 and down targets 0. Any other value leaves both arrows
     * empty with targets 1 and -1. Each new runnable takes _voteType as its source for undoing.
     */
    private void createVoteRecommendedContentRunnables(@Nullable RecommendedCard _recommendedCard,
                                                       int _recommendationFeedId,
                                                       int _recommendationFeedObjType,
                                                       int _voteType) {

        if (_recommendedCard == null) {
            return; //in case the card is null
        }

        //Update the arrows
        _recommendedCard.cardUpArrowFilled = (_voteType == 1);
        _recommendedCard.cardDownArrowFilled = (_voteType == -1);

        _recommendedCard.cardUpArrowClickRunnable = this.createVoteRecommendedContentRunnable(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _voteType, (_recommendedCard.cardUpArrowFilled) ? 0 : 1);
        _recommendedCard.cardDownArrowClickRunnable = this.createVoteRecommendedContentRunnable(_recommendedCard, _recommendationFeedId, _recommendationFeedObjType, _voteType, (_recommendedCard.cardDownArrowFilled) ? 0 : -1);
    }

    /**
     * Keeps the first line as is and drops any later line that is empty after trimming, joining
     * the kept lines with "\n". For example, "A\n\n  \nB" splits into four parts and becomes
     * "A\nB". A null or blank message is returned unchanged, which may be null, and a single-line
     * message is returned as is.
     */
    private String filterAnnouncementMessageString(@Nullable StoreAnnouncement _campusAnnouncement) {
        if (_campusAnnouncement == null) {
            return "";
        }
        String announcementMessage = _campusAnnouncement.message;

        if (Utils.isTrimmedStringNullOrEmpty(announcementMessage)) {
            return announcementMessage;
        }

        //split the announcement into paragraphs, one per line
        String[] tempArray = announcementMessage.split("\\n");

        // split drops trailing empty strings, so a message whose only other lines are trailing
        // newlines also lands here and is returned with those newlines kept.
        if (tempArray.length == 1) {
            return announcementMessage;
        }

        StringBuilder filteredMessageStringBuilder = new StringBuilder();
        filteredMessageStringBuilder.append(tempArray[0]);

        for (int i = 1; i < tempArray.length; ++i) {
            String paragraph = tempArray[i];
            if (!Utils.isTrimmedStringNullOrEmpty(paragraph)) {
                filteredMessageStringBuilder.append("\n").append(paragraph);
            }
        }
        return filteredMessageStringBuilder.toString();
    }

    /**
     * Opens persona setup through an anonymous subclass so that closing it reloads the feed and
     * welcome state, which depend on the persona.
     */
    private void openPersonaSetup() {
        this.openPage(new OnBoardingSetupSubPage(this.mainView) {
            @Override
            public void closeSubPage() {
                super.closeSubPage();
                RCViewPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared before refreshing so cards built for the old persona
                        // are not shown while the new query runs.
                        RCViewPage.this.mainListAdapter.clear();
                        RCViewPage.this.mainListAdapter.notifyDataSetChanged();
                        RCViewPage.this.refreshUI();
                    }
                });
            }
        });
    }

    /**
     * Only obj_type 3 (event) and 1 (campus wall thread) produce a card; any other type or a null
     * feed entry yields null, which the caller skips. Parsing the raw JSON can throw
     * JSONException, which propagates to the caller's per-entry catch.
     */
    @Nullable
    private RecommendedCard recommendationFeedToRecommendedCard(@Nullable final RecommendationFeed _recommendationFeed) throws JSONException {
        if (_recommendationFeed == null) {
            return null;
        }

        RecommendedCard card = null;

        // obj_type 3: event
        if (_recommendationFeed.obj_type == 3) {
            final EventBasicRecommendation event = new EventBasicRecommendation(_recommendationFeed.rawJSONObject);

            String imageUrl = event.getThumbImageUrl();

            // The gradient foreground is used only when the event has no thumbnail URL; otherwise
            // it stays null.
            Integer fgDrawableResId = null;
            if (Utils.isTrimmedStringNullOrEmpty(imageUrl)) {
                fgDrawableResId = R.drawable.event_card_background_gradient;
            }

            RecommendedCard.RecommendedCardRegular recommedndedCard = new RecommendedCard.RecommendedCardRegular();
            recommedndedCard.bgImage = new AndroidImageLoaderUtils.OLLLoadableImage(imageUrl);
            recommedndedCard.fgDrawableResId = fgDrawableResId;
            recommedndedCard.titleText = event.title;
            // event.start is multiplied by 1000L so the product is computed as a long. For
            // example, a start of 3,000,000 gives 3,000,000,000, which exceeds the int maximum of
            // 2,147,483,647.
            recommedndedCard.descriptionText = DateFormatUtils.getLongDateTimeString(this.controller.getMainActivity(), event.start * 1000L);

            recommedndedCard.cardClickRunnable = new Runnable() {
                @Override
                public void run() {
                    RCViewPage.this.openPage(new EventDetailsSubPage(RCViewPage.this.mainView, event.id));
                }
            };

            card = recommedndedCard;

        // obj_type 1: campus wall thread
        } else if (_recommendationFeed.obj_type == 1) {

            final CampusWallThreadBasicRecommendation wallThread = new CampusWallThreadBasicRecommendation(_recommendationFeed.rawJSONObject);

            RecommendedCard.RecommendedCardPost recommedndedCard = new RecommendedCard.RecommendedCardPost();

            recommedndedCard.userAvatarImage = new AndroidImageLoaderUtils.OLLLoadableImage(wallThread.avatar_thumb);
            recommedndedCard.userNameText = wallThread.display_name;
            recommedndedCard.postText = wallThread.message;
            recommedndedCard.postImage = new AndroidImageLoaderUtils.OLLLoadableImage(wallThread.image_thumb_url);
            recommedndedCard.commentsCount = wallThread.comment_count;

            recommedndedCard.cardClickRunnable = new Runnable() {
                @Override
                public void run() {
                    RCViewPage.this.mainView.openPage(new FeedCommentsSubPage(RCViewPage.this.mainView, wallThread.id));
                }
            };

            card = recommedndedCard;
        }

        if (card != null) {
            //create the vote button actions
            this.createVoteRecommendedContentRunnables(card, _recommendationFeed.id, _recommendationFeed.obj_type, _recommendationFeed.vote_type);
        }

        return card;
    }

    /**
     * Posts the header update to the UI thread, so it can be called from model listener callbacks
     * as well as from initComponents.
     */
    private void updateHeaderWithSchoolInfo() {

        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RCViewPage.this.updateHeaderWithSchoolInfoRun();
            }
        });
    }

    private void updateHeaderWithSchoolInfoRun() {

        SchoolInfoSubModel schoolInfo = this.controller.getModel().getSchoolInfo();
        // The QR button follows the attendance flag, and the security button is shown only when a
        // V2 security service is configured.
        this.setQRButtonVisible(schoolInfo.isAttendanceEnabled());

        boolean enabled = schoolInfo.getSchoolSecurityServiceV2() != null;
        this.setSecurityButtonVisible(enabled);
    }

    @Override
    protected void actionQRButton(OLLAUIActionListenerCallback _callback) {
        this.openPage(new QRScanningSubPage(this.mainView));
        _callback.onUIActionCompleted();
    }

    @Override
    protected void actionSecurityButton(OLLAUIActionListenerCallback _callback) {

        // The service is read again at tap time because the school may have changed since the
        // header was updated. If there is none, the method returns without opening a page.
        CampusService schoolSecurityService = this.controller.getModel().getSchoolInfo().getSchoolSecurityServiceV2();
        if (schoolSecurityService == null) {
            return;
        }

        this.openPage(new CampusSecurityV2SubPage(this.mainView, schoolSecurityService));
        _callback.onUIActionCompleted();
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        OLLAAppContext page;
        // Index 0 is the card feed. Before initComponents the pager is null, and the feed context
        // is reported.
        if (this.viewPager == null || this.viewPager.getCurrentPageByIndex() == 0) {
            page = OLLAAppContext.RC_VIEW;
        } else {
            page = this.schedulePageContent.getAnalyticsCurrentContext();
        }
        return page;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.page_recommended_content;
    }

    @Override
    public AbstractPage.MultiPaneMode getMultiPaneMode() {
        return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.main_tab_home;
    }

    @Override
    protected void initComponents(View _mainView) {
        // Both pager pages are registered for view lookup first, because the header, list and
        // button ids below live inside those inflated pages. schedulePageContent.initComponents
        // also runs only after that.
        this.viewPager = (OLLViewPagerWrapper) _mainView.findViewById(R.id.page_recommended_content_main_pager);

        this.addViewToFindViewsById(this.viewPager.getInflatedPageView(0));
        this.addViewToFindViewsById(this.viewPager.getInflatedPageView(1));

        final View rcfeedHeader = this.findViewById(R.id.page_recommended_content_rcfeed_header);
        final View scheduleHeader = this.findViewById(R.id.page_recommended_content_schedule_header);

        // Pages change only through the calendar and back-to-feed buttons, which also swap the
        // headers to match.
        this.viewPager.setSwipeable(false); //prevent the view to slide to the other page by swiping it over

        this.schedulePageContent.initComponents();

        this.welcomeContainer = this.findViewById(R.id.page_recommended_content_welcome_container);

        PullToRefreshListViewContainer mainListViewContainer = (PullToRefreshListViewContainer) this.findViewById(R.id.page_recommended_content_main_listview);
        this.mainListAdapter = this.createAdapter(mainListViewContainer);

        mainListViewContainer.setAdapter(this.mainListAdapter);

        final View calendarButton = this.findViewById(R.id.page_recommended_content_calendar_button);
        final View goToRCViewButton = this.findViewById(R.id.page_recommended_content_rcfeed_button);

        // Moves to the schedule page, shows the back-to-feed button and fades the feed header out
        // for the schedule header.
        calendarButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_VIEW_CALENDAR_BUTTON) {

            @Override
            public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _actionTracker) {
                RCViewPage.this.viewPager.setCurrentPageByIndex(1, true);
                AndroidUtils.setViewVisibleWithFadeAnimation(goToRCViewButton, View.VISIBLE);
                AndroidUtils.setViewVisibleWithFadeAnimation(rcfeedHeader, View.GONE);
                AndroidUtils.setViewVisibleWithFadeAnimation(scheduleHeader, View.VISIBLE);
            }

        });
        // The reverse of the calendar button. It records the same analytics action, so the two
        // directions are not told apart in analytics.
        goToRCViewButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_VIEW_CALENDAR_BUTTON) {

            @Override
            public void onClickImpl(View clickedView, OLLAUIActionListenerCallback _actionTracker) {
                RCViewPage.this.viewPager.setCurrentPageByIndex(0, true);
                AndroidUtils.setViewVisibleWithFadeAnimation(goToRCViewButton, View.INVISIBLE);
                AndroidUtils.setViewVisibleWithFadeAnimation(rcfeedHeader, View.VISIBLE);
                AndroidUtils.setViewVisibleWithFadeAnimation(scheduleHeader, View.GONE);
            }
        });


        //Remove divider between the cards
        mainListViewContainer.getListView().setDividerHeight(0);
        // Cards sit directly against each other with no list dividers.
        mainListViewContainer.getListView().setDivider(null);
        mainListViewContainer.getListView().setHeaderDividersEnabled(false);
        mainListViewContainer.getListView().setFooterDividersEnabled(false);

        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void onPushNotificationReceived(PushNotification _pn) {
                // Only store-announcement pushes trigger a refresh, since those are the only
                // pushes the feed shows.
                if (OLLNotificationsManager.NotificationsTag.STORE_ANNOUNCEMENT.name().equals(_pn.getNotificationTag())) {
                    RCViewPage.this.refreshUI();
                }
            }

            @Override
            public void schoolChanged() {
                RCViewPage.this.updateHeaderWithSchoolInfo();
            }
        });

        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                // The welcome state and the recommendations depend on the current user, so a user
                // change reloads both.
                RCViewPage.this.refreshUI();
            }
        });

        // The first header update and feed load happen once all views and the adapter exist.
        this.updateHeaderWithSchoolInfo();
        this.refreshUI();
    }

    @Override
    public boolean interceptBackButtonAction() {
        if (this.viewPager == null) {
            return false;
        } else if (this.viewPager.getCurrentPageByIndex() == 0) {
            return false;
        } else {
            return this.schedulePageContent.interceptBackButtonAction();
        }
    }

    @Override
    public void refreshUI() {
        // Only the welcome-state update is posted to the UI thread; refreshMostRecent is called
        // directly on the calling thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RCViewPage.this.refreshUIRun();
            }
        });

        this.mainListAdapter.refreshMostRecent();
    }

    @Override
    protected void refreshUIRun() {

        // With no user, or persona attributes not yet set, the welcome image is tinted with the
        // branding color and the get-started button opens persona setup. Otherwise the container
        // is hidden.
        User currentUser = this.controller.getSessionManager().getCurrentUser();
        if (currentUser == null || !currentUser.persona_attributes_initialized) {
            ViewWithFlatScaledBackground topDrawImageView = (ViewWithFlatScaledBackground) this.welcomeContainer.findViewById(R.id.page_recommended_content_welcome_imageview);
            topDrawImageView.setPaintColor(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()));

            AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), topDrawImageView, R.drawable.ic_personalization);

            View getStartedButton = this.welcomeContainer.findViewById(R.id.page_recommended_content_welcome_button);
            // The listener is set again on every refresh, replacing the previous one.
            getStartedButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RECOMMENDATION_GET_STARTED) {
                @Override
                public void onClickImpl(View _clickedView, OLLAUIActionListenerCallback _actionTracker) {
                    RCViewPage.this.openPersonaSetup();
                }
            });

        } else {
            this.welcomeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewAdded() {
        // The schedule content is told the view was added only after the page's own handling
        // finishes.
        super.viewAdded();

        this.schedulePageContent.viewAdded();

    }
}
