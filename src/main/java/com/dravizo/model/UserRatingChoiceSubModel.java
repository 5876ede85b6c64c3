package com.dravizo.model;

import com.dravizo.androidutils.pref.LongPrefFilePropertie;
import com.dravizo.controller.service.OLLService;

/**
 * Sub model holding the choices the user made about rating the app in the store:
 * the rating dialog is proposed some time after the first use, again later if the user
 * postponed it, and never again once the user rated the app or refused to
 */
public class UserRatingChoiceSubModel extends AbstractSubModel {

	private static final String KEY_RATING_DISABLED = "user_rating_disabled";
	private static final String KEY_NEXT_RATING_PROPOSAL_TIME_MILLIS = "user_rating_next_proposal_time_millis";

	/**
	 * How long after the first use the rating dialog is first proposed
	 */
	private static final long FIRST_PROPOSAL_DELAY_MILLIS = 3L * 24 * 3600 * 1000;
	/**
	 * How long after the user postponed the rating the dialog is proposed again
	 */
	private static final long POSTPONE_DELAY_MILLIS = 7L * 24 * 3600 * 1000;

	private final LongPrefFilePropertie nextRatingProposalTimeMillis;

	/**
	 * Constructor
	 * @param ollService the OLL Service
	 * @param model the model
	 */
	public UserRatingChoiceSubModel(OLLService ollService, OLLModel model) {
		super(ollService, model);
		this.nextRatingProposalTimeMillis = new LongPrefFilePropertie(ollService, "Model", KEY_NEXT_RATING_PROPOSAL_TIME_MILLIS, 0L);
		if (this.nextRatingProposalTimeMillis.getValue().longValue() == 0L) {
			//first use
			this.nextRatingProposalTimeMillis.setValue(System.currentTimeMillis() + FIRST_PROPOSAL_DELAY_MILLIS);
		}
	}

	/**
	 * The user rated the app or refused to: the rating dialog is never shown again
	 */
	public void disablePermanently() {
		this.model.writeBooleanSharedPreference(KEY_RATING_DISABLED, true);
	}

	/**
	 * The user wants to rate the app later
	 */
	public void postPoneRatingAction() {
		this.nextRatingProposalTimeMillis.setValue(System.currentTimeMillis() + POSTPONE_DELAY_MILLIS);
	}

	/**
	 * @return true if the rating dialog should be shown now
	 */
	public boolean shouldShowRatingDialog() {
		if (this.model.getSharedPreferenceBoolean(KEY_RATING_DISABLED, false)) {
			return false;
		}
		return System.currentTimeMillis() >= this.nextRatingProposalTimeMillis.getValue().longValue();
	}
}
