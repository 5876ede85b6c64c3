package com.dravizo.model;

import com.dravizo.model.listener.OLLModelListener;

/**
 * Interface for the OLL Model
 */
public interface OLLModelInterface{

    /**
     * @param l the OLLModelListener to register
     */
    public void addOLLModelListener(OLLModelListener l);


    /**
     * @return the Sub Model for the school university info, featured schools etc...
     */
    public SchoolInfoSubModel getSchoolInfo();


    /**
     * @return the Sub Model for the unread content counter (new messages, invitations etc..)
     */
    public UnreadContentCounterSubModel getUnreadContentCounter();


    /**
     * @return the Sub Model for choices user made to rate OLL
     */
    public UserRatingChoiceSubModel getUserRatingChoice();


    /**
     * @return true if the used school is changeable in the app login page
     */
    public boolean isUsedSchoolChangeable();


    /**
     * @param l the OLLModelListener to unregister
     */
    public void removeOLLModelListener(OLLModelListener l);
}
