package com.rentafen.bamboo.utils;

import com.rentafen.bamboo.client.BambooApiClient;

public class Constants {

    public static BambooApiClient bambooApiClient;

    public static final int AMOUNT_OF_ELEMENTS_TO_GET = 10;

    public static final String ADD_PARAMETER = "&";
    public static final String START_QUERY = "?";

    //Httpresponse constants
    public static final String BAMBOO_STATE_OK = "running";

    // BAMBOO ENDPOINTS
    public static final String BAMBOO_API = "/rest/api/latest";

    // BAMBOO PARAMETERS
    public static final String BAMBOO_AUTH_TYPE = "os_authType=basic";
    public static final String BAMBOO_PLAN_OR_PROJECT_KEY_PLACEHOLDER = "/%s";

    // LIMITS
    public static final String LIMIT_START = "start-index=%d";
    public static final String LIMIT_MAX = "max-result=%d";
    /**
     * Takes two numbers, start index first, then max count. For example, format(LIMIT_RESULTS, 0,
     * 10) gives "start-index=0&max-result=10".
     */
    public static final String LIMIT_RESULTS = LIMIT_START + ADD_PARAMETER + LIMIT_MAX;


    public static final String BAMBOO_PROJECT = BAMBOO_API + "/project";
    public static final String BAMBOO_PLAN = BAMBOO_API + "/plan";
    public static final String BAMBOO_RESULT = BAMBOO_API + "/result";
    public static final String BAMBOO_INFO = BAMBOO_API + "/info";

    public static final String EXPAND_PROJECTS = "expand=projects.project";
    public static final String EXPAND_PLANS = "expand=plans.plan";
    public static final String EXPAND_RESULTS = "expand=results.result.artifacts";
    public static final String EXPAND_RESULTS_WITH_STAGES = "expand=results.result.stages.stage.results.result.artifacts.artifacts";

    // LIMITED PARAMETERS
    public static final String BAMBOO_EXPAND_PROJECT_WITH_LIMIT = addAuthIfIsNeeded() + LIMIT_RESULTS + ADD_PARAMETER + EXPAND_PROJECTS;
    public static final String BAMBOO_EXPAND_PLAN_WITH_LIMIT = addAuthIfIsNeeded() + LIMIT_RESULTS + ADD_PARAMETER + EXPAND_PLANS;
    public static final String BAMBOO_EXPAND_RESULT = addAuthIfIsNeeded() + EXPAND_RESULTS + ADD_PARAMETER + LIMIT_RESULTS;
    public static final String BAMBOO_EXPAND_RESULT_WITH_STAGES = addAuthIfIsNeeded() + EXPAND_RESULTS_WITH_STAGES + ADD_PARAMETER + LIMIT_RESULTS;

    //ENDPOINTS TO GET
        //sizes
    public static final String BAMBOO_PROJECT_SIZE_ENDPOINT = BAMBOO_PROJECT
            + START_QUERY + addAuthIfIsNeeded() + String.format(LIMIT_MAX, 1);
    /**
     * Asks for a single element. With no auth prefix this is "/rest/api/latest/plan?max-result=1".
     */
    public static final String BAMBOO_PLAN_SIZE_ENDPOINT = BAMBOO_PLAN
            + START_QUERY + addAuthIfIsNeeded() + String.format(LIMIT_MAX, 1);

        //default
    public static final String BAMBOO_PROJECT_ENDPOINT_LIMITED = BAMBOO_PROJECT
            + START_QUERY + BAMBOO_EXPAND_PROJECT_WITH_LIMIT;
    public static final String BAMBOO_PLAN_ENDPOINT_LIMITED = BAMBOO_PLAN
            + START_QUERY + BAMBOO_EXPAND_PLAN_WITH_LIMIT;

        //other
    public static final String BAMBOO_RESULT_ENDPOINT = BAMBOO_RESULT
            + BAMBOO_PLAN_OR_PROJECT_KEY_PLACEHOLDER + START_QUERY + BAMBOO_EXPAND_RESULT;
    /**
     * Formatted with the plan or project key first, then start index and max count.
     */
    public static final String BAMBOO_RESULT_WITH_STAGES_ENDPOINT = BAMBOO_RESULT
            + BAMBOO_PLAN_OR_PROJECT_KEY_PLACEHOLDER + START_QUERY
            + BAMBOO_EXPAND_RESULT_WITH_STAGES;


    /**
     * Runs only while the class initializes, to build the query constants. A null client makes the
     * call throw, which yields "", and the result is then fixed in those constants; so
     * BambooClient.perform adds the parameter to each request of a client with credentials.
     */
    private static String addAuthIfIsNeeded(){
        try {
            //It will be true if the requirements are not met to add the parameter
            return bambooApiClient.isGuestAccessEnabled() ? "" : BAMBOO_AUTH_TYPE + ADD_PARAMETER;
        } catch (NullPointerException e) { return ""; }
    }

    /**
     * Setting the client does not rebuild the constants above, which were already computed when
     * this class was first used.
     */
    public static void setBambooApiClient(BambooApiClient bambooApiClient) {
        Constants.bambooApiClient = bambooApiClient;
    }
}
