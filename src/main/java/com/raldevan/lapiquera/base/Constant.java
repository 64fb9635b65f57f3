/*
 * Holds string keys and integer ids shared across the app. BaseActivity and BaseFragment implement
 * it, so they and their subclasses use these names without qualifying them. A key matches only by
 * its exact value, so code should refer to the constant rather than retype the string, and several
 * names differ in spelling from their values.
 */
package com.raldevan.lapiquera.base;

public interface Constant {

    /**
     * The int ids here are plain numbers; CALL_PERMISSION and NOTIFICATION_ID_BIG_IMAGE both hold
     * 101, so only the constant name shows which one is meant.
     */
    public static final int CALL_PERMISSION = 101;

    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String RETRY_COUNTRY = "retry_country";

    public static final String RETRY_STATE = "retry_state";

    public static final String RETRY_CITY = "retry_city";

    /**
     * The value is spelled "retry_vehocal_cat_id", unlike the name, so look it up through this
     * constant rather than by the name's spelling.
     */
    public static final String RETRY_VEHICAL_CAT_ID = "retry_vehocal_cat_id";

    /**
     * The pickup pair uses lang and lat and the drop pair droplat and droplang; all four values
     * are distinct, so they never overwrite one another when used as keys in one store.
     */
    public static final String RETRY_PICKUPLANG = "retry_pickup_lang";

    public static final String RETRY_PICKUPLAT = "retry_pickup_lat";

    public static final String RETRY_DROPLAT = "retry_droplat";

    public static final String RETRY_DROPLANG = "retry_droplang";
    public static final String RETRY_REMARK = "retry_remark";
    public static final String RETRY_DESTI_ADDRESS = "retry_desti_address";

    public static final String IS_RETRY_TAXI_CANCEL = "is_retry_taxi_cancel";
    public static final String IS_FROM_LOGOUT = "is_from_logout";

    public static final String IS_VISIBLE_RETRY_BUTTON = "is_visible_retry_button";

    public static final String IS_TAXI_CANCELLEDBY_PASSANGER = "is_taxi_cancelled_by_passanger";
    public static final String IS_CANCEL_DIALOG_VISIBLE = "is_cancel_dialog_visible";
    public static final String TAXI_IS_ONWAY_SEARCHING_CAB_CANCEL = "taxi_is_onway_searching_cab_cancel";

    public static final String IS_SEARCH_CABS_VISIBLE = "is_search_cabs_visible";


    public static final String USER_ID = "user_id";
    public static final String COUNTRY_ID = "country_id";
    public static final String DESTINATION_ADDRESS = "destination_address";
    public static final String PICKUP_ADDRESS = "pickup_address";
    public static final String SOURCE_ADDRESS = "source_address";
    public static final String COST_STARTING_FROM = "cost_starting_from";
    public static final String COST_TYPE = "cost_type";
    public static final String CT_FLAT_MIN_DIST_DAY = "ct_flat_min_dist_day";
    public static final String CT_FLAT_MIN_COST_DAY = "ct_flat_min_cost_day";
    public static final String CT_FLAT_MIN_DIST_NIGHT = "ct_flat_min_dist_night";
    public static final String CT_FLAT_MIN_COST_NIGHT = "ct_flat_min_cost_night";

    public static final String BOOKING_ALL_DATA = "booking_all_data";


    //COMPLETED TRIP SUMMERY
    public static final String DRIVER_CAR_MODEL = "driver_car_model";
    public static final String DRIVER_NUMBER_PLATE = "driver_car_number_plate";

    // LOCATION
    public static final String SOURCE_LATLANG_LONGITUDE = "source_latlang_longitude";
    public static final String SOURCE_LATLANG_LATITUDE = "source_latlang_latitude";
    public static final String DESTINATION_LATLANG_LATITUDE = "destination_latlang_latitude";
    /**
     * The value has "destinatiion" with a doubled i, which differs from the name; anything written
     * with this key must be read with it too.
     */
    public static final String DESTINATION_LATLANG_LONGITUDE = "destinatiion_latlang_longitude";

    public static final String IS_SETTING_LOCATION_SCREEN_OPEN = "is_setting_location_screen_open";

    /**
     * Driver position has two sets, plain and ONJOB_, with distinct values, so storing one never
     * replaces the other.
     */
    public static final String DRIVER_LATITUDE = "driver_latitude";
    public static final String DRIVER_LONGITUDE = "driver_longitude";
    public static final String IS_DIVER_ON_JOB = "is_on_job";
    public static final String ONJOB_DRIVER_LATITUDE = "onjob_driver_latitude";
    public static final String ONJOB_DRIVER_LONGITUDE = "onjob_driver_longitude";
    public static final String DESTINATIONPOINT_LATITUDE = "destinationpoint_latitude";
    public static final String DESTINATIONPOINT_LONGITUDE = "destinationpoint_longitude";
    public static final String ISDESTINATION_VISIBLE = "is_destination_visible";


    public static final String IS_NEW_TOKEN = "is_new_token";

    //BOOK TAXI OR A NEW TAXI
    public static final String BOOKING_TYPE_NEW = "booking_type";
    public static final String IS_BOOKING_TAXI_SUCCESS = "is_booking_taxi_success";

    public static final String IS_JOB_IS_RUNNING = "";


    // FRAGMENT NAMES STARTS ///////////////////////////////////////////////////////////////////////
    public static final String FRAGMENT_DASHBOARD = "DashboardFragment";
    public static final String FRAGMENT_MY_TRIP = "MyTripFragment";
    public static final String FRAGMENT_BOOK_TAXI_FOR_LATER_FRAGMENT = "BookTaxiForLaterFragment";
    public static final String FRAGMENT_CANCEL_TRIPS = "CancelTripFragment";
    public static final String FRAGMENT_HELP = "HelpFragment";
    public static final String FRAGMENT_PAYMENT = "PaymentFragment";
    public static final String FRAGMENT_MYFAVORITE = "MyFavoriteFragment";
    public static final String FRAGMENT_FAQ = "FaqFragment";
    public static final String FRAGMENT_CONTACT = "ContactFragment";
    public static final String FRAGMENT_ABOUT = "AboutFragment";

    // FRAGMENT NAMES ENDS ///////////////////////////////////////////////////////////////////////

    // PREFERENCE NAMES STARTS///////////////////////////////////////////////////////////////////
    public static final String REQUEST_TAXI = "request_taxi";
    public static final String IS_FROM_RETRY = "is_from_retry";
    public static final String IS_FROM_BOOK_TAXI_FOR_LATER = "booktaxi_forlater";
    /**
     * If opened as a preferences file name, it is separate from the PREFS_NAME used by
     * BaseActivity and BaseFragment, so their getPrefs helpers cannot read it.
     */
    public static final String SHARED_PREF = "handyman_firebase";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String INBOX_NOTIFICATION = "inboxNotification";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_BODY = "notification_body";
    public static final String NOTIFICATION_CATEGORY = "notification_category";
    public static final String NOTIFICATION_SUBCATEGORY = "notification_subcategory";
    /**
     * The name says INBOX_ID but the value is "notification_id"; refer to it by this constant
     * name.
     */
    public static final String NOTIFICATION_INBOX_ID = "notification_id";
    public static final String TOPIC_GLOBAL = "global";

    /**
     * Unlike most keys here, these two values are camelCase rather than snake_case, so they cannot
     * be guessed from the naming pattern.
     */
    public static final String IS_LANGUAGE_SELECTED = "isLanguageSelectedOrNot";
    public static final String LANGUAGE_TYPE = "languageType";
    //DRIVERS
    public static final String DRIVERS = "drivers";

    //TRIP
    public static final String TRIPS = "trips";

    //STATUS
    public static final String STATUS = "status";
    public static final String ANSWER = "answer";

    //QUETION
    public static final String QUESTION = "question";

    //SUCCESS
    public static final String SUCCESS = "success";

    //ERROR
    public static final String MESSAGE = "message";

    //COMPLETED TRIPS
    public static final String COMPLETED_TRIPS = "completed_trips";

    //PROCESS TRIPS
    public static final String PROCESS_TRIPS = "process_trips";


    //FORM FIELD
    public static final String ID = "id";
    /**
     * These values are the plain field names, with OLD_PASSWORD and NEW_PASSWORD kept apart from
     * PASSWORD so all three differ as keys.
     */
    public static final String PASSWORD = "password";
    public static final String OLD_PASSWORD = "old_password";
    public static final String NEW_PASSWORD = "new_password";

    /**
     * The doubled P is only in the names; the values are "pickup_longitude" and "pickup_latitude",
     * which differ from the RETRY_PICKUP keys.
     */
    public static final String PICKUPP_LONGITUDE = "pickup_longitude";
    public static final String PICKUPP_LATITUDE = "pickup_latitude";

}
