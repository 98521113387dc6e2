/*
 * Keeps one cached DAO per table type and builds each one on demand from the database handle
 * returned by AppDb.getInstance(), so repeated calls to the same getter return the same DAO
 * object. All twenty getters follow the same pattern: check the field for null, create the DAO if
 * needed, then return it. closeAll walks the same twenty fields and closes only those a getter has
 * already created. Subclasses supply the concrete factory and can override any getter, or
 * deleteAllTables, whose default body does nothing.
 */
package com.belsaro.smartcrm.android.dao;

import com.belsaro.smartcrm.android.app.AppDb;

/**
 * Factory giving access to the local data through lazily created DAO instances.
 * <p/>
 * Each DAO is created on first request, for example:
 * <p/>
 * public DAOAnswers getDAOAnswers() {
 * if (daoAnswers == null) {
 * daoAnswers = new DAOAnswers(AppDb.getInstance());
 * }
 * return daoAnswers;
 * }
 */
public abstract class ADAOFactory {


    /**
     * Each field stays null until its getter first runs. After that it holds the DAO returned on
     * every later call, which is also the instance closeAll closes.
     */
    private DAOAnswers daoAnswers = null;
    private DAOAnswersExt daoAnswersExt = null;
    private DAOAnswersGroups daoAnswersGroups = null;
    private DAOAnswersItems daoAnswersItems = null;
    private DAOConfig daoConfig = null;
    private DAOQuestionnaires daoQuestionnaires = null;
    private DAOQuestionnairesDrafts daoQuestionnairesDrafts = null;
    private DAOQuestionnairesExt daoQuestionnairesExt = null;
    private DAOQuestionnairesGroups daoQuestionnairesGroups = null;
    private DAOQuestions daoQuestions = null;
    private DAOQuestionsActions daoQuestionsActions = null;
    private DAOUuid daoUuid = null;
    private DAOTabGen daoTabGen = null;
    private DAOTabGenFirstSegment daoTabGenFirstSegment = null;
    private DAOTabGenExt daoTabGenExt = null;
    private DAOTabGenDef daoTabGenDef = null;
    private DAOTabGenAcq daoTabGenAcq = null;
    private DAOGpsData daoGpsData = null;
    private DAOPhotoToSend daoPhotoToSend = null;
    private DAOCalendarData daoCalendarData = null;


    /**
     * Override this method to implements the dao factory method
     */
    public DAOAnswers getDAOAnswers() {
        // The null check is the only thing that stops a second DAO from being built. For example,
        // two calls to getDAOAnswers create one DAOAnswers and return that same object both times.
        if (daoAnswers == null) {
            // DAOAnswers has a package-private constructor, so the instance can be built here
            // inside the dao package. It binds to the SQLite database from AppDb and to the
            // answers table.
            daoAnswers = new DAOAnswers(AppDb.getInstance());
        }
        return daoAnswers;
    }

    public DAOAnswersExt getDAOAnswersExt() {
        if (daoAnswersExt == null) {
            daoAnswersExt = new DAOAnswersExt(AppDb.getInstance());
        }
        return daoAnswersExt;
    }

    public DAOAnswersGroups getDAOAnswersGroups() {
        if (daoAnswersGroups == null) {
            daoAnswersGroups = new DAOAnswersGroups(AppDb.getInstance());
        }
        return daoAnswersGroups;
    }

    public DAOAnswersItems getDAOAnswersItems() {
        if (daoAnswersItems == null) {
            daoAnswersItems = new DAOAnswersItems(AppDb.getInstance());
        }
        return daoAnswersItems;
    }

    public DAOConfig getDAOConfig() {
        if (daoConfig == null) {
            daoConfig = new DAOConfig(AppDb.getInstance());
        }
        return daoConfig;
    }

    public DAOQuestionnaires getDAOQuestionnaires() {
        if (daoQuestionnaires == null) {
            daoQuestionnaires = new DAOQuestionnaires(AppDb.getInstance());
        }
        return daoQuestionnaires;
    }

    public DAOQuestionnairesExt getDAOQuestionnairesExt() {
        if (daoQuestionnairesExt == null) {
            daoQuestionnairesExt = new DAOQuestionnairesExt(AppDb.getInstance());
        }
        return daoQuestionnairesExt;
    }

    public DAOQuestionnairesGroups getDAOQuestionnairesGroups() {
        if (daoQuestionnairesGroups == null) {
            daoQuestionnairesGroups = new DAOQuestionnairesGroups(AppDb.getInstance());
        }
        return daoQuestionnairesGroups;
    }

    /**
     * The drafts getter sits after the groups getter, but its field and its close call come right
     * after daoQuestionnaires; the order of the getters has no effect on behaviour.
     */
    public DAOQuestionnairesDrafts getDAOQuestionnairesDrafts() {
        if (daoQuestionnairesDrafts == null) {
            daoQuestionnairesDrafts = new DAOQuestionnairesDrafts(AppDb.getInstance());
        }
        return daoQuestionnairesDrafts;
    }

    public DAOQuestions getDAOQuestions() {
        if (daoQuestions == null) {
            daoQuestions = new DAOQuestions(AppDb.getInstance());
        }
        return daoQuestions;
    }

    public DAOQuestionsActions getDAOQuestionsActions() {
        if (daoQuestionsActions == null) {
            daoQuestionsActions = new DAOQuestionsActions(AppDb.getInstance());
        }
        return daoQuestionsActions;
    }

    public DAOUuid getDaoUuid() {
        if (daoUuid == null) {
            daoUuid = new DAOUuid(AppDb.getInstance());
        }
        return daoUuid;
    }

    public DAOTabGen getDAOTabGen() {
        if (daoTabGen == null) {
            daoTabGen = new DAOTabGen(AppDb.getInstance());
        }
        return daoTabGen;
    }

    public DAOTabGenFirstSegment getDAOTabGenFirstSegment() {
        if (daoTabGenFirstSegment == null) {
            daoTabGenFirstSegment = new DAOTabGenFirstSegment(AppDb.getInstance());
        }
        return daoTabGenFirstSegment;
    }

    public DAOTabGenExt getDAOTabGenExt() {
        if (daoTabGenExt == null) {
            daoTabGenExt = new DAOTabGenExt(AppDb.getInstance());
        }
        return daoTabGenExt;
    }

    public DAOTabGenDef getDAOTabGenDef() {
        if (daoTabGenDef == null) {
            daoTabGenDef = new DAOTabGenDef(AppDb.getInstance());
        }
        return daoTabGenDef;
    }

    public DAOTabGenAcq getDAOTabGenAcq() {
        if (daoTabGenAcq == null) {
            daoTabGenAcq = new DAOTabGenAcq(AppDb.getInstance());
        }
        return daoTabGenAcq;
    }

    public DAOGpsData getDAOGpsData() {
        if (daoGpsData == null) {
            daoGpsData = new DAOGpsData(AppDb.getInstance());
        }
        return daoGpsData;
    }

    public DAOPhotoToSend getDAOPhotoToSend() {
        if (daoPhotoToSend == null) {
            daoPhotoToSend = new DAOPhotoToSend(AppDb.getInstance());
        }
        return daoPhotoToSend;
    }

    public DAOCalendarData getDAOCalendarData() {
        if (daoCalendarData == null) {
            daoCalendarData = new DAOCalendarData(AppDb.getInstance());
        }
        return daoCalendarData;
    }

    /**
     * Closes the DAOs in field order and skips any whose getter was never called, so calling this
     * on a fresh factory does nothing. The fields are not reset to null, so a getter called
     * afterwards returns the same instance this method closed rather than building a new one.
     */
    public void closeAll() {

        // Each field needs its own null check because a DAO that was never requested has nothing
        // to release. Calling close on null would throw a NullPointerException and skip every
        // close after it.
        if (daoAnswers != null) {
            daoAnswers.close();
        }
        if (daoAnswersExt != null) {
            daoAnswersExt.close();
        }
        if (daoAnswersGroups != null) {
            daoAnswersGroups.close();
        }
        if (daoAnswersItems != null) {
            daoAnswersItems.close();
        }
        if (daoConfig != null) {
            daoConfig.close();
        }
        if (daoQuestionnaires != null) {
            daoQuestionnaires.close();
        }
        if (daoQuestionnairesDrafts != null) {
            daoQuestionnairesDrafts.close();
        }
        if (daoQuestionnairesExt != null) {
            daoQuestionnairesExt.close();
        }
        if (daoQuestionnairesGroups != null) {
            daoQuestionnairesGroups.close();
        }
        if (daoQuestions != null) {
            daoQuestions.close();
        }
        if (daoQuestionsActions != null) {
            daoQuestionsActions.close();
        }
        if (daoUuid != null) {
            daoUuid.close();
        }
        if (daoTabGen != null) {
            daoTabGen.close();
        }
        if (daoTabGenFirstSegment != null) {
            daoTabGenFirstSegment.close();
        }
        if (daoTabGenExt != null) {
            daoTabGenExt.close();
        }
        if (daoTabGenDef != null) {
            daoTabGenDef.close();
        }
        if (daoTabGenAcq != null) {
            daoTabGenAcq.close();
        }
        if (daoGpsData != null) {
            daoGpsData.close();
        }

        if (daoPhotoToSend != null) {
            daoPhotoToSend.close();
        }

        // This is the last DAO closed. A new DAO field needs both a getter like those above and a
        // matching null-checked close here, or it will never be closed.
        if (daoCalendarData != null) {
            daoCalendarData.close();
        }
    }


    /**
     * Override this method to implements the mechanism to delete all table content
     */
    public void deleteAllTables() {

    }


}
